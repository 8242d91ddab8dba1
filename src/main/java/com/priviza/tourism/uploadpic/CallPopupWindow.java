/*
 * Reuses the picture-picker popup as a call dialog. The take-photo button is hidden, and the pick
 * button is relabelled with the service number and still goes to the caller's listener.
 */
package com.priviza.tourism.uploadpic;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

import com.priviza.tourism.url.ConstantUlr;

/**
 * 拨打客服电话的弹出窗口，和选择图片共用一个布局：pickPhotoBtn 是拨打按钮
 */
public class CallPopupWindow extends SelectPicPopupWindow {

	public CallPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context, itemsOnClick);
		takePhotoBtn.setVisibility(View.GONE);
		pickPhotoBtn.setText("拨打 " + ConstantUlr.Tel);
	}
}
