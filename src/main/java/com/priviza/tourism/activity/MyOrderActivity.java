/*
 * Lists the current user's orders in a grid, shows whether each is paid, and lets the user delete
 * one. onCreate stores the UserBean from the intent extras in a field and runs DownloadTask with
 * its id as "uid". The parsed list goes to showList, which binds each row and routes a tap by
 * order state. A paid order opens a detail web page, and any other order passes its bean to
 * WebOrderActivity. A delete tap asks for confirmation, shows the shared progress dialog pd, and
 * sends the order id. Success calls refresh, which reruns onCreate to reload the list.
 */
package com.priviza.tourism.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.priviza.tourism.models.OrderBean;
import com.priviza.tourism.models.UserBean;
import com.priviza.tourism.url.ConstantUlr;
import com.priviza.tourism.utils.xUtilsImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity {

	private GridView my_order_gv;
	private xUtilsImageLoader imageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_gridview);
		initActivity();
		title_view_tv_center.setText("我的订单");
		title_view_ll_left.setOnClickListener(new OnClickBack());
		imageLoader = new xUtilsImageLoader(this);
		
		// 获取用户Bean对象
		userBean = (UserBean) getIntent().getExtras().getSerializable("bean");
		
		my_order_gv = (GridView) findViewById(R.id.single_gv);
		DownloadTask dTask = new DownloadTask();
		RequestParams params = new RequestParams();
		// The field is set from the intent, but the detail URL built on item click takes its user
		// id from UserBean.getCurrentUser().
		params.addBodyParameter("uid", userBean.userId);
		dTask.execute(params);
	}

	private UserBean userBean;
	/**
	 * 显示列表
	 */
	private void showList(final List<OrderBean> lists) {
		// The adapter and the click listener share this list, so position maps straight to an
		// OrderBean.
		my_order_gv.setAdapter(new CommonAdapter<OrderBean>(act, lists, R.layout.item_my_assess) {
			@Override
			public void convert(View view, OrderBean item) {
				ImageView my_assess_iv = (ImageView) view.findViewById(R.id.my_assess_iv);
				TextView my_assess_tv_name = (TextView) view.findViewById(R.id.my_assess_tv_name);
				TextView my_assess_tv_price = (TextView) view.findViewById(R.id.my_assess_tv_price);
				TextView my_assess_tv_collect = (TextView) view.findViewById(R.id.my_assess_tv_collect);
				TextView my_assess_tv_delete = (TextView) view.findViewById(R.id.my_assess_tv_delete);
				TextView my_assess_tv_orpay = (TextView) view.findViewById(R.id.my_assess_tv_orpay);
				TextView orderTime = (TextView) view.findViewById(R.id.tv_order_time);
				TextView peopleNum = (TextView) view.findViewById(R.id.tv_people_Number);
				// A non-empty linePic is a relative path joined to BASE_ULR; an empty one leaves
				// the image unloaded.
				if (!TextUtils.isEmpty(item.linePic)) {
					String url = ConstantUlr.BASE_ULR + item.linePic;
					imageLoader.display(my_assess_iv, url);
				}
				
				// Only values of at least 10 characters are shown, cut to their first 10. A
				// 16-character value shows its leading 10, while a shorter, empty or null value
				// leaves the view as inflated.
				if (item.orderDate!=null&&!item.orderDate.equals("")&&item.orderDate.length()>=10) {
					orderTime.setText(item.orderDate.substring(0, 10));
				}
				peopleNum.setText("参团人数:"+item.peopleNumber);
				my_assess_tv_name.setText(item.lineName);
				// The price gets a 元 suffix, so an orderPrice of 300 shows as 300元.
				my_assess_tv_price.setText(item.orderPrice + "元");
				// Unlike the saved-items screen, this screen hides the collect-time label and
				// fills the pay-state label instead.
				my_assess_tv_collect.setVisibility(View.GONE);
				
				// Only state "5" is labelled paid; any other value, including null, shows unpaid.
				if ("5".equals(item.orderstate)) {
					my_assess_tv_orpay.setText("已付款");
				} else {
					my_assess_tv_orpay.setText("未付款");
				}
				
				my_assess_tv_delete.setOnClickListener(new DeleteClickListener(item));
			}
		});
		my_order_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OrderBean orderBean = lists.get(position);
				String url = ConstantUlr.BASE_ULR + "/url/orderDeatil.aspx?orderId="+orderBean.orderId+"&userId="+UserBean.getCurrentUser().userId;
				// The same "5" check chooses the target. A paid order opens the built URL in
				// WebHomeActivity, and an unpaid one passes its bean under "orderbundle".
				if ("5".equals(orderBean.orderstate)) {
					
					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					jumpToActivity(WebHomeActivity.class, bundle);
				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("orderbundle", lists.get(position));
					jumpToClazz(WebOrderActivity.class, bundle);
				}
			}
		});
	}
	
	/**
	 * 刷新当前界面
	 */
	private void refresh() {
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
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, callBack);
	}
	
	/**
	 * 加载订单列表
	 */
	class DownloadTask extends AsyncTask<RequestParams, Integer, List<OrderBean>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<OrderBean> doInBackground(RequestParams... params) {

			// Same pattern as the saved-items screen: the method-taking requestUrl returns the
			// body as a String for parsing on this background thread.
			String result = requestUrl(params[0], ConstantUlr.MYORDER, HttpRequest.HttpMethod.GET);

			ArrayList<OrderBean> lists = new ArrayList<OrderBean>();

			Gson gson = new Gson();
			try {
				// A null body makes Gson return null, which onPostExecute skips. Malformed JSON is
				// caught, leaving the empty list, so no rows are shown.
				lists = gson.fromJson(result, new TypeToken<List<OrderBean>>() {
				}.getType());
			} catch (Exception e) {
				System.out.println("解析失败");
			}
			return lists;
		}

		@Override
		protected void onPostExecute(List<OrderBean> lists) {
			if (lists != null) {
				showList(lists);
			}
		}
	}
	
	/**
	 * Assigned in the confirm handler just before deleteOrder runs, and dismissed by both request
	 * callbacks.
	 */
	private ProgressDialog pd;
	class DeleteClickListener implements View.OnClickListener {

		OrderBean item;
		public DeleteClickListener(OrderBean orderBean) {
			this.item = orderBean;
		}
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setMessage("您确定要提交此信息吗？");

			builder.setTitle("提示");

			builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The dialog is dismissed only while the activity is not finishing.
					if (!act.isFinishing()) {
						dialog.dismiss();
					}
					// pd must be assigned before deleteOrder, because both callbacks call
					// pd.dismiss().
					pd = ProgressDialog.show(act, null, "正在加载详情...");
					// A touch outside closes only the progress dialog; the delete request keeps
					// running.
					pd.setCanceledOnTouchOutside(true);
					deleteOrder();
				}
			});
			builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (!act.isFinishing()) {
						dialog.dismiss();
					}
				}
			});
			builder.create().show();
		}

		private void deleteOrder() {
			RequestParams params = new RequestParams();
			// This server key is lowercase "id", unlike "Id" on the saved-items screen.
			params.addBodyParameter("id", item.orderId);
			requestUrl(params, ConstantUlr.MYORDER_DEL, new RequestCallBack<String>() {
				private String status;
				private String message;

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(act, "网络连接失败  无法删除", Toast.LENGTH_SHORT).show();
					pd.dismiss();
				}
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String result = arg0.result;
					JSONObject json;
					try {
						json = new JSONObject(result);
						status = json.getString("status");
						message = json.getString("message");
					} catch (JSONException e) {
						e.printStackTrace();
						message = "删除失败";
					}
					// If the body is not JSON, status stays null and the fallback text is shown.
					// If status parses but message is missing, a "1" still counts as success.
					if ("1".equals(status)) {
						Toast.makeText(act, "删除成功!", Toast.LENGTH_SHORT).show();
						refresh();
					} else {
						Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
					}
					// The dialog is dismissed in either branch after the toast. On success,
					// refresh has already started the reload by this point.
					pd.dismiss();
				}
			});
		}
	}
}
