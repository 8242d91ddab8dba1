/*
 * Collects a recipient's name, phone and delivery address for a GoodsBean. The fields are checked
 * for emptiness in that order, and then the stored user id, the bean's id and the three values are
 * sent to the JIFENDUIHUAN endpoint. On status "1" it stores the returned "jifen" value as
 * "currentPoints" in the "user_config" preferences, posts the string "point" on the default
 * EventBus, shows the message and closes. Any other status only shows the server's message.
 */
package com.priviza.tourism.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.priviza.tourism.R;
import com.priviza.tourism.base.BaseActivity;
import com.priviza.tourism.models.GoodsBean;
import com.priviza.tourism.url.ConstantUlr;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class EditShouhuoActivity extends BaseActivity {
	/**
	 * Read from "userId" in the preferences, and an empty string when none is stored.
	 */
	private String uId;
	// 收件人姓名
	private EditText order_tv_receiver;
	// 收件人电话
	private EditText order_tv_tel;
	// 送货具体地址
	private EditText order_tv_defail_address;
	private GoodsBean bean;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("user_config", Context.MODE_PRIVATE);
		// The Intent must carry extras with a "bean" entry; getExtras() returns null for an Intent
		// without extras, and this line would then throw.
		bean = (GoodsBean) getIntent().getExtras().getSerializable("bean");
		setContentView(R.layout.activity_shouhuo);
		initActivity();
		title_view_ll_left.setOnClickListener(new OnClickBack());
		// The right-hand title text acts as the submit button for this screen.
		title_view_tv_rigth.setText("完成");
		title_view_tv_center.setText("收件信息");
		title_view_tv_rigth.setOnClickListener(new MyClickListener());
		order_tv_receiver = (EditText) findViewById(R.id.order_tv_receiver);
		order_tv_tel = (EditText) findViewById(R.id.order_tv_tel);
		order_tv_defail_address = (EditText) findViewById(R.id.order_tv_defail_address);
		// Reads the same preferences file that sp already holds.
		uId = getSharedPreferences("user_config", Context.MODE_PRIVATE).getString("userId", "");
	}

	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String receiver = order_tv_receiver.getText().toString().trim();
			String tel = order_tv_tel.getText().toString().trim();
			String address = order_tv_defail_address.getText().toString()
					.trim();
			// Only the first empty field, in the order name, phone, address, is reported, and no
			// request is sent.
			if (TextUtils.isEmpty(receiver)) {
				Toast.makeText(act, "请填写收件人姓名", Toast.LENGTH_SHORT).show();
			} else {
				if (TextUtils.isEmpty(tel)) {
					Toast.makeText(act, "请填写收件人电话", Toast.LENGTH_SHORT).show();
				} else {
					if (TextUtils.isEmpty(address)) {
						Toast.makeText(act, "请填写送货具体地址", Toast.LENGTH_SHORT).show();
					} else {
						RequestParams params = new RequestParams();
						params.addBodyParameter("uId", uId);
						params.addBodyParameter("pId", bean.id);
						params.addBodyParameter("dizhi", address);
						params.addBodyParameter("tel", tel);
						params.addBodyParameter("shoujianren", receiver);
						requestUrl(params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								Toast.makeText(act, "网络连接错误", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								String result = arg0.result;
								JSONObject json;
								try {
									json = new JSONObject(result);
									String status = json.getString("status");
									String message = json.getString("message");
									// optString gives "" when "jifen" is absent, so the log and
									// the stored value get an empty string instead of an
									// exception.
									String currentPoints = json.optString("jifen");
									Log.e("currentPoints", currentPoints);
									if ("1".equals(status)) {
										// commit writes synchronously before the event is posted,
										// so a subscriber that reacts to "point" by reading
										// "currentPoints" sees the new value.
										sp.edit().putString("currentPoints", currentPoints).commit();
										EventBus.getDefault().post("point");
										Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
										finish();
									} else {
										Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			}
		}
	}

	/**
	 * @param params
	 *            请求参数数据类型
	 * @param callBack
	 *            返回值结果类型
	 */
	public <T> void requestUrl(RequestParams params, RequestCallBack<T> callBack) {
		HttpUtils httpUtils = new HttpUtils();
		// Sent as GET, with the parameters added as body parameters.
		httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUlr.JIFENDUIHUAN, params,
				callBack);
	}
}
