/*
 * Shows a grid of posts for the category id passed in the Intent extras. A DownloadTask bound to
 * the grid loads them from the TIEZILIAST endpoint using that id as the "CategoryId" parameter.
 * The screen title is chosen from the same id.
 */
package com.priviza.tourism.activity;

import android.os.Bundle;
import android.widget.GridView;

import com.lidroid.xutils.http.RequestParams;
import com.priviza.tourism.R;
import com.priviza.tourism.base.BaseActivity;
import com.priviza.tourism.fragment.DownloadTask;
import com.priviza.tourism.url.ConstantUlr;

public class GonglueActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gonglue);
		GridView act_gonglue = (GridView) findViewById(R.id.act_gonglue);
		String CategoryId = getIntent().getExtras().getString(
				"CategoryId");
		RequestParams params = new RequestParams();
		params.addBodyParameter("CategoryId", CategoryId);
		DownloadTask dTask = new DownloadTask(this, act_gonglue,
				ConstantUlr.TIEZILIAST);
		// Starts the load with the single parameter set before the title bar is set up.
		dTask.execute(params);
		initActivity();
		title_view_iv_left.setOnClickListener(new OnClickBack());
		// Only ids "55" and "54" set a title; any other id leaves the center title unchanged.
		if ("55".equals(CategoryId)) {
			title_view_tv_center.setText("攻略");
		} else if ("54".equals(CategoryId)) {
			title_view_tv_center.setText("日记");
		}
	}

}
