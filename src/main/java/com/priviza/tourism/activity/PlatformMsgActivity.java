/*
 * Shows a grid of platform message titles and opens MsgDetailActivity for the tapped message.
 * onCreate prepares a progress dialog and the image loader, then runs DownloadTask with an empty
 * parameter set. The task shows the dialog, fetches and parses the message list off the UI thread,
 * dismisses the dialog unless the activity is finishing, and passes the list to showList. showList
 * binds each Title to a row and attaches a click listener holding the same list.
 */
package com.priviza.tourism.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.priviza.tourism.R;
import com.priviza.tourism.adapter.CommonAdapter;
import com.priviza.tourism.base.BaseActivity;
import com.priviza.tourism.models.XiaoXiBean;
import com.priviza.tourism.url.ConstantUlr;
import com.priviza.tourism.utils.xUtilsImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PlatformMsgActivity extends BaseActivity {

	private GridView platform_msg_gv;
	private xUtilsImageLoader imageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_gridview);
		// The dialog must exist before dTask.execute, because execute calls onPreExecute at once
		// and that method shows it.
		dialog = new ProgressDialog(this);
		imageLoader = new xUtilsImageLoader(this);
		initActivity();
		title_view_tv_center.setText("平台消息");
		title_view_ll_left.setOnClickListener(new OnClickBack());
		platform_msg_gv = (GridView) findViewById(R.id.single_gv);
		DownloadTask dTask = new DownloadTask();
		RequestParams params = new RequestParams();
		// No parameters are added, so the request carries no user id.
		dTask.execute(params);
	}

	/**
	 * 显示列表
	 * @param lists
	 */
	private void showList(final List<XiaoXiBean> lists) {
		platform_msg_gv.setAdapter(new CommonAdapter<XiaoXiBean>(act, lists, R.layout.item_platform_msg) {
			@Override
			public void convert(View view, XiaoXiBean item) {
				TextView item_platform_msg_tv = (TextView) view.findViewById(R.id.item_platform_msg_tv);
				// Only the title is bound; the full bean goes to the detail screen on click.
				item_platform_msg_tv.setText(item.Title);
			}
		});
		// The listener keeps the same list the adapter shows, so position indexes the matching
		// bean.
		platform_msg_gv.setOnItemClickListener(new MyItemClickListener(lists));
	}

	class MyItemClickListener implements AdapterView.OnItemClickListener {

		List<XiaoXiBean> lists;
		public MyItemClickListener(List<XiaoXiBean> lists) {
			this.lists = lists;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Bundle bundle = new Bundle();
			// The message is passed under the key "xBean".
			bundle.putSerializable("xBean", lists.get(position));
			jumpToClazz(MsgDetailActivity.class, bundle);
		}
	}

	private ProgressDialog dialog;
	/**
	 * 加载平台消息列表
	 */
	class DownloadTask extends AsyncTask<RequestParams, Integer, List<XiaoXiBean>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected List<XiaoXiBean> doInBackground(RequestParams... params) {
			String result = requestUrl(params[0], ConstantUlr.XIAOXI, HttpRequest.HttpMethod.GET);

			ArrayList<XiaoXiBean> xiaoXilist = new ArrayList<XiaoXiBean>();
			Gson gson = new Gson();

			try {
				// Malformed JSON is caught and leaves the empty list, so the grid shows no rows.
				xiaoXilist = gson.fromJson(result, new TypeToken<List<XiaoXiBean>>() {}.getType());
			} catch (Exception e) {
				System.out.println("解析失败");
			}
			return xiaoXilist;
		}

		@Override
		protected void onPostExecute(List<XiaoXiBean> lists) {
			// Skipping dismiss while finishing avoids touching a dialog whose window is being torn
			// down; showList still runs afterward.
			if (!isFinishing()) {
				dialog.dismiss();
			}
			showList(lists);
		}
	}

}
