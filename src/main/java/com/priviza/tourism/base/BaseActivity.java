/*
 * Common base of the app's activities. It sets act once the framework's onCreate has run and looks
 * up the shared title bar views. It also offers navigation, toast, keyboard, confirm-dialog and
 * blocking HTTP helpers. Subclasses call initActivity after setContentView, because the lookups
 * need the inflated title bar. setBuilder pairs with onBuilderExcute, which subclasses override to
 * act on the confirmation.
 */
package com.priviza.tourism.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.priviza.tourism.R;
import com.priviza.tourism.fragment.HomeFragment;


/**
 * 所有页面的基类: 标题栏、跳转、提示、确认框和同步请求
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * This activity once onCreate has run; onCreate also uses it as the flag that the framework
	 * call was already made.
	 */
	protected Activity act;
	protected TextView title_view_tv_center;
	protected View title_view_ll_left;
	protected ImageView title_view_iv_left;
	protected TextView title_view_tv_rigth;
	protected View title_view_ll_rigth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 我的订单/我的收藏 刷新时再次调用 onCreate(null); FragmentActivity 只能创建一次
		if (act == null) {
			super.onCreate(savedInstanceState);
		}
		// Set after the check, so the first call still reaches super.onCreate.
		act = this;
	}

	/** 初始化标题栏 */
	protected void initActivity() {
		// The views come from the content view; called before setContentView, these fields stay
		// null.
		title_view_tv_center = (TextView) findViewById(R.id.title_view_tv_center);
		title_view_ll_left = findViewById(R.id.title_view_ll_left);
		title_view_iv_left = (ImageView) findViewById(R.id.title_view_iv_left);
		title_view_tv_rigth = (TextView) findViewById(R.id.title_view_tv_rigth);
		title_view_ll_rigth = findViewById(R.id.title_view_ll_rigth);
	}

	/** 返回 */
	public class OnClickBack implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	public void jumpToClazz(Class<?> clazz) {
		startActivity(new Intent(this, clazz));
	}

	public void jumpToClazz(Class<?> clazz, Bundle bundle) {
		Intent intent = new Intent(this, clazz);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Use this when the target replies through setResult, as ImgsActivity does; the reply arrives
	 * in onActivityResult with requestCode.
	 */
	public void jumpToClazz(Class<?> clazz, int requestCode, Bundle bundle) {
		Intent intent = new Intent(this, clazz);
		intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
	}

	public void jumpToActivity(Class<?> clazz, Bundle bundle) {
		jumpToClazz(clazz, bundle);
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void hideKeyboard() {
		// Only the focused view's window token can close the keyboard; with no focus there is
		// nothing to hide.
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** 确认框, 点确定执行 onBuilderExcute */
	public void setBuilder(String title, String msg, Context context) {
		// The dialog is built on the passed context; the negative button only dismisses it.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onBuilderExcute();
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Empty by default; override it to run the confirmed action.
	 */
	protected void onBuilderExcute() {
	}

	/** 同步请求, 在 doInBackground 中调用; 出错返回 "" */
	public static <T> String requestUrl(RequestParams params, String url,
			HttpRequest.HttpMethod method) {
		// Static, so fragments and background tasks can call it without an activity; the request
		// itself is done in HomeFragment.requestUrl.
		return HomeFragment.requestUrl(params, url, method);
	}
}
