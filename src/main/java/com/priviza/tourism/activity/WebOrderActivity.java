package com.priviza.tourism.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.priviza.tourism.R;
import com.priviza.tourism.base.BaseActivity;
import com.priviza.tourism.models.OrderBean;
import com.priviza.tourism.url.ConstantUlr;

/**
 * 我的订单 -> 未付款订单的收银台网页，订单在"orderbundle"里
 */
public class WebOrderActivity extends BaseActivity {
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		initActivity();
		title_view_tv_center.setText("订单支付");
		title_view_ll_left.setOnClickListener(new OnClickBack());
		OrderBean bean = (OrderBean) getIntent().getExtras().getSerializable("orderbundle");
		String url = ConstantUlr.pay + bean.orderId;
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// 页面里的链接仍在本界面打开
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(url);
	}
}
