/*
 * Shows the current user's received follow requests, newest first, and lets each pending one be
 * accepted. The list is read once from InviteMessgeDao when the screen is created. Accepting first
 * tells the chat server. Only on success does the code mark the request AGREED in the database and
 * in the row object, save the sender as a contact in the database and in DemoApplication's
 * in-memory list, and disable the button in place.
 */
package com.priviza.tourism.chatuidemo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.priviza.tourism.R;
import com.priviza.tourism.adapter.CommonAdapter;
import com.priviza.tourism.chatuidemo.DemoApplication;
import com.priviza.tourism.chatuidemo.db.InviteMessgeDao;
import com.priviza.tourism.chatuidemo.db.UserDao;
import com.priviza.tourism.chatuidemo.domain.InviteMessage;
import com.priviza.tourism.chatuidemo.domain.InviteMessage.InviteMesageStatus;
import com.priviza.tourism.chatuidemo.domain.User;

import java.util.List;

/**
 * 关注申请: 收到的申请, 每条可以同意
 */
public class NewFriendsMsgActivity extends BaseActivity {
	private ListView new_friends_lv;
	private TextView new_friends_tv_empty;
	private InviteMessgeDao dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends_msg);
		initActivity();
		title_view_tv_center.setText("关注申请");
		title_view_ll_left.setOnClickListener(new OnClickBack());
		new_friends_lv = (ListView) findViewById(R.id.new_friends_lv);
		new_friends_tv_empty = (TextView) findViewById(R.id.new_friends_tv_empty);

		dao = new InviteMessgeDao(act);
		List<InviteMessage> msgs = dao.getMessagesList();
		// The empty hint depends only on this single load; the list is not reloaded later.
		new_friends_tv_empty.setVisibility(msgs.isEmpty() ? View.VISIBLE : View.GONE);
		new_friends_lv.setAdapter(new CommonAdapter<InviteMessage>(act, msgs,
				R.layout.item_new_friends_msg) {
			@Override
			public void convert(View view, final InviteMessage item) {
				TextView item_new_friends_tv_name = (TextView) view
						.findViewById(R.id.item_new_friends_tv_name);
				TextView item_new_friends_tv_reason = (TextView) view
						.findViewById(R.id.item_new_friends_tv_reason);
				final Button item_new_friends_btn_agree = (Button) view
						.findViewById(R.id.item_new_friends_btn_agree);
				// 申请附带的是申请人的昵称
				item_new_friends_tv_name.setText(item.getReason());
				// from holds the sender's chat username.
				item_new_friends_tv_reason.setText(item.getFrom() + " 请求关注你");
				// AGREED rows get a disabled button. Only other statuses get a click listener.
				if (item.getStatus() == InviteMesageStatus.AGREED) {
					item_new_friends_btn_agree.setText("已同意");
					item_new_friends_btn_agree.setEnabled(false);
				} else {
					item_new_friends_btn_agree.setText("同意");
					item_new_friends_btn_agree.setEnabled(true);
					item_new_friends_btn_agree.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The button is passed along so its label and state can change without
							// rebuilding the list.
							acceptInvitation(item, item_new_friends_btn_agree);
						}
					});
				}
			}
		});
	}

	/**
	 * 同意申请: 通知聊天服务器, 保存好友
	 */
	private void acceptInvitation(InviteMessage msg, Button button) {
		try {
			// If this call fails, nothing local changes and the button stays enabled, so the user
			// can try again.
			EMChatManager.getInstance().acceptInvitation(msg.getFrom());
		} catch (EaseMobException e) {
			showToast("同意失败: " + e.getMessage());
			return;
		}
		// Matches by sender for the current owner. saveMessage keeps one row per sender, so that
		// row is the one marked.
		dao.updateMessage(msg.getFrom(), InviteMesageStatus.AGREED);
		// Also updated in memory, so a redrawn row shows the agreed state without reading the
		// database again.
		msg.setStatus(InviteMesageStatus.AGREED);
		// The new contact has no nickname. saveContact replaces any existing row with the same
		// owner and username.
		User user = new User(msg.getFrom());
		new UserDao(act).saveContact(user);
		DemoApplication.getInstance().getContactList().put(user.getUsername(), user);
		button.setText("已同意");
		button.setEnabled(false);
		showToast("已同意, 你们已成为好友");
	}
}
