/*
 * Settings screen built on the help layout. onCreate relabels three rows as change password,
 * platform messages and version update, and gives each row a MyClickListener. The listener
 * dispatches on view id and opens EditPasswordActivity or PlatformMsgActivity; a click on an id
 * with no case does nothing.
 */
package com.priviza.tourism.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priviza.tourism.R;
import com.priviza.tourism.base.BaseActivity;
import com.priviza.tourism.uploadpic.CallPopupWindow;

public class UserSettingActivity extends BaseActivity {
	CallPopupWindow menuWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_help);
		initActivity();
		title_view_tv_center.setText("设置中心");
		title_view_ll_left.setOnClickListener(new OnClickBack());
		// The rows keep their help-screen ids; only their texts change below.
		LinearLayout act_help_comment = (LinearLayout) findViewById(R.id.act_help_comment);
		LinearLayout act_help_ider = (LinearLayout) findViewById(R.id.act_help_ider);
		LinearLayout act_help_connect = (LinearLayout) findViewById(R.id.act_help_connect);

		TextView act_tv1 = (TextView) findViewById(R.id.act_tv1);
		TextView act_tv2 = (TextView) findViewById(R.id.act_tv2);
		TextView act_tv3 = (TextView) findViewById(R.id.act_tv3);

		act_tv1.setText("修改密码");
		act_tv2.setText("平台消息");
		act_tv3.setText("版本更新");

		act_help_comment.setOnClickListener(new MyClickListener());
		act_help_ider.setOnClickListener(new MyClickListener());
		act_help_connect.setOnClickListener(new MyClickListener());

	}

	class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId())

			{
			case R.id.act_help_comment:
				jumpToClazz(EditPasswordActivity.class);
				break;

			case R.id.act_help_ider:
				jumpToClazz(PlatformMsgActivity.class);
				break;
			}
		}

	};

}
