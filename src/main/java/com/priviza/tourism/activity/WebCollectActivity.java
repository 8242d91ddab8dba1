/*
 * Opens the route detail page for the collected item passed under "bundle" and adds the stored
 * user id to the address.
 */
package com.priviza.tourism.activity;

import android.content.SharedPreferences;

import com.priviza.tourism.models.CollectBean;
import com.priviza.tourism.url.ConstantUlr;

/**
 * 我的收藏 -> 线路详情网页，收藏在"bundle"里
 */
public class WebCollectActivity extends WebHomeActivity {

	@Override
	protected String getUrl() {
		CollectBean bean = (CollectBean) getIntent().getExtras().getSerializable("bundle");
		SharedPreferences sp = getSharedPreferences("user_config", MODE_PRIVATE);
		String userId = sp.getString("userId", "");
		// The address is LVYOU_DETAIL, then the item's lineid, then "&userid=" and the id saved in
		// user_config.
		return ConstantUlr.LVYOU_DETAIL + bean.lineid + "&userid=" + userId;
	}
}
