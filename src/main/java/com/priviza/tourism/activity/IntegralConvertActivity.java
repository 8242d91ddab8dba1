/*
 * Shows the user's points balance and opens the points shop. The balance is kept in the
 * "currentPoints" entry of the "user_config" preferences. onCreate reads it, and onEventMainThread
 * reads it again whenever a "point" String event is posted through EventBus, so another screen can
 * change the stored value and refresh this one. The title-bar right action and the convert button
 * both pass the current balance to IntegralShopActivity. requestUserData fetches the balance from
 * the user-detail endpoint and writes it back to the preference.
 */
package com.priviza.tourism.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.priviza.tourism.R;
import com.priviza.tourism.base.BaseActivity;
import com.priviza.tourism.models.UserBean;
import com.priviza.tourism.url.ConstantUlr;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralConvertActivity extends BaseActivity {

	private TextView integral_convert_tv_integral;
	private Button integral_convert_btn_convert;
	private SharedPreferences sp;
	private String currentPoints;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("user_config", Context.MODE_PRIVATE);
		setContentView(R.layout.activity_integral_convert);
		initActivity();
		title_view_ll_left.setOnClickListener(new OnClickBack());

		title_view_tv_center.setText("积分");
		title_view_tv_rigth.setText("兑换");
		title_view_ll_rigth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("currentPoints", currentPoints);
				jumpToClazz(IntegralShopActivity.class, bundle);
			}
		});
		// Must be matched by the unregister call in onDestroy, because the default bus keeps a
		// reference to every registered subscriber.
		EventBus.getDefault().register(this);
		// initView must run before the balance text is set below, because it looks up
		// integral_convert_tv_integral.
		initView();
		
			Bundle bundle = getIntent().getExtras();
			// Both branches read the same preference key with the default "0", so the bean in the
			// extras does not change the value shown.
			if (bundle != null) {
				UserBean userBean = (UserBean) bundle.getSerializable("bean");
				currentPoints = sp.getString("currentPoints", "0");
			} else {
				currentPoints = getSharedPreferences("user_config",
						Context.MODE_PRIVATE).getString("currentPoints", "0");
			}
			// A stored empty string is shown as "0". A missing key already falls back to "0".
			if ("".equals(currentPoints)) {
				integral_convert_tv_integral.setText("0");
			} else {
				integral_convert_tv_integral.setText(currentPoints);
			}
	}

	private void initView() {
		title_view_iv_left.setOnClickListener(new OnClickBack());
		title_view_tv_center.setText("积分");
		integral_convert_tv_integral = (TextView) findViewById(R.id.integral_convert_tv_integral);
		integral_convert_btn_convert = (Button) findViewById(R.id.integral_convert_btn_convert);
		integral_convert_btn_convert.setOnClickListener(new MyClickListener());
	}
	
	/**
	 * greenrobot EventBus calls a method named onEventMainThread on the main thread for every
	 * posted event of its parameter type, here any String. Only "point" triggers a refresh.
	 */
	public void onEventMainThread(String operationType){
		if(operationType.equals("point")){
			currentPoints = sp.getString("currentPoints", "0");
			integral_convert_tv_integral.setText(currentPoints);
			Log.e("currentPoints1", currentPoints);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	public <T> void requestUrl(RequestParams params, RequestCallBack<T> callBack) {
		// The int constructor sets the connection timeout in milliseconds, here 10 seconds.
		HttpUtils httpUtils = new HttpUtils(10 * 1000);
		httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUlr.USERDETAIL, params, callBack);
	}

	private void requestUserData() {
		String userId = sp.getString("userId", "");
		RequestParams params = new RequestParams();
		params.addBodyParameter("uId", userId);
		requestUrl(params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String arg1) {
				Toast.makeText(act, "网络连接错误,请检查您的网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				final String result = info.result;
				// Parsing and the view update are posted to the UI thread. The balance is shown
				// first and then persisted, so later reads of "currentPoints" get the server
				// value.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
							JSONObject json = new JSONObject(result);
							currentPoints = json.getString("currentPoints");
							integral_convert_tv_integral.setText(currentPoints);
							sp.edit().putString("currentPoints", currentPoints).commit();
							Log.e("currentPoints", currentPoints);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
				
			}
		});

	}

	private class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			// Passes the balance as a String, which may be "" if an empty value was stored.
			bundle.putString("currentPoints", currentPoints);
			jumpToClazz(IntegralShopActivity.class, bundle);
		}
	}

}
