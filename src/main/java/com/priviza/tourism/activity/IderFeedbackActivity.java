/*
 * Collects free-text feedback and sends it, with the stored user id, to the feedback endpoint.
 * onCreate wires the title bar and the submit button. MyClickListener builds the request from the
 * trimmed text and the "userId" preference, and requestUrl hands it to a new HttpUtils. The
 * server's JSON reply decides the outcome: status "1" shows a thanks toast and closes the screen,
 * and any other status shows the server's message.
 */
package com.priviza.tourism.activity;

import android.content.SharedPreferences;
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
import com.priviza.tourism.url.ConstantUlr;

import org.json.JSONException;
import org.json.JSONObject;

public class IderFeedbackActivity extends BaseActivity {
	
	private EditText iderfeed_back_et_body;
	private Button iderfeed_back_btn_over;
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_iderfeed_back);
		// The "user_config" preference file is read again on each submit to get the user id.
		sp = getSharedPreferences("user_config", MODE_PRIVATE);
		initActivity();
		title_view_ll_left.setOnClickListener(new OnClickBack());

		title_view_tv_center.setText("意见反馈");
		iderfeed_back_et_body = (EditText) findViewById(R.id.iderfeed_back_et_body);
		iderfeed_back_btn_over = (Button) findViewById(R.id.iderfeed_back_btn_over);
		iderfeed_back_btn_over.setOnClickListener(new MyClickListener());
	}

	public <T> void requestUrl(RequestParams params, RequestCallBack<T> callBack) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET,ConstantUlr.IDER_BACK , params, callBack);
	}

	private class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String content = iderfeed_back_et_body.getText().toString().trim();
			// Falls back to an empty string when no user is stored, and the request is still sent
			// with that value.
			String userId = sp.getString("userId", "");
			RequestParams params = new RequestParams();
			params.addBodyParameter("userid", userId);
			params.addBodyParameter("content", content);
			requestUrl(params, new RequestCallBack<String>() {
				// These are kept on the callback so onSuccess can branch on them after the try
				// block. They stay null if the reply is not JSON or lacks either key.
				private String status;
				private String message;
				@Override
				public void onFailure(HttpException exception, String err) {
					Toast.makeText(act, "网络连接失败", Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onSuccess(ResponseInfo<String> info) {
					String result = info.result;
					try {
						JSONObject json = new JSONObject(result);
						status = json.getString("status");
						message = json.getString("message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The comparison starts from the literal, so a null status goes to the else
					// branch instead of throwing.
					if("1".equals(status)){
						Toast.makeText(act, "感谢您的建议,我们已经收到!", Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
					}
				}
			});
			
		}
		
	}
	
}
