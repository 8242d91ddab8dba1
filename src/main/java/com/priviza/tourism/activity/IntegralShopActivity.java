/*
 * Loads the points-shop goods list in the background and shows it as a grid; tapping an entry
 * opens SubmitOrder with the chosen GoodsBean. onCreate builds the views, and then DownloadTasks
 * shows a progress dialog. It fetches the list through a requestUrl that returns the response
 * text, parses that text with Gson and hands the result to showList on the main thread. Each cell
 * shows an image, a title and a points price. Its item_all view and the grid's item click both
 * pass the item under "gbean".
 */
package com.priviza.tourism.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.priviza.tourism.R;
import com.priviza.tourism.adapter.CommonAdapter;
import com.priviza.tourism.base.BaseActivity;
import com.priviza.tourism.models.GoodsBean;
import com.priviza.tourism.url.ConstantUlr;
import com.priviza.tourism.utils.xUtilsImageLoader;

import java.util.ArrayList;
import java.util.List;

public class IntegralShopActivity extends BaseActivity {

	
	private ProgressDialog dialog;
	private GridView integral_shop_gv;
	private xUtilsImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_shop);
		
		// initView runs first because it creates the dialog that DownloadTasks shows in
		// onPreExecute.
		initView();
		initActivity();
		title_view_tv_center.setText("积分商城");
		title_view_ll_left.setOnClickListener(new OnClickBack());
		DownloadTasks dTask = new DownloadTasks();
		RequestParams params = new RequestParams();
		// The params are empty, so the list request carries no filters.
		dTask.execute(params);
	}

	private void initView() {
		initActivity();
		title_view_tv_center.setText("积分商城");
		
		title_view_iv_left.setOnClickListener(new OnClickBack());
		integral_shop_gv = (GridView) findViewById(R.id.integral_shop_gv);
		dialog = new ProgressDialog(this);
		imageLoader = new xUtilsImageLoader(this);
	}

	private void showList(final List<GoodsBean> lists) {
		integral_shop_gv.setAdapter(new CommonAdapter<GoodsBean>(act, lists, R.layout.item_integral_shop) {
			
			@Override
			public void convert(View view, GoodsBean item) {
				ImageView item_shop_iv_shangpin = (ImageView) view.findViewById(R.id.item_shop_iv_shangpin);
				// Item image paths are relative and are prefixed with BASE_ULR to form the full
				// address.
				imageLoader.display(item_shop_iv_shangpin, ConstantUlr.BASE_ULR+item.img);
				TextView item_shop_tv_name = (TextView) view.findViewById(R.id.item_shop_tv_name);
				TextView item_shop_tv_integral = (TextView) view.findViewById(R.id.item_shop_tv_integral);
				item_shop_tv_name.setText(item.title);
				item_shop_tv_integral.setText(item.jifen);
				View item_all = view.findViewById(R.id.item_all);
				// A new listener is created on every bind and captures that row's item, so a
				// recycled cell opens the goods it is currently showing.
				item_all.setOnClickListener(new MyClickListener(item));
			}
		});
		System.out.println("zheli");
		integral_shop_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long arg3) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("gbean", lists.get(position));
				jumpToClazz(SubmitOrder.class, bundle);
			}
		});
		// A GridView holds only one item-click listener, so this one replaces the one set just
		// above. Both open SubmitOrder in the same way.
		integral_shop_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, android.view.View arg1,
					int position, long arg3) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("gbean", lists.get(position));
				jumpToClazz(SubmitOrder.class, bundle);
			}
		});
	}

	class DownloadTasks extends AsyncTask<RequestParams, Integer, List<GoodsBean>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected List<GoodsBean> doInBackground(RequestParams... params) {
			String result = requestUrl(params[0], ConstantUlr.JIFENSHANGPINLIST, HttpRequest.HttpMethod.GET);
			// Stays empty if parsing throws, so the grid is then shown with no items instead of
			// being skipped.
			ArrayList<GoodsBean> goodsList = new ArrayList<>();
			Gson gson = new Gson();
			try {
				// Gson returns null for a null response string, and onPostExecute then skips
				// showList.
				goodsList = gson.fromJson(result, new TypeToken<List<GoodsBean>>() {}.getType());
			} catch (Exception e) {
				System.out.println("goods解析失败");
			}
			return goodsList;
		}

		@Override
		protected void onPostExecute(List<GoodsBean> lists) {
			// The dialog is dismissed only while the activity is not finishing, so a closing
			// window's dialog is left alone.
			if (!isFinishing()) {
				dialog.dismiss();
			}
			if (lists != null) {
				showList(lists);
			}
		}
	}
	class MyClickListener implements View.OnClickListener{

		/**
		 * Set in the constructor. onClick sends this bean rather than looking anything up by grid
		 * position.
		 */
		GoodsBean bean;
		
		public MyClickListener(GoodsBean item) {
			bean = item;
		}

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("gbean", bean);
			jumpToClazz(SubmitOrder.class, bundle);
		}
		
	}
}
