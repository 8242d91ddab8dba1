/*
 * Drives the friends tab and other users' pages end to end under Robolectric. Each test registers
 * fresh users over HTTP at the test server and links some of them as contacts directly through the
 * chat manager. It then logs one user in through the real login screen and checks what the main
 * screen shows. The main-screen controller kept by login is the shared state: logoutMain tears it
 * down after each test, and a test can also call it midway to hand the device to a second user.
 * onOtherPhone is the only helper meant for use while someone is logged in here.
 */
package com.priviza.tourism.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMEventListener;
import com.easemob.chat.EMMessage;
import com.lidroid.xutils.HttpUtils;
import com.priviza.tourism.R;
import com.priviza.tourism.TestSupport;
import com.priviza.tourism.activity.EcmobileMainActivity;
import com.priviza.tourism.activity.UserHomeDeatils;
import com.priviza.tourism.chatuidemo.DemoApplication;
import com.priviza.tourism.chatuidemo.activity.AlertDialog;
import com.priviza.tourism.chatuidemo.activity.ChatActivity;
import com.priviza.tourism.chatuidemo.activity.LoginActivity;
import com.priviza.tourism.chatuidemo.activity.NewFriendsMsgActivity;
import com.priviza.tourism.chatuidemo.db.UserDao;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * The 好友 tab (CoseFragment) and another user's page (UserHomeDeatils), used by new users who log in one after
 * the other on this device and share the chat stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	/**
	 * Callback that ignores every outcome, passed wherever the result of a login, logout or send
	 * does not matter to the test.
	 */
	private static final EMCallBack NONE = new EMCallBack() {
		public void onSuccess() {
		}

		public void onError(int code, String message) {
		}

		public void onProgress(int progress, String status) {
		}
	};
	/**
	 * Controller for the main screen of whoever is logged in; null between users, which is how
	 * logoutMain tells there is nothing to tear down.
	 */
	private ActivityController<EcmobileMainActivity> main;

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	@After
	public void logoutMain() {
		if (main != null) {
			TestSupport.idleUntil(HttpUtils::isIdle);
			main.pause().stop().destroy();
			// Cleared before the chat logout so a second call, such as the @After following a
			// mid-test call, does nothing.
			main = null;
			DemoApplication.getInstance().logout(NONE);
		}
	}

	/** Registers a new user at the stub server (as RegisterActivity does), with profile keys; returns {phone, id}. */
	private static String[] newUser(String... profile) throws Exception {
		String phone, id;
		do {
			// A random number of 11 digits beginning 186: %08d zero-pads the draw, so a draw of
			// 4217 gives 18600004217.
			phone = String.format("186%08d", new Random().nextInt(100000000));
			// The .* on both sides swallow the rest of the reply so only the userid digits remain;
			// since . does not match line breaks, this relies on a one-line reply. The loop draws
			// a new number only while the extracted id is empty.
			id = get("/jiekou/register.aspx?type=1&password=123456&mobile=" + phone).replaceAll(".*\"userid\":\"(\\d*)\".*", "$1");
		} while (id.isEmpty());
		StringBuilder edit = new StringBuilder("/jiekou/useredit.aspx?id=" + id);
		// Profile arguments come as key, value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException on the last key. Values are URL-encoded so Chinese text
		// and slashes survive the query string.
		for (int i = 0; i < profile.length; i += 2) {
			edit.append('&').append(profile[i]).append('=').append(URLEncoder.encode(profile[i + 1], "UTF-8"));
		}
		get(edit.toString());
		// The phone is the login name for both the app and chat; the id is what user pages are
		// opened with.
		return new String[] { phone, id };
	}

	private static String get(String path) throws Exception {
		// Uses the base URL returned by startServer; try-with-resources closes the stream.
		try (InputStream in = new URL(TestSupport.startServer() + path).openStream()) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body as one token.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	/** Logs in through LoginActivity, keeping the main screen's controller; waits for its first loads. */
	private EcmobileMainActivity login(String phone) {
		// setup() takes the login screen through create, start, resume and visible before its
		// fields are filled.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_et_tel)).setText(phone);
		((EditText) login.findViewById(R.id.login_et_pwd)).setText("123456");
		login.findViewById(R.id.login_btn_login).performClick();
		// Login completes asynchronously; peek leaves the started intent in place so the next line
		// can consume it.
		TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		// Robolectric does not launch started activities itself, so the intent the login screen
		// sent is replayed into a new controller, kept in main for logoutMain.
		main = Robolectric.buildActivity(EcmobileMainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		TestSupport.idleUntil(HttpUtils::isIdle);
		return main.get();
	}

	/** Taps 好友 and returns its pager once the contact list shows. */
	private ViewPager openFriendsTab() {
		main.get().findViewById(R.id.main_tv_cose).performClick();
		// The tab's fragment is attached asynchronously, so the pager may not exist right after
		// the click.
		TestSupport.idleUntil(() -> main.get().findViewById(R.id.cose_viwepage) != null);
		ViewPager pager = (ViewPager) main.get().findViewById(R.id.cose_viwepage);
		// Page 1 is the contact list; the wait also requires HTTP idle so rows filled from server
		// replies are settled.
		TestSupport.idleUntil(() -> list(pager, 1).getChildCount() > 0 && HttpUtils.isIdle());
		return pager;
	}

	/** The list on a page of the 好友 tab. */
	private static AbsListView list(ViewPager pager, int page) {
		// If the page's fragment has no view yet, null is returned instead of throwing. Any page
		// other than 0 uses the contact grid id, so pages 1 and 2 both find fragment_contact_gv.
		View root = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
		return root == null ? null : (AbsListView) root.findViewById(page == 0 ? R.id.chat_history_lv : R.id.fragment_contact_gv);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void tapItem(AbsListView list, int position) {
		// Supplies the row view, its position and the adapter id, the same arguments a real tap
		// gives the item click listener; the position must be among the rows currently laid out.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	/** The page of a user, opened by id as a post's author link opens it. */
	private static UserHomeDeatils openPage(String userId) {
		UserHomeDeatils page = Robolectric.buildActivity(UserHomeDeatils.class,
				new Intent().putExtra("userId", userId)).setup().get();
		// The user name is filled only after the page's server reply, so a non-empty name marks
		// the page as loaded.
		TestSupport.idleUntil(() -> ((TextView) page.findViewById(R.id.home_username)).length() > 0);
		return page;
	}

	private static String nextAlert(Activity from) {
		// Consumes the next started intent; this app shows alerts as an activity carrying the text
		// in the msg extra.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(AlertDialog.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("msg");
	}

	/** a and b become contacts on the chat service (a asks, b accepts), before either logs in here. */
	private static void contacts(String a, String b) throws Exception {
		// Order matters: a sends the invitation while logged in as a, and only after switching to
		// b can it be accepted.
		EMChatManager.getInstance().login(a, "123456", NONE);
		EMContactManager.getInstance().addContact(b, "");
		EMChatManager.getInstance().login(b, "123456", NONE);
		EMChatManager.getInstance().acceptInvitation(a);
		EMChatManager.getInstance().logout(NONE);
	}

	/**
	 * The other user acts on his own phone while this one is online. The chat stand-in has one connection, so it
	 * is lent to him and then this phone reconnects (a listener registers), which tells this phone what arrived.
	 */
	private static void onOtherPhone(String other, String me, Callable<?> act) throws Exception {
		EMChatManager chat = EMChatManager.getInstance();
		chat.login(other, "123456", NONE);
		act.call();
		chat.login(me, "123456", NONE);
		EMEventListener reconnect = new EMEventListener() {
			public void onContactInvited(String username, String reason) {
			}

			public void onNewMessage(EMMessage message) {
			}
		};
		// The listener is removed right away; its empty callbacks take no part in the test.
		chat.registerEventListener(reconnect);
		chat.unregisterEventListener(reconnect);
	}

	@Test
	public void threePagesSwitchedByTabsAndSameSchool() {
		login("13800000002");
		ViewPager pager = openFriendsTab();
		View chat = main.get().findViewById(R.id.tv_chat_history), follow = main.get().findViewById(R.id.tv_contact_list),
				school = main.get().findViewById(R.id.tv_same_school);
		assertEquals(3, pager.getAdapter().getCount());
		// The contact page, index 1, is shown first.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("关注", text(follow, R.id.tv_cors));
		// The selected tab gets the underline drawable; getCreatedFromResId tells which resource a
		// background was built from.
		assertEquals(R.drawable.xiahuaxian, shadowOf(follow.getBackground()).getCreatedFromResId());

		chat.performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals("聊天记录", text(chat, R.id.tv_chat));
		assertEquals(R.drawable.xiahuaxian, shadowOf(chat.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.bg_wright, shadowOf(follow.getBackground()).getCreatedFromResId());

		school.performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(R.drawable.xiahuaxian, shadowOf(school.getBackground()).getCreatedFromResId());
		AbsListView mates = list(pager, 2);
		TestSupport.idleUntil(() -> mates.getChildCount() > 0);
		int xiaoming = -1;
		// Every same-school row must show the logged-in user's school and must not list the
		// excluded nickname; the loop also records the index of the row to tap.
		for (int i = 0; i < mates.getChildCount(); i++) {
			assertEquals("郑州大学", text(mates.getChildAt(i), R.id.item_my_friend_school));
			assertFalse("阿杰".equals(text(mates.getChildAt(i), R.id.item_my_friend_nickname)));
			xiaoming = "小明".equals(text(mates.getChildAt(i), R.id.item_my_friend_nickname)) ? i : xiaoming;
		}
		tapItem(mates, xiaoming);
		UserHomeDeatils page = (UserHomeDeatils) TestSupport.start(main.get());
		assertEquals("小明", text(page, R.id.home_username));
		assertEquals("关注TA", text(page, R.id.follow));

		follow.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.bg_wright, shadowOf(school.getBackground()).getCreatedFromResId());
	}

	@Test
	public void followSendsAnInvitationAndRefusesOneselfAndContacts() throws Exception {
		// c becomes a's contact before a logs in, while b stays a stranger, so the three pages
		// cover a stranger, oneself and a contact.
		String[] a = newUser(), b = newUser(), c = newUser();
		contacts(a[0], c[0]);
		login(a[0]);
		UserHomeDeatils page = openPage(b[1]);
		assertEquals("关注TA", text(page, R.id.follow));
		page.findViewById(R.id.home_btn_talk).performClick();
		assertEquals("请先添加关注", ShadowToast.getTextOfLatestToast());
		// No chat screen opens for someone who is not a contact.
		assertEquals(null, shadowOf(page).getNextStartedActivity());
		page.findViewById(R.id.follow).performClick();
		// The invitation result arrives asynchronously; String.valueOf turns a missing toast into
		// "null" instead of throwing.
		TestSupport.idleUntil(() -> "发送请求成功，等待对方同意".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

		UserHomeDeatils mine = openPage(a[1]);
		mine.findViewById(R.id.follow).performClick();
		assertEquals("不能添加自己", nextAlert(mine));
		mine.findViewById(R.id.home_btn_talk).performClick();
		assertEquals("不能和自己聊天", ShadowToast.getTextOfLatestToast());

		UserHomeDeatils friend = openPage(c[1]);
		assertEquals("已关注", text(friend, R.id.follow));
		friend.findViewById(R.id.follow).performClick();
		assertEquals("此用户已是你的好友", nextAlert(friend));
	}

	@Test
	public void invitedUserSeesTheCountAndAccepts() throws Exception {
		String[] a = newUser(), b = newUser();
		login(a[0]);
		openPage(b[1]).findViewById(R.id.follow).performClick();
		// Any toast means the invitation attempt has finished, so the device can be handed to b.
		TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		logoutMain();

		login(b[0]);
		main.get().findViewById(R.id.main_tv_cose).performClick();
		// Runs main-looper tasks one at a time, stopping as soon as the grid exists and before its
		// data loads, so the next click lands on a list that is still empty.
		while (main.get().findViewById(R.id.fragment_contact_gv) == null) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		main.get().findViewById(R.id.tv_contact_list).performClick(); // before the list has loaded
		ViewPager pager = openFriendsTab();
		main.get().findViewById(R.id.tv_chat_history).performClick();
		main.get().findViewById(R.id.tv_contact_list).performClick();
		// Row 0 of the contact grid is the requests entry, whose badge counts pending invitations.
		View requests = list(pager, 1).getChildAt(0);
		assertEquals("关注申请", text(requests, R.id.item_my_friend_nickname));
		assertEquals(View.VISIBLE, requests.findViewById(R.id.unread_number).getVisibility());
		assertEquals("1", text(requests, R.id.unread_number));

		tapItem(list(pager, 1), 0);
		// Tapping clears the badge immediately, before the requests screen opens.
		assertEquals(View.INVISIBLE, requests.findViewById(R.id.unread_number).getVisibility());
		Activity msgs = TestSupport.start(main.get());
		assertTrue(msgs instanceof NewFriendsMsgActivity);
		View invite = ((AbsListView) msgs.findViewById(R.id.new_friends_lv)).getChildAt(0);
		// The shown name uses the last four digits of a's phone: substring(7) of 18600004217 gives
		// 4217.
		assertEquals("用户" + a[0].substring(7), text(invite, R.id.item_new_friends_tv_name));
		assertEquals(a[0] + " 请求关注你", text(invite, R.id.item_new_friends_tv_reason));
		invite.findViewById(R.id.item_new_friends_btn_agree).performClick();
		assertEquals("已同意", text(invite, R.id.item_new_friends_btn_agree));
		// After accepting, b already sees a as followed; further down, a sees b the same way after
		// logging back in.
		assertEquals("已关注", text(openPage(a[1]), R.id.follow));
		logoutMain();

		login(a[0]);
		assertEquals("已关注", text(openPage(b[1]), R.id.follow));
	}

	@Test
	public void contactsShowOpenAndDelete() throws Exception {
		String[] a = newUser("nicheng", "阿梅", "xuexiao", "河南大学", "trueName", "/upload/seed/avatar3.png"), b,
				me = newUser();
		do { // 老王's phone sorts first among the contacts, the server lists 阿梅 (its older user) first
			b = newUser("nicheng", "老王", "xuexiao", "郑州大学");
		} while (b[0].compareTo(a[0]) > 0);
		contacts(a[0], me[0]);
		contacts(b[0], me[0]);
		login(me[0]);
		ViewPager pager = openFriendsTab();
		AbsListView grid = list(pager, 1);
		// Four cells: the requests entry, the cell checked at index 1, and the two contacts.
		TestSupport.idleUntil(() -> grid.getChildCount() == 4 && HttpUtils.isIdle());
		assertEquals("关注申请", text(grid.getChildAt(0), R.id.item_my_friend_nickname));
		assertEquals("游游同学", text(grid.getChildAt(1), R.id.item_my_friend_nickname));
		// The two contacts may appear in either order, so one index is read from the grid and the
		// other is 5 minus it: 2 gives 3 and 3 gives 2.
		int amei = "阿梅".equals(text(grid.getChildAt(2), R.id.item_my_friend_nickname)) ? 2 : 3, wang = 5 - amei;
		assertEquals("河南大学", text(grid.getChildAt(amei), R.id.item_my_friend_school));
		assertEquals("老王", text(grid.getChildAt(wang), R.id.item_my_friend_nickname));
		ImageView avatar = (ImageView) grid.getChildAt(amei).findViewById(R.id.item_my_friend_headimg);
		// Reads one pixel of the shown avatar, showing that the image at the profile path was
		// downloaded and decoded.
		assertEquals(0xFF50B948, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(1, 1));

		tapItem(grid, amei);
		Activity page = TestSupport.start(main.get());
		assertEquals("阿梅", text(page, R.id.home_username));

		// The long press is fired through the listener directly, with the position also passed as
		// the id.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(wang), wang, wang);
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		// Deletion finishes asynchronously; the grid dropping to three cells marks it done.
		TestSupport.idleUntil(() -> grid.getChildCount() == 3);
		assertEquals("阿梅", text(grid.getChildAt(2), R.id.item_my_friend_nickname));
		// Removal is checked in the chat contact manager, the local database and the application's
		// contact map.
		assertEquals(Arrays.asList(a[0]), EMContactManager.getInstance().getContactUserNames());
		assertFalse(new UserDao(main.get()).getContactList().containsKey(b[0]));
		assertFalse(DemoApplication.getInstance().getContactList().containsKey(b[0]));
	}

	@Test
	public void chatWithAContactAndReadItOnTheOtherSide() throws Exception {
		String[] a = newUser("nicheng", "阿梅"), b = newUser("nicheng", "老王");
		contacts(a[0], b[0]);
		login(a[0]);
		UserHomeDeatils page = openPage(b[1]);
		page.findViewById(R.id.home_btn_talk).performClick();
		// The chat opens from the page only because a and b are contacts.
		ChatActivity chat = (ChatActivity) TestSupport.start(page);
		assertEquals("老王", text(chat, R.id.title_view_tv_center));
		((EditText) chat.findViewById(R.id.chat_et_content)).setText("明天去爬山吗");
		chat.findViewById(R.id.chat_btn_send).performClick();
		AbsListView said = (AbsListView) chat.findViewById(R.id.chat_lv);
		// The sent message appears asynchronously as the only row.
		TestSupport.idleUntil(() -> said.getChildCount() == 1);
		assertEquals("明天去爬山吗", text(said.getChildAt(0), R.id.item_chat_tv_content));
		logoutMain();

		login(b[0]);
		ViewPager pager = openFriendsTab();
		main.get().findViewById(R.id.tv_chat_history).performClick();
		AbsListView history = list(pager, 0);
		// Waits for the row and for the nickname, not just for the row.
		TestSupport.idleUntil(() -> history.getChildCount() == 1 && HttpUtils.isIdle()
				&& "阿梅".equals(text(history.getChildAt(0), R.id.item_chat_history_tv_name)));
		assertEquals("明天去爬山吗", text(history.getChildAt(0), R.id.item_chat_history_tv_msg));
		// The unread count reflects the one message a sent.
		assertEquals("1", text(history.getChildAt(0), R.id.item_chat_history_tv_unread));
		tapItem(history, 0);
		ChatActivity read = (ChatActivity) TestSupport.start(main.get());
		assertEquals("阿梅", text(read, R.id.title_view_tv_center));
		AbsListView got = (AbsListView) read.findViewById(R.id.chat_lv);
		TestSupport.idleUntil(() -> got.getChildCount() == 1);
		assertEquals("明天去爬山吗", text(got.getChildAt(0), R.id.item_chat_tv_content));
	}

	@Test
	public void hintsWhenAnInvitationOrAMessageArrivesWhileOnline() throws Exception {
		String[] a = newUser("nicheng", "阿梅"), me = newUser();
		login(me[0]);
		ViewPager pager = openFriendsTab();
		// The two badges belong to the follow tab and the chat-history tab, as the assertions
		// below pair them.
		View followHint = main.get().findViewById(R.id.v_unread_number2), chatHint = main.get().findViewById(R.id.v_unread_number1);
		// With the chat-history page showing, the invitation must light the badge on the follow
		// tab.
		main.get().findViewById(R.id.tv_chat_history).performClick();
		onOtherPhone(a[0], me[0], () -> {
			EMContactManager.getInstance().addContact(me[0], "阿梅");
			return null;
		});
		// Checked right after onOtherPhone returns, without waiting, so the hint must already be
		// set by then.
		assertEquals(View.VISIBLE, followHint.getVisibility());
		TestSupport.idleUntil(() -> "1".equals(text(list(pager, 1).getChildAt(0), R.id.unread_number)));
		assertEquals(View.VISIBLE, list(pager, 1).getChildAt(0).findViewById(R.id.unread_number).getVisibility());
		main.get().findViewById(R.id.tv_contact_list).performClick();
		// Opening the follow page clears its badge; the chat badge was never lit by an invitation.
		assertEquals(View.INVISIBLE, followHint.getVisibility());
		assertEquals(View.INVISIBLE, chatHint.getVisibility());

		onOtherPhone(a[0], me[0], () -> {
			EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage("在吗", me[0]), NONE);
			return null;
		});
		// The message lights the chat badge without waiting, and opening the chat page clears it.
		assertEquals(View.VISIBLE, chatHint.getVisibility());
		main.get().findViewById(R.id.tv_chat_history).performClick();
		assertEquals(View.INVISIBLE, chatHint.getVisibility());
		AbsListView history = list(pager, 0);
		TestSupport.idleUntil(() -> history.getChildCount() == 1 && HttpUtils.isIdle()
				&& "阿梅".equals(text(history.getChildAt(0), R.id.item_chat_history_tv_name)));
		assertEquals("在吗", text(history.getChildAt(0), R.id.item_chat_history_tv_msg));
	}
}
