/*
 * Exercises the user tab of the main screen, and the screens reached from it, through Robolectric
 * against the shared stub server started once for the class. Each test signs in with mine(),
 * either as a seeded user or as a fresh phone number that register() signs up, then moves forward
 * with next() and open(). Every controller goes into opened so that close() can destroy them
 * newest first. Asynchronous work is awaited with idleUntil on a visible result such as a toast, a
 * finishing activity, a filled adapter or an avatar pixel. Results Robolectric does not pass back
 * on its own are delivered with receiveResult, and SMS event handlers are cleared before each test
 * and after each registration.
 */
package com.priviza.tourism.user;

import static com.priviza.tourism.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.lidroid.xutils.HttpUtils;
import com.priviza.tourism.R;
import com.priviza.tourism.TestSupport;
import com.priviza.tourism.activity.CommentProblemActivity;
import com.priviza.tourism.activity.RedPacketActivity;
import com.priviza.tourism.chatuidemo.activity.LoginActivity;
import com.priviza.tourism.chatuidemo.activity.RegisterActivity;
import com.priviza.tourism.fragment.UserFragment;
import com.priviza.tourism.models.UserBean;
import com.priviza.tourism.url.ConstantUlr;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The 我的 tab (UserFragment) and the screens it opens, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserCentreTest {
	/**
	 * Password given to every number register() signs up; mine() uses it to log those numbers in.
	 */
	private static final String PWD = "pw1234";
	/**
	 * Counter mixed into generated numbers so two registrations in the same millisecond still
	 * differ; being static, it keeps counting across the class's tests.
	 */
	private static int phones;
	/**
	 * Every controller this class builds, in build order.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	@Before
	public void sms() {
		// Clears handlers that screens of an earlier test registered with SMSSDK, so none of them
		// reacts to this test's events.
		SMSSDK.unregisterAllEventHandler();
	}

	@After
	public void close() {
		// loads still in flight would count as pending in the next test of this sandbox
		TestSupport.idleUntil(HttpUtils::isIdle);
		// Reversing destroys each screen before the one that opened it; only destroy is called,
		// with no pause or stop.
		Collections.reverse(opened);
		opened.forEach(ActivityController::destroy);
	}

	@Test
	public void headerShowsProfileAndAvatar() {
		Activity main = mine("13800000003", "654321");
		assertEquals("阿杰", text(main, R.id.user_nickname));
		assertEquals("2014-12-20 19:30:10", text(main, R.id.user_reg_time));
		assertEquals("300", text(main, R.id.user_jifen));
		// The avatar arrives after the text, so wait until the pixel sampled by pixel() matches
		// within its tolerance.
		idleUntil(() -> pixel(main, R.id.user_head_img, 0x50B948)); // user 3's seed avatar
	}

	@Test
	public void checkInMarksTodayAndAddsPointsOnNextLoad() {
		String phone = register();
		Activity main = mine(phone, PWD);
		// A new account's nickname is 用户 plus the last four digits of its 11-digit number (from
		// index 7), and it starts at 0 points.
		assertEquals("用户" + phone.substring(7), text(main, R.id.user_nickname));
		assertEquals("0", text(main, R.id.user_jifen));
		assertNotEquals("已签到", text(main, R.id.qiandao_text));
		tap(main, R.id.qiandao);
		idleUntil(() -> "已签到".equals(text(main, R.id.qiandao_text)));

		// A second login reloads the profile, so the 5 points and the checked-in label must come
		// from the server rather than the first screen's state.
		Activity again = mine(phone, PWD);
		assertEquals("5", text(again, R.id.user_jifen));
		assertEquals("已签到", text(again, R.id.qiandao_text));
	}

	@Test
	public void shareOpensShareSheetWithoutCheckingIn() {
		String phone = register();
		Activity main = mine(phone, PWD);
		tap(main, R.id.user_ll_share);
		// Sharing opens a chooser that wraps an ACTION_SEND intent; logging in again shows the
		// points and check-in state unchanged.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		Activity again = mine(phone, PWD);
		assertEquals("0", text(again, R.id.user_jifen));
		assertNotEquals("已签到", text(again, R.id.qiandao_text));
	}

	@Test
	public void aboutUsAndMyPostsOpen() {
		Activity main = mine("13800000001", "123456");
		assertEquals(ConstantUlr.guanyuwomen, url(next(main, R.id.user_ll_about_us)));

		Activity posts = next(main, R.id.ly_my_tiezi);
		assertEquals("我的帖子", text(posts, R.id.title_view_tv_center));
		GridView grid = (GridView) posts.findViewById(R.id.user_tiezi_list);
		idleUntil(() -> grid.getAdapter() != null && grid.getCount() > 0);
		// cell() scrolls the grid so the last row is laid out before its title is read.
		assertEquals("少林寺游玩攻略", text(cell(grid, grid.getCount() - 1), R.id.item_bbs_publish_title));
	}

	@Test
	public void settingsPlatformMessageShowsDetail() {
		Activity settings = next(mine("13800000001", "123456"), R.id.user_ll_setting);
		assertEquals("平台消息", text(settings, R.id.act_tv2));
		Activity msgs = next(settings, R.id.act_help_ider);
		GridView grid = loaded(msgs);
		assertEquals("积分商城上新", text(cell(grid, 0), R.id.item_platform_msg_tv));
		// Tapping the first message starts its detail screen, which open() builds from the intent
		// the list started.
		grid.performItemClick(cell(grid, 0), 0, 0);
		Activity detail = open(msgs);
		assertEquals("From : 积分商城", text(detail, R.id.xiaoxi_from));
		assertEquals("发布日期 : 2015-05-05", text(detail, R.id.xiaoxi_time));
		assertEquals("旅行双肩包上架，200积分即可兑换。", text(detail, R.id.xiaoxi_content).trim());
	}

	@Test
	public void helpCommentFeedbackAndCall() {
		Activity help = next(mine("13800000001", "123456"), R.id.user_ll_help);
		assertTrue(next(help, R.id.act_help_comment) instanceof CommentProblemActivity);

		Activity feedback = next(help, R.id.act_help_ider);
		// Submitting an empty body is refused with a toast, and the screen stays open.
		tap(feedback, R.id.iderfeed_back_btn_over);
		toast("反馈内容不能为空");
		assertTrue(!feedback.isFinishing());
		// System.nanoTime makes the body differ from run to run.
		type(feedback, R.id.iderfeed_back_et_body, "希望多一些周边游 " + System.nanoTime());
		tap(feedback, R.id.iderfeed_back_btn_over);
		// A successful submission finishes the screen only after the server answers.
		idleUntil(feedback::isFinishing);
		assertEquals("感谢您的建议,我们已经收到!", ShadowToast.getTextOfLatestToast());

		tap(help, R.id.act_help_connect);
		// The contact tap shows a popup whose pickPhotoBtn offers the service number; clicking it
		// must start ACTION_CALL on a tel: URI of that number.
		View dial = popupView(R.id.pickPhotoBtn);
		assertEquals("拨打 " + ConstantUlr.Tel, ((TextView) dial).getText().toString());
		dial.performClick();
		Intent call = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + ConstantUlr.Tel, call.getDataString());
	}

	@Test
	public void redPacketShowsAmount() {
		// Built directly with a UserBean extra, so no login or server call is needed; the amount
		// 25 is shown with the currency sign and two decimals.
		UserBean bean = new UserBean();
		bean.hongbao = "25";
		ActivityController<RedPacketActivity> c = Robolectric.buildActivity(RedPacketActivity.class,
				new Intent().putExtra("bean", bean)).setup();
		opened.add(c);
		assertEquals("￥25.00", text(c.get(), R.id.red_packet_tv_money));
	}

	@Test
	public void ordersOpenPageByStateAndDelete() {
		Activity orders = next(mine("13800000001", "123456"), R.id.user_fl_my_order);
		GridView grid = loaded(orders);
		// In user 1's seed data, row 0 is a paid order and row 1 an unpaid one, and tapping them
		// opens different pages.
		View paid = cell(grid, 0), unpaid = cell(grid, 1);
		assertEquals("3160元", text(paid, R.id.my_assess_tv_price));
		assertEquals("已付款", text(paid, R.id.my_assess_tv_orpay));
		assertEquals("2015-05-01", text(paid, R.id.tv_order_time));
		assertEquals("参团人数:2", text(paid, R.id.tv_people_Number));
		assertEquals("未付款", text(unpaid, R.id.my_assess_tv_orpay));
		grid.performItemClick(paid, 0, 0);
		// A paid order opens its detail page with order and user ids; the unpaid one (id 2) opens
		// the pay address with only the order id.
		assertEquals(ConstantUlr.BASE_ULR + "/url/orderDeatil.aspx?orderId=1&userId=1", url(open(orders)));
		grid.performItemClick(unpaid, 1, 0);
		assertEquals(ConstantUlr.pay + "2", url(open(orders)));

		// Deletion is checked on user 2's list, which must hold exactly one row.
		deleteOnlyRow(next(mine("13800000002", "123456"), R.id.user_fl_my_order));
	}

	@Test
	public void collectionsOpenLineAndDelete() {
		Activity collects = next(mine("13800000001", "123456"), R.id.user_fl_my_collect);
		GridView grid = loaded(collects);
		assertEquals("泰国曼谷芭提雅6日游", text(cell(grid, 0), R.id.my_assess_tv_name));
		assertEquals("3999", text(cell(grid, 0), R.id.my_assess_tv_price));
		grid.performItemClick(cell(grid, 0), 0, 0);
		// A collected tour opens its detail page with tour id 1 and the user id.
		assertEquals(ConstantUlr.LVYOU_DETAIL + "1&userid=1", url(open(collects)));

		deleteOnlyRow(next(mine("13800000002", "123456"), R.id.user_fl_my_collect));
	}

	@Test
	public void reviewsShowEditAndDelete() {
		Activity assess = next(mine("13800000001", "123456"), R.id.user_ll_my_assess);
		GridView grid = loaded(assess);
		assertEquals("未评价", text(cell(grid, 0), R.id.my_assess_tv_orpay));
		assertEquals("已评价", text(cell(grid, 1), R.id.my_assess_tv_orpay));
		grid.performItemClick(cell(grid, 1), 1, 0);
		assertEquals("评价 : 导游很负责，兵马俑太震撼了！", text(open(assess), R.id.assess_show_tv_content));

		// The unreviewed row opens the edit screen; an empty review is refused, then a typed one
		// is sent and the screen finishes.
		grid.performItemClick(cell(grid, 0), 0, 0);
		Activity edit = open(assess);
		assertEquals("北京故宫长城5日游", text(edit, R.id.assess_show_tv_title));
		tap(edit, R.id.assess_edit_btn);
		toast("评价内容不能为空");
		type(edit, R.id.assess_show_tv_content, "长城很壮观");
		tap(edit, R.id.assess_edit_btn);
		idleUntil(edit::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		// Robolectric does not return the edit screen's result by itself, so it is fed back to the
		// list, which must then mark the row as reviewed.
		shadowOf(assess).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("已评价", text(cell(grid, 0), R.id.my_assess_tv_orpay));

		// Deleting row 1 after the confirmation leaves one row, 北京故宫长城5日游.
		cell(grid, 1).findViewById(R.id.my_assess_tv_delete).performClick();
		confirm();
		toast("评价删除成功");
		assertEquals(1, grid.getCount());
		assertEquals("北京故宫长城5日游", text(cell(grid, 0), R.id.my_assess_tv_name));
	}

	@Test
	public void pointsExchangeChecksReceiverAndShowsPointsLeft() {
		Activity convert = next(mine("13800000002", "123456"), R.id.user_fl_integral_convert);
		// The starting balance is read from the screen, so the test holds whatever earlier tests
		// left; goods 1 costs 50.
		int points = Integer.parseInt(text(convert, R.id.integral_convert_tv_integral));
		Activity order = pickGoods(convert, 1);
		assertEquals("所需积分 : 50", text(order, R.id.order_tv_needpoint));
		Activity shouhuo = next(order, R.id.order_btn);
		int[] fields = {R.id.order_tv_receiver, R.id.order_tv_tel, R.id.order_tv_defail_address};
		String[] values = {"李红", "13800000002", "郑州市二七区大学路5号"};
		String[] refusals = {"请填写收件人姓名", "请填写收件人电话", "请填写送货具体地址"};
		// Each pass taps submit with the next field still empty, expects that field's refusal,
		// then fills it, so the checks must run receiver, phone, address in that order.
		for (int i = 0; i < 3; i++) {
			tap(shouhuo, R.id.title_view_tv_rigth);
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
			type(shouhuo, fields[i], values[i]);
		}
		tap(shouhuo, R.id.title_view_tv_rigth);
		idleUntil(shouhuo::isFinishing);
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		// After the exchange, the order screen and the exchange screen behind it both show the
		// balance less 50, e.g. 300 becomes 250.
		assertEquals("当前积分 : " + (points - 50), text(order, R.id.order_tv_mypoint));
		assertEquals(String.valueOf(points - 50), text(convert, R.id.integral_convert_tv_integral));
	}

	@Test
	public void tooFewPointsRefusesExchange() {
		// A newly registered user has 0 points, below the 200 that goods 0 needs, so the order
		// button is refused and starts nothing.
		Activity convert = next(mine(register(), PWD), R.id.user_fl_integral_convert);
		assertEquals("0", text(convert, R.id.integral_convert_tv_integral));
		Activity order = pickGoods(convert, 0);
		assertEquals("所需积分 : 200", text(order, R.id.order_tv_needpoint));
		tap(order, R.id.order_btn);
		assertEquals("您当前积分无法兑换该商品", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(order).getNextStartedActivity());
	}

	@Test
	public void profileShowsEveryFieldAndHobbies() {
		Activity data = next(mine("13800000003", "654321"), R.id.user_fl_user_data);
		// ids and values are parallel: values[i] is the text expected in ids[i], ending with the
		// four hobby labels.
		int[] ids = {R.id.user_data_tv_nickname, R.id.user_data_tv_sex, R.id.user_data_tv_relname, R.id.user_data_tv_hometown,
				R.id.user_data_tv_telphone, R.id.user_data_tv_school, R.id.user_data_tv_join_school_time, R.id.user_data_tv_birthd,
				R.id.user_data_tv_idiograph, R.id.user_data_tv_stay_city, R.id.data_constellation,
				R.id.data_hobby1, R.id.data_hobby2, R.id.data_hobby3, R.id.data_hobby4};
		String[] values = {"阿杰", "男", "张杰", "山东 济南", "13800000003", "河南大学", "2012-09-01", "1994-01-15",
				"一起去远方", "开封", "摩羯座", "篮球", "音乐", "电影", "露营"};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(values[i], text(data, ids[i]));
		}
		assertEquals(View.VISIBLE, data.findViewById(R.id.data_hobby4).getVisibility());
		idleUntil(() -> pixel(data, R.id.user_data_iv_head, 0x50B948));
	}

	@Test
	public void profileEditChecksFieldsSavesAndReturns() {
		String phone = register();
		Activity main = mine(phone, PWD);
		SharedPreferences sp = main.getSharedPreferences("user_config", Context.MODE_PRIVATE);
		// The school spinner's count must equal the schools stored in user_config, so wait until
		// that list has been saved before opening the editor.
		idleUntil(() -> sp.getInt("schools", 0) > 0);
		Activity data = next(main, R.id.user_fl_user_data);
		Activity edit = next(data, R.id.title_view_tv_rigth);
		assertEquals("用户" + phone.substring(7), text(edit, R.id.user_data_edit_et_nickname));
		Spinner qu = (Spinner) edit.findViewById(R.id.stay_qu);
		// Wait for the district spinner's adapter before reading the location spinners.
		idleUntil(() -> qu.getAdapter() != null);
		assertEquals("河南", ((Spinner) edit.findViewById(R.id.edit_spinner_province)).getSelectedItem());
		assertEquals("开封", ((Spinner) edit.findViewById(R.id.edit_spinner_city)).getItemAtPosition(2));
		assertEquals("金水区", qu.getSelectedItem());
		Spinner school = (Spinner) edit.findViewById(R.id.user_data_school);
		assertEquals(sp.getInt("schools", 0), school.getCount());

		// the checks run in the code's order; each refusal is mended before the next 提交
		String nick = "行者" + phone.substring(7);
		// Blanking the pre-filled nickname makes the first check fail.
		type(edit, R.id.user_data_edit_et_nickname, "");
		String[] refusals = {"请输入您的昵称", "请输入您的性别", "请输入您的真实姓名,以便为您购买保险", "请选择入学时间",
				"请输入您的生日", "请选择兴趣爱好", "请选择您的星座", "请选择您的恋爱状态"};
		Runnable[] mends = {() -> type(edit, R.id.user_data_edit_et_nickname, nick),
				() -> ((RadioButton) edit.findViewById(R.id.rb_girl)).setChecked(true),
				() -> type(edit, R.id.user_data_edit_et_relname, "林小旅"),
				() -> type(edit, R.id.user_data_edit_et_join_school_time, "2016-09"),
				() -> {
					tap(edit, R.id.user_data_edit_et_birthd);
					DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
					// Months count from 0, so month 0 with day 5 is 5 January 2000, shown later as
					// 2000-01-05.
					picker.updateDate(2000, 0, 5);
					picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				},
				() -> {
					tap(edit, R.id.user_data_edit_et_hobby);
					// Three hobbies are picked from the popup that the hobby field opens.
					popupView(R.id.habby01).performClick();
					popupView(R.id.habby11).performClick();
					popupView(R.id.habby03).performClick();
				},
				() -> popup(edit, R.id.constellation, R.id.constellation05),
				() -> popup(edit, R.id.is_love, R.id.lovestate02)};
		// refusals and mends are parallel: each submit must raise refusals[i], and mends[i] fixes
		// exactly that field, so the loop fails if the order of the checks changes.
		for (int i = 0; i < refusals.length; i++) {
			submit(edit);
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
			mends[i].run();
		}
		// a tapped hobby is deleted and not sent
		int[] labels = {R.id.hobby1, R.id.hobby2, R.id.hobby3};
		for (int id : labels) {
			if ("电影".equals(text(edit, id))) {
				tap(edit, id);
			}
		}
		// Set.of ignores order, so the check holds whichever label slots the two remaining hobbies
		// occupy.
		Set<String> hobbies = Set.of("音乐", "旅游");
		assertEquals(hobbies, shown(edit, labels));

		// avatar: the camera's photo and a gallery pick both go to the crop screen; the crop is uploaded
		popup(edit, R.id.user_date_edit_iv_head, R.id.takePhotoBtn);
		Intent camera = shadowOf(edit).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A cancelled camera result must start nothing; an OK result then starts the crop on the
		// fixed avatarImage.jpg in external storage.
		shadowOf(edit).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(edit).getNextStartedActivity()); // a cancelled camera starts no crop
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(edit).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "avatarImage.jpg")), crop.getData());
		popup(edit, R.id.user_date_edit_iv_head, R.id.pickPhotoBtn);
		Intent pick = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A gallery result's data URI goes straight to the crop screen.
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		crop = shadowOf(edit).getNextStartedActivity();
		assertEquals(photo, crop.getData());
		// A solid 300×300 bitmap of RGB FF8800 is returned as the crop, so the header must later
		// show that colour.
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xFFFF8800);
		// an upload that fails on the network lets go of its progress dialog
		String upload = ConstantUlr.SINGLEUPLOAD;
		ConstantUlr.SINGLEUPLOAD = "http://127.0.0.1:1/tools/SingleUpload.ashx";
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		toast("请求URL失败！");
		ConstantUlr.SINGLEUPLOAD = upload;
		// The failed upload must have closed its progress dialog.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The second attempt uses the real address; success stores the uploaded image's path,
		// containing /upload/, in user_config.
		idleUntil(() -> sp.getString("headImgUrl", "").contains("/upload/"));

		submit(edit);
		idleUntil(edit::isFinishing);
		assertEquals("资料修改成功", ShadowToast.getTextOfLatestToast());
		// The editor finishes with result code 88, which is handed back to the profile by hand.
		assertEquals(88, shadowOf(edit).getResultCode());
		shadowOf(data).receiveResult(edit.getIntent(), 88, shadowOf(edit).getResultIntent());
		assertEquals(nick, text(data, R.id.user_data_tv_nickname));
		assertEquals("女", text(data, R.id.user_data_tv_sex));
		assertEquals("河南 郑州", text(data, R.id.user_data_tv_hometown));
		// The birthday from the picker shows as 2000-01-05, and the city as 郑州.
		assertEquals("2000-01-05", text(data, R.id.user_data_tv_birthd));
		assertEquals("郑州", text(data, R.id.user_data_tv_stay_city));
		assertEquals(hobbies, shown(data, R.id.data_hobby1, R.id.data_hobby2, R.id.data_hobby3));
		// the 我的 header reloads from the server: new nickname and the uploaded avatar
		idleUntil(() -> nick.equals(text(main, R.id.user_nickname)) && pixel(main, R.id.user_head_img, 0xFF8800));

		// A second edit must read back the saved real name, sign and love state.
		Activity again = next(data, R.id.title_view_tv_rigth);
		assertEquals("林小旅", text(again, R.id.user_data_edit_et_relname));
		assertEquals("狮子座", text(again, R.id.constellation));
		assertEquals("静待缘分", text(again, R.id.is_love));
		// fewer hobbies than before leave no old row on the profile
		((RadioButton) again.findViewById(R.id.rb_girl)).setChecked(true);
		popup(again, R.id.user_data_edit_et_hobby, R.id.habby12);
		submit(again);
		idleUntil(again::isFinishing);
		shadowOf(data).receiveResult(again.getIntent(), 88, shadowOf(again).getResultIntent());
		// Only 美食 remains visible; shown() leaves out the hidden labels.
		assertEquals(Set.of("美食"), shown(data, R.id.data_hobby1, R.id.data_hobby2, R.id.data_hobby3));
	}

	@Test
	public void userTabSurvivesItsViewBeingRebuilt() {
		Activity main = mine("13800000003", "654321");
		FragmentManager fm = ((FragmentActivity) main).getSupportFragmentManager();
		Fragment user = fm.findFragmentById(R.id.main_fl_container);
		assertTrue(user instanceof UserFragment);
		TextView nick = (TextView) main.findViewById(R.id.user_nickname);
		// The nickname is blanked first, so only a reload after detach and attach can fill it
		// again.
		nick.setText("");
		fm.beginTransaction().detach(user).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(user).commit();
		fm.executePendingTransactions();
		idleUntil(() -> "阿杰".equals(nick.getText().toString()));
	}

	// ---- helpers ----

	/** Registers a new phone through RegisterActivity with the SMS code the stand-in sent. */
	private String register() {
		// The number is 147 followed by eight digits: milliseconds times ten plus the counter,
		// modulo 100000000. For example, millis 1700000000123 with counter 4 gives 17000000001234
		// % 100000000 = 1234, padded to 00001234, so 14700001234.
		String phone = String.format("147%08d", (System.currentTimeMillis() * 10 + phones++) % 100000000);
		ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class).setup();
		opened.add(c);
		RegisterActivity reg = c.get();
		type(reg, R.id.regist_et_tel, phone);
		tap(reg, R.id.regist_iv_yanzhengma);
		// The code is read back from SMSSDK for this number after the code button was tapped.
		type(reg, R.id.regist_et_yanzhengma, SMSSDK.lastCode(phone));
		type(reg, R.id.regist_et_pwd, PWD);
		type(reg, R.id.regist_et_pwd_again, PWD);
		((CheckBox) reg.findViewById(R.id.regist_cb_agree)).setChecked(true);
		tap(reg, R.id.regist_btn_regist);
		// Registration answers over the network; the screen it then starts is taken off the queue
		// but never built.
		idleUntil(() -> shadowOf(reg).peekNextStartedActivity() != null);
		shadowOf(reg).getNextStartedActivity();
		// Handlers the register screen registered are dropped so they cannot react to a later SMS
		// event.
		SMSSDK.unregisterAllEventHandler();
		return phone;
	}

	/** Logs in through LoginActivity (keeping the controllers) and opens 我的 once the profile has loaded. */
	private Activity mine(String phone, String pwd) {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		opened.add(c);
		LoginActivity login = c.get();
		type(login, R.id.login_et_tel, phone);
		type(login, R.id.login_et_pwd, pwd);
		tap(login, R.id.login_btn_login);
		idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Activity main = open(login);
		// Tapping the user tab opens it; wait until the nickname view exists and has text, which
		// means the profile request has answered.
		tap(main, R.id.main_tv_user);
		idleUntil(() -> main.findViewById(R.id.user_nickname) != null && !text(main, R.id.user_nickname).isEmpty());
		return main;
	}

	/** Starts, keeping its controller, the next activity the given one asked for. */
	private Activity open(Activity from) {
		// The class to build is read from the intent's component, so any screen the app starts can
		// be opened; an unknown class fails the test.
		Intent intent = shadowOf(from).getNextStartedActivity();
		ActivityController<? extends Activity> c;
		try {
			c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		opened.add(c.setup());
		// Idling runs work the new screen posted during setup.
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	private Activity next(Activity a, int id) {
		tap(a, id);
		return open(a);
	}

	/** 兑换 -> the goods grid -> the goods at position -> SubmitOrder once it shows the user's points. */
	private Activity pickGoods(Activity convert, int position) {
		Activity shop = next(convert, R.id.integral_convert_btn_convert);
		GridView goods = (GridView) shop.findViewById(R.id.integral_shop_gv);
		// Wait for the goods grid's adapter before tapping a cell.
		idleUntil(() -> goods.getAdapter() != null);
		goods.performItemClick(cell(goods, position), position, 0);
		Activity order = open(shop);
		// Wait until the order screen shows the user's points, then check that they agree with the
		// exchange screen's balance.
		idleUntil(() -> text(order, R.id.order_tv_mypoint).startsWith("当前积分"));
		assertEquals("当前积分 : " + text(convert, R.id.integral_convert_tv_integral), text(order, R.id.order_tv_mypoint));
		return order;
	}

	/** Deletes, confirmed, the list's only row and waits for the reloaded empty list (user 2's seed row). */
	private static void deleteOnlyRow(Activity list) {
		GridView grid = loaded(list);
		// Exactly one row is required, so a changed seed list fails here.
		assertEquals(1, grid.getCount());
		cell(grid, 0).findViewById(R.id.my_assess_tv_delete).performClick();
		confirm();
		toast("删除成功!");
		// The grid is looked up again after the deletion, and the wait ends once it has an adapter
		// and no rows.
		GridView reloaded = (GridView) list.findViewById(R.id.single_gv);
		idleUntil(() -> reloaded.getAdapter() != null && reloaded.getCount() == 0);
	}

	private static void submit(Activity edit) {
		tap(edit, R.id.user_data_edit_sure);
		confirm();
	}

	private static void confirm() {
		// The newest alert dialog is confirmed with its positive button; idling then runs whatever
		// its listener posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void popup(Activity a, int trigger, int button) {
		tap(a, trigger);
		popupView(button).performClick();
	}

	private static View popupView(int id) {
		// The popup is found through the application's shadow, which tracks the latest popup
		// window shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	private static GridView loaded(Activity a) {
		GridView grid = (GridView) a.findViewById(R.id.single_gv);
		idleUntil(() -> grid.getAdapter() != null);
		return grid;
	}

	/** The row on screen once the grid has been laid out. */
	private static View cell(GridView grid, int position) {
		// setSelection scrolls the row into view; after idling, the child index is the position
		// minus the first visible position, e.g. position 7 with first visible 5 is child 2.
		grid.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	/** Whether the image shows the given colour, give or take JPEG's shift. */
	private static boolean pixel(Activity a, int id, int rgb) {
		Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
		// Samples pixel (5,5), and a drawable that is not a bitmap counts as 0, i.e. black. Alpha
		// is not compared, and the summed channel difference must stay below 20: 0x4EBA47 against
		// 0x50B948 differs by 2+1+1 = 4.
		int p = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(5, 5) : 0;
		return Math.abs(Color.red(p) - Color.red(rgb)) + Math.abs(Color.green(p) - Color.green(rgb))
				+ Math.abs(Color.blue(p) - Color.blue(rgb)) < 20;
	}

	private static String url(Activity web) {
		// The address the screen's web view last loaded.
		return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	private static void toast(String text) {
		// Waits until the latest toast has exactly this text, so an earlier toast with other text
		// does not end the wait.
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts of those views that are shown. */
	private static Set<String> shown(Activity a, int... ids) {
		Set<String> texts = new HashSet<>();
		for (int id : ids) {
			// Hidden labels are skipped, and equal texts collapse into one entry of the set.
			if (a.findViewById(id).getVisibility() == View.VISIBLE) {
				texts.add(text(a, id));
			}
		}
		return texts;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
