/*
 * Shows the app's contacts as a grid, with two fixed rows first: a follow-request row carrying an
 * unread badge and a built-in account row. Each start reads the contact map held by
 * DemoApplication and joins the contacts into one "|"-separated query. An AsyncTask sends that
 * query over HTTP and Gson parses the JSON reply into FriendBean rows, from which the grid is
 * rebuilt. The long-press delete path finds its row and contact through mFriend,
 * longClickedPosition and the shared map. EventBus string events and the hide and resume callbacks
 * refresh the unread badge.
 */
package com.priviza.tourism.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.priviza.tourism.R;
import com.priviza.tourism.activity.UserHomeDeatils;
import com.priviza.tourism.adapter.CommonAdapter;
import com.priviza.tourism.base.BaseFragment;
import com.priviza.tourism.chatuidemo.DemoApplication;
import com.priviza.tourism.chatuidemo.activity.NewFriendsMsgActivity;
import com.priviza.tourism.chatuidemo.db.InviteMessgeDao;
import com.priviza.tourism.chatuidemo.db.UserDao;
import com.priviza.tourism.chatuidemo.domain.User;
import com.priviza.tourism.enums.OperationType;
import com.priviza.tourism.models.FriendBean;
import com.priviza.tourism.url.ConstantUlr;
import com.priviza.tourism.utils.xUtilsImageLoader;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactlistFragmentMy extends BaseFragment {
	private GridView fragment_contact_gv;
	private List<User> contactList;
	/**
	 * Rows the grid currently shows, the same list the adapter was built with; index 0 is the
	 * follow-request row and index 1 the built-in account row, so grid positions index it
	 * directly.
	 */
	private List<FriendBean> mFriend;
	private xUtilsImageLoader imageLoader;
	private BaseAdapter mBaseAdapter;
	/**
	 * Badge view captured while the follow-request row is bound, so it stays null until the grid
	 * has bound that row once.
	 */
	private TextView unread_number;
	/**
	 * Badge visibility and count are kept apart from the view so that a rebind after
	 * notifyDataSetChanged restores them on the row.
	 */
	private int mIsVisible = View.INVISIBLE;
	private int mCount = 0;
	/**
	 * Set on long press, then read later by onBuilderExcute and by the delete task to remove that
	 * same row.
	 */
	private int longClickedPosition;
	/**
	 * Last value passed to onHiddenChanged; onResume refreshes only while this is false.
	 */
	private boolean hidden;
	View mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mRootView == null) {// 防止切换fragment重新创建，从内存中读取
			mRootView = inflater.inflate(R.layout.fragment_contact_list,
					container, false);
			// Registered only when the view is first inflated and paired with unregister in
			// onDestroy, because the cached view outlives onDestroyView.
			EventBus.getDefault().register(this);// 1.注册
		}
		// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	// 2.订阅相关事件函数
	public void onEventMainThread(String operationType) {
		// Only the RefreshInform event is handled; any other string on the bus is ignored here.
		if (operationType.equals(OperationType.RefreshInform.getValue())) {
			// 需要执行的动作
			updateUnreadAddressLable();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		if (!hidden) {
			refresh();
			updateUnreadAddressLable();
		}
	}

	/**
	 * 刷新ui
	 */
	public void refresh() {
		// Re-runs onStart on the UI thread, which rebuilds the contact list and starts a new
		// fetch; if the fragment is detached, getActivity() returns null and the resulting
		// exception is caught and printed.
		try {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onStart();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart recreates the loader and the list each time, so every call works from fresh
		// state.
		imageLoader = new xUtilsImageLoader(getActivity());
		EMChatManager.getInstance().getChatOptions().setUseRoster(true);
		fragment_contact_gv = (GridView) getView().findViewById(
				R.id.fragment_contact_gv);
		contactList = new ArrayList<User>();
		getContactList();//无论运行几次都是最新的

		// Each contact except the follow-request entry and the one nicknamed "110" is appended
		// with a trailing "|". For example, contacts a and b give "a|b|", built from each User's
		// toString. With no real contacts the string stays empty, and requrl then makes no
		// request.
		String tels = "";
		for (User u : contactList) {
			if (u != null && !u.getNick().equals("关注申请")
					&& !u.getNick().equals("110"))
				tels = tels + u.toString() + "|";
		}
		// A new task runs on each start; its result arrives later on the UI thread and replaces
		// the whole grid.
		FriendsTask dTask = new FriendsTask();
		dTask.execute(new String[] { tels });
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!hidden) {
			refresh();
		}
		// The badge update waits until the follow-request row has been bound at least once.
		if (unread_number != null) {
			updateUnreadAddressLable();
		}
	}

	/**
	 * 更新关注申请的未读数
	 */
	public void updateUnreadAddressLable() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (unread_number == null) return;// 列表还没建好
				int count = getUnreadAddressCountTotal();
				// A positive count is also saved in mIsVisible and mCount, and the adapter is
				// notified so the row rebinds with it; the else branch only hides the view.
				if (count > 0) {
					// 显示好友请求的count
					unread_number.setText(String.valueOf(count));
					unread_number.setVisibility(View.VISIBLE);
					mIsVisible = View.VISIBLE;
					mCount = count;
					mBaseAdapter.notifyDataSetChanged();
				} else {
					unread_number.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * 获取好友请求的未读数
	 */
	public int getUnreadAddressCountTotal() {
		int unreadAddressCountTotal = 0;
		// The count belongs to the pseudo-user stored under "item_new_friends" in the shared
		// contact map; if that entry is absent the result is 0.
		if (DemoApplication.getInstance().getContactList()
				.get("item_new_friends") != null) {
			unreadAddressCountTotal = DemoApplication.getInstance()
					.getContactList().get("item_new_friends")
					.getUnreadMsgCount();
		}
		return unreadAddressCountTotal;
	}

	class FriendsTask extends AsyncTask<String, Integer, List<FriendBean>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<FriendBean> doInBackground(String... tels) {
			// requrl returns null for an empty query or on any failure; Gson then yields null,
			// which onPostExecute replaces with an empty list. A parse error is caught and leaves
			// the empty list created above.
			String result = requrl(tels[0]);
			List<FriendBean> friends = new ArrayList<FriendBean>();
			Gson gson = new Gson();
			try {
				friends = gson.fromJson(result,
						new TypeToken<List<FriendBean>>() {
						}.getType());
			} catch (Exception e) {
				System.out.println("contactList解析失败");
			}

			return friends;
		}

		@Override
		protected void onPostExecute(List<FriendBean> friends) {
			if (friends == null) {
				friends = new ArrayList<FriendBean>();
			}
			// 游游同学
			FriendBean gbean = new FriendBean();
			gbean.nicheng = "游游同学";
			gbean.clubMobile = "110";

			// 好友请求
			FriendBean fbean = new FriendBean();
			fbean.nicheng = "关注申请";

			// The two fixed rows go ahead of the server's rows; the click and long-press handlers
			// depend on these exact positions.
			friends.add(0, fbean);
			friends.add(1, gbean);
			showFriendsItem(friends);
		}

		private String requrl(String tel) {
			String result = null;
			String urlpath = "";
			// An empty query sends nothing and the method returns null.
			if (!TextUtils.isEmpty(tel)) {
				// 根据url创建一个httpurl对象,注意是tel不是tels
				urlpath = ConstantUlr.USERINFO + "?tel=" + tel;
				try {
					URL url = new URL(urlpath);
					// 利用httpurl打开一个链接
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// 设置请求方式
					conn.setConnectTimeout(10 * 1000);
					conn.setRequestMethod("GET");
					int code = conn.getResponseCode();
					// A status other than 200 throws, and the empty catch below swallows it, so
					// the caller receives null.
					if (code == HttpURLConnection.HTTP_OK) {
						// 将服务器返回的数据转换为字符串
						InputStream is = conn.getInputStream();
						result = readData(is, "utf8");
						conn.disconnect();
					} else {
						throw new RuntimeException("请求url失败");
					}
				} catch (Exception e) {
					;
				}
			}
			return result;

		}

		/**
		 * Reads the whole stream into memory in 1 KB chunks, closes both streams, and then decodes
		 * with the given charset; any failure returns null.
		 */
		public String readData(InputStream inSream, String charsetName) {
			// 1.定义输出
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			// 2.定义缓存区byte[]数组
			byte[] buffer = new byte[1024];
			// 3.定义一个标记
			int len = -1;
			// 4.定义最后输出的结果
			String result = null;
			try {
				while ((len = inSream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				outStream.close();
				inSream.close();
				// 5.获得数据转换为byte数组
				byte[] data = outStream.toByteArray();
				// 6.将结果转换给.
				result = new String(data, charsetName);

			} catch (Exception e) {
				;
			}
			return result;
		}

	}

	/**
	 * 显示好友的ui
	 */
	private void showFriendsItem(final List<FriendBean> friends) {
		// A new adapter is built on each call, so rows are never merged with an earlier list.
		mFriend = friends;
		mBaseAdapter = new CommonAdapter<FriendBean>(getActivity(), mFriend,
				R.layout.item_my_frinds) {
			@Override
			public void convert(View view, FriendBean item) {
				view.findViewById(R.id.yiguanzhu).setVisibility(View.VISIBLE);
				ImageView item_my_friend_headimg = (ImageView) view
						.findViewById(R.id.item_my_friend_headimg);
				TextView item_my_friend_nickname = (TextView) view
						.findViewById(R.id.item_my_friend_nickname);
				TextView tv = (TextView) view.findViewById(R.id.btn_cancel);
				// A row whose nicheng is "1" shows clubName and the avatar at BASE_ULR + trueName;
				// otherwise nicheng is the title and the two fixed names are handled apart.
				if ("1".equals(item.nicheng)) {
					item_my_friend_nickname.setText(item.clubName);
					String author_url = ConstantUlr.BASE_ULR + item.trueName;
					imageLoader.display(item_my_friend_headimg, author_url);
				} else {
					item_my_friend_nickname.setText(item.nicheng);
					if ("关注申请".equals(item.nicheng)) {
						// Binding this row is what gives unread_number its value; the badge takes
						// its text and visibility from the saved mCount and mIsVisible.
						unread_number = (TextView) view
								.findViewById(R.id.unread_number);
						((TextView) view.findViewById(R.id.item_my_friend_school))
								.setText("");
						tv.setVisibility(View.GONE);
						item_my_friend_headimg
								.setImageResource(R.drawable.default_avatar);
						unread_number.setText(mCount + "");
						unread_number.setVisibility(mIsVisible);

					} else if ("游游同学".equals(item.nicheng)) {
						((TextView) view.findViewById(R.id.item_my_friend_school))
								.setText("");
						tv.setVisibility(View.GONE);
						item_my_friend_headimg
								.setImageResource(R.drawable.icon);
					} else {
						// For ordinary friends the avatar URL is trueName appended to BASE_ULR,
						// and the school line shows xuexiao.
						String author_url = ConstantUlr.BASE_ULR
								+ item.trueName;
						imageLoader.display(item_my_friend_headimg, author_url);
						TextView item_my_friend_school = (TextView) view
								.findViewById(R.id.item_my_friend_school);
						item_my_friend_school.setText(item.xuexiao);
					}
				}

			}
		};
		fragment_contact_gv.setAdapter(mBaseAdapter);
		fragment_contact_gv.setOnItemClickListener(new MyOnItemClickListener(
				friends));
		fragment_contact_gv
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int position, long arg3) {
						// The position is stored before asking; the two fixed rows are never
						// offered for deletion, yet the long press is consumed in every case by
						// returning true.
						longClickedPosition = position;
						FriendBean friend = friends.get(position);
						if (!"游游同学".equals(friend.nicheng)
								&& !"关注申请".equals(friend.nicheng)) {
							setBuilder("操作", "是否删除该好友",
									ContactlistFragmentMy.this.getActivity());
						}
						return true;
					}
				});

	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		List<FriendBean> friends;

		public MyOnItemClickListener(List<FriendBean> friends) {
			this.friends = friends;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Position 0 clears the request pseudo-user's unread count in the shared map, opens
			// the request screen and resets the saved badge state so a rebind keeps it hidden.
			// Position 1 only logs, and other rows open the profile screen with their FriendBean.
			if (position == 0) {
				User user = DemoApplication.getInstance().getContactList()
						.get("item_new_friends");
				user.setUnreadMsgCount(0);
				startActivity(new Intent(getActivity(),
						NewFriendsMsgActivity.class));
				mCount = 0;
				mIsVisible = View.INVISIBLE;
				unread_number.setVisibility(View.INVISIBLE);
				mBaseAdapter.notifyDataSetChanged();
			} else if (position == 1) {
				// 游游客服
				System.out.println("这里需要官方帐号");
			} else {
				startActivity(new Intent(getActivity(), UserHomeDeatils.class)
						.putExtra("bean", friends.get(position)));
			}
		}
	}

	@Override
	protected void onBuilderExcute() {
		// the grid lists the server's answer, in its order: the contact is found by the row's phone
		final User user = DemoApplication.getInstance().getContactList()
				.get(mFriend.get(longClickedPosition).clubMobile);
		// deleteContact returns at once and works on its own thread, so the invite messages below
		// are deleted without waiting for it to finish.
		deleteContact(user);
		InviteMessgeDao dao = new InviteMessgeDao(getActivity());
		dao.deleteMessage(user.getUsername());

	}

	/**
	 * 删除联系人
	 * 
	 * @param tobeDeleteUser
	 */
	public void deleteContact(final User tobeDeleteUser) {
		// Touching outside dismisses the dialog, but the deletion thread keeps running.
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setMessage("正在删除...");
		pd.setCanceledOnTouchOutside(true);
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					// The SDK delete runs first; the local database and the shared map are cleared
					// only if it does not throw, so a failure leaves local data unchanged.
					EMContactManager.getInstance().deleteContact(
							tobeDeleteUser.getUsername());
					// 删除db和内存中此好友的数据
					UserDao dao = new UserDao(getActivity());
					dao.deleteContact(tobeDeleteUser.getUsername());
					DemoApplication.getInstance().getContactList()
							.remove(tobeDeleteUser.getUsername());
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							contactList.remove(tobeDeleteUser);
							// The row is removed by longClickedPosition as read at this moment, on
							// the UI thread.
							mFriend.remove(longClickedPosition);
							mBaseAdapter.notifyDataSetChanged();
						}
					});
				} catch (final Exception e) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(getActivity(),
									"删除失败: " + e.getMessage(),
									Toast.LENGTH_LONG).show();
						}
					});

				}

			}
		}).start();

	}

	/**
	 * 获取联系人列表，并过滤掉好友申请、群组和聊天室条目后排序
	 */
	private void getContactList() {
	    contactList.clear();
	    Map<String, User> users = DemoApplication.getInstance().getContactList();
	    Iterator<Map.Entry<String, User>> iterator = users.entrySet().iterator();
	    while (iterator.hasNext()) {
	        Map.Entry<String, User> entry = iterator.next();
            // The three pseudo-entries are left out, so only real contacts are sorted by username.
            if (!entry.getKey().equals("item_new_friends") && !entry.getKey().equals("item_groups")
                    && !entry.getKey().equals("item_chatroom"))
                contactList.add(entry.getValue());
	    }
	    // 排序
	    Collections.sort(contactList, new Comparator<User>() {

	        @Override
	        public int compare(User lhs, User rhs) {
	            return lhs.getUsername().compareTo(rhs.getUsername());
	        }
	    });
	    
	    // After sorting, the request entry goes to index 0 (null if the map lacks it, which
	    // onStart's null check covers) and a new User("110") goes to index 1, matching the grid's
	    // two fixed rows.
	    contactList.add(0, users.get("item_new_friends"));
        User u = new User("110");
        contactList.add(1,u);

	}
}
