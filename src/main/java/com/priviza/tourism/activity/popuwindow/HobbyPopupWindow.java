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
 * 爱好的弹出窗口，每个按钮交给调用者处理（调用者选满4个后关闭窗口）
 */
public class HobbyPopupWindow extends PopupWindow {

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

	private View mMenuView;

	public HobbyPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		mMenuView = inflater.inflate(R.layout.popup_hobby, null);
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
