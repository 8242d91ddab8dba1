/*
 * Opens the payment page for the order passed under "orderbundle": ConstantUlr.pay followed by its
 * orderId.
 */
package com.priviza.tourism.activity;

import com.priviza.tourism.models.OrderBean;
import com.priviza.tourism.url.ConstantUlr;

/**
 * 我的订单 -> 未付款订单的收银台网页，订单在"orderbundle"里
 */
public class WebOrderActivity extends WebHomeActivity {

	@Override
	protected String getUrl() {
		OrderBean bean = (OrderBean) getIntent().getExtras().getSerializable("orderbundle");
		return ConstantUlr.pay + bean.orderId;
	}
}
