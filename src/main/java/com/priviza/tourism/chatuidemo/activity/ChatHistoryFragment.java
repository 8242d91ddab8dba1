/*
 * Lists the user's chat conversations, newest first, with the last message, its time and an unread
 * badge. Each row is named by the friend's nickname once known. refresh rebuilds the list from the
 * chat manager on resume and on each RefreshChatHis post. It then asks the server, in one
 * FriendTask, for the profiles of numbers not yet in friends, and the rows are redrawn with
 * nicknames when they arrive. Tapping a row opens ChatActivity with the cached profile, or with
 * one built from the number.
 */
package com.priviza.tourism.chatuidemo.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.priviza.tourism.R;
import com.priviza.tourism.adapter.CommonAdapter;
import com.priviza.tourism.base.BaseActivity;
import com.priviza.tourism.base.BaseFragment;
import com.priviza.tourism.enums.OperationType;
import com.priviza.tourism.models.FriendBean;
import com.priviza.tourism.url.ConstantUlr;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天记录: 每个会话显示对方昵称和最后一条消息, 点击进入聊天
 */
public class ChatHistoryFragment extends BaseFragment {
	private ListView chat_history_lv;
	private TextView chat_history_tv_empty;
	private List<EMConversation> conversations = new ArrayList<EMConversation>();
	/** 手机号 -> 对方资料 */
	private Map<String, FriendBean> friends = new HashMap<String, FriendBean>();
	private CommonAdapter<EMConversation> adapter;
	private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
	View mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mRootView == null) {// 防止切换fragment重新创建，从内存中读取
			mRootView = inflater.inflate(R.layout.fragment_chat_history,
					container, false);
			// Registered only when the view is first inflated and unregistered in onDestroy, so
			// reusing the cached view does not register twice.
			EventBus.getDefault().register(this);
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
		chat_history_lv = (ListView) mRootView.findViewById(R.id.chat_history_lv);
		chat_history_tv_empty = (TextView) mRootView.findViewById(R.id.chat_history_tv_empty);
		// The adapter starts on the empty field list; refresh swaps in a new list each time
		// through setmDatas.
		adapter = new CommonAdapter<EMConversation>(act, conversations,
				R.layout.item_chat_history) {
			@Override
			public void convert(View view, EMConversation item) {
				TextView item_chat_history_tv_name = (TextView) view
						.findViewById(R.id.item_chat_history_tv_name);
				TextView item_chat_history_tv_msg = (TextView) view
						.findViewById(R.id.item_chat_history_tv_msg);
				TextView item_chat_history_tv_time = (TextView) view
						.findViewById(R.id.item_chat_history_tv_time);
				TextView item_chat_history_tv_unread = (TextView) view
						.findViewById(R.id.item_chat_history_tv_unread);
				FriendBean friend = friends.get(item.getUserName());
				// Until FriendTask returns, the row shows the raw user name, which is the mobile
				// number.
				item_chat_history_tv_name.setText(friend == null ? item.getUserName() : friend.nicheng);
				EMMessage last = item.getLastMessage();
				item_chat_history_tv_msg.setText(last.getText());
				item_chat_history_tv_time.setText(format.format(new Date(last.getMsgTime())));
				int unread = item.getUnreadMsgCount();
				// INVISIBLE rather than GONE keeps the row layout the same whether or not a badge
				// is shown.
				if (unread > 0) {
					item_chat_history_tv_unread.setText(String.valueOf(unread));
					item_chat_history_tv_unread.setVisibility(View.VISIBLE);
				} else {
					item_chat_history_tv_unread.setVisibility(View.INVISIBLE);
				}
			}
		};
		chat_history_lv.setAdapter(adapter);
		chat_history_lv.setOnItemClickListener(new MyOnItemClickListener());
		refresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		// adapter is null until onActivityCreated has run, and the first load is done there.
		if (adapter != null) {
			refresh();
		}
	}

	// 订阅事件: 收到新消息时刷新
	public void onEventMainThread(String operationType) {
		// Every String post reaches this method, so the value is compared and all other values are
		// ignored.
		if (operationType.equals(OperationType.RefreshChatHis.getValue()) && adapter != null) {
			refresh();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 重新读取会话, 最近的在前; 再取还不知道昵称的对方资料
	 */
	public void refresh() {
		conversations = new ArrayList<EMConversation>();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			// Only conversations that hold messages are listed.
			if (conversation.getMsgCount() > 0) {
				conversations.add(conversation);
			}
		}
		Collections.sort(conversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation lhs, EMConversation rhs) {
				long l = lhs.getLastMessage().getMsgTime();
				long r = rhs.getLastMessage().getMsgTime();
				// Sorted descending by last message time: for times 200 and 100 the comparator
				// returns -1, which puts the 200 conversation first; equal times compare as 0.
				return l == r ? 0 : (l > r ? -1 : 1);
			}
		});
		adapter.setmDatas(conversations);
		adapter.notifyDataSetChanged();
		// The empty hint shows only when no conversation has messages.
		chat_history_tv_empty.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);

		String tels = "";
		for (EMConversation conversation : conversations) {
			if (!friends.containsKey(conversation.getUserName())) {
				// Each new number is put in front with a "|" after it, so unknown numbers a and
				// then b give "b|a|".
				tels = conversation.getUserName() + "|" + tels;
			}
		}
		// No request is made when every number already has a profile. Numbers the server never
		// returns stay out of friends and are asked for again on the next refresh.
		if (tels.length() > 0) {
			new FriendTask().execute(tels);
		}
	}

	/**
	 * 按手机号取对方资料
	 */
	class FriendTask extends AsyncTask<String, Integer, List<FriendBean>> {

		@Override
		protected List<FriendBean> doInBackground(String... tels) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("tel", tels[0]);
			// A blocking call, which is why it runs in doInBackground off the UI thread; the
			// "|"-joined numbers go in the tel parameter.
			String result = BaseActivity.requestUrl(params, ConstantUlr.USERINFO, HttpMethod.GET);
			List<FriendBean> list = new ArrayList<FriendBean>();
			try {
				// A parse failure is caught and leaves the empty list, so onPostExecute only
				// redraws with nothing new.
				list = new Gson().fromJson(result, new TypeToken<List<FriendBean>>() {
				}.getType());
			} catch (Exception e) {
				System.out.println("聊天对象解析失败");
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<FriendBean> list) {
			// Gson can also yield null, for example for an empty response body; nothing is merged
			// then.
			if (list == null) {
				return;
			}
			for (FriendBean bean : list) {
				// Keyed by clubMobile, the number used as the conversation user name, so convert
				// and the click handler can find the profile.
				friends.put(bean.clubMobile, bean);
			}
			adapter.notifyDataSetChanged();
		}
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Reads the current conversations field, which is the list the adapter was last given,
			// so positions match the rows.
			String username = conversations.get(position).getUserName();
			FriendBean bean = friends.get(username);
			// With no profile yet, one is built from the number so that ChatActivity still has a
			// user name and a title.
			if (bean == null) {
				bean = new FriendBean();
				bean.clubMobile = username;
				bean.nicheng = username;
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("fbean", bean);
			jumpToActivity(ChatActivity.class, bundle);
		}
	}
}
