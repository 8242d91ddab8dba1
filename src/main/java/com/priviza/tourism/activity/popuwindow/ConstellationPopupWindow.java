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
 * 星座的弹出窗口，每个按钮交给调用者处理
 */
public class ConstellationPopupWindow extends PopupWindow {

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

	private View mMenuView;

	public ConstellationPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		mMenuView = inflater.inflate(R.layout.popup_constellation, null);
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
