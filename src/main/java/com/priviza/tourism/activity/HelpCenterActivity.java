/*
 * A help and feedback menu with three rows. Two rows open CommentProblemActivity and
 * IderFeedbackActivity. The third shows a CallPopupWindow at the bottom of the act_help view. The
 * popup's listener, itemsOnClick, closes the window and, for the pickPhotoBtn button, starts an
 * ACTION_CALL intent to ConstantUlr.Tel.
 */
package com.priviza.tourism.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.priviza.tourism.R;
import com.priviza.tourism.base.BaseActivity;
import com.priviza.tourism.uploadpic.CallPopupWindow;
import com.priviza.tourism.url.ConstantUlr;

public class HelpCenterActivity extends BaseActivity {
	/**
	 * A new popup is made on every tap of the contact row, and itemsOnClick dismisses the most
	 * recent one.
	 */
	CallPopupWindow menuWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_help);
		initActivity();
		title_view_tv_center.setText("帮助与反馈");
		title_view_ll_left.setOnClickListener(new OnClickBack());
		LinearLayout act_help_comment = (LinearLayout) findViewById(R.id.act_help_comment);
		LinearLayout act_help_ider = (LinearLayout) findViewById(R.id.act_help_ider);
		LinearLayout act_help_connect = (LinearLayout) findViewById(R.id.act_help_connect);
		act_help_comment.setOnClickListener(new MyClickListener());
		act_help_ider.setOnClickListener(new MyClickListener());
		act_help_connect.setOnClickListener(new MyClickListener());
	}

	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.act_help_comment:
				jumpToClazz(CommentProblemActivity.class);
				break;
			case R.id.act_help_ider:
					jumpToClazz(IderFeedbackActivity.class);
				break;
			case R.id.act_help_connect:
				System.out.println(itemsOnClick);
				// itemsOnClick is a field set when the activity is built, so it is already
				// non-null when a click arrives.
				menuWindow = new CallPopupWindow(act, itemsOnClick);
				menuWindow.showAtLocation((View) act.findViewById(R.id.act_help), Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			default:
				break;
			}

		}
	}

	// 打电话 为button 添加onclick 事件
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dismissing is skipped once the activity is finishing.
			if (!act.isFinishing()) {
				menuWindow.dismiss();
			}
			switch (v.getId()) {
			case R.id.pickPhotoBtn:
				// ACTION_CALL places the call directly rather than opening the dialer, and Android
				// requires the CALL_PHONE permission for it.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ConstantUlr.Tel));
				startActivity(intent);

				break;
			default:
				break;
			}

		}
	};

}
