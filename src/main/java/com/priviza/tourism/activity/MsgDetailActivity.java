/*
 * Shows one platform message passed in the "xBean" extra: its title, its sender, the date part of
 * its add time and its HTML content rendered as styled text.
 */
package com.priviza.tourism.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.priviza.tourism.R;
import com.priviza.tourism.base.BaseActivity;
import com.priviza.tourism.models.XiaoXiBean;

public class MsgDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiaoxi);
		Intent intent = getIntent();
		// Expects the launching intent to carry extras holding a serialized XiaoXiBean under
		// "xBean".
		XiaoXiBean bean = (XiaoXiBean) intent.getExtras().getSerializable("xBean");
		initActivity();
		title_view_tv_center.setText("平台消息");
		title_view_ll_left.setOnClickListener(new OnClickBack());
		
		TextView xiaoxi_title = (TextView) findViewById(R.id.xiaoxi_title);
		TextView xiaoxi_from = (TextView) findViewById(R.id.xiaoxi_from);
		TextView xiaoxi_time = (TextView) findViewById(R.id.xiaoxi_time);
		TextView xiaoxi_content = (TextView) findViewById(R.id.xiaoxi_content);
		// Splitting on "T" puts the date part of a date-T-time stamp in time[0]. A stamp without
		// "T" is kept whole in time[0].
		String[] time = bean.AddTime.split("T");
		
		xiaoxi_title.setText(bean.Title);
		xiaoxi_from.setText("From : "+bean.Form);
		xiaoxi_time.setText("发布日期 : "+time[0]);
		xiaoxi_content.setText(Html.fromHtml(bean.Content));
		
	}

}
