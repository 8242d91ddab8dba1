/*
 * Full-width popup built from a layout, with one shared click listener wired to each given view
 * id. The subclasses supply only the layout and the id list.
 */
package com.priviza.tourism.activity.popuwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 一排按钮的弹出窗口，每个按钮交给调用者处理
 */
class ButtonsPopupWindow extends PopupWindow {

	private View mMenuView;

	/**
	 * Every id must exist in the layout, because the result of findViewById is used directly. The
	 * caller tells the buttons apart by view id.
	 */
	ButtonsPopupWindow(Activity context, OnClickListener itemsOnClick, int layoutId, int[] ids) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		mMenuView = inflater.inflate(layoutId, null);
		for (int id : ids) {
			mMenuView.findViewById(id).setOnClickListener(itemsOnClick);
		}

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup receives the back key and touches.
		this.setFocusable(true);
		// 有背景时点击窗口外面或按返回键才能关闭窗口
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
