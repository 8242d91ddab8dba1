/*
 * Dialog-styled screen that shows the text passed as "msg" and closes when OK is tapped. It
 * inherits the chat base's back handler.
 */
package com.priviza.tourism.chatuidemo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priviza.tourism.R;

/**
 * 对话框样式的提示页: 显示"msg", 点确定关闭
 */
public class AlertDialog extends BaseActivity {
	private TextView mTvMsg;
	private Button mBtnOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_dialog);
		mTvMsg = (TextView) findViewById(R.id.alert_tv_msg);
		mBtnOk = (Button) findViewById(R.id.alert_btn_ok);
		mTvMsg.setText(getIntent().getStringExtra("msg"));
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
