/*
 * Lists the schools the caller passes in as the string array "schools" and returns the one picked.
 * The header shows "myschool" from "user_config" (default 郑州大学). Clicking a row adds the chosen
 * school under "xuexiao" and the stored "CategoryId" (default "52") to the launching intent. It
 * then finishes with result code 81.
 */
package com.priviza.tourism.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.priviza.tourism.R;
import com.priviza.tourism.base.BaseActivity;

public class SelectSchoolActivity extends BaseActivity{

	private ListView lv_city_list;
	private TextView stay_city;
	private SharedPreferences sp;
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city);
		sp = this.getSharedPreferences("user_config", MODE_PRIVATE);
		String myschool = sp.getString("myschool", "郑州大学");
		TextView stay_school = (TextView) this.findViewById(R.id.stay_school);
		stay_school.setText("我的大学");
		TextView kaitong_school = (TextView) this.findViewById(R.id.kaitong_school);
		kaitong_school.setText("已开通服务的学校");
		
		initActivity();
		title_view_tv_center.setText("发帖学校");
		stay_city = (TextView) this.findViewById(R.id.tv_stay_city);
		stay_city.setText(myschool);
		title_view_ll_left.setOnClickListener(new OnClickBack());
		lv_city_list = (ListView)this.findViewById(R.id.lv_city_list);
		
		Intent data = this.getIntent();
		Bundle bundle = data.getExtras();
		// The caller must supply extras containing "schools"; array order is row order, so
		// position indexes it directly in both the adapter and the click handler.
		final String[] schools = bundle.getStringArray("schools");
		MyAdapter adapter = new MyAdapter(schools);
		
		lv_city_list.setAdapter(adapter);
		
		lv_city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				
				 
				String school = schools[position];
				// CategoryId comes from preferences at click time, not from the intent, and is
				// returned along with the school.
				String CategoryId = sp.getString("CategoryId", "52");
				Intent data = getIntent();
				Bundle bundle = new Bundle();
				bundle.putString("CategoryId", CategoryId);
				bundle.putString("xuexiao", school);
				data.putExtras(bundle);
				setResult(81, data);
				finish();
				
			}
		});
	}
	private class MyAdapter extends BaseAdapter{

		
		String[] schools;
		public MyAdapter(String[] schools) {
			this.schools = schools;
		}
		@Override
		public int getCount() {
			// The row count is the array length, so an empty array gives an empty list.
			return schools.length;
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
			// Inflates a fresh row on each call without reusing convertView.
			view = getLayoutInflater().inflate(R.layout.city_item, null);
			
			TextView city_item = (TextView) view.findViewById(R.id.tv_item_city_name);
			
			String schoolName = schools[position];
			
			city_item.setText(schoolName);
			
			return view;
		}
		
	}
}
