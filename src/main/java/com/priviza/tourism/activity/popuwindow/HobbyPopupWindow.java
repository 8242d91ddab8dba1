/*
 * Popup of twenty buttons on popup_hobby that share the caller's listener.
 */
package com.priviza.tourism.activity.popuwindow;

import android.app.Activity;
import android.view.View.OnClickListener;

import com.priviza.tourism.R;

/**
 * 爱好的弹出窗口，每个按钮交给调用者处理（调用者选满4个后关闭窗口）
 */
public class HobbyPopupWindow extends ButtonsPopupWindow {

	/**
	 * Every id must be in popup_hobby, since the base class wires each one without a null check;
	 * the listener switches on these ids.
	 */
	private static final int[] ids = {
			R.id.habby01,
			R.id.habby02,
			R.id.habby03,
			R.id.habby04,
			R.id.habby05,
			R.id.habby06,
			R.id.habby07,
			R.id.habby08,
			R.id.habby09,
			R.id.habby10,
			R.id.habby11,
			R.id.habby12,
			R.id.habby13,
			R.id.habby14,
			R.id.habby15,
			R.id.habby16,
			R.id.habby17,
			R.id.habby18,
			R.id.habby19,
			R.id.habby20 };

	public HobbyPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context, itemsOnClick, R.layout.popup_hobby, ids);
	}
}
