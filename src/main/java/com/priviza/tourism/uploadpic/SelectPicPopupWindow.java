/*
 * Builds a full-width popup from popup_select_pic with three buttons. Cancel closes it, while
 * take-photo and pick-photo both go to one listener supplied by the caller, which tells them apart
 * by view. The buttons are protected, so subclasses such as CallPopupWindow can hide or relabel
 * them after this constructor runs.
 */
package com.priviza.tourism.uploadpic;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.priviza.tourism.R;

/**
 * 选择头像/图片的弹出窗口：拍照、从相册选择、取消
 */
public class SelectPicPopupWindow extends PopupWindow {

	protected Button takePhotoBtn, pickPhotoBtn, cancelBtn;
	private View mMenuView;

	public SelectPicPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		mMenuView = inflater.inflate(R.layout.popup_select_pic, null);
		takePhotoBtn = (Button) mMenuView.findViewById(R.id.takePhotoBtn);
		pickPhotoBtn = (Button) mMenuView.findViewById(R.id.pickPhotoBtn);
		cancelBtn = (Button) mMenuView.findViewById(R.id.cancelBtn);
		// 取消按钮只关闭窗口
		cancelBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		// 拍照和相册交给调用者处理
		takePhotoBtn.setOnClickListener(itemsOnClick);
		pickPhotoBtn.setOnClickListener(itemsOnClick);

		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup takes key input while it is shown.
		this.setFocusable(true);
		// 有背景时点击窗口外面或按返回键才能关闭窗口
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
