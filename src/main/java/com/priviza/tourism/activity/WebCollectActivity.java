package com.priviza.tourism.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.priviza.tourism.R;
import com.priviza.tourism.base.BaseActivity;
import com.priviza.tourism.models.CollectBean;
import com.priviza.tourism.url.ConstantUlr;

/**
 * 我的收藏 -> 线路详情网页，收藏在"bundle"里
 */
public class WebCollectActivity extends BaseActivity {
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		initActivity();
		title_view_tv_center.setText("线路详情");
		title_view_ll_left.setOnClickListener(new OnClickBack());
		CollectBean bean = (CollectBean) getIntent().getExtras().getSerializable("bundle");
		SharedPreferences sp = getSharedPreferences("user_config", MODE_PRIVATE);
		String userId = sp.getString("userId", "");
		String url = ConstantUlr.LVYOU_DETAIL + bean.lineid + "&userid=" + userId;
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// 页面里的链接仍在本界面打开
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(url);
	}
}
