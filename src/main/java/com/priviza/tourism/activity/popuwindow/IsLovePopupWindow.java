/*
 * Popup of fifteen buttons on popup_islove that share the caller's listener.
 */
package com.priviza.tourism.activity.popuwindow;

import android.app.Activity;
import android.view.View.OnClickListener;

import com.priviza.tourism.R;

/**
 * 恋爱状态的弹出窗口，每个按钮交给调用者处理
 */
public class IsLovePopupWindow extends ButtonsPopupWindow {

	/**
	 * Every id must be in popup_islove, since the base class wires each one without a null check;
	 * the listener switches on them.
	 */
	private static final int[] ids = {
			R.id.lovestate01,
			R.id.lovestate02,
			R.id.lovestate03,
			R.id.lovestate04,
			R.id.lovestate05,
			R.id.lovestate06,
			R.id.lovestate07,
			R.id.lovestate08,
			R.id.lovestate09,
			R.id.lovestate10,
			R.id.lovestate11,
			R.id.lovestate12,
			R.id.lovestate13,
			R.id.lovestate14,
			R.id.lovestate15 };

	public IsLovePopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context, itemsOnClick, R.layout.popup_islove, ids);
	}
}
