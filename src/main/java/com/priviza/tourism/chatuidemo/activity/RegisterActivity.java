/*
 * Runs phone-number sign-up in three stages: SMS code request, SMS code check, then account
 * creation over HTTP. Clicks handled by MyClickListener store the typed fields and call SMSSDK.
 * SDK results come back through an EventHandler that forwards them as Messages to handleMessage. A
 * completed code submission runs verification(), checks the agreement box and calls register().
 * register() sends the account through requestUrl and, when the server answers status "1", opens
 * UserDataEditActivity with the new user id and closes this screen. initSDK registers the handler
 * in onCreate, and onDestroy removes it.
 */
package com.priviza.tourism.chatuidemo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.priviza.tourism.R;
import com.priviza.tourism.activity.UserDataEditActivity;
import com.priviza.tourism.activity.WebHomeActivity;
import com.priviza.tourism.models.UserBean;
import com.priviza.tourism.url.ConstantUlr;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements
		Handler.Callback {
	private static String APPKEY = "YOUR_SMSSDK_APP_KEY";
	private static String APPSECRET = "YOUR_SMSSDK_APP_SECRET";

	private EditText mEtTel, mEtPwd, mEtPwdSure, mEtYzm;
	/**
	 * username is set only when a code is requested, while pwd and confirm_pwd are set only when
	 * register is tapped, so submission and registration use the number typed at the last code
	 * request.
	 */
	private String  username, pwd, confirm_pwd;
	private Button mBtnReg;
	private ImageView mIvYzm;

	private Activity act;
	private boolean codeVerified;
	/**
	 * Localized messages filled by initResourse; verification() shows indices 0 to 3 and
	 * register() uses index 4 as the progress text.
	 */
	private String[] tips;
	private CheckBox mCbAgree;
	/**
	 * Becomes true once initSDK has registered the SMS event handler, and onDestroy unregisters
	 * only when it is set.
	 */
	private boolean ready;
	/**
	 * Created by register(); handleMessage dismisses it if it is still showing when an SMS result
	 * arrives.
	 */
	private ProgressDialog pd;
	private TextView mTvStipulate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		act = this;
		initView();
		initSDK();
		initResourse();
	}

	private void initResourse() {
		tips = new String[10];
		tips[0] = getResources().getString(R.string.User_name_cannot_be_empty);
		tips[1] = getResources().getString(R.string.Password_cannot_be_empty);
		tips[2] = getResources().getString(R.string.Confirm_password_cannot_be_empty);
		tips[3] = getResources().getString(R.string.Two_input_password);
		tips[4] = getResources().getString(R.string.Is_the_registered);
		tips[5] = getResources().getString(R.string.Registered_successfully);
		tips[6] = getResources().getString(R.string.network_anomalies);
		tips[7] = getResources().getString(R.string.User_already_exists);
		tips[8] = getResources().getString(R.string.registration_failed_without_permission);
		tips[9] = getResources().getString(R.string.Registration_failed);
	}

	private void initView() {
		// 返回
		View go_back = this.findViewById(R.id.go_back);
		// 同意
		mCbAgree = (CheckBox) this.findViewById(R.id.regist_cb_agree);
		// 电话
		mEtTel = (EditText) this.findViewById(R.id.regist_et_tel);
		// 验证码
		mEtYzm = (EditText) this.findViewById(R.id.regist_et_yanzhengma);
		// 密码
		mEtPwd = (EditText) this.findViewById(R.id.regist_et_pwd);
		// 再次输出密码
		mEtPwdSure = (EditText) this.findViewById(R.id.regist_et_pwd_again);
		// 获取验证码
		mIvYzm = (ImageView) this.findViewById(R.id.regist_iv_yanzhengma);
		// 注册
		mBtnReg = (Button) this.findViewById(R.id.regist_btn_regist);

		mTvStipulate = (TextView) this.findViewById(R.id.tv_stipulate);

		mIvYzm.setOnClickListener(new MyClickListener());
		mBtnReg.setOnClickListener(new MyClickListener());
		go_back.setOnClickListener(new MyClickListener());
		mTvStipulate.setOnClickListener(new MyClickListener());

	}

	private void initSDK() {
		// 初始化短信SDK
		SMSSDK.initSDK(this, APPKEY, APPSECRET);
		// Built on the UI thread in onCreate, so messages sent from afterEvent, on whatever thread
		// the SDK calls it, are handled on the UI thread's looper.
		final Handler handler = new Handler(this);
		EventHandler eh = new EventHandler() {

			@Override
			public void afterEvent(int event, int result, Object data) {

				// Event type, result code and payload go into arg1, arg2 and obj, the same slots
				// handleMessage reads them back from.
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}

		};
		SMSSDK.registerEventHandler(eh);
		ready = true;
	}

	@Override
	protected void onDestroy() {
		if (ready) {
			// 销毁回调监听接口
			SMSSDK.unregisterAllEventHandler();
		}
		super.onDestroy();
	}

	public void register() {
		// Silently does nothing when either field is empty; its only caller here runs it after
		// verification() has passed.
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd)) {
			pd = new ProgressDialog(this);
			pd.setMessage(tips[4]);
			pd.show();
			RequestParams params = new RequestParams();
			params.addBodyParameter("type", "mobile");
			params.addBodyParameter("mobile", username);
			params.addBodyParameter("password", pwd);
			requestUrl(params, new RequestCallBack<String>() {
				private String status;
				private String userid;

				@Override
				public void onFailure(HttpException error, String err) {
					// The dialog is dismissed only while the activity is not finishing.
					if (!isFinishing())
						pd.dismiss();
					Toast.makeText(act, "联网失败" + err, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					String result = info.result;
					try {
						JSONObject json = new JSONObject(result);
						// Both keys are read before status is tested, so a response lacking
						// "userid" ends in the catch below as a parse failure even if status is
						// present.
						status = json.getString("status");
						userid = json.getString("userid");
						if ("1".equals(status)) {
							Toast.makeText(act, "恭喜您成功注册!",
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(act,
									UserDataEditActivity.class);
							Bundle bundle = new Bundle();
							UserBean ubean = new UserBean();
							ubean.userId = userid;
							// The new user id reaches UserDataEditActivity inside a UserBean under
							// the key "bean".
							bundle.putSerializable("bean", ubean);
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							Toast.makeText(act, "注册失败",
									Toast.LENGTH_SHORT).show();
						}
						if (!isFinishing()) {
							pd.dismiss();
							// The screen closes only on success, so after a failed status the user
							// stays on the form and can retry.
							if ("1".equals(status)) finish();
						}
					} catch (Exception e) {
						Toast.makeText(act, "解析失败",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * Checks run in order: phone, password, confirmation, then equality. The first failure shows
	 * its tip, moves focus to that field (not for a mismatch) and returns false. Example: pwd
	 * "abc" and confirm_pwd "abd" pass all three emptiness checks, then fail equality and show
	 * tips[3].
	 */
	private boolean verification() {
		boolean valid = false;
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this ,tips[0], Toast.LENGTH_SHORT).show();
			mEtTel.requestFocus();
		} else if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, tips[1], Toast.LENGTH_SHORT).show();
			mEtPwd.requestFocus();
		} else if (TextUtils.isEmpty(confirm_pwd)) {
			Toast.makeText(this, tips[2], Toast.LENGTH_SHORT).show();
			mEtPwdSure.requestFocus();
		} else if (!pwd.equals(confirm_pwd)) {
			Toast.makeText(this, tips[3], Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * One listener class serves the four clickable views wired in initView, dispatched by view id.
	 */
	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.regist_iv_yanzhengma:// 获取验证码
				// The trimmed number is kept for the later submit and register steps; "86" is
				// passed as the country code.
				username = mEtTel.getText().toString().trim();
				SMSSDK.getVerificationCode("86", username);

				break;
			case R.id.regist_btn_regist:// 注册
				hideKeyboard();
				String yzm = mEtYzm.getText().toString().trim();
				pwd = mEtPwd.getText().toString().trim();
				confirm_pwd = mEtPwdSure.getText().toString().trim();
				// Only submits the code here; the password checks and the registration wait until
				// handleMessage sees the submission complete.
				SMSSDK.submitVerificationCode("86", username, yzm);
				break;
			case R.id.go_back:
				finish();
				break;
			case R.id.tv_stipulate:// 平台声明
				 Intent intent = new Intent(RegisterActivity.this, WebHomeActivity.class);
                 intent.putExtra("url", ConstantUlr.BASE_ULR+"/url/pingtaishengming.aspx");
                 startActivity(intent);
				break;
			}
		}

	}

	@Override
	public void back(View view) {
		finish();
	}

	/**
	 * @param params
	 *            请求参数
	 * @param callBack
	 *            请求回调
	 */
	public <T> void requestUrl(RequestParams params,
			RequestCallBack<T> callBack) {
		// 获取HttpUtils实例
		HttpUtils httpUtils = new HttpUtils();
		// A fresh HttpUtils is built on every call, so the 30000 ms (30 s) timeout is set per
		// request.
		httpUtils.configTimeout(30000);
		// 发送GET请求
		httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUlr.REGIST, params, callBack);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Any progress dialog still up is closed first, whatever the event or result.
		if (pd != null && pd.isShowing())
			pd.dismiss();
		int event = msg.arg1;
		int result = msg.arg2;
		Object data = msg.obj;

		if (result == SMSSDK.RESULT_COMPLETE) {
			// 回调完成
			if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
				codeVerified = true;
				if (verification()) {
					// Registration also needs the platform-statement box ticked; otherwise only a
					// reminder toast appears.
					if (mCbAgree.isChecked()) {
						register();
					}else{
						Toast.makeText(act, "请仔细阅读平台声明后,再注册", Toast.LENGTH_SHORT).show();
					}
				}
			} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 获取验证码成功
				Toast.makeText(act, "验证码已发送到手机", Toast.LENGTH_SHORT).show();
			}
		} else {
			try {
				// On failure the text after the first space of the payload is parsed as a JSON
				// object and its "description" is shown; a JSONException is only logged.
				String[] parts = data.toString().split(" ", 2);
				String description = new JSONObject(parts[1])
						.getString("description");
				Toast.makeText(act, description, Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Returning false lets the Handler also run its own handleMessage, which does nothing for
		// a plain Handler.
		return false;
	}
}
