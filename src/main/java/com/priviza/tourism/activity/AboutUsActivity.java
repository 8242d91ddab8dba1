/*
 * Shows the page at ConstantUlr.guanyuwomen and reuses all of WebHomeActivity's setup.
 */
package com.priviza.tourism.activity;

import com.priviza.tourism.url.ConstantUlr;

/**
 * 关于我们网页
 */
public class AboutUsActivity extends WebHomeActivity {

	@Override
	protected String getUrl() {
		return ConstantUlr.guanyuwomen;
	}
}
