/*
 * Hosts the four main tabs as fragments in one container and keeps the top bar in step with the
 * selected tab. onCreate builds the fragments once and shows the first one. showTab hides the
 * current fragment and shows or adds the chosen one, adding each only on its first visit so its
 * state survives switching. The activity also registers a chat event listener, held in a static
 * field so that a newer instance replaces an older one's registration. The listener turns chat
 * events into EventBus string posts that other screens subscribe to.
 */
package com.priviza.tourism.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMEventListener;
import com.easemob.chat.EMMessage;
import com.priviza.tourism.R;
import com.priviza.tourism.base.BaseActivity;
import com.priviza.tourism.chatuidemo.DemoApplication;
import com.priviza.tourism.chatuidemo.db.InviteMessgeDao;
import com.priviza.tourism.chatuidemo.domain.InviteMessage;
import com.priviza.tourism.chatuidemo.domain.InviteMessage.InviteMesageStatus;
import com.priviza.tourism.chatuidemo.domain.User;
import com.priviza.tourism.enums.OperationType;
import com.priviza.tourism.fragment.BBSFragment;
import com.priviza.tourism.fragment.CoseFragment;
import com.priviza.tourism.fragment.HomeFragment;
import com.priviza.tourism.fragment.UserFragment;

import de.greenrobot.event.EventBus;

/**
 * 主界面: 标题栏, 首页/圈子/好友/我的 四个标签; 接收聊天服务器的关注申请和新消息
 */
public class EcmobileMainActivity extends BaseActivity {
	/**
	 * Indexed the same way as tabs and fragments; showTab reads TITLES[index].
	 */
	private static final String[] TITLES = { "游游旅行", "圈子", "好友", "我的" };
	/** 当前注册在聊天服务器上的监听, 同时只留一个 */
	private static EMEventListener currentListener;

	private TextView bar_top_left;
	private TextView bar_top_title;
	private ImageView bar_top_rigth_img;
	private ImageView bar_top_rigth_img2;
	private TextView[] tabs;
	private Fragment[] fragments;
	/**
	 * -1 means no tab has been shown yet, so the first showTab hides nothing.
	 */
	private int currentIndex = -1;
	private EMEventListener chatListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		fragments = new Fragment[] { new HomeFragment(), new BBSFragment(),
				new CoseFragment(), new UserFragment() };
		showTab(0);

		// Unregister a listener left by an earlier instance before registering this one, so each
		// event is handled once rather than once per instance.
		if (currentListener != null) {
			EMChatManager.getInstance().unregisterEventListener(currentListener);
		}
		// ChatEventListener is a static class, so the listener held in the static field does not
		// keep this activity alive.
		chatListener = new ChatEventListener();
		currentListener = chatListener;
		EMChatManager.getInstance().registerEventListener(chatListener);
	}

	@Override
	protected void onDestroy() {
		// Clear the static slot only if it still holds this instance's listener; if a newer
		// instance has already replaced it, its registration is left alone.
		if (currentListener == chatListener) {
			EMChatManager.getInstance().unregisterEventListener(chatListener);
			currentListener = null;
		}
		super.onDestroy();
	}

	private void initView() {
		// 城市(首页)
		bar_top_left = (TextView) findViewById(R.id.bar_top_left);
		bar_top_title = (TextView) findViewById(R.id.bar_top_title);
		// 发帖(圈子)
		bar_top_rigth_img = (ImageView) findViewById(R.id.bar_top_rigth_img);
		bar_top_rigth_img2 = (ImageView) findViewById(R.id.bar_top_rigth_img2);
		tabs = new TextView[] { (TextView) findViewById(R.id.main_tv_home),
				(TextView) findViewById(R.id.main_tv_bbs),
				(TextView) findViewById(R.id.main_tv_cose),
				(TextView) findViewById(R.id.main_tv_user) };
		// All tabs share one handler type, which maps the clicked view's id to a tab index.
		for (TextView tab : tabs) {
			tab.setOnClickListener(new TabClickListener());
		}
	}

	/**
	 * 显示第index个标签, 隐藏当前的; 标题栏的按钮跟着标签
	 */
	private void showTab(int index) {
		// Tapping the tab that is already shown does nothing and commits no transaction.
		if (index == currentIndex) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (currentIndex >= 0) {
			ft.hide(fragments[currentIndex]);
		}
		// The first visit adds the fragment; later visits only show it, so its view and state are
		// kept.
		if (fragments[index].isAdded()) {
			ft.show(fragments[index]);
		} else {
			ft.add(R.id.main_fl_container, fragments[index]);
		}
		ft.commit();
		currentIndex = index;

		for (int i = 0; i < tabs.length; i++) {
			// The selected tab's text gets the highlight color and the rest get grey.
			tabs[i].setTextColor(i == index ? 0xFF1E88E5 : 0xFF666666);
		}
		bar_top_title.setText(TITLES[index]);
		// The left text and the second right image appear only on tab 0, and the first right image
		// only on tab 1; tabs 2 and 3 show just the title.
		bar_top_left.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
		bar_top_rigth_img2.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
		bar_top_rigth_img.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
	}

	class TabClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_tv_home:
				showTab(0);
				break;
			case R.id.main_tv_bbs:
				showTab(1);
				break;
			case R.id.main_tv_cose:
				showTab(2);
				break;
			case R.id.main_tv_user:
				showTab(3);
				break;
			}
		}
	}

	/**
	 * 聊天服务器的通知: 关注申请存库、"关注申请"未读数加一; 新消息刷新聊天记录
	 */
	static class ChatEventListener implements EMEventListener {

		@Override
		public void onContactInvited(String username, String reason) {
			// Saves the request to the invite database and bumps the unread count on the
			// item_new_friends entry that getContactList inserts. It then posts RefreshInform so
			// subscribers redraw.
			DemoApplication app = DemoApplication.getInstance();
			InviteMessage msg = new InviteMessage();
			msg.setFrom(username);
			msg.setReason(reason);
			msg.setTime(System.currentTimeMillis());
			msg.setStatus(InviteMesageStatus.BEINVITEED);
			new InviteMessgeDao(app).saveMessage(msg);
			User user = app.getContactList().get("item_new_friends");
			user.setUnreadMsgCount(user.getUnreadMsgCount() + 1);
			EventBus.getDefault().post(OperationType.RefreshInform.getValue());
		}

		@Override
		public void onNewMessage(EMMessage message) {
			// Only posts a refresh signal; ChatHistoryFragment listens for it on the main thread
			// and reloads its conversations.
			EventBus.getDefault().post(OperationType.RefreshChatHis.getValue());
		}
	}
}
