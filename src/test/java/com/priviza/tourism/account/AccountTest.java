/*
 * End-to-end account tests. Each one drives real screens under Robolectric against the local stub
 * server: it types into fields, clicks buttons and starts each requested activity by hand. It then
 * checks toasts, stored preferences, the current user and the chat login. Every activity is built
 * through a controller recorded in a list, so tearDown can wait for outstanding HTTP work before
 * pausing, stopping and destroying them all. Fresh phone numbers come from a shared counter, so
 * registrations within a run do not collide.
 */
package com.priviza.tourism.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.lidroid.xutils.HttpUtils;
import com.priviza.tourism.R;
import com.priviza.tourism.TestSupport;
import com.priviza.tourism.activity.EcmobileMainActivity;
import com.priviza.tourism.activity.EditPasswordActivity;
import com.priviza.tourism.activity.GetBackPwdActivity;
import com.priviza.tourism.activity.ResetPassWord;
import com.priviza.tourism.activity.UserDataEditActivity;
import com.priviza.tourism.activity.UserSettingActivity;
import com.priviza.tourism.activity.WebHomeActivity;
import com.priviza.tourism.chatuidemo.DemoApplication;
import com.priviza.tourism.chatuidemo.activity.LoginActivity;
import com.priviza.tourism.chatuidemo.activity.RegisterActivity;
import com.priviza.tourism.fragment.HomeFragment;
import com.priviza.tourism.models.UserBean;
import com.priviza.tourism.url.ConstantUlr;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, driven from the app's screens against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Seeded from the clock modulo 10^8, so separate runs start from different numbers. newPhone
	 * increments it atomically.
	 */
	private static final AtomicLong PHONES = new AtomicLong(System.currentTimeMillis() % 100000000L);
	/**
	 * Holds every controller that build creates, in creation order. tearDown destroys those still
	 * listed.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<>();

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	@Before
	public void setUp() {
		// Clears SMS event handlers that screens of an earlier test registered, so they do not
		// receive this test's events.
		SMSSDK.unregisterAllEventHandler();
	}

	@After
	public void tearDown() {
		// Waits, up to 10 s, until no HTTP request is running before the screens are destroyed.
		TestSupport.idleUntil(HttpUtils::isIdle);
		for (ActivityController<?> c : controllers) {
			c.pause().stop().destroy();
		}
	}

	@Test
	public void loginSavesTheUserLogsInToChatAndOpensHome() {
		// Logs in with an account the stub server already holds. The checks cover the saved
		// preferences, the current user, the contact list entry and the chat session.
		EcmobileMainActivity main = login("13800000001", "123456");
		SharedPreferences sp = main.getSharedPreferences("user_config", Context.MODE_PRIVATE);
		assertEquals("1", sp.getString("userId", null));
		assertEquals("13800000001", sp.getString("phoneNum", null));
		assertEquals("1", UserBean.getCurrentUser().userId);
		assertEquals("小明", UserBean.getCurrentUser().nicheng);
		assertEquals("关注申请", DemoApplication.getInstance().getContactList().get("item_new_friends").getNick());
		assertTrue(chatLoggedIn());
		// The main screen opens on the home tab, as its title and the fragment in the container
		// show.
		assertEquals("游游旅行", text(main, R.id.bar_top_title));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fl_container) instanceof HomeFragment);
	}

	@Test
	public void loginRefusesEmptyFieldsAndShowsTheServersMessage() {
		LoginActivity login = build(LoginActivity.class, null);
		// Phone left empty: the toast appears, and HttpUtils being idle shows no request was sent.
		type(login, R.id.login_et_pwd, "123456");
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals(login.getString(R.string.User_name_cannot_be_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(HttpUtils.isIdle());
		type(login, R.id.login_et_tel, "13800000001");
		type(login, R.id.login_et_pwd, "");
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals(login.getString(R.string.Password_cannot_be_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(HttpUtils.isIdle());

		// Both fields filled but the password is wrong. This time the server answers, its error is
		// shown and no screen is started.
		type(login, R.id.login_et_pwd, "wrong");
		login.findViewById(R.id.login_btn_login).performClick();
		toast("手机号或密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registerWithSmsCodeCreatesTheUserAndOpensProfileEdit() {
		String phone = newPhone();
		String userId = register(phone, "abc123");
		// The last controller is the one built by register's final next call: the profile editor
		// opened after signing up.
		Activity edit = controllers.get(controllers.size() - 1).get();
		assertTrue(edit instanceof UserDataEditActivity);
		assertEquals("编辑个人资料", text(edit, R.id.title_view_tv_center));

		// Logging in with the new password must reach the same user id that the register screen
		// passed on.
		login(phone, "abc123");
		assertEquals(userId, UserBean.getCurrentUser().userId);
	}

	@Test
	public void registerRefusals() {
		LoginActivity login = build(LoginActivity.class, null);
		login.findViewById(R.id.login_tv_regist).performClick();
		RegisterActivity reg = (RegisterActivity) next(login);

		reg.findViewById(R.id.tv_stipulate).performClick();
		// The terms link opens the web screen with the statement page under the app's base
		// address.
		Intent web = shadowOf(reg).getNextStartedActivity();
		assertEquals(WebHomeActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(ConstantUlr.BASE_ULR + "/url/pingtaishengming.aspx", web.getStringExtra("url"));

		String phone = newPhone();
		type(reg, R.id.regist_et_tel, phone);
		reg.findViewById(R.id.regist_iv_yanzhengma).performClick();
		toast("验证码已发送到手机");
		String code = SMSSDK.lastCode(phone);
		// This code always differs from the one sent: a sent code of 1000 leads to submitting
		// 1001, any other leads to 1000.
		submit(reg, code.equals("1000") ? "1001" : "1000", "abc123", "abc123", true);
		toast("验证码错误");
		// Right code, but the two passwords differ by one character.
		submit(reg, code, "abc123", "abc124", true);
		toast(reg.getString(R.string.Two_input_password));
		// Everything valid except that the agreement box is unchecked.
		submit(reg, code, "abc123", "abc123", false);
		toast("请仔细阅读平台声明后,再注册");

		// 13800000002 already has an account, as the logout test logs in with it. This
		// registration must therefore fail and leave the screen open.
		type(reg, R.id.regist_et_tel, "13800000002");
		reg.findViewById(R.id.regist_iv_yanzhengma).performClick();
		submit(reg, SMSSDK.lastCode("13800000002"), "abc123", "abc123", true);
		toast("注册失败");
		assertNull(shadowOf(reg).getNextStartedActivity());
		assertFalse(reg.isFinishing());
	}

	@Test
	public void forgottenPasswordSetsANewOne() {
		String phone = newPhone();
		register(phone, "old111");
		// Handlers registered by the registration screens are cleared before the reset flow sends
		// its own code.
		SMSSDK.unregisterAllEventHandler();

		LoginActivity login = build(LoginActivity.class, null);
		login.findViewById(R.id.login_tv_forget).performClick();
		GetBackPwdActivity back = (GetBackPwdActivity) next(login);
		type(back, R.id.getback_tel, phone);
		back.findViewById(R.id.getback_send).performClick();
		toast("验证码已发送到手机");
		type(back, R.id.getback_yanzhengma, SMSSDK.lastCode(phone));
		back.findViewById(R.id.getback_btn_next).performClick();
		toast("验证成功!");
		ResetPassWord reset = (ResetPassWord) next(back);

		// Mismatched entries are refused on the device: the toast shows while HttpUtils stays
		// idle.
		type(reset, R.id.reset_pwd, "new222");
		type(reset, R.id.reset_pwd_again, "new223");
		reset.findViewById(R.id.reset_btn_ok).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		assertTrue(HttpUtils.isIdle());
		type(reset, R.id.reset_pwd_again, "new222");
		reset.findViewById(R.id.reset_btn_ok).performClick();
		toast("密码修改成功");
		// A successful reset leads back to login. There the old password must fail and the new one
		// succeed.
		LoginActivity again = (LoginActivity) next(reset);

		type(again, R.id.login_et_tel, phone);
		type(again, R.id.login_et_pwd, "old111");
		again.findViewById(R.id.login_btn_login).performClick();
		toast("手机号或密码错误");
		login(phone, "new222");
	}

	@Test
	public void leavingTheCodeScreensLetsGoOfTheirCodeCheck() {
		LoginActivity login = build(LoginActivity.class, null);
		login.findViewById(R.id.login_tv_forget).performClick();
		GetBackPwdActivity back = (GetBackPwdActivity) next(login);
		// 13800000001 is an existing account, so the reset screen gets a code sent before it is
		// left.
		type(back, R.id.getback_tel, "13800000001");
		back.findViewById(R.id.getback_send).performClick();
		toast("验证码已发送到手机");
		back.findViewById(R.id.go_back).performClick();
		assertTrue(back.isFinishing());
		// Removing the controller from the list keeps tearDown from destroying it a second time.
		controllers.remove(controllers.size() - 1).pause().stop().destroy();
		login.findViewById(R.id.login_tv_regist).performClick();
		RegisterActivity left = (RegisterActivity) next(login);
		type(left, R.id.regist_et_tel, newPhone());
		left.findViewById(R.id.regist_iv_yanzhengma).performClick();
		// A code of 0 is submitted and refused like any wrong code, before the screen is left.
		submit(left, "0", "abc123", "abc123", true);
		toast("验证码错误");
		left.findViewById(R.id.go_back).performClick();
		controllers.remove(controllers.size() - 1).pause().stop().destroy();

		// A full registration afterwards sends and checks a new code. Neither screen that was left
		// may react to it by starting an activity.
		register(newPhone(), "abc123");
		TestSupport.idleUntil(HttpUtils::isIdle);
		assertNull(shadowOf(back).getNextStartedActivity());
		assertNull(shadowOf(left).getNextStartedActivity());
	}

	@Test
	public void changePasswordFromTheUserCentre() {
		String phone = newPhone();
		register(phone, "old111");
		// user() waits for the user centre to finish loading, because its rows only respond after
		// that.
		EcmobileMainActivity main = user(login(phone, "old111"));
		main.findViewById(R.id.user_ll_setting).performClick();
		UserSettingActivity setting = (UserSettingActivity) next(main);
		assertEquals("修改密码", text(setting, R.id.act_tv1));
		setting.findViewById(R.id.act_help_comment).performClick();
		EditPasswordActivity edit = (EditPasswordActivity) next(setting);

		// First try: the new passwords differ, so the change is refused locally without a request.
		type(edit, R.id.edit_pwd_old_password, "bad000");
		type(edit, R.id.edit_pwd_new_password, "new222");
		type(edit, R.id.edit_pwd_new_password_again, "new223");
		edit.findViewById(R.id.edit_pwd_btn_over).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		assertTrue(HttpUtils.isIdle());
		type(edit, R.id.edit_pwd_new_password_again, "new222");
		edit.findViewById(R.id.edit_pwd_btn_over).performClick();
		// Second try: the new passwords match but the old one is wrong. The server refuses and the
		// screen stays open.
		toast("原密码错误");
		assertFalse(edit.isFinishing());
		type(edit, R.id.edit_pwd_old_password, "old111");
		edit.findViewById(R.id.edit_pwd_btn_over).performClick();
		toast("密码修改成功");
		assertTrue(edit.isFinishing());

		login(phone, "new222");
	}

	@Test
	public void logoutReturnsToLoginAndLeavesChat() {
		// Logout must finish the main screen after asking for LoginActivity. It must also clear
		// the chat session, the current user and the stored user id.
		EcmobileMainActivity main = user(login("13800000002", "123456"));
		assertTrue(chatLoggedIn());
		main.findViewById(R.id.user_btn_exit).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertFalse(chatLoggedIn());
		assertNull(UserBean.getCurrentUser());
		assertNull(main.getSharedPreferences("user_config", Context.MODE_PRIVATE).getString("userId", null));
	}

	// ---- helpers ----

	/** Logs in through LoginActivity and returns the main screen it opens. */
	private EcmobileMainActivity login(String phone, String pwd) {
		LoginActivity login = build(LoginActivity.class, null);
		type(login, R.id.login_et_tel, phone);
		type(login, R.id.login_et_pwd, pwd);
		login.findViewById(R.id.login_btn_login).performClick();
		// peekNextStartedActivity leaves the intent in place for next to take. The wait covers the
		// asynchronous login request.
		TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		// A successful login finishes the login screen.
		assertTrue(login.isFinishing());
		return (EcmobileMainActivity) next(login);
	}

	/** Registers phone from LoginActivity -> 注册账号 and returns the new user's id. */
	private String register(String phone, String pwd) {
		LoginActivity login = build(LoginActivity.class, null);
		login.findViewById(R.id.login_tv_regist).performClick();
		RegisterActivity reg = (RegisterActivity) next(login);
		type(reg, R.id.regist_et_tel, phone);
		reg.findViewById(R.id.regist_iv_yanzhengma).performClick();
		toast("验证码已发送到手机");
		// SMSSDK.lastCode gives the code sent to that phone, so this submission carries the
		// correct code.
		submit(reg, SMSSDK.lastCode(phone), pwd, pwd, true);
		toast("恭喜您成功注册!");
		UserDataEditActivity edit = (UserDataEditActivity) next(reg);
		// The new user's id comes from the bean that the register screen put in the intent for the
		// profile editor.
		return ((UserBean) edit.getIntent().getSerializableExtra("bean")).userId;
	}

	/** Opens 我的 and waits until the user centre has loaded (its rows answer taps only then). */
	private EcmobileMainActivity user(EcmobileMainActivity main) {
		main.findViewById(R.id.main_tv_user).performClick();
		// Both conditions must hold: the nickname is filled in and no request is still running.
		TestSupport.idleUntil(() -> text(main, R.id.user_nickname).length() > 0 && HttpUtils.isIdle());
		return main;
	}

	private void submit(RegisterActivity reg, String code, String pwd, String again, boolean agree) {
		type(reg, R.id.regist_et_yanzhengma, code);
		type(reg, R.id.regist_et_pwd, pwd);
		type(reg, R.id.regist_et_pwd_again, again);
		((CheckBox) reg.findViewById(R.id.regist_cb_agree)).setChecked(agree);
		reg.findViewById(R.id.regist_btn_regist).performClick();
		// A condition that is already true makes idleUntil run the main looper exactly once.
		TestSupport.idleUntil(() -> true);
	}

	private static boolean chatLoggedIn() {
		try {
			// Any call that succeeds counts as a live chat session; the library's exception means
			// not logged in.
			EMContactManager.getInstance().getContactUserNames();
			return true;
		} catch (EaseMobException e) {
			return false;
		}
	}

	private static String newPhone() {
		// Example: a counter of 12345 after the increment gives 13900012345. The modulo and the
		// padding keep exactly eight digits after 139.
		return "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000L);
	}

	/** Waits for the toast text to be shown. */
	private static void toast(String text) {
		try {
			// On timeout, the AssertionError from idleUntil is replaced by an equality check that
			// reports the expected and the actual toast.
			TestSupport.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			assertEquals(text, ShadowToast.getTextOfLatestToast());
		}
	}

	private static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** Starts, with a controller destroyed after the test, the next activity that from asked for. */
	private Activity next(Activity from) {
		// getNextStartedActivity removes the intent, so each requested activity is started once.
		// With no pending intent, the next line throws a NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			// The class is loaded by the name in the intent and then built with that same intent,
			// so its extras reach the new screen.
			return build(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private <T extends Activity> T build(Class<T> clazz, Intent intent) {
		// setup takes the activity through create, start and resume to visible. The controller is
		// kept so tearDown can destroy it.
		ActivityController<T> c = Robolectric.buildActivity(clazz, intent).setup();
		controllers.add(c);
		// One looper pass lets work posted during setup run before the activity is used.
		TestSupport.idleUntil(() -> true);
		return c.get();
	}
}
