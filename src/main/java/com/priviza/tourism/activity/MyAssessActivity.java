/*
 * Lists the user's reviewable orders in a grid and lets the user open or write a review, or delete
 * an entry. onCreate reads the UserBean from the extras and starts DownloadTask with its userId.
 * showList stores the parsed list in mAssessBeanLists and binds it through mBaseAdapter. An
 * ispingjia of "1" opens EditAssessActivity with request code 9, after which onActivityResult
 * marks the row "2"; an ispingjia of "2" opens ShowAssessActivity. A row's delete tap records its
 * item in the shared assessBean field and asks for confirmation through setBuilder, and
 * onBuilderExcute sends that item's id to the delete endpoint.
 */
package com.priviza.tourism.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.priviza.tourism.models.AssessBean;
import com.priviza.tourism.models.UserBean;
import com.priviza.tourism.url.ConstantUlr;
import com.priviza.tourism.utils.xUtilsImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAssessActivity extends BaseActivity{

	private ProgressDialog dialog;
	private GridView my_assess_gv;
	private xUtilsImageLoader imageLoader;
	private UserBean bean;
	private BaseAdapter mBaseAdapter;
	/**
	 * Set only by showList. onActivityResult and onBuilderExcute both read it, so they depend on
	 * the list having loaded.
	 */
	private List<AssessBean> mAssessBeanLists;
	/**
	 * The row whose delete was tapped last. onBuilderExcute reads it, so it must already point at
	 * the right row when that runs.
	 */
	AssessBean assessBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_gridview);
		initActivity();
		title_view_tv_center.setText("我的评价");
		title_view_ll_left.setOnClickListener(new OnClickBack());
		dialog = new ProgressDialog(this);
		imageLoader = new xUtilsImageLoader(this);
		Intent intent = getIntent();
		bean = (UserBean) intent.getExtras().getSerializable("bean");
		my_assess_gv = (GridView) findViewById(R.id.single_gv);
		DownloadTask dTask = new DownloadTask();
		RequestParams params = new RequestParams();
		// The server looks up the user's reviews by the "uid" parameter.
		params.addBodyParameter("uid", bean.userId);
		dTask.execute(params);
	}

	private void showList(List<AssessBean> lists) {
		this.mAssessBeanLists = lists;
		// The item-click listener gets the same list reference, so its positions match
		// mAssessBeanLists.
		my_assess_gv.setOnItemClickListener(new MyItemClickListener(mAssessBeanLists));
		mBaseAdapter = new CommonAdapter<AssessBean>(act, mAssessBeanLists, R.layout.item_my_assess) {
			@Override
			public void convert(View view, AssessBean item) {
				ImageView my_assess_iv = (ImageView) view.findViewById(R.id.my_assess_iv);
				imageLoader.display(my_assess_iv, ConstantUlr.BASE_ULR+item.linepic);
				
				TextView my_assess_tv_name = (TextView) view.findViewById(R.id.my_assess_tv_name);
				TextView my_assess_tv_price = (TextView) view.findViewById(R.id.my_assess_tv_price);
				TextView my_assess_tv_collect = (TextView) view.findViewById(R.id.my_assess_tv_collect);
				TextView my_assess_tv_delete = (TextView) view.findViewById(R.id.my_assess_tv_delete);
				TextView my_assess_tv_orpay = (TextView) view.findViewById(R.id.my_assess_tv_orpay);
				my_assess_tv_name.setText(item.linename);
				my_assess_tv_price.setText("均价 : "+item.junjia);
				my_assess_tv_collect.setVisibility(View.GONE);
				// Any value other than "1" or "2" leaves the label text unchanged.
				if("1".equals(item.ispingjia)){
					my_assess_tv_orpay.setText("未评价");
				}else if("2".equals(item.ispingjia)){
					my_assess_tv_orpay.setText("已评价");
				}
				
				my_assess_tv_delete.setOnClickListener(new MyClickListener(item));
			}
		};
		my_assess_gv.setAdapter(mBaseAdapter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 9 matches the request code passed to startActivityForResult in MyItemClickListener.
		// Every other result is ignored.
		if(resultCode == RESULT_OK && requestCode == 9){
			// -1 is the fallback when the result has no int "index", and in that case nothing is
			// updated.
			int index = data.getIntExtra("index", -1);
			if(index != -1){
				// Marking the row "2" changes its label to "已评价" and sends its next tap to
				// ShowAssessActivity, without reloading the list.
				mAssessBeanLists.get(index).ispingjia = "2";
				mBaseAdapter.notifyDataSetChanged();
			}
		}
	}
	
	class DownloadTask extends AsyncTask<RequestParams, Integer, List<AssessBean>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected List<AssessBean> doInBackground(RequestParams... params) {
			String result = requestUrl(params[0], ConstantUlr.PINGLUNLIST, HttpRequest.HttpMethod.GET);
			ArrayList<AssessBean> assessLists = new ArrayList<>();
			Gson gson = new Gson();
			try {
				assessLists = gson.fromJson(result, new TypeToken<List<AssessBean>>() {}.getType());
			} catch (Exception e) {
				System.out.println("解析失败");
			}
			return assessLists;
		}

		@Override
		protected void onPostExecute(List<AssessBean> lists) {
			if (!isFinishing()) {
				dialog.dismiss();
			}
			if (lists != null) {
				showList(lists);
			}
		}
	}

	class MyItemClickListener implements AdapterView.OnItemClickListener{

		List<AssessBean> lists;
		
		public MyItemClickListener(List<AssessBean> lists) {
			this.lists = lists;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			AssessBean abean = lists.get(position);
			Bundle bundle = new Bundle();
			bundle.putSerializable("bean", abean);
			if("1".equals(abean.ispingjia)){
				Intent intent = new Intent(MyAssessActivity.this,EditAssessActivity.class);
				intent.putExtra("bean", abean);
				// The position is sent as a String extra.
				intent.putExtra("index", String.valueOf(position));
				startActivityForResult(intent, 9);
			}else if("2".equals(abean.ispingjia)){
				jumpToClazz(ShowAssessActivity.class,bundle);
			}
		}
		
	}
	
	class MyClickListener implements View.OnClickListener{

		AssessBean item;

		public MyClickListener(AssessBean item) {
			// Also written while rows are bound, so before any tap the field holds the most
			// recently bound row's item.
			assessBean = item;
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.my_assess_tv_delete:
				// remember which row's item the delete dialog refers to
				assessBean = item;
				setBuilder("操作", "是否删除", MyAssessActivity.this);
				break;
			}
		}
		
	}

	@Override
	protected void onBuilderExcute() {
		RequestParams params = new RequestParams();
		// Uses the id of the row recorded in assessBean, which is the one whose delete was tapped
		// last.
		params.addBodyParameter("id", assessBean.id);
		requestUrl(params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String arg1) {
				Toast.makeText(act, "网络连接错误", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String result = info.result;
				JSONObject json;
				try {
					json = new JSONObject(result);
					String status = json.getString("status");
					String message = json.getString("message");
					// Only status "1" removes the row from the local list. Any other status keeps
					// the list as it is and shows the server's message.
					if("1".equals(status)){
						Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
						mAssessBeanLists.remove(assessBean);
						mBaseAdapter.notifyDataSetChanged();
					}else{
						Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}

	/**
	 * This two-argument overload always targets the delete endpoint. Loading the list uses the
	 * three-argument requestUrl with PINGLUNLIST.
	 */
	public <T> void requestUrl(RequestParams params, RequestCallBack<T> callBack) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUlr.DEL_PINGLUNLIST, params, callBack);
	}
	
}
