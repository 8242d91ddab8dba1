/*
 * One-to-one text chat with the friend passed as "fbean", whose mobile number is the chat user
 * name. onCreate opens that conversation, marks it read and lists all its messages through a
 * CommonAdapter. The friend's messages go on the left and the user's on the right. sendText sends
 * the trimmed text; on success it clears the input box, and refresh reloads the messages and
 * scrolls to the end. Both send callbacks hop to the UI thread because they touch views.
 */
package com.priviza.tourism.chatuidemo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.priviza.tourism.R;
import com.priviza.tourism.adapter.CommonAdapter;
import com.priviza.tourism.models.FriendBean;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 和一个好友聊天: "fbean"为对方, 标题为对方昵称
 */
public class ChatActivity extends BaseActivity {
	private ListView chat_lv;
	private EditText chat_et_content;
	private Button chat_btn_send;
	private FriendBean fbean;
	private String toChatUsername;
	private EMConversation conversation;
	private CommonAdapter<EMMessage> adapter;
	/**
	 * Message times are shown to the minute in local time.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		initActivity();
		fbean = (FriendBean) getIntent().getExtras().getSerializable("fbean");
		// 对方的聊天用户名即手机号
		toChatUsername = fbean.clubMobile;
		title_view_tv_center.setText(fbean.nicheng);
		title_view_ll_left.setOnClickListener(new OnClickBack());
		chat_lv = (ListView) findViewById(R.id.chat_lv);
		chat_et_content = (EditText) findViewById(R.id.chat_et_content);
		chat_btn_send = (Button) findViewById(R.id.chat_btn_send);
		chat_btn_send.setOnClickListener(new MyClickListener());

		// Opened before the adapter is built, because its message list backs the rows.
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		// 进入聊天即为已读
		conversation.resetUnreadMsgCount();
		adapter = new CommonAdapter<EMMessage>(act, conversation.getAllMessages(),
				R.layout.item_chat_message) {
			@Override
			public void convert(View view, EMMessage item) {
				LinearLayout item_chat_ll = (LinearLayout) view.findViewById(R.id.item_chat_ll);
				TextView item_chat_tv_time = (TextView) view.findViewById(R.id.item_chat_tv_time);
				TextView item_chat_tv_content = (TextView) view.findViewById(R.id.item_chat_tv_content);
				item_chat_tv_time.setText(format.format(new Date(item.getMsgTime())));
				item_chat_tv_content.setText(item.getText());
				// Direction is decided by sender: messages from the friend's number go left, and
				// everything else is treated as the user's own.
				if (toChatUsername.equals(item.getFrom())) {
					// 对方发的在左边
					item_chat_ll.setGravity(Gravity.LEFT);
					item_chat_tv_content.setBackgroundColor(0xFFFFFFFF);
				} else {
					// 自己发的在右边
					item_chat_ll.setGravity(Gravity.RIGHT);
					item_chat_tv_content.setBackgroundColor(0xFF9EEA6A);
				}
			}
		};
		chat_lv.setAdapter(adapter);
		// Jump to the last index so the newest message is in view.
		chat_lv.setSelection(adapter.getCount() - 1);
	}

	/**
	 * 重新读取会话, 滚到最后一条
	 */
	private void refresh() {
		// The list is fetched again rather than trusting the old reference, so the message just
		// sent appears.
		adapter.setmDatas(conversation.getAllMessages());
		adapter.notifyDataSetChanged();
		chat_lv.setSelection(adapter.getCount() - 1);
	}

	/**
	 * 发送文字消息
	 */
	private void sendText() {
		String content = chat_et_content.getText().toString().trim();
		// The text is trimmed first, so whitespace-only input counts as empty and is not sent.
		if (TextUtils.isEmpty(content)) {
			showToast("不能发送空消息");
			return;
		}
		EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				// View work is posted with runOnUiThread, since the callback thread is not assumed
				// to be the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						// Input is cleared only after success; on failure the text stays so it can
						// be sent again.
						chat_et_content.setText("");
						refresh();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, final String msg) {
				runOnUiThread(new Runnable() {
					public void run() {
						showToast("发送失败: " + msg);
					}
				});
			}
		});
	}

	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the send button uses this listener.
			switch (v.getId()) {
			case R.id.chat_btn_send:// 发送
				sendText();
				break;
			}
		}
	}
}
