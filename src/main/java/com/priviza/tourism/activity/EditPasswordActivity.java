/*
 * Changes the account password. The three fields (old, new and new again) are read and trimmed,
 * and the two new entries must match. The phone number saved under "phoneNum" in the "user_config"
 * preferences is then sent by POST with the new and old passwords to the PASSWORDEDIT endpoint.
 * The server's message is shown for both outcomes, and the screen closes only when the status is
 * "1".
 */
package com.priviza.tourism.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.priviza.tourism.url.ConstantUlr;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPasswordActivity extends BaseActivity {

	private EditText edit_pwd_old_password;
	private EditText edit_pwd_new_password;
	private EditText edit_pwd_new_password_again;
	private Button edit_pwd_btn_over;
	/**
	 * Opened in onCreate and read only for the stored phone number.
	 */
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_password);
		sp = getSharedPreferences("user_config", Context.MODE_PRIVATE);

		initView();
	}

	private void initView() {
		initActivity();

		title_view_tv_center.setText("修改密码");
		title_view_ll_left.setOnClickListener(new OnClickBack());

		edit_pwd_old_password = (EditText) findViewById(R.id.edit_pwd_old_password);
		edit_pwd_new_password = (EditText) findViewById(R.id.edit_pwd_new_password);
		edit_pwd_new_password_again = (EditText) findViewById(R.id.edit_pwd_new_password_again);
		edit_pwd_btn_over = (Button) findViewById(R.id.edit_pwd_btn_over);
		edit_pwd_btn_over.setOnClickListener(new MyClickListener());
	}

	private class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the finish button is wired to this listener, so the default branch does
			// nothing.
			switch (v.getId()) {
			case R.id.edit_pwd_btn_over:
				// Positions are fixed by getDataFromView: 0 is the old password, 1 the new one and
				// 2 the repeat.
				String[] passwords = getDataFromView();
				// TextUtils.equals compares contents, so two empty new fields count as a match and
				// are sent on to the server.
				if (TextUtils.equals(passwords[1], passwords[2])) {
					// With no stored number, an empty string is sent as "tel".
					String phoneNum = sp.getString("phoneNum", "");
					RequestParams params = new RequestParams();
					params.addBodyParameter("tel", phoneNum);
					params.addBodyParameter("pwd", passwords[1]);
					params.addBodyParameter("oldpwd", passwords[0]);
					requestUrl(params, new RequestCallBack<String>() {
						// Kept as callback fields so they can be read after the try block; both
						// stay null if parsing fails before they are set, which leads to the else
						// branch.
						private String status;
						private String message;

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(act, "网络连接失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String result = arg0.result;
							try {
								JSONObject json = new JSONObject(result);
								status = json.getString("status");
								message = json.getString("message");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// "1" is the only status treated as success.
							if ("1".equals(status)) {
								Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
							}
						}
					});
				} else {
					showToast("两次输入的密码不一致");
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Returns the trimmed texts in the order old, new, repeat, and the click handler indexes them
	 * by that order.
	 */
	private String[] getDataFromView() {
		return new String[] { edit_pwd_old_password.getText().toString()
				.trim(), edit_pwd_new_password.getText().toString().trim(),
				edit_pwd_new_password_again.getText().toString().trim() };
	}

	/**
	 * @param params
	 *            请求参数数据类型
	 * @param callBack
	 *            返回值结果类型
	 */
	public <T> void requestUrl(RequestParams params, RequestCallBack<T> callBack) {
		HttpUtils httpUtils = new HttpUtils();
		// This screen's request goes by POST, with the parameters in the body.
		httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUlr.PASSWORDEDIT, params,
				callBack);
	}

}
