/*
 * Shows a grid of users from the same school and opens a user's home page when a cell is tapped.
 * The school name comes from the "myschool" key in the "user_config" preferences. An AsyncTask
 * sends it to the same-school endpoint, parses the JSON list in the background, and binds the grid
 * on the UI thread. Each cell shows the avatar, nickname and school, plus a followed mark when the
 * user's clubMobile is a key in DemoApplication's contact list.
 */
package com.priviza.tourism.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.priviza.tourism.R;
import com.priviza.tourism.activity.UserHomeDeatils;
import com.priviza.tourism.adapter.CommonAdapter;
import com.priviza.tourism.base.BaseActivity;
import com.priviza.tourism.base.BaseFragment;
import com.priviza.tourism.chatuidemo.DemoApplication;
import com.priviza.tourism.models.FriendBean;
import com.priviza.tourism.url.ConstantUlr;
import com.priviza.tourism.utils.xUtilsImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 同校: 和我同一学校的同学, 点击进入其主页
 */
public class SameSchoolFragment extends BaseFragment {
	private GridView fragment_contact_gv;
	private xUtilsImageLoader imageLoader;
	/**
	 * Inflated once and reused across onCreateView calls. It is set before onActivityCreated looks
	 * up the grid inside it.
	 */
	View mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mRootView == null) {// 防止切换fragment重新创建，从内存中读取
			mRootView = inflater.inflate(R.layout.fragment_contact_list,
					container, false);
		}
		// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		InitFragment();
		imageLoader = new xUtilsImageLoader(act);
		fragment_contact_gv = (GridView) mRootView.findViewById(R.id.fragment_contact_gv);
		// 我的学校, 首页取用户信息时保存
		SharedPreferences sp = act.getSharedPreferences("user_config", Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		// If myschool is missing, an empty school name is sent.
		params.addBodyParameter("xuexiao", sp.getString("myschool", ""));
		// Runs each time onActivityCreated runs, so the list is fetched again even though the root
		// view is reused.
		new SchoolTask().execute(params);
	}

	class SchoolTask extends AsyncTask<RequestParams, Integer, List<FriendBean>> {

		@Override
		protected List<FriendBean> doInBackground(RequestParams... params) {
			// A blocking request, which is fine here because doInBackground runs on a worker
			// thread.
			String result = BaseActivity.requestUrl(params[0],
					ConstantUlr.TONGXIAOTUIJIAN, HttpMethod.GET);
			List<FriendBean> friends = new ArrayList<FriendBean>();
			try {
				// Gson returns null for a null or empty result, and onPostExecute turns that into
				// an empty list. Malformed JSON throws and leaves the empty list created above.
				friends = new Gson().fromJson(result,
						new TypeToken<List<FriendBean>>() {
						}.getType());
			} catch (Exception e) {
				System.out.println("同校列表解析失败");
			}
			return friends;
		}

		@Override
		protected void onPostExecute(List<FriendBean> friends) {
			if (friends == null) {
				friends = new ArrayList<FriendBean>();
			}
			showFriendsItem(friends);
		}
	}

	/**
	 * 显示同学
	 */
	private void showFriendsItem(final List<FriendBean> friends) {
		fragment_contact_gv.setAdapter(new CommonAdapter<FriendBean>(act, friends,
				R.layout.item_my_frinds) {
			@Override
			public void convert(View view, FriendBean item) {
				ImageView item_my_friend_headimg = (ImageView) view
						.findViewById(R.id.item_my_friend_headimg);
				TextView item_my_friend_nickname = (TextView) view
						.findViewById(R.id.item_my_friend_nickname);
				TextView item_my_friend_school = (TextView) view
						.findViewById(R.id.item_my_friend_school);
				// The avatar address is BASE_ULR followed by the trueName field.
				imageLoader.display(item_my_friend_headimg, ConstantUlr.BASE_ULR + item.trueName);
				item_my_friend_nickname.setText(item.nicheng);
				item_my_friend_school.setText(item.xuexiao);
				// 已关注的显示标记
				boolean followed = DemoApplication.getInstance().getContactList()
						.containsKey(item.clubMobile);
				view.findViewById(R.id.yiguanzhu).setVisibility(followed ? View.VISIBLE : View.GONE);
				// The unread badge from the shared cell layout is always hidden in this grid.
				view.findViewById(R.id.unread_number).setVisibility(View.GONE);
			}
		});
		// The listener holds the same list the adapter shows, so the clicked position maps
		// straight to the item.
		fragment_contact_gv.setOnItemClickListener(new MyOnItemClickListener(friends));
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		List<FriendBean> friends;

		public MyOnItemClickListener(List<FriendBean> friends) {
			this.friends = friends;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The tapped user's bean goes to the detail screen under the key "bean".
			startActivity(new Intent(act, UserHomeDeatils.class).putExtra("bean",
					friends.get(position)));
		}
	}
}
