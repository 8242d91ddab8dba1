package com.priviza.tourism.activity.popuwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.priviza.tourism.R;

/**
 * 恋爱状态的弹出窗口，每个按钮交给调用者处理
 */
public class IsLovePopupWindow extends PopupWindow {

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

	private View mMenuView;

	public IsLovePopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		mMenuView = inflater.inflate(R.layout.popup_islove, null);
		for (int id : ids) {
			mMenuView.findViewById(id).setOnClickListener(itemsOnClick);
		}

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// 有背景时点击窗口外面或按返回键才能关闭窗口
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
