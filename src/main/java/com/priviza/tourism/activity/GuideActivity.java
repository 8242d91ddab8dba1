/*
 * Shows three intro images in a SlideShowView that does not auto-play. The activity leaves for
 * LoginActivity and finishes itself when its handler gets message 3, or when a page message
 * arrives while the last image is showing.
 */
package com.priviza.tourism.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.priviza.tourism.R;
import com.priviza.tourism.base.BaseActivity;
import com.priviza.tourism.chatuidemo.activity.LoginActivity;
import com.priviza.tourism.utils.SlideShowView;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {
	@ViewInject(R.id.img_switchover)
	private SlideShowView mImgSwitchover;
	private ArrayList<Integer> mImgIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_guide);
		// Fills mImgSwitchover from its @ViewInject annotation, which needs the layout already
		// set, so initView must run after this.
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		mImgIds = new ArrayList<Integer>();
		// The list order is the page order, so ye2 is shown first.
		mImgIds.add(R.drawable.ye2);
		mImgIds.add(R.drawable.ye1);
		mImgIds.add(R.drawable.ye3);
		mImgSwitchover.setImgIntPhoto(mImgIds);
		mImgSwitchover.setIsOpenReset(true);
		mImgSwitchover.setAutoPlay(false);
		// The slide view reports to this handler, which decides when to leave the guide.
		mImgSwitchover.setHandler(handler);
		mImgSwitchover.setIsDisplaySign(true);
		mImgSwitchover.initData();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:// 跳到登录页
				jumpToClazz(LoginActivity.class);
				finish();
				break;
			case SlideShowView.VIEWPAGER_MSG:
				// leave the guide once the last page has been reached
				int num = mImgSwitchover.getCurrentItem() + 1;
				if (mImgIds.size() == num) {
					jumpToClazz(LoginActivity.class);
					finish();
				}
				break;
			}
		};
	};
}
