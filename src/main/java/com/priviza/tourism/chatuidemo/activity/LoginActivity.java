/*
 * Logs a user in through three chained asynchronous steps. First it POSTs the phone number and
 * password to the app server, then it GETs the user detail to read the nickname, and then it logs
 * in to the chat server with the same phone and password. After that it fetches and stores the
 * contact list and opens the main screen. Each step starts the next one only from its success
 * callback. One ProgressDialog stays up across all of them, and each handled failure dismisses it
 * and shows a toast.
 */
package com.priviza.tourism.chatuidemo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.priviza.tourism.R;
import com.priviza.tourism.activity.EcmobileMainActivity;
import com.priviza.tourism.activity.GetBackPwdActivity;
import com.priviza.tourism.chatuidemo.DemoApplication;
import com.priviza.tourism.chatuidemo.db.UserDao;
import com.priviza.tourism.chatuidemo.domain.User;
import com.priviza.tourism.models.UserBean;
import com.priviza.tourism.url.ConstantUlr;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录: 手机号+密码登录应用服务器, 再登录聊天服务器并载入好友列表
 */
public class LoginActivity extends BaseActivity {
	private EditText mEtTel, mEtPwd;
	private Button mBtnLogin;
	private TextView mTvRegist, mTvForget;
	/**
	 * Created anew in each login() call and shared by the callbacks of all three steps; whichever
	 * callback ends the chain dismisses it.
	 */
	private ProgressDialog pd;
	/**
	 * The "user_config" preferences file, which also receives userId and phoneNum after a
	 * successful app login.
	 */
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		sp = getSharedPreferences("user_config", Context.MODE_PRIVATE);
		initView();
	}

	private void initView() {
		// 手机号
		mEtTel = (EditText) findViewById(R.id.login_et_tel);
		// 密码
		mEtPwd = (EditText) findViewById(R.id.login_et_pwd);
		// 登录
		mBtnLogin = (Button) findViewById(R.id.login_btn_login);
		// 注册
		mTvRegist = (TextView) findViewById(R.id.login_tv_regist);
		// 忘记密码
		mTvForget = (TextView) findViewById(R.id.login_tv_forget);

		// One listener class serves all three views and picks the action by view id.
		mBtnLogin.setOnClickListener(new MyClickListener());
		mTvRegist.setOnClickListener(new MyClickListener());
		mTvForget.setOnClickListener(new MyClickListener());
	}

	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_btn_login:// 登录
				hideKeyboard();
				login();
				break;
			case R.id.login_tv_regist:// 注册
				jumpToClazz(RegisterActivity.class);
				break;
			case R.id.login_tv_forget:// 忘记密码
				jumpToClazz(GetBackPwdActivity.class);
				break;
			}
		}
	}

	private void login() {
		// Both fields are trimmed, so input made only of spaces counts as empty and is rejected
		// below. The trimmed values are also what the chat login uses later.
		final String tel = mEtTel.getText().toString().trim();
		final String pwd = mEtPwd.getText().toString().trim();
		if (TextUtils.isEmpty(tel)) {
			showToast(getString(R.string.User_name_cannot_be_empty));
			mEtTel.requestFocus();
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			showToast(getString(R.string.Password_cannot_be_empty));
			mEtPwd.requestFocus();
			return;
		}
		// Touching outside does not dismiss the dialog; the callbacks below dismiss it when the
		// chain ends or fails.
		pd = new ProgressDialog(act);
		pd.setMessage("正在登录...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("tel", tel);
		params.addBodyParameter("pwd", pwd);
		HttpUtils httpUtils = new HttpUtils();
		// Timeout in milliseconds, so 10 seconds.
		httpUtils.configTimeout(10000);
		httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUlr.LOGIN, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						pd.dismiss();
						showToast("网络连接错误,请检查您的网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						try {
							JSONObject json = new JSONObject(info.result);
							// Only a status of "1" continues; getString also turns a numeric 1
							// into "1". Any other status shows the server's message field. A
							// missing status or userId key throws JSONException and lands in the
							// parse-failure branch.
							if ("1".equals(json.getString("status"))) {
								String userId = json.getString("userId");
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("userId", userId);
								editor.putString("phoneNum", tel);
								// commit() writes synchronously, so the values are saved before
								// the next request starts.
								editor.commit();
								// The dialog stays up here, and requestUserData continues the
								// chain.
								requestUserData(userId, tel, pwd);
							} else {
								pd.dismiss();
								showToast(json.getString("message"));
							}
						} catch (JSONException e) {
							pd.dismiss();
							showToast("解析失败");
						}
					}
				});
	}

	/**
	 * 取用户的昵称, 保存当前用户
	 */
	private void requestUserData(final String userId, final String tel, final String pwd) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uId", userId);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(10000);
		httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUlr.USERDETAIL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						pd.dismiss();
						showToast("网络连接错误,请检查您的网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// Only userId, phone and nickname are filled in from this login.
						UserBean bean = new UserBean();
						bean.userId = userId;
						bean.telphone = tel;
						try {
							// A body that is not JSON or has no nicheng key stops the chain here,
							// before the current user is set.
							bean.nicheng = new JSONObject(info.result).getString("nicheng");
						} catch (JSONException e) {
							pd.dismiss();
							showToast("解析失败");
							return;
						}
						// Set before the chat login starts, so it stays in place even if that
						// login later fails.
						UserBean.setCurrentUser(bean);
						loginChat(tel, pwd);
					}
				});
	}

	/**
	 * 登录聊天服务器, 成功后载入好友列表, 进入主界面
	 */
	private void loginChat(String tel, String pwd) {
		// The chat account uses the same phone and password as the app login. The results are
		// posted to the UI thread with runOnUiThread before the code touches the dialog or shows
		// toasts.
		EMChatManager.getInstance().login(tel, pwd, new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							// Contacts are loaded before the main screen opens, so it finds them
							// already in DemoApplication. On failure the user stays on the login
							// screen.
							loadContactList();
						} catch (EaseMobException e) {
							pd.dismiss();
							showToast("获取好友列表失败: " + e.getMessage());
							return;
						}
						pd.dismiss();
						jumpToClazz(EcmobileMainActivity.class);
						// Removes the login screen from the back stack.
						finish();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, final String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						showToast("登录聊天服务器失败: " + message);
					}
				});
			}
		});
	}

	/**
	 * 从聊天服务器取好友, 存入数据库和DemoApplication, 另加"关注申请"一项
	 */
	private void loadContactList() throws EaseMobException {
		// Asks the chat server for the contact names. A failure throws EaseMobException, which
		// loginChat catches.
		List<String> usernames = EMContactManager.getInstance().getContactUserNames();
		Map<String, User> userlist = new HashMap<String, User>();
		List<User> users = new ArrayList<User>();
		// Each name becomes a User with no nickname, so getNick falls back to the username. A
		// duplicate name leaves one map entry, and UserDao's replace keeps one row for it.
		for (String username : usernames) {
			User user = new User(username);
			userlist.put(username, user);
			users.add(user);
		}
		new UserDao(act).saveContactList(users);
		// Added after the list was saved, so this entry lives only in the in-memory map and is
		// never written to the database.
		User newFriends = new User("item_new_friends");
		newFriends.setNick("关注申请");
		userlist.put("item_new_friends", newFriends);
		// Replaces the whole in-memory contact list with the fetched one.
		DemoApplication.getInstance().setContactList(userlist);
	}
}
