/*
 * Points-exchange screen for one product passed in extras as "gbean". onCreate shows a progress
 * dialog and runs DownloadTask, which fetches the details of the stored "userId" on a background
 * thread and parses them into a FriendBean. onPostExecute then builds the view through initView
 * with that bean's currentPoints. The exchange button compares those points with the product's
 * jifen and opens EditShouhuoActivity when there are enough. A "point" event on EventBus refreshes
 * the shown points from preferences until onDestroy unregisters.
 */
package com.priviza.tourism.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.priviza.tourism.R;
import com.priviza.tourism.base.BaseActivity;
import com.priviza.tourism.models.FriendBean;
import com.priviza.tourism.models.GoodsBean;
import com.priviza.tourism.url.ConstantUlr;
import com.priviza.tourism.utils.xUtilsImageLoader;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class SubmitOrder extends BaseActivity {
	private xUtilsImageLoader imageLoader;
	private GoodsBean bean;
	private ProgressDialog dialog;
	private String uId;
	private SharedPreferences sp;
	TextView order_tv_mypoint;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bean = (GoodsBean) this.getIntent().getExtras().getSerializable("gbean");
		SharedPreferences userSp = this.getSharedPreferences("user_config", MODE_PRIVATE);
		// Falls back to an empty string when no user id is stored, and that value is still used in
		// the request.
		uId = userSp.getString("userId", "");
		System.out.println();
		dialog = new ProgressDialog(this);
		setContentView(R.layout.activity_submit_order);
		imageLoader = new xUtilsImageLoader(this);
		

		DownloadTask dTask = new DownloadTask();
		RequestParams params = new RequestParams();
		System.out.println(uId);
		params.addBodyParameter("uId", uId);

		dTask.execute(params);
		EventBus.getDefault().register(this);
	}
	/**
	 * EventBus calls this on the main thread for each posted String, and only "point" is handled;
	 * order_tv_mypoint is assigned in initView, after DownloadTask completes.
	 */
	public void onEventMainThread(String operationType){
		if(operationType.equals("point")){
			sp = this.getSharedPreferences("user_config", MODE_PRIVATE);
			String currentPoints = sp.getString("currentPoints", "0");
			order_tv_mypoint.setText("当前积分 : "+currentPoints);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	/**
	 * 初始化界面
	 * */
	private void initView(String currentPoints) {
		initActivity();
		title_view_tv_center.setText("积分兑换");
		title_view_ll_left.setOnClickListener(new OnClickBack());
		
		System.out.println("积分 "+currentPoints);

		// currentPoints is null when the reply lacks it; "0" then reaches MyClickListener, where
		// Integer.parseInt would fail on null.
		if (currentPoints == null) {
			currentPoints = "0";
		}
		ImageView order_img = (ImageView) this.findViewById(R.id.order_img);
		TextView order_tv_title = (TextView) this.findViewById(R.id.order_tv_title);
		TextView order_tv_needpoint = (TextView) this.findViewById(R.id.order_tv_needpoint);
		order_tv_mypoint = (TextView) this.findViewById(R.id.order_tv_mypoint);
		TextView order_content = (TextView) this.findViewById(R.id.order_content);
		Button order_btn = (Button) this.findViewById(R.id.order_btn);
		
		
		// neirong holds HTML and is rendered as styled text.
		order_content.setText(Html.fromHtml(bean.neirong));
		imageLoader.display(order_img, ConstantUlr.BASE_ULR+bean.img);
		order_tv_title.setText(bean.title);

		
		order_tv_needpoint.setText("所需积分 : "+bean.jifen);
		order_tv_mypoint.setText("当前积分 : "+currentPoints);
		// The listener keeps the points value from this moment; a later "point" event updates the
		// label but not this copy.
		order_btn.setOnClickListener(new MyClickListener(currentPoints));
	}
	class DownloadTask extends AsyncTask<com.lidroid.xutils.http.RequestParams, Integer, FriendBean>{
		
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			dialog.show();
		}
	@Override
	protected FriendBean doInBackground(
			
			com.lidroid.xutils.http.RequestParams... params) {
		HttpUtils httpUtils = new HttpUtils(10000);
		// 10000 is the connection timeout in ms, and a cached reply for the same URL may be reused
		// for up to 300 ms.
		httpUtils.configCurrentHttpCacheExpiry(300L);
		String result = "";
		try {
			// The user id goes into the URL query as uId.
			ResponseStream rs = httpUtils.sendSync(HttpRequest.HttpMethod.GET, ConstantUlr.USERDETAIL + "?uId="+uId);
			System.out.println("rs "+rs);
			InputStream input = rs.getBaseStream();
			System.out.println("input " + input);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int len = 0;
			byte[] buffer = new byte[1024];
			// Copies the body in 1024-byte chunks until read returns -1 at end of stream.
			while ((len = input.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			input.close();
			// Decoded with the platform default charset, UTF-8 on Android.
			result = new String(baos.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(result);
		FriendBean fbean = new FriendBean();
		Gson gson = new Gson();
		try{
			// If the request threw, result stays "" and Gson returns null, which onPostExecute
			// reports as a network error; if the reply cannot be parsed, the empty FriendBean
			// above is kept and its null points become "0".
			fbean = gson.fromJson(result, new TypeToken<FriendBean>() {
			}.getType());
		}catch(Exception e){
			System.out.println("解析失败");
		}
		return fbean;
	}
	@Override
	protected void onPostExecute(FriendBean fbean) {
		// The dialog is only dismissed while the activity is still active.
		if (!SubmitOrder.this.isFinishing()) {
			dialog.dismiss();
		}
		if(fbean != null){
			initView(fbean.currentPoints);
		}else{
			Toast.makeText(act, "网络连接错误", Toast.LENGTH_SHORT).show();
		}
	}
}
	class MyClickListener implements View.OnClickListener{
		String currentPoints;
		public MyClickListener(String currentPoints) {
			this.currentPoints = currentPoints;
		}
		@Override
		public void onClick(View v) {
			// Example: currentPoints "120" and jifen "100" give 120 >= 100, so the product bean is
			// passed on to EditShouhuoActivity; a non-numeric value throws NumberFormatException.
			int curr = Integer.parseInt(currentPoints);
			int need = Integer.parseInt(bean.jifen);
			if(curr >= need){
				Bundle bundle = new Bundle();
				bundle.putSerializable("bean", bean);
				jumpToClazz(EditShouhuoActivity.class, bundle);
			}else{
				Toast.makeText(act, "您当前积分无法兑换该商品", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
}
