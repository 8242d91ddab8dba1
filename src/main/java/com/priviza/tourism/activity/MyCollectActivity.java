/*
 * Shows the current user's saved items in a grid and lets the user delete one. onCreate reads a
 * UserBean from the intent extras under "bean" and runs DownloadTask with that user's id as "uid".
 * The task fetches and parses the JSON list off the UI thread, then hands it to showList, which
 * binds each item to a row and opens WebCollectActivity when a row is tapped. A delete tap stores
 * the row's id in itemId and shows a confirmation dialog through setBuilder. onBuilderExcute sends
 * that stored id to the delete URL and, on a status of "1", calls refresh to reload the whole
 * screen.
 */
package com.priviza.tourism.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.priviza.tourism.R;
import com.priviza.tourism.adapter.CommonAdapter;
import com.priviza.tourism.base.BaseActivity;
import com.priviza.tourism.models.CollectBean;
import com.priviza.tourism.models.UserBean;
import com.priviza.tourism.url.ConstantUlr;
import com.priviza.tourism.utils.xUtilsImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectActivity extends BaseActivity {

	private GridView my_collect_gv;
	private xUtilsImageLoader imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_gridview);
		initActivity();
		title_view_tv_center.setText("我的收藏");
		title_view_ll_left.setOnClickListener(new OnClickBack());
		imageLoader = new xUtilsImageLoader(this);
		
		// 获取用户Bean对象
		UserBean userBean = (UserBean) getIntent().getExtras().getSerializable("bean");
		
		my_collect_gv = (GridView) findViewById(R.id.single_gv);
		DownloadTask dTask = new DownloadTask();
		RequestParams params = new RequestParams();
		// The extras and the bean must be non-null here. When refresh reruns this method, the same
		// intent is read again, so the reload queries the same user.
		params.addBodyParameter("uid", userBean.userId);
		// execute runs doInBackground off the UI thread, so the grid stays empty until
		// onPostExecute passes a non-null list to showList.
		dTask.execute(params);
	}

	/**
	 * 显示列表
	 */
	private void showList(final List<CollectBean> lists) {
		// The adapter and the item click listener below index the same list, so a grid position
		// maps straight to lists.get(position).
		my_collect_gv.setAdapter(new CommonAdapter<CollectBean>(act, lists, R.layout.item_my_assess) {

			private TextView my_assess_tv_delete;
			
			@Override
			public void convert(View view, CollectBean item) {
				ImageView my_assess_iv = (ImageView) view.findViewById(R.id.my_assess_iv);
				// A row with no pic skips image loading; a non-empty pic is a relative path joined
				// to BASE_ULR.
				if (!TextUtils.isEmpty(item.pic)) {
					String url = ConstantUlr.BASE_ULR + item.pic;
					imageLoader.display(my_assess_iv, url);
				}
				
				TextView my_assess_tv_name = (TextView) view.findViewById(R.id.my_assess_tv_name);
				TextView my_assess_tv_price = (TextView) view.findViewById(R.id.my_assess_tv_price);
				TextView my_assess_tv_collect = (TextView) view.findViewById(R.id.my_assess_tv_collect);
				my_assess_tv_delete = (TextView) view.findViewById(R.id.my_assess_tv_delete);
				TextView my_assess_tv_orpay = (TextView) view.findViewById(R.id.my_assess_tv_orpay);
				// item_my_assess is also used by the order screen; here the pay-state label is
				// hidden and the collect-time label is filled instead.
				my_assess_tv_orpay.setVisibility(View.GONE);
				
				my_assess_tv_name.setText(item.title);
				my_assess_tv_price.setText(item.money);
				my_assess_tv_collect.setText(item.shoucangshijian);
				
				// Each row gets its own listener holding its own bean, so the id that is deleted
				// is that row's, even though my_assess_tv_delete is reassigned on every bind.
				my_assess_tv_delete.setOnClickListener(new DeleteClickListener(item));
			}
		});
		
		my_collect_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("bundle", lists.get(position));
				jumpToClazz(WebCollectActivity.class, bundle);
			}
		});
	}
	
	
	/**
	 * Written by DeleteClickListener and read by onBuilderExcute, so a second delete tap before
	 * the first is confirmed replaces the id that will be sent.
	 */
	private String itemId;
	class DeleteClickListener implements View.OnClickListener {

		CollectBean item;
		public DeleteClickListener(CollectBean item) {
			this.item = item;
		}
		@Override
		public void onClick(View v) {
			itemId = item.shoucangid;
			// 弹出确认删除对话框
			setBuilder("操作", "是否确认删除", MyCollectActivity.this);
		}
	}
	@Override
	protected void onBuilderExcute() {
		RequestParams params = new RequestParams();
		// The key is "Id" with a capital I, and its value is the tapped row's shoucangid.
		params.addBodyParameter("Id", itemId);
		requestUrl(params, ConstantUlr.MYCOLLECT_DEL, new RequestCallBack<String>() {
			// status and message are fields of this callback object, so each delete request starts
			// with both null.
			private String status;
			private String message;

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(act, "网络连接失败  无法删除", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				System.out.println(result);
				JSONObject json;
				try {
					json = new JSONObject(result);
					status = json.getString("status");
					message = json.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
					message = "删除失败";
				}
				// If the body is not JSON, status stays null and the fallback text is shown. If
				// status parses but message is missing, status keeps its value, so a body of
				// {"status":"1"} still counts as success.
				if ("1".equals(status)) {
					Toast.makeText(act, "删除成功!", Toast.LENGTH_SHORT).show();
					refresh();
				} else {
					Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * 刷新当前界面
	 */
	private void refresh() {
		// Rerunning onCreate sets the layout again and starts a new DownloadTask, which reloads
		// the list from the server.
		onCreate(null);
	}
	/**
	 *  网络请求
	 *  
	 * @param params
	 * @param url
	 * @param callBack
	 */
	public <T> void requestUrl(RequestParams params, String url, RequestCallBack<T> callBack) {

		HttpUtils httpUtils = new HttpUtils();
		// Always sends a GET, and the result is reported only through callBack.
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, callBack);
	}
	/**
	 * 加载收藏列表
	 */
	class DownloadTask extends AsyncTask<RequestParams, Integer, List<CollectBean>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<CollectBean> doInBackground(RequestParams... params) {

			// This overload takes an HTTP method and returns the body as a String, unlike the
			// callback version above, so it can be called directly inside doInBackground.
			String result = requestUrl(params[0], ConstantUlr.MYCOLLECT, HttpRequest.HttpMethod.GET);

			ArrayList<CollectBean> lists = new ArrayList<CollectBean>();
			Gson gson = new Gson();
			try {
				// Gson returns null for a null body, and onPostExecute skips that case. Malformed
				// JSON throws, the exception is caught, and the empty list is returned, so the
				// grid shows no rows.
				lists = gson.fromJson(result, new TypeToken<List<CollectBean>>() {}.getType());
			} catch (Exception e) {
				System.out.println("解析失败");
			}
			return lists;
		}

		@Override
		protected void onPostExecute(List<CollectBean> lists) {
			if (lists != null) {
				showList(lists);
			}
		}
	}
}
