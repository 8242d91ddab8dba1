/*
 * Shows a web page in a WebView under the common title bar. The address comes from getUrl, which
 * subclasses override while reusing all the setup here.
 */
package com.priviza.tourism.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.priviza.tourism.R;
import com.priviza.tourism.base.BaseActivity;

/**
 * 网页界面：加载传进来的"url"
 */
public class WebHomeActivity extends BaseActivity {
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		initActivity();
		// This title holds only until the page reports its own title through onReceivedTitle.
		title_view_tv_center.setText("详情");
		title_view_ll_left.setOnClickListener(new OnClickBack());
		webview = (WebView) findViewById(R.id.webview);
		// JavaScript is enabled for every page loaded here, including the pages of subclasses.
		webview.getSettings().setJavaScriptEnabled(true);
		// 页面里的链接仍在本界面打开
		webview.setWebViewClient(new WebViewClient());
		// 标题栏显示网页的标题
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				title_view_tv_center.setText(title);
			}
		});
		// Called last, once the WebView is configured; subclasses change only the address.
		webview.loadUrl(getUrl());
	}

	/** 要加载的地址: 传进来的"url" */
	protected String getUrl() {
		return getIntent().getStringExtra("url");
	}
}
