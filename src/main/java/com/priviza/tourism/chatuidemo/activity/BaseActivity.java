/*
 * Base for chat screens, letting layouts name back in android:onClick to finish the screen.
 */
package com.priviza.tourism.chatuidemo.activity;

import android.view.View;

/**
 * 聊天模块页面的基类: 布局里的返回按钮 android:onClick="back"
 */
public class BaseActivity extends com.priviza.tourism.base.BaseActivity {

	/** 返回 */
	public void back(View view) {
		finish();
	}
}
