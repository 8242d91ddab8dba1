/*
 * Lets a user set a new password for the phone number passed in the launching intent's extras
 * under "phone". Tapping the confirm button reads both password fields and rejects an empty first
 * entry or a mismatch. Otherwise it sends the number and password to the server through
 * requestUrl. The JSON reply decides the outcome: status "1" shows the server's message and opens
 * LoginActivity, and any other status shows the message and stays on this screen. The back view
 * finishes the activity.
 */
package com.priviza.tourism.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.priviza.tourism.chatuidemo.activity.LoginActivity;
import com.priviza.tourism.url.ConstantUlr;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassWord extends BaseActivity{
	private Button reset_btn_ok;
	private EditText reset_pwd;
	private EditText reset_pwd_again;
	private String phone;
	private String password;
	private String twicePwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in_data = getIntent();
		Bundle data = in_data.getExtras();
		// The launching intent is expected to carry extras holding "phone", since getExtras()
		// returns null when there are none; the number is read before the layout is set.
		phone = data.getString("phone");
		setContentView(R.layout.activity_reset_pwd);
		initView();
	}
	
	/**
	 * 初始化界面
	 * */
	private void initView() {
		View go_back = findViewById(R.id.go_back);
		reset_pwd = (EditText) findViewById(R.id.reset_pwd);
		reset_pwd_again = (EditText) findViewById(R.id.reset_pwd_again);
		reset_btn_ok = (Button) this.findViewById(R.id.reset_btn_ok);
		// One listener class serves both views and branches on the clicked view's id.
		reset_btn_ok.setOnClickListener(new MyClickListener());
		go_back.setOnClickListener(new MyClickListener());
		
	}
	
	/**
	 * 获取界面输入的内容
	 * */
	private void getDataFromView() {
		// Both entries are trimmed, so leading and trailing spaces are dropped and a field of only
		// spaces counts as empty.
		password = reset_pwd.getText().toString().trim();
		twicePwd = reset_pwd_again.getText().toString().trim();
	}
	
	/**
	 * 验证输入密码
	 * */
	private boolean verification() {
		// Compares the trimmed values; it is only reached after the empty check, so password is
		// non-null here.
		return password.equals(twicePwd);
	}
	/**
	 * 访问服务器修改密码
	 * */
	private void ReqUrlEditPwd(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("tel", phone);
		params.addBodyParameter("pwd", password);
		requestUrl(params, new RequestCallBack<String>() {
			// These hold the parsed reply; if parsing throws part-way, fields read earlier keep
			// their values and later ones stay null, e.g. a reply lacking "userId" still sets
			// status and message.
			private String status;
			private String message;
			private String userId;

			@Override
			public void onFailure(HttpException arg0, String err) {
				Toast.makeText(act, "联网失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				try {
					String result = info.result;
					JSONObject json = new JSONObject(result);
					status = json.getString("status");
					message = json.getString("message");
					userId = json.getString("userId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Putting the literal first means a null status, left by an unparseable reply,
				// goes to the else branch instead of throwing.
				if("1".equals(status)){
					Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
					jumpToClazz(LoginActivity.class);
				}else{
					Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.reset_btn_ok:
				getDataFromView();
				// The empty check runs before the match check, so two empty fields report "cannot
				// be empty" rather than counting as a match.
				if(password.length() == 0){
					Toast.makeText(act, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
				}else if(verification()){
					ReqUrlEditPwd();
				}else{
					Toast.makeText(act, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.go_back:
				finish();
				break;

			default:
				break;
			}
		}
	}
	/**
	 * 请求服务器的统一方法
	 * */
	public <T> void requestUrl(RequestParams params,RequestCallBack<T> callBack){
		HttpUtils httpUtils = new HttpUtils();
		// Sends the params with GET to PASSWORDEDIT2; callBack's onSuccess or onFailure runs when
		// the request completes, and the generic T lets each caller pick the response type.
		httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUlr.PASSWORDEDIT2, params,callBack);
	}
}
