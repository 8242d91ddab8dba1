/*
 * Exercises the board screens end to end against the local stub server under Robolectric. It
 * covers logging in, switching category tabs, liking, deleting, opening a post's detail and
 * replying, authors' pages, the picture viewer, the school filter, and publishing with album or
 * camera pictures. The helpers at the bottom share the steps: board logs in and opens the tab,
 * send publishes and hands result 77 back so the board reloads, row scrolls the grid to a post and
 * returns its view, and text reads a TextView. Steps that start requests or image loads are
 * followed by polling HttpUtils.isIdle, and settle does the same after each test so no load spills
 * into the next. Posts a test makes carry a nanoTime title, so they can be told apart from the
 * server's own posts.
 */
package com.priviza.tourism.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.priviza.tourism.R;
import com.priviza.tourism.TestSupport;
import com.priviza.tourism.activity.BBSDetailsActivity;
import com.priviza.tourism.activity.EcmobileMainActivity;
import com.priviza.tourism.activity.GonglueActivity;
import com.priviza.tourism.activity.PublishComment;
import com.priviza.tourism.activity.SelectSchoolActivity;
import com.priviza.tourism.activity.SpaceImageDetailActivity;
import com.priviza.tourism.activity.UserHomeDeatils;
import com.priviza.tourism.activity.UserTieziList;
import com.priviza.tourism.models.TieziBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The 圈子 tab: categories, like, delete, detail and replies, author pages, pictures, school filter, publishing, GonglueActivity.
 * Native graphics, so that picture files are really decoded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BBSBoardTest {

	@BeforeClass
	public static void server() {
		// Only started here; the address it returns is not kept.
		TestSupport.startServer();
	}

	/** Lets the last requests and image loads deliver, so none is left counted as in flight. */
	@After
	public void settle() {
		TestSupport.idleUntil(HttpUtils::isIdle);
	}

	@Test
	public void tabsLoadTheirCategoriesAndRowsShowThePost() {
		EcmobileMainActivity main = board("13800000001", "123456");
		GridView gv = grid(main);
		// Before any tab is tapped, the first category is checked: its description, its picture
		// and the underline on its tab.
		assertTrue(text(main, R.id.bbs_depict).startsWith("【旅行圈】"));
		assertEquals(R.drawable.lvxingquan, shadowOf(((ImageView) main.findViewById(R.id.bbs_img)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.xiahuaxian, shadowOf(main.findViewById(R.id.feast_eat).getBackground()).getCreatedFromResId());
		assertTrue(titles(gv).contains("请喝奶茶"));

		// This post has two pictures (the viewer test finds two pages), so slot 2 holds a drawable
		// and slot 3 is hidden.
		View row = row(gv, "周末请大家吃烩面");
		assertNotNull(((ImageView) row.findViewById(R.id.item_bbs_user_headimage)).getDrawable());
		assertEquals("小明", text(row, R.id.item_bbs_user_name));
		assertEquals("周六中午学校北门合记烩面，来的同学报名！", text(row, R.id.item_bbs_publish_body));
		assertEquals("2015-05-08 12:30", text(row, R.id.item_bbs_publish_time));
		assertEquals("来自 : [郑州大学]", text(row, R.id.item_bbs_publish_school));
		assertEquals("2评论", text(row, R.id.item_bbs_publish_comment_num));
		assertEquals("点赞1", text(row, R.id.item_bbs_dianzan));
		assertNotNull(((ImageView) row.findViewById(R.id.item_bbs_img02)).getDrawable());
		assertEquals(View.GONE, row.findViewById(R.id.item_bbs_img03).getVisibility());

		// Each tab is tapped in turn. The wait is on a title only that category shows; then the
		// first tab's post must be gone, the tapped tab underlined and the first tab given the
		// plain background.
		int[] tabs = { R.id.feast_drink, R.id.bbs_diary, R.id.bbs_strategy };
		String[] seen = { "五一找人同行去洛阳", "开封一日游日记", "少林寺游玩攻略" };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			String title = seen[i];
			// Copied into a local because the lambda needs an effectively final variable, and
			// seen[i] depends on the loop counter.
			TestSupport.idleUntil(() -> titles(gv).contains(title));
			assertTrue(titles(gv).indexOf("请喝奶茶") < 0);
			assertEquals(R.drawable.xiahuaxian, shadowOf(main.findViewById(tabs[i]).getBackground()).getCreatedFromResId());
			assertEquals(R.drawable.bg_wright, shadowOf(main.findViewById(R.id.feast_eat).getBackground()).getCreatedFromResId());
			if (i == 0) {
				assertTrue(text(main, R.id.bbs_depict).startsWith("【找人同行】"));
			}
		}
	}

	@Test
	public void likeShowsTheNewCountAndASecondLikeIsRefused() {
		EcmobileMainActivity main = board("13800000001", "123456");
		// A fresh post is used, so its like count starts at zero whatever earlier tests liked.
		String title = publish(main);
		GridView gv = grid(main);
		row(gv, title).findViewById(R.id.item_bbs_dianzan).performClick();
		TestSupport.idleUntil(HttpUtils::isIdle);
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		assertEquals("点赞1", text(row(gv, title), R.id.item_bbs_dianzan));

		row(gv, title).findViewById(R.id.item_bbs_dianzan).performClick();
		TestSupport.idleUntil(HttpUtils::isIdle);
		// The second like is refused with a toast and leaves the count at 1.
		assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());
		assertEquals("点赞1", text(row(gv, title), R.id.item_bbs_dianzan));
	}

	@Test
	public void onlyOwnPostsOfferDeleteAndDeletingRemovesThePost() {
		EcmobileMainActivity main = board("13800000001", "123456");
		String title = publish(main);
		GridView gv = grid(main);
		// Delete is visible only on the logged-in user's own posts; another author's post keeps it
		// INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, row(gv, "请喝奶茶").findViewById(R.id.item_bbs_del).getVisibility());
		View del = row(gv, title).findViewById(R.id.item_bbs_del);
		assertEquals(View.VISIBLE, del.getVisibility());

		int count = gv.getAdapter().getCount();
		del.performClick();
		// Deleting asks for confirmation, and the dialog's positive button sends the request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil(HttpUtils::isIdle);
		assertEquals("帖子删除成功 !", ShadowToast.getTextOfLatestToast());
		// The grid must lose exactly one entry, and the deleted title must be gone from it.
		assertEquals(count - 1, gv.getAdapter().getCount());
		assertTrue(titles(gv).indexOf(title) < 0);
	}

	@Test
	public void afterALikeRefreshDeletingAndTappingUseTheShownPosts() {
		EcmobileMainActivity main = board("13800000001", "123456");
		String title = publish(main);
		GridView gv = grid(main);
		// The like reloads the posts, so the delete and the later tap test that the grid's list
		// and its rows stay in step after that reload.
		row(gv, title).findViewById(R.id.item_bbs_dianzan).performClick();
		TestSupport.idleUntil(HttpUtils::isIdle);
		row(gv, title).findViewById(R.id.item_bbs_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil(HttpUtils::isIdle);
		assertTrue(titles(gv).indexOf(title) < 0);
		// Taps position 0 with no view; the opened detail must carry, as its bean extra, the post
		// now first in the grid.
		gv.performItemClick(null, 0, 0);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(titles(gv).get(0), ((TieziBean) opened.getSerializableExtra("bean")).Title);
	}

	@Test
	public void detailShowsThePostAndTakesRepliesAndSecondLevelReplies() {
		EcmobileMainActivity main = board("13800000001", "123456");
		String title = publish(main);
		BBSDetailsActivity detail = detail(main, title);
		assertEquals(title, text(detail, R.id.item_bbs_publish_title));
		// The detail's school line has no space after the colon, unlike the board row's "来自 :
		// [...]".
		assertEquals("来自 :[郑州大学]", text(detail, R.id.item_bbs_publish_school));

		detail.findViewById(R.id.bbs_btn_send).performClick();
		// An empty reply box gives this toast and sends nothing.
		assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());

		ListView replies = (ListView) detail.findViewById(R.id.bbs_pinglun_lv);
		send(detail, "第一条回复");
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		View reply = replies.getChildAt(0);
		assertEquals("小明", text(reply, R.id.item_bbs_commenter_name));
		assertEquals("第一条回复", text(reply, R.id.item_bbs_commenter_body));

		// Tapping a reply switches the box to second-level mode, shown by a hint naming that
		// reply's author. The next send goes under that reply, so the top-level list still has one
		// entry.
		reply.findViewById(R.id.ll_item).performClick();
		assertEquals("回复 小明 : ", ((EditText) detail.findViewById(R.id.bbs_et_huifu)).getHint().toString());
		send(detail, "楼中楼");
		assertEquals(1, replies.getAdapter().getCount());
		View sub = ((ListView) replies.getChildAt(0).findViewById(R.id.classlay2_pinglun)).getChildAt(0);
		assertEquals("小明 : 楼中楼", text(sub, R.id.classlay2_name) + text(sub, R.id.classlay2_content));
	}

	@Test
	public void avatarsOpenTheAuthorPageAndItsPosts() {
		EcmobileMainActivity main = board("13800000001", "123456");
		GridView gv = grid(main);
		// Tapping another author's avatar opens that author's page; author waits for it and checks
		// the name and sex icon.
		row(gv, "请喝奶茶").findViewById(R.id.item_bbs_user_headimage).performClick();
		UserHomeDeatils home = author(main, "阿杰", R.drawable.man_pic);
		assertEquals("露营", text(home, R.id.home_hobby4));
		home.findViewById(R.id.home_ll_tiezoi).performClick();
		// The author's post list is titled TA的帖子 for someone else and 我的帖子 for the logged-in user,
		// as the last step shows. It must list only that author's posts.
		UserTieziList posts = (UserTieziList) TestSupport.start(home);
		assertEquals("TA的帖子", text(posts, R.id.title_view_tv_center));
		GridView own = (GridView) posts.findViewById(R.id.user_tiezi_list);
		TestSupport.idleUntil(() -> titles(own).contains("开封一日游日记") && titles(own).contains("请喝奶茶"));
		assertTrue(titles(own).indexOf("周末请大家吃烩面") < 0);

		// the detail's avatar (oneself) and a reply's avatar
		BBSDetailsActivity detail = detail(main, "周末请大家吃烩面");
		// The first reply and its nested reply come from the server's stored data for this post.
		View reply = ((ListView) detail.findViewById(R.id.bbs_pinglun_lv)).getChildAt(0);
		assertEquals("好呀，我要去！", text(reply, R.id.item_bbs_commenter_body));
		View sub = ((ListView) reply.findViewById(R.id.classlay2_pinglun)).getChildAt(0);
		assertEquals("欢迎欢迎", text(sub, R.id.classlay2_content));
		reply.findViewById(R.id.pinglun_img).performClick();
		assertEquals("读书", text(author(detail, "小红", R.drawable.women_pic), R.id.home_hobby2));

		// The detail's own avatar belongs to the logged-in user's post.
		detail.findViewById(R.id.item_bbs_user_headimage).performClick();
		home = author(detail, "小明", R.drawable.man_pic);
		home.findViewById(R.id.home_ll_tiezoi).performClick();
		assertEquals("我的帖子", text(TestSupport.start(home), R.id.title_view_tv_center));
	}

	@Test
	public void tappingAPictureOpensTheViewerOnIt() {
		EcmobileMainActivity main = board("13800000001", "123456");
		// Tapping the second picture of a two-picture post opens the viewer on page index 1;
		// tapping the first picture from the detail opens it at index 0.
		row(grid(main), "周末请大家吃烩面").findViewById(R.id.item_bbs_img02).performClick();
		SpaceImageDetailActivity viewer = (SpaceImageDetailActivity) TestSupport.start(main);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.img_viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		TestSupport.idleUntil(HttpUtils::isIdle);
		// Once loads finish, the pager's last child must show its picture.
		assertNotNull(((ImageView) pager.getChildAt(pager.getChildCount() - 1)).getDrawable());

		BBSDetailsActivity detail = detail(main, "周末请大家吃烩面");
		detail.findViewById(R.id.item_bbs_img01).performClick();
		viewer = (SpaceImageDetailActivity) TestSupport.start(detail);
		assertEquals(0, ((ViewPager) viewer.findViewById(R.id.img_viewPager)).getCurrentItem());
	}

	@Test
	public void schoolFilterShowsThePickedSchoolsPosts() {
		EcmobileMainActivity main = board("13800000001", "123456");
		main.findViewById(R.id.filter_school).performClick();
		// Peeked rather than taken, leaving it for TestSupport.start, and kept to pair with the
		// result later.
		Intent asked = shadowOf(main).peekNextStartedActivity();
		SelectSchoolActivity select = (SelectSchoolActivity) TestSupport.start(main);
		// The current school is shown at the top. The list holds three schools, and picking
		// position 1 finishes the screen with result code 81.
		assertEquals("郑州大学", text(select, R.id.tv_stay_city));
		ListView schools = (ListView) select.findViewById(R.id.lv_city_list);
		assertEquals(3, schools.getAdapter().getCount());
		assertEquals("河南大学", text(schools.getChildAt(1), R.id.tv_item_city_name));
		schools.performItemClick(schools.getChildAt(1), 1, 0);
		assertTrue(select.isFinishing());
		assertEquals(81, shadowOf(select).getResultCode());

		GridView gv = grid(main);
		// The result is handed to the board by hand together with the requesting intent. The board
		// then reloads with only the picked school's posts.
		shadowOf(main).receiveResult(asked, 81, shadowOf(select).getResultIntent());
		TestSupport.idleUntil(() -> titles(gv).contains("请喝奶茶") && !titles(gv).contains("周末请大家吃烩面"));
		assertEquals("来自 : [河南大学]", text(row(gv, "请喝奶茶"), R.id.item_bbs_publish_school));
	}

	@Test
	public void gonglueShowsTheCategoryItWasStartedWith() {
		// Each case gives a CategoryId extra, the expected title and a post only that category
		// shows; the 旅行圈 post must not appear.
		String[][] cases = { { "55", "攻略", "少林寺游玩攻略" }, { "54", "日记", "开封一日游日记" } };
		for (String[] c : cases) {
			Activity a = Robolectric.buildActivity(GonglueActivity.class,
					new Intent().putExtra("CategoryId", c[0])).setup().get();
			assertEquals(c[1], text(a, R.id.title_view_tv_center));
			GridView gv = (GridView) a.findViewById(R.id.act_gonglue);
			TestSupport.idleUntil(() -> titles(gv).contains(c[2]));
			assertTrue(titles(gv).indexOf("周末请大家吃烩面") < 0);
		}
	}

	@Test
	public void publishingSixAlbumPicturesShowsThemScaledOnTheBoard() throws Exception {
		// Seven files go into the shared Pictures folder, alternating a 1200x900 PNG and a 300x200
		// JPEG. The album therefore shows seven items, and picking all seven goes past the
		// six-picture limit.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		for (int i = 0; i < 7; i++) {
			boolean png = i % 2 == 0;
			Files.write(new File(dir, "p" + i + (png ? ".png" : ".jpg")).toPath(), png ? picture(1200, 900, true) : picture(300, 200, false));
		}
		EcmobileMainActivity main = board("13800000001", "123456");
		PublishComment p = openPublish(main);
		assertEquals("旅行圈", text(p, R.id.bbs_theme));
		addPicture(p, R.id.pickPhotoBtn);
		Activity imgs = TestSupport.start(p);
		GridView album = (GridView) imgs.findViewById(R.id.imgs_gridview);
		assertEquals(7, album.getAdapter().getCount());
		TestSupport.idleUntil(HttpUtils::isIdle);
		assertNotNull(((ImageView) album.getChildAt(0).findViewById(R.id.item_imgs_iv)).getDrawable());
		for (int i = 0; i < 7; i++) {
			// The seventh tap is refused with a toast, leaving six pictures selected.
			album.performItemClick(null, i, i);
		}
		assertEquals("最多只能选择6张图片", ShadowToast.getTextOfLatestToast());
		imgs.findViewById(R.id.title_view_tv_rigth).performClick();
		// The album's own intent and result are passed to receiveResult, so PublishComment sees
		// the selection as if the album had returned normally.
		shadowOf(p).receiveResult(imgs.getIntent(), shadowOf(imgs).getResultCode(), shadowOf(imgs).getResultIntent());
		assertEquals(View.VISIBLE, p.findViewById(R.id.publish_comment_img6).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.del_6).getVisibility());
		TestSupport.idleUntil(HttpUtils::isIdle);
		assertNotNull(((ImageView) p.findViewById(R.id.publish_comment_img6)).getDrawable());

		// Row images must be 600 wide. The 1200x900 PNGs at indices 0, 2 and 4 halve to 600x450,
		// and the 300x200 JPEGs at 1, 3 and 5 double to 600x400, so each keeps its aspect ratio.
		View row = row(grid(main), send(main, p, "六张图"));
		int[] shown = { R.id.item_bbs_img01, R.id.item_bbs_img02, R.id.item_bbs_img03, R.id.item_bbs_img04,
				R.id.item_bbs_img05, R.id.item_bbs_img06 };
		for (int i = 0; i < 6; i++) {
			Bitmap b = ((BitmapDrawable) ((ImageView) row.findViewById(shown[i])).getDrawable()).getBitmap();
			assertEquals(600, b.getWidth());
			assertEquals(i % 2 == 0 ? 450 : 400, b.getHeight());
		}
	}

	@Test
	public void aCameraPhotoIsPublished() throws Exception {
		// The camera path needs mounted external storage, so it is set before publishing starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		EcmobileMainActivity main = board("13800000001", "123456");
		PublishComment p = openPublish(main);
		addPicture(p, R.id.takePhotoBtn);
		// The camera intent is only recorded, never run. The test writes an 800x600 JPEG at the
		// path behind the given content address, then returns RESULT_OK with no data.
		Intent camera = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera app saves the shot in the file the media store gave the address it was handed
		Cursor c = p.getContentResolver().query((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		// The DATA column of the media-store row gives the file path, and its parent folder may
		// not exist yet.
		File shot = new File(c.getString(0));
		shot.getParentFile().mkdirs();
		Files.write(shot.toPath(), picture(800, 600, false));
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, p.findViewById(R.id.publish_comment_img1).getVisibility());

		View row = row(grid(main), send(main, p, "拍照"));
		// 800x600 scaled to 600 wide gives 450 high, and a single picture leaves the second slot
		// hidden.
		assertEquals(450, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.item_bbs_img01)).getDrawable()).getBitmap().getHeight());
		assertEquals(View.GONE, row.findViewById(R.id.item_bbs_img02).getVisibility());
	}

	@Test
	public void publishingRefusesEmptyFieldsAndNonImageFiles() throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// A text file with a .Jpg name is offered in the album but cannot be decoded as a picture.
		// Publishing it shows a toast, and the post appears without pictures.
		Files.write(new File(dir, "note.Jpg").toPath(), "不是图片".getBytes("UTF-8"));
		EcmobileMainActivity main = board("13800000001", "123456");
		PublishComment p = openPublish(main);
		// Sending with both fields empty complains about the title first; with a title but no
		// body, about the body.
		p.findViewById(R.id.title_view_tv_rigth).performClick();
		assertEquals("帖子标题不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) p.findViewById(R.id.publish_comment_title)).setText("只有标题");
		p.findViewById(R.id.title_view_tv_rigth).performClick();
		assertEquals("帖子内容不能为空", ShadowToast.getTextOfLatestToast());

		addPicture(p, R.id.pickPhotoBtn);
		Activity imgs = TestSupport.start(p);
		((GridView) imgs.findViewById(R.id.imgs_gridview)).performItemClick(null, 0, 0);
		imgs.findViewById(R.id.title_view_tv_rigth).performClick();
		shadowOf(p).receiveResult(imgs.getIntent(), Activity.RESULT_OK, shadowOf(imgs).getResultIntent());
		View row = row(grid(main), send(main, p, "附件不是图片"));
		assertTrue(ShadowToast.showedToast("选择图片文件不正确"));
		assertEquals(View.GONE, row.findViewById(R.id.item_bbs_img01).getVisibility());
	}

	/** Logs in and opens the 圈子 tab once the first page has loaded. */
	private static EcmobileMainActivity board(String phone, String pwd) {
		EcmobileMainActivity main = TestSupport.login(phone, pwd);
		// Waits for the requests started by login before switching tabs, then for the board's
		// first page and its loads.
		TestSupport.idleUntil(HttpUtils::isIdle);
		main.findViewById(R.id.main_tv_bbs).performClick();
		TestSupport.idleUntil(() -> titles(grid(main)).size() > 0 && HttpUtils.isIdle());
		return main;
	}

	/** Publishes a post with a unique title through the title-bar icon and returns to the reloaded board. */
	private static String publish(EcmobileMainActivity main) {
		return send(main, openPublish(main), "一起去玩吧");
	}

	private static PublishComment openPublish(EcmobileMainActivity main) {
		main.findViewById(R.id.bar_top_rigth_img).performClick();
		return (PublishComment) TestSupport.start(main);
	}

	/** 添加图片, then the popup's button. */
	private static void addPicture(PublishComment p, int button) {
		p.findViewById(R.id.add_question_image_text).performClick();
		// The picture menu is a PopupWindow; the chosen button is found in its content view and
		// clicked.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(button).performClick();
	}

	/** Fills in and sends the post, hands result 77 back to the board and returns the title once it shows. */
	private static String send(EcmobileMainActivity main, PublishComment p, String body) {
		// The nanoTime suffix keeps two posts made in one test from sharing a title.
		String title = "测试帖" + System.nanoTime();
		((EditText) p.findViewById(R.id.publish_comment_title)).setText(title);
		((EditText) p.findViewById(R.id.publish_comment_body)).setText(body);
		p.findViewById(R.id.title_view_tv_rigth).performClick();
		// Sending finishes PublishComment once the server accepts. Result 77 is what makes the
		// board reload, and it is passed on by hand with receiveResult.
		TestSupport.idleUntil(p::isFinishing);
		assertEquals("发帖成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(77, shadowOf(p).getResultCode());
		shadowOf(main).receiveResult(p.getIntent(), 77, null);
		TestSupport.idleUntil(() -> titles(grid(main)).contains(title));
		return title;
	}

	private static byte[] picture(int width, int height, boolean png) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A solid colour compressed at quality 90, which PNG ignores. Real encoded bytes let
		// native graphics decode the file's true size.
		b.eraseColor(Color.rgb(30, 120, 200));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private static void send(BBSDetailsActivity detail, String content) {
		((EditText) detail.findViewById(R.id.bbs_et_huifu)).setText(content);
		detail.findViewById(R.id.bbs_btn_send).performClick();
		TestSupport.idleUntil(HttpUtils::isIdle);
		// Idling the main looper after the requests lets the list redraw with the new reply before
		// tests read its children.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the post's body on the board and returns the detail screen once it shows the post. */
	private static BBSDetailsActivity detail(EcmobileMainActivity main, String title) {
		row(grid(main), title).findViewById(R.id.bbs_details).performClick();
		BBSDetailsActivity detail = (BBSDetailsActivity) TestSupport.start(main);
		// The detail counts as ready once its body is visible and no requests remain.
		TestSupport.idleUntil(() -> detail.findViewById(R.id.bbs_body).getVisibility() == View.VISIBLE && HttpUtils.isIdle());
		return detail;
	}

	/** Starts the user page the activity asked for and checks its name and sex icon. */
	private static UserHomeDeatils author(Activity from, String name, int sexIcon) {
		// Waits until the click has produced a start intent, then until the page shows the
		// expected name.
		TestSupport.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		UserHomeDeatils home = (UserHomeDeatils) TestSupport.start(from);
		TestSupport.idleUntil(() -> name.equals(text(home, R.id.home_username)));
		assertEquals(sexIcon, shadowOf(home.findViewById(R.id.home_sex).getBackground()).getCreatedFromResId());
		return home;
	}

	private static GridView grid(Activity main) {
		return (GridView) main.findViewById(R.id.fragment_bbs_gv);
	}

	private static List<String> titles(GridView gv) {
		List<String> l = new ArrayList<String>();
		// A missing grid or adapter gives an empty list, so waits on titles keep polling instead
		// of throwing.
		ListAdapter a = gv == null ? null : gv.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			l.add(((TieziBean) a.getItem(i)).Title);
		}
		return l;
	}

	/** Scrolls the grid to the post and returns its row as shown, with its images loaded. */
	private static View row(GridView gv, String title) {
		TestSupport.idleUntil(() -> titles(gv).contains(title));
		int i = titles(gv).indexOf(title);
		// setSelection scrolls the post into view. A GridView only holds views for visible rows,
		// so the row is the child at the post's position minus the first visible position.
		gv.setSelection(i);
		shadowOf(Looper.getMainLooper()).idle();
		TestSupport.idleUntil(HttpUtils::isIdle);
		return gv.getChildAt(i - gv.getFirstVisiblePosition());
	}

	private static String text(Activity a, int id) {
		// Searching from the decor view reaches views anywhere in the window.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
