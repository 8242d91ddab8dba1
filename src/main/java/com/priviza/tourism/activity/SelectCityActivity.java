/*
 * Lets the user pick a departure city from a list the server provides. onCreate starts an
 * asynchronous GET to GETALLCITY and meanwhile shows the city saved in "user_config" (default 郑州).
 * When the reply arrives it is parsed into CityBean objects, and their names are copied into citys
 * for MyAdapter. A row click saves the chosen name and Id to preferences, returns them to the
 * caller with result code 33 and finishes. Pressing back also opens EcmobileMainActivity.
 */
package com.priviza.tourism.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.priviza.tourism.R;
import com.priviza.tourism.base.BaseActivity;
import com.priviza.tourism.models.CityBean;
import com.priviza.tourism.url.ConstantUlr;

import java.util.ArrayList;
import java.util.List;

public class SelectCityActivity extends BaseActivity {

	private ListView lv_city_list;
	/**
	 * Row labels for MyAdapter, parallel by index to cities; it is only built in onSuccess, so it
	 * stays null until the reply arrives.
	 */
	private List<String> citys = null;
	private TextView stay_city;
	private SharedPreferences sp;
	/**
	 * Parsed records; the click handler reads InsureName and Id at the same position as the
	 * clicked row.
	 */
	List<CityBean> cities = new ArrayList<CityBean>();
	private Activity act;
	public TextView tv_head;
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed() finishes this activity by default, and EcmobileMainActivity is
		// then started as well.
		jumpToClazz(EcmobileMainActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		setContentView(R.layout.select_city);
		TextView stay_school = (TextView) this.findViewById(R.id.stay_school);
		stay_school.setText("当前所在城市");
		TextView kaitong_school = (TextView) this.findViewById(R.id.kaitong_school);
		kaitong_school.setText("已开通服务的城市");
		stay_city = (TextView) this.findViewById(R.id.tv_stay_city);
		sp = this.getSharedPreferences("user_config", MODE_PRIVATE);
		
		initActivity();

		title_view_tv_center.setText("选择出发城市:");

		title_view_ll_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lv_city_list = (ListView) this.findViewById(R.id.lv_city_list);

		// 3000 is the connection timeout in milliseconds.
		HttpUtils httputils = new HttpUtils(3000);
		httputils.send(HttpRequest.HttpMethod.GET, ConstantUlr.GETALLCITY,

		new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String err) {
				Toast.makeText(act, "网络连接错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				final String result = info.result;
				Gson gson = new Gson();
				try {
					// If parsing throws, cities keeps its earlier value (the empty list from the
					// field initializer), so the list shows no rows.
					cities = gson.fromJson(
							result,
							new TypeToken<List<CityBean>>() {

							}.getType());
				} catch (Exception e) {
					Toast.makeText(act, "解析失败", Toast.LENGTH_SHORT).show();
				}
				citys = new ArrayList<String>();
				for(CityBean cityBean : cities){
					citys.add(cityBean.InsureName);
					
				}
				// The adapter and click listener are attached only here, once citys exists,
				// because getCount reads it.
				MyAdapter adapter = new MyAdapter();
				lv_city_list.setAdapter(adapter);
				lv_city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
						//将城市的名字保存在sp中
						SharedPreferences.Editor editor = sp.edit();
						// Stored under "city" and "cityId" so the next visit's header shows this
						// city; the same keys go into the result bundle.
						editor.putString("city", cities.get(position).InsureName);
						editor.putString("cityId", cities.get(position).Id);
						editor.commit();
						stay_city.setText(cities.get(position).InsureName);

						// Reuses the launching intent as the result data, adding the chosen city's
						// name and id to it.
						Intent data = getIntent();
						Bundle bundle = new Bundle();
						bundle.putString("city", cities.get(position).InsureName);
						bundle.putString("cityId", cities.get(position).Id);
						data.putExtras(bundle);
						System.out.println("cityId  "+cities.get(position).Id);
						// The caller gets result code 33 and this intent in onActivityResult.
						SelectCityActivity.this.setResult(33, data);
						finish();

					}
				});
			}
		});
				// This runs right after the request is queued, before any reply, so the header
				// shows the stored city or the default at once.
				String cityName = sp.getString("city","郑州");
				stay_city.setText(cityName);
	}

	private class MyAdapter extends BaseAdapter {


		@Override
		public int getCount() {
			return citys.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view;
			// A new row is inflated on every call and convertView is ignored, so no row view is
			// reused.
			view = getLayoutInflater().inflate(R.layout.city_item, null);

			TextView city_item = (TextView) view.findViewById(R.id.tv_item_city_name);

			String cityName = citys.get(position);

			city_item.setText(cityName);

			return view;
		}

	}

}
