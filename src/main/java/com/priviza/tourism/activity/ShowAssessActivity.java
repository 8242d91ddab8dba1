/*
 * Shows one review passed in extras under "bean" as an AssessBean: the route picture, title,
 * average price and review text, with a back button in the title bar.
 */
package com.priviza.tourism.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.priviza.tourism.R;
import com.priviza.tourism.base.BaseActivity;
import com.priviza.tourism.models.AssessBean;
import com.priviza.tourism.url.ConstantUlr;
import com.priviza.tourism.utils.xUtilsImageLoader;

public class ShowAssessActivity extends BaseActivity{
	private xUtilsImageLoader imageLoader;
	private AssessBean bean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = new xUtilsImageLoader(this);
		setContentView(R.layout.activity_assess_show);
		// Read before initView, which dereferences bean for every field; the extras must hold a
		// Serializable AssessBean under "bean".
		bean = (AssessBean) this.getIntent().getExtras().getSerializable("bean");
		initView();
	}

	private void initView() {
		initActivity();
		title_view_tv_center.setText("我的评价");
		title_view_ll_left.setOnClickListener(new OnClickBack());
		ImageView assess_show_iv = (ImageView) this.findViewById(R.id.assess_show_iv);
		TextView assess_show_tv_title = (TextView) this.findViewById(R.id.assess_show_tv_title);
		TextView assess_show_tv_price = (TextView) this.findViewById(R.id.assess_show_tv_price);
		TextView assess_show_tv_content = (TextView) this.findViewById(R.id.assess_show_tv_content);
		// linepic is appended to BASE_ULR, so it is treated as a path relative to the server base.
		imageLoader.display(assess_show_iv, ConstantUlr.BASE_ULR+bean.linepic);
		assess_show_tv_title.setText(bean.linename);
		assess_show_tv_price.setText("均价 : "+bean.junjia);
		assess_show_tv_content.setText("评价 : "+bean.neirong);
	}
}
