/*
 * Lets the user compose a post with a title, body, school and up to six pictures, then uploads it
 * as one multipart POST. Pictures come either from ImgsActivity, as a path list in filelist shown
 * in six image slots, or from the camera, as a single path in mpicPath read back through photoUri.
 * The publish button validates the text, and judge() turns each path into a scaled JPEG in the
 * cache dir. publishBBS() then sends the text fields and files; a server status of "1" finishes
 * the activity with result 77. The add-image action clears the slots before a new pick, so a pick
 * replaces the earlier selection.
 */
package com.priviza.tourism.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.logic.ImgsActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.priviza.tourism.R;
import com.priviza.tourism.adapter.SpinnerSelectedListener;
import com.priviza.tourism.base.BaseActivity;
import com.priviza.tourism.uploadpic.SelectPicPopupWindow;
import com.priviza.tourism.url.ConstantUlr;
import com.priviza.tourism.utils.xUtilsImageLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishComment extends BaseActivity {

	/**
	 * Static so the anonymous callbacks in publishBBS() can reach it; it is shown before each
	 * request and dismissed in both onSuccess and onFailure.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * Set by takePhoto() to the MediaStore row the camera writes into, and queried by doPhoto() to
	 * get the file path back.
	 */
	private Uri photoUri;
	/**
	 * Request codes passed to startActivityForResult() and matched in onActivityResult() and
	 * doPhoto().
	 */
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	/**
	 * Path of the camera photo, used by judge() only when filelist is null.
	 */
	private String mpicPath;

	private TextView publish_comment_body;
	/**
	 * Captured from the input fields at publish time and read by publishBBS() when the request is
	 * built.
	 */
	private String title;
	private String content;

	private SharedPreferences sp;

	/**
	 * Sent as the "xuexiao" parameter; it starts from the saved "myschool" value and is replaced
	 * whenever the spinner selection changes.
	 */
	private String xuexiao;

	private TextView publish_comment_title;

	private Spinner publish_comment_spinner;

	private static final String[] channelNames = { "旅行圈", "找人同行" };
	/**
	 * Only set to "52" or "53" in initView(); any other saved CategoryId leaves it null.
	 */
	private String channelId;
	private TextView bbs_theme;

	private ImageView publish_comment_img1;
	private ImageView publish_comment_img2;
	private ImageView publish_comment_img3;
	private ImageView publish_comment_img4;
	private ImageView publish_comment_img5;
	private ImageView publish_comment_img6;
	/**
	 * Album picks; index i belongs to image slot i+1 and is uploaded as "photo"+i, and deleted
	 * entries are replaced by "" so the indexes stay fixed.
	 */
	private ArrayList<String> filelist;
	private int position;
	private String[] msbox = new String[4];

	private xUtilsImageLoader imageLoader;

	private InputMethodManager inputMethodManager;
	private ImageView del_1;

	private ImageView del_2;

	private ImageView del_3;

	private ImageView del_4;

	private ImageView del_5;

	private ImageView del_6;

	private TextView add_question_image_text;

	// 选取图片的弹出窗口
	SelectPicPopupWindow menuWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = this.getSharedPreferences("user_config", MODE_PRIVATE);
		setContentView(R.layout.activity_publish_commenity);
		initView();
		String schools[] = getAllSchool();

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imageLoader = new xUtilsImageLoader(this);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, schools);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		publish_comment_spinner.setAdapter(adapter);

		// Preselects the saved school when it is in the list; if no entry matches, xuexiao still
		// keeps the saved string, which may be "".
		String sel_xuexiao = sp.getString("myschool", "");
		xuexiao = sel_xuexiao;
		for (int i = 0; i < schools.length; i++) {
			if (sel_xuexiao.equals(schools[i])) {
				publish_comment_spinner.setSelection(i, true);
			}
		}
		publish_comment_spinner
				.setOnItemSelectedListener(new SpinnerSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapter, View view,
							int position, long id) {
						xuexiao = schools[position];
						System.out.println(xuexiao);
					}
				});
		publish_comment_spinner.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds the school list from "schools" (the count) and "Status_0".."Status_n-1"; a count of
	 * 0 gives an empty array, and a missing entry becomes null.
	 */
	private String[] getAllSchool() {
		String[] schools = new String[sp.getInt("schools", 0)];
		for (int i = 0; i < sp.getInt("schools", 0); i++) {
			schools[i] = sp.getString("Status_" + i, null);
		}
		return schools;
	}

	private void initView() {
		initActivity();
		title_view_tv_center.setText("发布圈子");
		title_view_tv_rigth.setText("发布");
		title_view_ll_left.setOnClickListener(new OnClickBack());
		publish_comment_spinner = (Spinner) findViewById(R.id.publish_comment_spinner);
		publish_comment_title = (TextView) findViewById(R.id.publish_comment_title);
		publish_comment_body = (TextView) findViewById(R.id.publish_comment_body);
		add_question_image_text = (TextView) findViewById(R.id.add_question_image_text);
		publish_comment_img1 = (ImageView) findViewById(R.id.publish_comment_img1);
		publish_comment_img2 = (ImageView) findViewById(R.id.publish_comment_img2);
		publish_comment_img3 = (ImageView) findViewById(R.id.publish_comment_img3);
		publish_comment_img4 = (ImageView) findViewById(R.id.publish_comment_img4);
		publish_comment_img5 = (ImageView) findViewById(R.id.publish_comment_img5);
		publish_comment_img6 = (ImageView) findViewById(R.id.publish_comment_img6);
		bbs_theme = (TextView) findViewById(R.id.bbs_theme);
		// With no saved CategoryId the default "52" applies; a value other than "52" or "53"
		// leaves the theme label unset.
		String typeId = sp.getString("CategoryId", "52");
		if ("52".equals(typeId)) {
			bbs_theme.setText("旅行圈"); 
			channelId = "52";
		} else if ("53".equals(typeId)) {
			bbs_theme.setText("找人同行");
			channelId = "53";
		}
		
		del_1 = (ImageView) findViewById(R.id.del_1);
		del_2 = (ImageView) findViewById(R.id.del_2);
		del_3 = (ImageView) findViewById(R.id.del_3);
		del_4 = (ImageView) findViewById(R.id.del_4);
		del_5 = (ImageView) findViewById(R.id.del_5);
		del_6 = (ImageView) findViewById(R.id.del_6);
		// All six delete buttons share one listener class that dispatches on the clicked view's
		// id.
		del_1.setOnClickListener(new DelClickListener());
		del_2.setOnClickListener(new DelClickListener());
		del_3.setOnClickListener(new DelClickListener());
		del_4.setOnClickListener(new DelClickListener());
		del_5.setOnClickListener(new DelClickListener());
		del_6.setOnClickListener(new DelClickListener());

		// The same listener class handles both the publish button and the add-image text,
		// switching on the view id.
		title_view_tv_rigth.setOnClickListener(new MyClickListener());
		add_question_image_text.setOnClickListener(new MyClickListener());
	}

	/**
	 * An empty MediaStore row is inserted first and handed to the camera as EXTRA_OUTPUT, so the
	 * photo is written there and doPhoto() can look up its DATA path; without mounted storage only
	 * a toast is shown.
	 */
	private void takePhoto() {
		String SDState = Environment.getExternalStorageState();
		if (SDState.equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			photoUri = this.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * ImgsActivity is expected to return the chosen paths as the serializable "filelist" extra,
	 * which doPhoto() reads.
	 */
	private void pickPhoto() {
		Intent intent = new Intent();
		intent.setClass(this, ImgsActivity.class);
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 隐藏弹出窗口
			if (!isFinishing()) {
				menuWindow.dismiss();
			}
			switch (v.getId()) {
			case R.id.takePhotoBtn:// 拍照
				takePhoto();
				break;
			case R.id.pickPhotoBtn:// 相册选择图片
				pickPhoto();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or capture returns here, so the slots cleared by the add-image click
		// stay empty.
		if (resultCode == RESULT_CANCELED) {
			// 如果是取消，直接返回
			return;
		}
		switch (requestCode) {
		case SELECT_PIC_BY_PICK_PHOTO:
			System.out.println("回来了");
			doPhoto(requestCode, data, position);
			break;
		case SELECT_PIC_BY_TACK_PHOTO:
			doPhoto(requestCode, data, position);

			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * For album picks, filelist is replaced and the first N image and delete slots are shown for N
	 * from 1 to 6; other sizes assign filelist but show nothing. For the camera, the path is read
	 * from photoUri and only slot 1 is shown, without its delete button.
	 */
	private void doPhoto(int requestCode, Intent data, int position) {
		if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
			if (data == null) {
				Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
			} else {
				filelist = (ArrayList<String>) data.getExtras().getSerializable(
						"filelist");
				switch (filelist.size()) {
				case 1:
					publish_comment_img1.setVisibility(View.VISIBLE);
					imageLoader
							.display(publish_comment_img1, filelist.get(0));
					del_1.setVisibility(View.VISIBLE);
					break;
				case 2:
					publish_comment_img1.setVisibility(View.VISIBLE);
					publish_comment_img2.setVisibility(View.VISIBLE);
					imageLoader
							.display(publish_comment_img1, filelist.get(0));
					imageLoader
							.display(publish_comment_img2, filelist.get(1));
					del_1.setVisibility(View.VISIBLE);
					del_2.setVisibility(View.VISIBLE);
					break;
				case 3:
					publish_comment_img1.setVisibility(View.VISIBLE);
					publish_comment_img2.setVisibility(View.VISIBLE);
					publish_comment_img3.setVisibility(View.VISIBLE);
					imageLoader
							.display(publish_comment_img1, filelist.get(0));
					imageLoader
							.display(publish_comment_img2, filelist.get(1));
					imageLoader
							.display(publish_comment_img3, filelist.get(2));
					del_1.setVisibility(View.VISIBLE);
					del_2.setVisibility(View.VISIBLE);
					del_3.setVisibility(View.VISIBLE);
					break;
				case 4:
					publish_comment_img1.setVisibility(View.VISIBLE);
					publish_comment_img2.setVisibility(View.VISIBLE);
					publish_comment_img3.setVisibility(View.VISIBLE);
					publish_comment_img4.setVisibility(View.VISIBLE);
					imageLoader
							.display(publish_comment_img1, filelist.get(0));
					imageLoader
							.display(publish_comment_img2, filelist.get(1));
					imageLoader
							.display(publish_comment_img3, filelist.get(2));
					imageLoader
							.display(publish_comment_img4, filelist.get(3));
					del_1.setVisibility(View.VISIBLE);
					del_2.setVisibility(View.VISIBLE);
					del_3.setVisibility(View.VISIBLE);
					del_4.setVisibility(View.VISIBLE);
					break;
				case 5:
					publish_comment_img1.setVisibility(View.VISIBLE);
					publish_comment_img2.setVisibility(View.VISIBLE);
					publish_comment_img3.setVisibility(View.VISIBLE);
					publish_comment_img4.setVisibility(View.VISIBLE);
					publish_comment_img5.setVisibility(View.VISIBLE);
					imageLoader
							.display(publish_comment_img1, filelist.get(0));
					imageLoader
							.display(publish_comment_img2, filelist.get(1));
					imageLoader
							.display(publish_comment_img3, filelist.get(2));
					imageLoader
							.display(publish_comment_img4, filelist.get(3));
					imageLoader
							.display(publish_comment_img5, filelist.get(4));
					del_1.setVisibility(View.VISIBLE);
					del_2.setVisibility(View.VISIBLE);
					del_3.setVisibility(View.VISIBLE);
					del_4.setVisibility(View.VISIBLE);
					del_5.setVisibility(View.VISIBLE);
					break;
				case 6:
					publish_comment_img1.setVisibility(View.VISIBLE);
					publish_comment_img2.setVisibility(View.VISIBLE);
					publish_comment_img3.setVisibility(View.VISIBLE);
					publish_comment_img4.setVisibility(View.VISIBLE);
					publish_comment_img5.setVisibility(View.VISIBLE);
					publish_comment_img6.setVisibility(View.VISIBLE);
					imageLoader
							.display(publish_comment_img1, filelist.get(0));
					imageLoader
							.display(publish_comment_img2, filelist.get(1));
					imageLoader
							.display(publish_comment_img3, filelist.get(2));
					imageLoader
							.display(publish_comment_img4, filelist.get(3));
					imageLoader
							.display(publish_comment_img5, filelist.get(4));
					imageLoader
							.display(publish_comment_img6, filelist.get(5));
					del_1.setVisibility(View.VISIBLE);
					del_2.setVisibility(View.VISIBLE);
					del_3.setVisibility(View.VISIBLE);
					del_4.setVisibility(View.VISIBLE);
					del_5.setVisibility(View.VISIBLE);
					del_6.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}

			}
		} else {
			// Only the DATA column is requested, which holds the file path of the captured image.
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = act.getContentResolver().query(photoUri, projection,
					null, null, null);
			if (cursor != null) {
				int columnIndex = cursor
						.getColumnIndexOrThrow(projection[0]);
				cursor.moveToFirst();
				mpicPath = cursor.getString(columnIndex);
				if (mpicPath != null) {
					publish_comment_img1.setVisibility(View.VISIBLE);
					imageLoader.display(publish_comment_img1, mpicPath);
				}
				cursor.close();
			}
		}
	}

	/**
	 * filelist takes precedence over mpicPath. Each path becomes a compressed cache file, and null
	 * results stay in the list so positions match: ["a.jpg", "", "c.png"] gives [File, null,
	 * File], uploaded as photo0 and photo2.
	 */
	private void judge() {
		if (filelist != null) {
			List<File> files = new ArrayList<File>();
			for (int i = 0; i < filelist.size(); i++) {
				File file = upWebService(filelist.get(i));
				files.add(file);
			}
			publishBBS(files);
		} else {
			if (mpicPath == null) {
				// With no pictures at all, the post is sent with text fields only.
				publishBBS(null);
			} else {
				List<File> files = new ArrayList<File>();
				files.add(upWebService(mpicPath));
				publishBBS(files);
			}
		}
	}

	/**
	 * Accepts only paths whose extension is all lower or all upper case, so "x.Jpg" is rejected. A
	 * rejected path or "" shows a toast and returns null; otherwise the image is decoded, scaled
	 * to width 600 and saved as a new cache file.
	 */
	private File upWebService(String filepath) {
		File file = null;
		if (filepath != null
				&& (filepath.endsWith(".png") || filepath.endsWith(".PNG")
						|| filepath.endsWith(".jpeg")
						|| filepath.endsWith(".JPEG")
						|| filepath.endsWith(".bmp")
						|| filepath.endsWith(".BMP")
						|| filepath.endsWith(".raw")
						|| filepath.endsWith(".RAW")
						|| filepath.endsWith(".gif")
						|| filepath.endsWith(".GIF")
						|| filepath.endsWith(".exif")
						|| filepath.endsWith(".EXIF")
						|| filepath.endsWith(".raw")
						|| filepath.endsWith(".RAW")
						|| filepath.endsWith(".jpg") || filepath
							.endsWith(".JPG"))) {

			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// A sample size of 1 decodes at full resolution; scaling happens afterwards in
			// zoomImage().
			option.inSampleSize = 1;
			Bitmap uploadBitmap = BitmapFactory.decodeFile(filepath, option);
			Bitmap newUpLoadBitmap = zoomImage(uploadBitmap, 600, 600);
			file = saveBitmapFile(newUpLoadBitmap);
		} else {
			Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
		}
		return file;
	}

	Random random = new Random();
	Random random2 = new Random();

	/**
	 * The name is the cache dir path followed directly by two random digits, System.nanoTime() and
	 * "temp.JPEG", for example ".../cache37123456789temp.JPEG", so each picture of a post gets its
	 * own file. On IOException the File is still returned.
	 */
	public File saveBitmapFile(Bitmap bitmap) {
		File file = new File(this.getCacheDir().getAbsolutePath() + ""
				+ random.nextInt(10) + random2.nextInt(10) + System.nanoTime() + "temp.JPEG");// 将要保存图片的路径
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));
			// Quality 100 keeps the highest JPEG quality; the file size is kept down by the
			// 600-pixel width from zoomImage().
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * 按目标宽度等比缩放图片
	 * 
	 * @param bgimage
	 *            压缩前图片
	 * @param newWidth
	 *            压缩后宽
	 * @param newHeight
	 *            压缩后高（未使用，高度按宽度比例缩放）
	 * @return 缩放后的图片
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
			double newHeight) {
		// One factor, newWidth/width, is used for both axes. For example, 1200x900 with newWidth
		// 600 gives 0.5, or 600x450, and 300x400 gives 2.0, or 600x800, so smaller images are
		// enlarged.
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = (float) newWidth / width;
		float scaleHeight = scaleWidth;
		matrix.postScale(scaleWidth, scaleHeight);

		// The last argument, true, turns on bilinear filtering while the matrix is applied to the
		// whole source rectangle.
		return Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
	}

	/**
	 * Shows the progress dialog, builds the multipart body from the user id, channel, title,
	 * content, school and photos, and POSTs it to ConstantUlr.FATIENEW; both callbacks dismiss the
	 * dialog.
	 */
	public void publishBBS(List<File> files) {
		progressDialog = ProgressDialog.show(act, null, "请稍候...");
		// If no user id is saved, "" is sent as uId.
		String uId = sp.getString("userId", "");

		RequestParams params = new RequestParams();
		params.addBodyParameter("uId", uId);
		params.addBodyParameter("channel_id", channelId);
		params.addBodyParameter("title", title);
		params.addBodyParameter("content", content);
		params.addBodyParameter("xuexiao", xuexiao);
		if (files != null) {
			for (int i = 0; i < files.size(); i++) {
				// Parameters are named photo0, photo1 and so on, by list index; a null entry (a
				// deleted or rejected picture) is not sent, and its index stays unused.
				if (files.get(i) != null) {
					params.addBodyParameter("photo" + i, files.get(i));
				}
			}
		}
		requestUrl(params, ConstantUlr.FATIENEW,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						progressDialog.dismiss();
						System.out.println(msg);
						Toast.makeText(act, "发帖失败!网络连接错误",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						progressDialog.dismiss();
						// The response is parsed as JSON; if parsing fails, status stays "" and
						// the message toast shows "".
						String result = info.result;
						String status = "";
						String message = "";
						try {
							JSONObject jsonObject = new JSONObject(result);
							// If "status" is missing, status stays "" and the post is treated as
							// failed. If only "message" is missing, a status of "1" still counts
							// as success.
							status = jsonObject.getString("status");
							message = jsonObject.getString("message");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if ("1".equals(status)) { // 发帖成功
							Toast.makeText(act, "发帖成功!", Toast.LENGTH_SHORT)
									.show();
							// Result code 77 is set before finish(), so an activity that started
							// this one for a result can tell that a post was made.
							setResult(77);
							finish();
						} else {
							Toast.makeText(act, message, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	/**
	 * A new HttpUtils is made for each call, and the 1000 ms cache expiry applies only to that
	 * instance; send() returns at once, and the outcome arrives through callBack.
	 */
	public <T> void requestUrl(RequestParams params, String url,
			RequestCallBack<T> callBack) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(1000);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, callBack);
	}

	public <T> void requestUrl2(RequestParams params, String url,
			RequestCallBack<T> callBack) {
		HttpUtils httpUtils = new HttpUtils();
		// This variant is the same as requestUrl but with a 5000 ms timeout.
		httpUtils.configTimeout(5000);
		httpUtils.configCurrentHttpCacheExpiry(1000);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, callBack);
	}

	/**
	 * Handles the publish button and the add-image text.
	 */
	class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_view_tv_rigth:
				hideKeyboard();
				// Title and body are read and trimmed only at click time, so publishBBS() sends
				// the text as it was when publish was pressed.
				title = publish_comment_title.getText().toString().trim();
				content = publish_comment_body.getText().toString().trim();

				// The title is checked before the content, so when both are empty only the title
				// message is shown.
				if (title == null || "".equals(title)) {
					Toast.makeText(act, "帖子标题不能为空", Toast.LENGTH_SHORT).show();
				} else if (content == null || "".equals(content)) {
					Toast.makeText(act, "帖子内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					judge();
				}
				break;
			// The popup opens first, then filelist and all six slots are cleared at once, before
			// the user picks; a later pick replaces the earlier selection instead of adding to it.
			case R.id.add_question_image_text:
				hideKeyboard();
				// 实例化SelectPicPopupWindow
				menuWindow = new SelectPicPopupWindow(act, itemsOnClick);
				// 显示窗口
				menuWindow.showAtLocation(
						(View) PublishComment.this.findViewById(R.id.uploadLayout),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置布局显示的位置

				// position is reset to 0 each time; it is the value onActivityResult() passes on
				// to doPhoto().
				position = 0;
				filelist = null;
				del_1.setVisibility(View.INVISIBLE);
				del_2.setVisibility(View.INVISIBLE);
				del_3.setVisibility(View.INVISIBLE);
				del_4.setVisibility(View.INVISIBLE);
				del_5.setVisibility(View.INVISIBLE);
				del_6.setVisibility(View.INVISIBLE);
				publish_comment_img1.setVisibility(View.INVISIBLE);
				publish_comment_img2.setVisibility(View.INVISIBLE);
				publish_comment_img3.setVisibility(View.INVISIBLE);
				publish_comment_img4.setVisibility(View.INVISIBLE);
				publish_comment_img5.setVisibility(View.INVISIBLE);
				publish_comment_img6.setVisibility(View.INVISIBLE);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Delete buttons hide one slot and swap its filelist entry for "" instead of shrinking the
	 * list. Later slots keep their index, and the "" entry is later rejected by upWebService() and
	 * skipped in publishBBS().
	 */
	class DelClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.del_1:
				// remove() followed by add() at the same index keeps the list size the same, so
				// index 0 still belongs to slot 1.
				filelist.remove(0);
				filelist.add(0, "");
				del_1.setVisibility(View.INVISIBLE);
				publish_comment_img1.setVisibility(View.INVISIBLE);
				break;
			case R.id.del_2:
				filelist.remove(1);
				filelist.add(1, "");
				del_2.setVisibility(View.INVISIBLE);
				publish_comment_img2.setVisibility(View.INVISIBLE);
				break;
			case R.id.del_3:
				filelist.remove(2);
				filelist.add(2, "");
				del_3.setVisibility(View.INVISIBLE);
				publish_comment_img3.setVisibility(View.INVISIBLE);
				break;
			case R.id.del_4:
				filelist.remove(3);
				filelist.add(3, "");
				del_4.setVisibility(View.INVISIBLE);
				publish_comment_img4.setVisibility(View.INVISIBLE);
				break;
			case R.id.del_5:
				filelist.remove(4);
				filelist.add(4, "");
				del_5.setVisibility(View.INVISIBLE);
				publish_comment_img5.setVisibility(View.INVISIBLE);
				break;
			case R.id.del_6:
				filelist.remove(5);
				filelist.add(5, "");
				del_6.setVisibility(View.INVISIBLE);
				publish_comment_img6.setVisibility(View.INVISIBLE);
				break;

			default:
				break;
			}

		}
	}

}
