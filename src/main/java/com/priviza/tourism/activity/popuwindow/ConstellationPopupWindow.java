/*
 * Popup of twelve buttons on popup_constellation, all of which report to the caller's listener.
 */
package com.priviza.tourism.activity.popuwindow;

import android.app.Activity;
import android.view.View.OnClickListener;

import com.priviza.tourism.R;

/**
 * 星座的弹出窗口，每个按钮交给调用者处理
 */
public class ConstellationPopupWindow extends ButtonsPopupWindow {

	/**
	 * All twelve ids must be in popup_constellation; the caller's listener tells the choices apart
	 * by these ids.
	 */
	private static final int[] ids = {
			R.id.constellation01,
			R.id.constellation02,
			R.id.constellation03,
			R.id.constellation04,
			R.id.constellation05,
			R.id.constellation06,
			R.id.constellation07,
			R.id.constellation08,
			R.id.constellation09,
			R.id.constellation10,
			R.id.constellation11,
			R.id.constellation12 };

	public ConstellationPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context, itemsOnClick, R.layout.popup_constellation, ids);
	}
}
