/*
 * Base for the app's fragments, mirroring BaseActivity's navigation and confirm-dialog helpers.
 * act is filled only by InitFragment, so subclasses call it once attached, as ChatHistoryFragment
 * does in onActivityCreated.
 */
package com.priviza.tourism.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 所有 Fragment 的基类: 跳转和确认框
 */
public class BaseFragment extends Fragment {
	protected Activity act;

	protected void InitFragment() {
		// getActivity is null before the fragment is attached, so calling this too early leaves
		// act null.
		act = getActivity();
	}

	public void jumpToActivity(Class<?> clazz) {
		startActivity(new Intent(getActivity(), clazz));
	}

	public void jumpToActivity(Class<?> clazz, Bundle bundle) {
		Intent intent = new Intent(getActivity(), clazz);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/** 确认框, 点确定执行 onBuilderExcute */
	public void setBuilder(String title, String msg, Context context) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onBuilderExcute();
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Empty by default; override it to act on the confirmed dialog.
	 */
	protected void onBuilderExcute() {
	}
}
