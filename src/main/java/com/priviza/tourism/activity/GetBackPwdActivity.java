/*
 * Runs the first step of password recovery through SMSSDK. The send button asks for a code for the
 * typed number with country code "86", and the next button submits the typed code for the number
 * saved when send was tapped. SDK results reach the EventHandler registered in initSDK, which
 * repackages them as Messages for this activity's handleMessage. On success it opens ResetPassWord
 * with the phone number, and on failure it shows the description taken from the error text. The
 * handlers are unregistered in onDestroy.
 */
package com.priviza.tourism.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.priviza.tourism.R;
import com.priviza.tourism.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBackPwdActivity extends BaseActivity implements Handler.Callback{
	private static String APPKEY = "YOUR_SMSSDK_APPKEY";
	private static String APPSECRET = "YOUR_SMSSDK_APPSECRET";
	private boolean flag;
	private EditText getback_tel;
	private EditText getback_yanzhengma;
	private ProgressDialog pd;
	/**
	 * Holds the number from the last tap on send; submitting uses this value, not what the field
	 * holds at that moment.
	 */
	private String phone="/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getback_pwd);

		initView();
		initSDK();
	}

	private void initView() {
		View go_back = findViewById(R.id.go_back);
		go_back.setOnClickListener(new MyClickListener());
		pd = new ProgressDialog(this);
		getback_tel = (EditText) findViewById(R.id.getback_tel);
		getback_yanzhengma = (EditText) findViewById(R.id.getback_yanzhengma);
		View getback_send = findViewById(R.id.getback_send);
		View getback_btn_next = findViewById(R.id.getback_btn_next);
		getback_send.setOnClickListener(new MyClickListener());
		getback_btn_next.setOnClickListener(new MyClickListener());
	}

	private void initSDK() {
		SMSSDK.initSDK(this, APPKEY, APPSECRET);
		// Built on the thread running onCreate, the main thread, with this activity as its
		// Callback. Whatever thread afterEvent runs on, handleMessage, with its toasts and
		// activity start, runs on the main thread.
		final Handler handler = new Handler(this);
		EventHandler eh = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				// event, result and data go into arg1, arg2 and obj, and handleMessage reads them
				// back from the same slots.
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		};
		SMSSDK.registerEventHandler(eh);
	}

	@Override
	protected void onDestroy() {
		// 销毁回调监听接口
		SMSSDK.unregisterAllEventHandler();
		super.onDestroy();
	}

	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String yzm;
			switch (v.getId()) {
			case R.id.go_back:
				finish();
				break;
			case R.id.getback_send:
				 phone = getback_tel.getText().toString()
						.trim();
				SMSSDK.getVerificationCode("86", phone);
				break;
			case R.id.getback_btn_next:
				 yzm = getback_yanzhengma.getText().toString()
						.trim();
				// The code is checked against the number saved at send time.
				SMSSDK.submitVerificationCode("86", phone, yzm);
				break;
			default:
				break;
			}

		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The dialog is dismissed only if it is showing.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		int event = msg.arg1;
		int result = msg.arg2;
		Object data = msg.obj;
		if (result == SMSSDK.RESULT_COMPLETE) {
			if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
				// 提交验证码成功
				Toast.makeText(act, "验证成功!", Toast.LENGTH_SHORT).show();
				Bundle bundle = new Bundle();
				bundle.putString("phone", phone);
				// The verified number goes to ResetPassWord under the key "phone".
				jumpToClazz(ResetPassWord.class, bundle);
			} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
				// 获取验证码成功
				Toast.makeText(act, "验证码已发送到手机", Toast.LENGTH_SHORT).show();
			}
		} else {
			// the error text carries a JSON part with the description after the first space
			try {
				// The limit of 2 keeps any spaces inside the JSON part, so "X {...}" gives
				// parts[1] = "{...}".
				String[] parts = data.toString().split(" ", 2);
				JSONObject json = new JSONObject(parts[1]);
				String description = json.getString("description");
				Toast.makeText(act, description, Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Returning false lets the Handler's own handleMessage run as well; for a plain Handler
		// that does nothing.
		return false;
	}

}
