/*
 * Drives the home tab of the main screen through Robolectric against a shared stub HTTP server
 * that the class-level hook starts. Most tests sign the seed user in through the login screen with
 * open(), which builds the main activity from the intent the login screen started and waits until
 * HttpUtils reports no request in flight. build() keeps every controller it creates so destroy()
 * can tear the screens down after each test. Helpers read back the carousel pager, its page on
 * screen and the tour grid's rows as plain strings. Several tests repoint static address fields of
 * ConstantUlr and restore them in finally blocks, because those fields outlive the test.
 */
package com.priviza.tourism.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.priviza.tourism.R;
import com.priviza.tourism.TestSupport;
import com.priviza.tourism.activity.EcmobileMainActivity;
import com.priviza.tourism.activity.SelectCityActivity;
import com.priviza.tourism.activity.WebHomeActivity;
import com.priviza.tourism.chatuidemo.activity.LoginActivity;
import com.priviza.tourism.url.ConstantUlr;
import com.priviza.tourism.utils.SlideShowView;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The 首页 tab (HomeFragment in EcmobileMainActivity) of seed user 1 (小明, 郑州大学) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	/**
	 * Controllers made by build(), kept so destroy() can take each screen through pause, stop and
	 * destroy once the test ends; open() builds the login screen without adding it here, so only
	 * screens reached after login are torn down.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<>();

	@BeforeClass
	public static void server() {
		// The server is started once for the class; tests that need a failing or empty answer
		// repoint addresses rather than stopping it.
		TestSupport.startServer();
	}

	@After
	public void destroy() {
		// image loads the carousel started must land before the next test counts requests in flight
		TestSupport.idleUntil(HttpUtils::isIdle);
		// Controllers are torn down in the order they were built, each going pause, stop, destroy
		// as a real activity would.
		for (ActivityController<?> c : controllers) {
			c.pause().stop().destroy();
		}
	}

	@Test
	public void titleShowsCityAndCarouselShowsServerImagesAndOpensItsPage() {
		EcmobileMainActivity main = open();
		assertEquals("郑州", ((TextView) main.findViewById(R.id.bar_top_left)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.bar_top_rigth_img2).getVisibility());

		ViewPager pager = carousel(main);
		// A fresh carousel starts on item 0, and its page must already hold a drawable, so the
		// first image has loaded by the time carousel() returns.
		assertEquals(0, pager.getCurrentItem());
		assertNotNull(((ImageView) page(pager).findViewById(R.id.image)).getDrawable());
		assertEquals(ConstantUlr.DANYE + "1&userid=1", tapCarousel(main, pager));
	}

	@Test
	public void carouselRollsThroughItsItemKinds() {
		EcmobileMainActivity main = open();
		ViewPager pager = carousel(main);
		// item 2: danye 2 + zhonglei 1 (tour 5), item 3: danye 2 + zhonglei 2 (post 3), then back to item 1 (danye 1)
		List<String> opened = new ArrayList<>();
		// Each pass idles the main looper by 3 seconds of fake time, which must move the pager
		// forward by exactly one index; at index 3 the tap opens the same address as index 0.
		for (int i = 1; i <= 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertEquals(i, pager.getCurrentItem());
			opened.add(tapCarousel(main, pager));
		}
		assertEquals(Arrays.asList(ConstantUlr.LVYOU_DETAIL + "5&userid=1", ConstantUlr.CONTENT + "3&userid=1",
				ConstantUlr.DANYE + "1&userid=1"), opened);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the framework's list selector pads the list as on a device
	public void tourListShowsTheCitysToursAndOpensOne() {
		EcmobileMainActivity main = open();
		assertEquals(Arrays.asList("北京故宫长城5日游|学生专享，住三环内|￥1580|已团购 :230", "西安兵马俑3日游|高铁往返|￥880|已团购 :310"),
				rows(main));

		GridView grid = (GridView) main.findViewById(R.id.gv_chanpin);
		// the list is as high as its rows add up to, so the last row shows whole
		assertTrue(grid.getChildAt(1).getBottom() <= grid.getHeight());
		// Position 1 with id 0 acts as a tap on the second row; the intent is peeked to read its
		// url extra, then taken by build(), which checks that it targets WebHomeActivity before
		// the web view's loaded address is compared.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Intent next = shadowOf(main).peekNextStartedActivity();
		assertEquals(ConstantUlr.LVYOU_DETAIL + "3&userid=1", next.getStringExtra("url"));
		WebHomeActivity web = build(WebHomeActivity.class, shadowOf(main).getNextStartedActivity());
		assertEquals(ConstantUlr.LVYOU_DETAIL + "3&userid=1",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void eachSpinnerRequeriesTheList() {
		EcmobileMainActivity main = open();
		Spinner diqu = (Spinner) main.findViewById(R.id.diqu);
		// Four entries, with 洛阳 at index 3; selecting that index later narrows the 国内 list to one
		// tour.
		assertEquals(4, diqu.getCount());
		assertEquals("洛阳", diqu.getItemAtPosition(3));

		assertEquals(Arrays.asList("泰国曼谷芭提雅6日游"), select(main, R.id.zhoubian, 0)); // od 1 出境
		assertEquals(Arrays.asList("嵩山少林寺一日游", "云台山2日游"), select(main, R.id.zhoubian, 2)); // od 3 周边
		// each spinner keeps the others' choices: 周边 by price, high to low (￥298, ￥168)
		assertEquals(Arrays.asList("云台山2日游", "嵩山少林寺一日游"), select(main, R.id.jiage, 2));
		assertEquals(Arrays.asList("嵩山少林寺一日游", "云台山2日游"), select(main, R.id.jiage, 0));
		// 国内: 北京故宫 ￥1580 团购230, 西安 ￥880 团购310 (from 洛阳)
		assertEquals(Arrays.asList("北京故宫长城5日游", "西安兵马俑3日游"), select(main, R.id.zhoubian, 1));
		// Picking 洛阳 leaves only the tour that departs from it; index 0 brings both back.
		assertEquals(Arrays.asList("西安兵马俑3日游"), select(main, R.id.diqu, 3));
		assertEquals(Arrays.asList("北京故宫长城5日游", "西安兵马俑3日游"), select(main, R.id.diqu, 0));
		// With the area reset, jiage index 1 puts the cheaper tour first (￥880 before ￥1580) and
		// index 0 returns to the default order; renqi index 2 puts the larger purchase count first
		// (310 before 230).
		assertEquals(Arrays.asList("西安兵马俑3日游", "北京故宫长城5日游"), select(main, R.id.jiage, 1));
		assertEquals(Arrays.asList("北京故宫长城5日游", "西安兵马俑3日游"), select(main, R.id.jiage, 0));
		assertEquals(Arrays.asList("西安兵马俑3日游", "北京故宫长城5日游"), select(main, R.id.renqi, 2));
		assertEquals(Arrays.asList("北京故宫长城5日游", "西安兵马俑3日游"), select(main, R.id.renqi, 1));
	}

	@Test
	public void pickedDepartureCityIsSavedShownAndListed() {
		EcmobileMainActivity main = open();
		main.findViewById(R.id.bar_top_left).performClick();
		Intent request = shadowOf(main).peekNextStartedActivity();
		// The request is only peeked, so the same intent can later be passed to receiveResult as
		// the request being answered.
		SelectCityActivity select = build(SelectCityActivity.class, request);
		assertEquals("郑州", ((TextView) select.findViewById(R.id.tv_stay_city)).getText().toString());
		ListView list = (ListView) select.findViewById(R.id.lv_city_list);
		// The city list's adapter is set later, so wait for it before tapping row 0.
		TestSupport.idleUntil(() -> list.getAdapter() != null);
		shadowOf(list).performItemClick(0); // 北京

		SharedPreferences sp = select.getSharedPreferences("user_config", Context.MODE_PRIVATE);
		assertEquals("北京", sp.getString("city", null));
		assertEquals("1", sp.getString("cityId", null));
		assertTrue(select.isFinishing());
		// Robolectric does not hand an activity's result to its caller by itself, so code 33 and
		// the result intent are delivered to the main screen by hand.
		assertEquals(33, shadowOf(select).getResultCode());
		shadowOf(main).receiveResult(request, 33, shadowOf(select).getResultIntent());
		assertEquals("北京", ((TextView) main.findViewById(R.id.bar_top_left)).getText().toString());
		// The city change reloads the tour list over the network; wait until no request is in
		// flight before reading the rows.
		TestSupport.idleUntil(HttpUtils::isIdle);
		assertEquals(Arrays.asList("上海迪士尼4日游"), names(main)); // 北京, 国内 as the spinner shows

		// back from the city screen opens the main screen again, on the saved city (国内 of 北京)
		main.findViewById(R.id.bar_top_left).performClick();
		SelectCityActivity again = build(SelectCityActivity.class, shadowOf(main).getNextStartedActivity());
		again.onBackPressed();
		assertTrue(again.isFinishing());
		EcmobileMainActivity back = build(EcmobileMainActivity.class, shadowOf(again).getNextStartedActivity());
		assertEquals("北京", ((TextView) back.findViewById(R.id.bar_top_left)).getText().toString());
		// The new main screen loads its own list for the saved city before names() reads it.
		TestSupport.idleUntil(HttpUtils::isIdle);
		assertEquals(Arrays.asList("上海迪士尼4日游"), names(back));
	}

	@Test
	public void tilesOpenTheirPagesOnceUserDetailsAndSchoolsAreLoaded() {
		EcmobileMainActivity main = open();
		// Waiting until no request is in flight lets the user-detail and school answers be stored
		// in user_config before any tile is tapped.
		TestSupport.idleUntil(HttpUtils::isIdle);
		SharedPreferences sp = main.getSharedPreferences("user_config", Context.MODE_PRIVATE);
		assertEquals("郑州大学", sp.getString("myschool", null));
		// schools holds the count, and Status_0 to Status_2 hold the names, one key per index.
		assertEquals(3, sp.getInt("schools", 0));
		assertEquals(Arrays.asList("郑州大学", "河南大学", "河南农业大学"),
				Arrays.asList(sp.getString("Status_0", null), sp.getString("Status_1", null), sp.getString("Status_2", null)));

		int[] tiles = { R.id.home_zhoubian, R.id.home_guonei, R.id.home_chujing, R.id.home_zhuti, R.id.home_gonglue,
				R.id.home_riji, R.id.home_guanyu, R.id.home_jifen };
		List<String> urls = new ArrayList<>();
		// Each tile must start WebHomeActivity; getNextStartedActivity takes the intent off the
		// queue, so the next tap's intent is the one read next.
		for (int id : tiles) {
			main.findViewById(id).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(WebHomeActivity.class.getName(), next.getComponent().getClassName());
			urls.add(next.getStringExtra("url"));
		}
		// The first two addresses carry userid and chengshi=2, the third only userid, and the rest
		// no user parameter; the seventh is a fixed category page under BASE_ULR.
		assertEquals(Arrays.asList(ConstantUlr.HOME_ZHOUBIAN + "&userid=1&chengshi=2",
				ConstantUlr.HOME_GUONEI + "&userid=1&chengshi=2", ConstantUlr.HOME_CHUJING + "&userid=1",
				ConstantUlr.HOME_ZHUTI, ConstantUlr.GONGLUE, ConstantUlr.RIJI,
				ConstantUlr.BASE_ULR + "/url/gonglue.aspx?category_id=59", ConstantUlr.FENZHAN), urls);
	}

	@Test
	public void serverStoppedShowsNetworkError() throws Exception {
		// The login runs against the live server before any address is redirected, so only the
		// screen built afterwards sees the closed port.
		open();
		// every address of the app now points at a closed port of 127.0.0.1; the shared server keeps running
		ServerSocket socket = new ServerSocket(0);
		String dead = "http://127.0.0.1:" + socket.getLocalPort();
		// Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
		// so connections to it are refused.
		socket.close();
		Map<Field, Object> saved = new HashMap<>();
		// BASE_ULR is read once, up front, because it starts with itself and is rewritten inside
		// the loop; every later field is still matched against the original base.
		String base = ConstantUlr.BASE_ULR;
		try {
			// Only static String fields that start with the base are rewritten, and each old value
			// is saved first so the finally block puts it back even when an assertion fails.
			for (Field f : ConstantUlr.class.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && f.get(null) instanceof String
						&& ((String) f.get(null)).startsWith(base)) {
					saved.put(f, f.get(null));
					f.set(null, ((String) f.get(null)).replace(base, dead));
				}
			}
			// Clearing earlier toasts makes showedToast see only what this screen raises.
			ShadowToast.reset();
			EcmobileMainActivity main = build(EcmobileMainActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), EcmobileMainActivity.class));
			LinearLayout box = (LinearLayout) main.findViewById(R.id.top_news_viewpager);
			// The carousel pager is still added to the box when its load fails, so wait for both a
			// child and no request in flight.
			TestSupport.idleUntil(() -> HttpUtils.isIdle() && box.getChildCount() > 0);
			assertTrue(ShadowToast.showedToast("网络连接错误"));
			assertEquals("郑州", ((TextView) main.findViewById(R.id.bar_top_left)).getText().toString());
			// Failed loads leave an empty carousel and an empty tour list, while the title still
			// shows the saved city.
			assertEquals(0, ((ViewPager) box.getChildAt(0)).getAdapter().getCount());
			assertEquals(0, rows(main).size());
		} finally {
			for (Map.Entry<Field, Object> e : saved.entrySet()) {
				e.getKey().set(null, e.getValue());
			}
		}
	}

	@Test
	public void tilesOpenTheirPagesWithNoUserLoggedIn() {
		// Built straight from an intent with no login; the home_zhuti address carries no user
		// parameter, so it matches the logged-in case.
		EcmobileMainActivity main = build(EcmobileMainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EcmobileMainActivity.class));
		TestSupport.idleUntil(HttpUtils::isIdle);
		main.findViewById(R.id.home_zhuti).performClick();
		assertEquals(ConstantUlr.HOME_ZHUTI, shadowOf(main).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void carouselAndSchoolAnswersThatAreNoListAreSkipped() {
		// Both addresses are saved before being repointed and restored in finally, since the
		// static fields outlive the test.
		String[] saved = { ConstantUlr.QIEHUANTU, ConstantUlr.GETALLSCHOOL };
		// a web page where a list is expected
		ConstantUlr.QIEHUANTU = ConstantUlr.GETALLSCHOOL = ConstantUlr.FENZHAN;
		try {
			EcmobileMainActivity main = open();
			// A page where a list is expected must give an empty carousel and no stored schools,
			// while the tour list, whose address is unchanged, still shows its two rows.
			assertEquals(0, carousel(main).getAdapter().getCount());
			assertEquals(0, main.getSharedPreferences("user_config", Context.MODE_PRIVATE).getInt("schools", 0));
			assertEquals(2, rows(main).size());
		} finally {
			ConstantUlr.QIEHUANTU = saved[0];
			ConstantUlr.GETALLSCHOOL = saved[1];
		}
	}

	@Test
	public void emptyDepartureCityAnswerLeavesOnlyThePlaceholder() throws Exception {
		// Port 0 lets the system pick a free port; the handler answers 200 with a length of -1,
		// which the JDK server sends as a response with no body.
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", ex -> {
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		empty.start();
		String saved = ConstantUlr.CHUFACHENGSHI;
		// Only the departure-city address points at this server; finally restores it and stops the
		// server.
		ConstantUlr.CHUFACHENGSHI = "http://127.0.0.1:" + empty.getAddress().getPort() + "/";
		try {
			EcmobileMainActivity main = open();
			assertEquals(1, ((Spinner) main.findViewById(R.id.diqu)).getCount()); // 地区搜索 alone
		} finally {
			ConstantUlr.CHUFACHENGSHI = saved;
			empty.stop(0);
		}
	}

	@Test
	public void slideShowStartedOnAPageRollsOnFromIt() {
		// The slide show is built on its own, outside any activity, from three local drawables.
		SlideShowView show = new SlideShowView(RuntimeEnvironment.getApplication());
		show.setImgIntPhoto(new ArrayList<>(Arrays.asList(R.drawable.ye2, R.drawable.ye1, R.drawable.ye3)));
		// A short interval, and a start index of 1 set before initData, make the show begin on
		// page 1; it must then move on to 2, not wrap back to 0.
		show.setTimeInterval(1);
		show.mImgIndex = 1;
		show.initData();
		try {
			ViewPager pager = (ViewPager) show.findViewById(R.id.viewPager);
			assertEquals(1, show.getCurrentItem());
			TestSupport.idleUntil(() -> pager.getCurrentItem() != 1);
			assertEquals(2, pager.getCurrentItem());
		} finally {
			// stopPlay in finally halts the show even when an assertion fails, so it does not run
			// on after the test.
			show.stopPlay();
		}
	}

	/** Logs in seed user 1 through LoginActivity as a user would and opens the main screen it asks for. */
	private EcmobileMainActivity open() {
		// The seed credentials must match user 1 on the stub server; this controller is not added
		// to controllers.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_et_tel)).setText("13800000001");
		((EditText) login.findViewById(R.id.login_et_pwd)).setText("123456");
		login.findViewById(R.id.login_btn_login).performClick();
		// Login answers over the network, so wait until the login screen has started its next
		// activity.
		TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		EcmobileMainActivity main = build(EcmobileMainActivity.class, shadowOf(login).getNextStartedActivity());
		// Callers then see the main screen's first loads finished.
		TestSupport.idleUntil(HttpUtils::isIdle);
		return main;
	}

	private <T extends Activity> T build(Class<T> clazz, Intent intent) {
		// Guards against an intent for one screen being built as another class.
		assertEquals(clazz.getName(), intent.getComponent().getClassName());
		// setup() runs create, start, post-create, resume and visible; the controller is kept for
		// teardown, and idling the main looper afterwards runs work posted during those steps.
		ActivityController<T> c = Robolectric.buildActivity(clazz, intent).setup();
		controllers.add(c);
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	/** The carousel once its items and first images have come. */
	private static ViewPager carousel(Activity main) {
		LinearLayout box = (LinearLayout) main.findViewById(R.id.top_news_viewpager);
		// A child in the box alone is not enough: images still loading would leave pages without
		// drawables, so also wait for no request in flight.
		TestSupport.idleUntil(() -> box.getChildCount() > 0 && HttpUtils.isIdle());
		return (ViewPager) box.getChildAt(0);
	}

	/** The page view of the carousel's current item. */
	private static View page(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// With full-width pages, ViewPager lays the page for item i at a left edge of i ×
			// width; with width 480 and current item 2, the page sought starts at 960.
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		// No child at that offset means the current item's page has not been laid out.
		throw new AssertionError("no page for item " + pager.getCurrentItem());
	}

	/** Taps the current carousel page and returns the address of the page it opens. */
	private static String tapCarousel(Activity main, ViewPager pager) {
		View page = page(pager);
		// Both events share the down time; the up comes 100 ms later, 2 px right and 1 px down,
		// within the touch slop, so the page sees a tap rather than a drag.
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 102, 51, 0));
		// Takes the started intent off the queue so a later tap is read fresh.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(WebHomeActivity.class.getName(), next.getComponent().getClassName());
		return next.getStringExtra("url");
	}

	/** Picks an entry of one of the four spinners and returns the tour names the list then shows. */
	private static List<String> select(Activity main, int spinner, int position) {
		((Spinner) main.findViewById(spinner)).setSelection(position);
		// Idling the main looper delivers the spinner's selection callback, which starts the new
		// query; then wait for its answer.
		shadowOf(Looper.getMainLooper()).idle();
		TestSupport.idleUntil(HttpUtils::isIdle);
		return names(main);
	}

	private static List<String> names(Activity main) {
		List<String> names = new ArrayList<>();
		for (String row : rows(main)) {
			// The name is the text before the first '|'; rows() puts three separators in every
			// row, so indexOf always finds one.
			names.add(row.substring(0, row.indexOf('|')));
		}
		return names;
	}

	/** The tour rows the grid shows: name|sub-name|price|count. */
	private static List<String> rows(Activity main) {
		// Idle first so a pending adapter change or layout shows in the children.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) main.findViewById(R.id.gv_chanpin);
		List<String> rows = new ArrayList<>();
		// Only rows the grid has created as child views are read, so rows scrolled out of view are
		// left out.
		for (int i = 0; i < grid.getChildCount(); i++) {
			View row = grid.getChildAt(i);
			// The four texts are joined with '|' in this order, e.g. 西安兵马俑3日游|高铁往返|￥880|已团购 :310.
			rows.add(text(row, R.id.my_assess_tv_name) + "|" + text(row, R.id.my_assess_tv_price) + "|"
					+ text(row, R.id.my_assess_tv_delete) + "|" + text(row, R.id.my_assess_tv_orpay));
		}
		return rows;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
