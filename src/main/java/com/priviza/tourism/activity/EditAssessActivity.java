/*
 * Lets the user rewrite the text of an existing review. onCreate reads an AssessBean and a list
 * position from the Intent, and initView shows the item's picture, name and average price. The
 * button sends the bean's id and the new text through requestUrl to the PINGLUNADD endpoint. A
 * server status of "1" returns RESULT_OK with the same position in the result Intent and closes
 * the screen. Any other status only shows the server's message and leaves the screen open.
 */
package com.priviza.tourism.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.priviza.tourism.models.AssessBean;
import com.priviza.tourism.url.ConstantUlr;
import com.priviza.tourism.utils.xUtilsImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAssessActivity extends BaseActivity {
	private xUtilsImageLoader imageLoader;
	private AssessBean bean;
	private EditText assess_show_tv_content;
	/**
	 * Stays -1 until onCreate parses the "index" extra, and is passed back unchanged on success.
	 */
	private int mIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assess_edit);
		// The bean must be present, since initView and the click handler read its fields without a
		// check.
		bean = (AssessBean) getIntent().getSerializableExtra("bean");
		// The position arrives as a String extra, so it must be a decimal string; a missing or
		// non-numeric value makes Integer.valueOf throw here.
		mIndex = Integer.valueOf(getIntent().getStringExtra("index"));
		imageLoader = new xUtilsImageLoader(this);
		initView();
	}

	private void initView() {
		initActivity();
		title_view_tv_center.setText("编辑评价");
		title_view_ll_left.setOnClickListener(new OnClickBack());
		ImageView assess_show_iv = (ImageView) findViewById(R.id.assess_show_iv);
		TextView assess_show_tv_title = (TextView) findViewById(R.id.assess_show_tv_title);
		TextView assess_show_tv_price = (TextView) findViewById(R.id.assess_show_tv_price);
		assess_show_tv_content = (EditText) findViewById(R.id.assess_show_tv_content);
		Button assess_edit_btn = (Button) findViewById(R.id.assess_edit_btn);

		// linepic is relative, so the image URL is BASE_ULR with linepic appended.
		imageLoader.display(assess_show_iv, ConstantUlr.BASE_ULR + bean.linepic);
		assess_show_tv_title.setText(bean.linename);
		assess_show_tv_price.setText("均价 : " + bean.junjia);
		assess_edit_btn.setOnClickListener(new MyClickListener());
	}

	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The text is trimmed but not checked, so an empty review is still sent.
			String content = assess_show_tv_content.getText().toString().trim();
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", bean.id);
			params.addBodyParameter("neirong", content);
			requestUrl(params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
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
						if ("1".equals(status)) {
							Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							// Put back as an int, although it was received as a String.
							intent.putExtra("index", mIndex);
							// 设置返回数据
							EditAssessActivity.this.setResult(RESULT_OK,
									intent);
							// 关闭Activity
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

	/**
	 * @param params
	 *            请求参数数据类型
	 * @param callBack
	 *            返回值结果类型
	 */
	public <T> void requestUrl(RequestParams params, RequestCallBack<T> callBack) {
		// A new HttpUtils is made for every request.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUlr.PINGLUNADD, params, callBack);
	}
}
