package com.priviza.tourism.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.priviza.tourism.R;
import com.priviza.tourism.base.BaseActivity;
import com.priviza.tourism.url.ConstantUlr;

/**
 * 关于我们网页
 */
public class AboutUsActivity extends BaseActivity {
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		initActivity();
		title_view_tv_center.setText("关于我们");
		title_view_ll_left.setOnClickListener(new OnClickBack());
		String url = ConstantUlr.home4;
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// 页面里的链接仍在本界面打开
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(url);
	}
}
