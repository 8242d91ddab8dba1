/*
 * Edits a user's profile. It fills the form from the UserBean passed in the "bean" extra.
 * Constellation, relationship status and up to four hobbies come from popup windows, the birthday
 * from a date dialog, and hometown and residence from linked province/city/area spinners built
 * from the city.json asset. The school list comes from the "user_config" preferences. A new avatar
 * is taken by camera or picked from the gallery, cropped by the system crop activity, saved and
 * uploaded by POST, and a Handler records the returned path. On confirm, the form is copied into a
 * fresh UserBean, checked and sent by GET. A status of "1" returns the bean with result code 88,
 * posts a "refresh" event and finishes the screen.
 */
package com.priviza.tourism.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.priviza.tourism.R;
import com.priviza.tourism.activity.popuwindow.ConstellationPopupWindow;
import com.priviza.tourism.activity.popuwindow.HobbyPopupWindow;
import com.priviza.tourism.activity.popuwindow.IsLovePopupWindow;
import com.priviza.tourism.base.BaseActivity;
import com.priviza.tourism.models.UserBean;
import com.priviza.tourism.uploadpic.FileUtil;
import com.priviza.tourism.uploadpic.SelectPicPopupWindow;
import com.priviza.tourism.url.ConstantUlr;
import com.priviza.tourism.utils.xUtilsImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户详细资料填写页面
 * 
 * 
 */
@SuppressWarnings("all")
public class UserDataEditActivity extends BaseActivity {

	/**
	 * The camera writes to this file on external storage and the REQUESTCODE_TAKE branch reads it
	 * back, so both must use the same name.
	 */
	private static final String IMAGE_FILE_NAME = "avatarImage.jpg";// 头像名称

	/**
	 * Request codes are matched in onActivityResult and must stay distinct from each other.
	 * BIRTHDAY_DIALOG_ID is a dialog id and does not clash with them.
	 */
	private static final int REQUESTCODE_PICK = 0;
	private static final int REQUESTCODE_TAKE = 1;
	private static final int REQUESTCODE_CUTTING = 2;

	private EditText user_data_edit_et_nickname; // 昵称
	private EditText user_data_edit_et_relname; // 真实姓名
	private EditText user_data_edit_et_telphone; // 电话
	private TextView user_data_edit_et_birthd; // 生日
	private TextView user_data_edit_et_hobby; // 爱好
	private EditText user_data_edit_et_idiograph; // 个性签名
	private RadioButton rb_boy, rb_girl; // 男女
	/**
	 * Holds the intent extras; onCreate reads "bean" from it directly, so the starting intent must
	 * carry extras with that entry.
	 */
	private Bundle bundle; // 整个活动传参用的
	/**
	 * The profile as it was received. It is read for the prefill, for the userId sent on submit
	 * and for the avatar path used when no new upload succeeded.
	 */
	private UserBean ubean; // 传递过来的对象
	private Button user_data_edit_sure; // 提交按钮
	private ImageView user_date_edit_iv_head; // 用户头像
	private TextView constellation; // 星座
	private TextView is_love; // 婚否
	private LinearLayout mLyHobby;  // 爱好Layout
	private TextView hobby1;
	private TextView hobby2;
	private TextView hobby3;
	private TextView hobby4;
	private ConstellationPopupWindow constellationPopupWindow;
	private HobbyPopupWindow hobbyPopupWindow;
	private IsLovePopupWindow isLovePopupWindow;
	/**
	 * Only set between initJsonData and the end of initProvinceDatas, which sets it to null once
	 * the maps are built.
	 */
	private JSONObject mJsonObj;// getAssets下面的省市区json数据
	/**
	 * Province names in file order. The same array backs both province spinners, so a position
	 * from either spinner indexes it.
	 */
	private String[] mProvinceDatas; // 存放省
	private Spinner edit_spinner_province; // 我的家乡
	private Spinner stay_province; // 我现在的居住地
	private Spinner edit_spinner_city;
	private Spinner stay_city;
	private Spinner stay_qu;
	private String mHomeCityName;
	private String[] mHomeCities;
	private String mHomeProvinceName;
	/**
	 * Province name to its city names; the next map goes from city name to its area names.
	 */
	private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	private Map<String, String[]> mAreaDatasMap = new HashMap<String, String[]>();
	/**
	 * The "user_config" preferences; "myschool", "urlpath" and "headImgUrl" are written into it.
	 */
	private SharedPreferences sp;
	/**
	 * Path returned by FileUtil.saveFile for the cropped avatar; this file is what gets uploaded.
	 */
	private String urlpath; // 图片本地路径
	/**
	 * Set by the upload callback before message 0 is sent, and read by the handler for that
	 * message.
	 */
	private String resultStr; // 服务器返回结果
	/**
	 * Built fresh in onCreate. Edited values collect here, and it is both the submitted and the
	 * returned object.
	 */
	private UserBean userBean;
	/**
	 * Shown just before the upload starts; the handler dismisses it for both success and failure.
	 */
	private ProgressDialog pd;
	private String mStayProvinceName;
	private String mStayCityName;
	/**
	 * mStayCities and mAreas back the current adapters of stay_city and stay_qu, so their
	 * listeners index them by position.
	 */
	private String[] mStayCities;
	private String[] mAreas;
	private String mCurrentAreaName = "";
	private EditText user_data_edit_et_join_school_time;
	private Spinner user_data_school;
	/**
	 * Sized from the "schools" count in preferences; one entry per "Status_" key.
	 */
	private String[] schools;
	
	
	

	/**
	 * Start as today's date, with the month still zero-based as Calendar returns it; onDateSet
	 * later stores a one-based month.
	 */
	private int mBirthYear, mBirthMonth, mBirthDay;
	private static final int BIRTHDAY_DIALOG_ID = 1;
	private String mBirthDate = "";
	/**
	 * True only after an upload reply whose msg is "1". It decides whether check requires an
	 * avatar and which avatar path is sent and returned.
	 */
	private boolean isModifHeadImg = false;
	/**
	 * Index of the last province whose name contains 河南, or 0 when none matches.
	 */
	private int defaultProvinceIndex=0;//获取河南位置，或者是你设置的默认位置
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_data_edit);

		Calendar c = Calendar.getInstance();
		mBirthYear = c.get(Calendar.YEAR);
		mBirthMonth = c.get(Calendar.MONTH);
		mBirthDay = c.get(Calendar.DAY_OF_MONTH);

		// No null check follows, so an intent without extras fails at the next line.
		bundle = getIntent().getExtras();

		ubean = (UserBean) (bundle.getSerializable("bean"));

		sp = getSharedPreferences("user_config", MODE_PRIVATE);

		userBean = new UserBean();

		// Called before title_view_tv_center and title_view_ll_left are used below.
		initActivity();

		title_view_tv_center.setText("编辑个人资料");
		title_view_ll_left.setOnClickListener(new OnClickBack());

		// Order matters: initJsonData fills mJsonObj, initProvinceDatas turns it into
		// mProvinceDatas and the maps, and initView builds adapters from mProvinceDatas.
		initJsonData();
		initProvinceDatas();
		initView();
		// Needs the adapters set by initView. The selection reaches the province listeners, which
		// fill the city spinners for that province.
		edit_spinner_province.setSelection(defaultProvinceIndex, true);// 这里把河南省设置选中
		stay_province.setSelection(defaultProvinceIndex, true);// 这里把河南省设置选中
	}

	/**
	 * 初始化View
	 */
	@SuppressLint("InflateParams")
	private void initView() {
		user_date_edit_iv_head = (ImageView) findViewById(R.id.user_date_edit_iv_head);
		mLyHobby = (LinearLayout) findViewById(R.id.ly_hobby);
		user_data_edit_et_nickname = (EditText) findViewById(R.id.user_data_edit_et_nickname);
		user_data_edit_et_relname = (EditText) findViewById(R.id.user_data_edit_et_relname);
		user_data_edit_et_telphone = (EditText) findViewById(R.id.user_data_edit_et_telphone);
		user_data_edit_et_join_school_time = (EditText) findViewById(R.id.user_data_edit_et_join_school_time);
		user_data_edit_et_birthd = (TextView) findViewById(R.id.user_data_edit_et_birthd);
		user_data_edit_et_birthd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// On the first call showDialog goes through onCreateDialog, which assigns
				// mBirthdayPickerDialog before the lookup below reads it.
				showDialog(BIRTHDAY_DIALOG_ID);

				// The dialog is created by showDialog, so mBirthdayPickerDialog is only set after
				// that call. The nested getChildAt chain depends on the DatePicker's internal view
				// layout and is skipped when no picker is found.
				DatePicker dpBirthday = findDatePicker((ViewGroup) mBirthdayPickerDialog
						.getWindow().getDecorView());

				if (dpBirthday != null) {
					((ViewGroup) ((ViewGroup) dpBirthday.getChildAt(0)).getChildAt(0)).getChildAt(0)
							.setVisibility(View.VISIBLE);
				}
			}
		});
		user_data_edit_et_hobby = (TextView) findViewById(R.id.user_data_edit_et_hobby);
		user_data_edit_et_idiograph = (EditText) findViewById(R.id.user_data_edit_et_idiograph);
		constellation = (TextView) findViewById(R.id.constellation);
		is_love = (TextView) findViewById(R.id.is_love);
		hobby1 = (TextView) findViewById(R.id.hobby1);
		hobby2 = (TextView) findViewById(R.id.hobby2);
		hobby3 = (TextView) findViewById(R.id.hobby3);
		hobby4 = (TextView) findViewById(R.id.hobby4);
		// 下面是当已经有资料信息时,将信息显示出来
		mLyHobby.setOnClickListener(new MyClickListener());
		// The fields are copied only when the received nickname is non-empty, so a profile without
		// a nickname opens with every field blank.
		if (TextUtils.isEmpty(ubean.nickName) == false) {
			user_data_edit_et_nickname.setText(ubean.nickName);
			user_data_edit_et_relname.setText(ubean.relName);
			user_data_edit_et_telphone.setText(ubean.telphone);
			user_data_edit_et_join_school_time.setText(ubean.joinSchoolTime);
			user_data_edit_et_birthd.setText(ubean.birthd);
			user_data_edit_et_idiograph.setText(ubean.idiograph);

			xUtilsImageLoader imageLoader = new xUtilsImageLoader(act);
			// The URL is only printed; display below builds the same string again.
			String img = ConstantUlr.BASE_ULR + ubean.headImgURL;
			System.out.println(img);
			imageLoader.display(user_date_edit_iv_head,
					ConstantUlr.BASE_ULR + ubean.headImgURL);

			constellation.setText(ubean.xingzuo);
			is_love.setText(ubean.hunfou);
		}
		// 每个显示的爱好后面都有一个叉号。当用户想要删除其中一个的时候点击让它消失
		hobby1.setOnClickListener(new ClickListener());
		hobby2.setOnClickListener(new ClickListener());
		hobby3.setOnClickListener(new ClickListener());
		hobby4.setOnClickListener(new ClickListener());
		// 选择星座
		constellation.setOnClickListener(new MyClickListener());
		// 选择婚姻状态
		is_love.setOnClickListener(new MyClickListener());
		// 选择爱好
		user_data_edit_et_hobby.setOnClickListener(new MyClickListener());

		rb_boy = (RadioButton) findViewById(R.id.rb_boy);
		rb_girl = (RadioButton) findViewById(R.id.rb_girl);
		// 提交按钮
		user_data_edit_sure = (Button) findViewById(R.id.user_data_edit_sure);
		user_data_edit_sure.setOnClickListener(new MyClickListener());
		// 头像
		user_date_edit_iv_head.setOnClickListener(new MyClickListener());
		// spinner
		edit_spinner_province = (Spinner) findViewById(R.id.edit_spinner_province);
		edit_spinner_city = (Spinner) findViewById(R.id.edit_spinner_city);

		// One adapter serves both province spinners; stay_province reuses it further down.
		ArrayAdapter<String> provinces_adapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item, mProvinceDatas);
		provinces_adapter.setDropDownViewResource(R.layout.drop_down_item);
		edit_spinner_province.setAdapter(provinces_adapter);

		edit_spinner_province
				.setOnItemSelectedListener(new ProvinceSpinnerSelectedListener());

		// 所有学校显示
		SharedPreferences sp = getSharedPreferences("user_config",
				Context.MODE_PRIVATE);

		// A missing "Status_" key leaves a null entry. With a count of 0 the spinner is empty,
		// scoolName is never set and check rejects the submit.
		schools = new String[sp.getInt("schools", 0)];

		int size = sp.getInt("schools", 0);

		for (int i = 0; i < size; i++) {
			schools[i] = sp.getString("Status_" + i, null);
		}

		user_data_school = (Spinner) findViewById(R.id.user_data_school);

		ArrayAdapter<String> school_adapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item, schools);
		school_adapter.setDropDownViewResource(R.layout.drop_down_item);
		user_data_school.setAdapter(school_adapter);

		user_data_school
				.setOnItemSelectedListener(new SchoolSpinnerSelectedListener());

		// 目前居住地Spinner
		stay_province = (Spinner) findViewById(R.id.stay_province);
		stay_city = (Spinner) findViewById(R.id.stay_city);
		stay_qu = (Spinner) findViewById(R.id.stay_qu);

		// Uses the shared province adapter, so positions map to mProvinceDatas as for the hometown
		// spinner.
		stay_province.setAdapter(provinces_adapter);
		stay_province
				.setOnItemSelectedListener(new StayProvinceSpinnerSelectedListener());
	}

	/**
	 * 将从界面获得的有关信息放入JavaBean对象
	 */
	private void getDataFromView() {
		// Copies the trimmed text fields. Province, city, school and residence come from the
		// spinner listeners instead, and sex from getSexFromRedio. Example: 音乐 shown, hobby2
		// hidden, 电影 and 逛街 shown give 音乐&&电影&逛街, which collapses to 音乐&电影&逛街. With all four
		// hidden, "&&&" becomes "&" and the edge strip leaves "", which check rejects.
		userBean.nickName = user_data_edit_et_nickname.getText().toString()
				.trim();
		userBean.relName = user_data_edit_et_relname.getText().toString()
				.trim();
		userBean.telphone = user_data_edit_et_telphone.getText().toString()
				.trim();
		userBean.joinSchoolTime = user_data_edit_et_join_school_time.getText()
				.toString().trim();
		userBean.birthd = user_data_edit_et_birthd.getText().toString().trim();
		userBean.idiograph = user_data_edit_et_idiograph.getText().toString()
				.trim();
		userBean.xingzuo = constellation.getText().toString().trim();
		userBean.hunfou = is_love.getText().toString().trim();
		// 爱好: only the labels still shown, joined by "&", so no choice leaves it empty
		userBean.hobby = (shownHobby(hobby1) + "&"
				+ shownHobby(hobby2) + "&"
				+ shownHobby(hobby3) + "&"
				+ shownHobby(hobby4)).replaceAll("&+", "&").replaceAll("^&|&$", "");

	}

	/** A hobby label's text while it is shown; a hidden or deleted label counts as empty. */
	private String shownHobby(TextView hobby) {
		// INVISIBLE (set while the hobby popup is open) and GONE (set by a tap on the label) both
		// yield "".
		return hobby.getVisibility() == View.VISIBLE ? hobby.getText().toString().trim() : "";
	}

	/**
	 * 从assert文件夹中读取省市区的json文件，然后转化为json对象
	 */
	private void initJsonData() {// 解析数据

		// Reads the whole asset into memory before parsing. A read or parse failure is only
		// printed and leaves mJsonObj null.
		try {
			StringBuffer sb = new StringBuffer();
			// The asset is read as GBK, so the file must be stored in that encoding.
			InputStreamReader is = new InputStreamReader(getAssets().open("city.json"), "gbk");
			char[] buf = new char[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				// The asset is decoded as GBK by the reader, so no character is split between reads.
				sb.append(buf, 0, len);
			}
			is.close();
			// The whole text must be one JSON object for this to parse.
			mJsonObj = new JSONObject(sb.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将获取的json数据转化为String 数组
	 */
	private void initProvinceDatas() {
		// Expected shape: "citylist" is an array of objects with "p" (province) and "c" (cities).
		// Each city has "n" (name) and "a" (areas), and each area has "s".
		try {
			JSONArray jsonArray = mJsonObj.getJSONArray("citylist");
			// Sized to every province, so names stay at their array index even when a province has
			// no "c" array.
			mProvinceDatas = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonP = jsonArray.getJSONObject(i);// 每个省的json对象
				String province = jsonP.getString("p");// 省名字

				// Every match overwrites the index, so the last province containing 河南 wins.
				if (province.contains("河南")) {
					defaultProvinceIndex = i;
				}

				mProvinceDatas[i] = province;

				JSONArray jsonCs = null;
				try {
					// A province without "c" is still listed but gets no map entry; the listeners
					// then show a single empty city.
					jsonCs = jsonP.getJSONArray("c");
				} catch (Exception e1) {
					continue;
				}
				String[] mCitiesDatas = new String[jsonCs.length()];
				for (int j = 0; j < jsonCs.length(); j++) {
					JSONObject jsonCity = jsonCs.getJSONObject(j);
					String city = jsonCity.getString("n");// 市名字
					mCitiesDatas[j] = city;
					JSONArray jsonAreas = null;
					try {
						jsonAreas = jsonCity.getJSONArray("a");
					} catch (Exception e) {
						continue;
					}

					String[] mAreasDatas = new String[jsonAreas.length()];// 当前市的所有区
					for (int k = 0; k < jsonAreas.length(); k++) {
						String area = jsonAreas.getJSONObject(k).getString("s");// 区域的名称
						mAreasDatas[k] = area;
					}
					// Areas are keyed by city name alone, so two provinces with a same-named city
					// share one entry and the later one wins. A city without an "a" array still
					// appears in the city list but gets no area entry;
					// StayCitySpinnerSelectedListener then falls back to a single empty item.
					mAreaDatasMap.put(city, mAreasDatas);
				}
				// Keyed by province name, so two provinces with the same name would share one
				// entry.
				mCitisDatasMap.put(province, mCitiesDatas);
			}
		}

		catch (JSONException e) {
			e.printStackTrace();
		}
		// Releases the parsed tree once its contents are copied into the arrays and maps.
		mJsonObj = null;
	}



	class ProvinceSpinnerSelectedListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> adapter, View view,
				int position, long id) {
			// Valid because this spinner's adapter is backed by mProvinceDatas.
			mHomeProvinceName = mProvinceDatas[position];
			userBean.province = mHomeProvinceName;
			mHomeCities = mCitisDatasMap.get(mHomeProvinceName);// 根据省份获取城市
			if (mHomeCities == null) {
				mHomeCities = new String[] { "" };// 该省份下没有城市时使用一个空项
			}
			// A new adapter and listener are installed on every province change. The city spinner
			// then selects its first item, which sets userBean.city.
			ArrayAdapter<String> citys_adapter = new ArrayAdapter<String>(act,
					R.layout.simple_spinner_item, mHomeCities);
			citys_adapter.setDropDownViewResource(R.layout.drop_down_item);
			edit_spinner_city.setAdapter(citys_adapter);

			edit_spinner_city
					.setOnItemSelectedListener(new CitySpinnerSelectedListener());
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}

	class CitySpinnerSelectedListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> adapter, View view,
				int position, long id) {
			// mHomeCities is replaced by ProvinceSpinnerSelectedListener before the new adapter is set, so the
			// position always indexes the array backing the current adapter.
			mHomeCityName = mHomeCities[position];
			userBean.city = mHomeCityName;
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}


	// 所有学校
	class SchoolSpinnerSelectedListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> adapter, View view,
				int position, long id) {
			// Indexes the same array that backs the school adapter.
			String school = schools[position];
			userBean.scoolName = school;
			// 将选中的学校保存
			SharedPreferences.Editor editor = sp.edit();
			// Saved on every selection, including the automatic first one when the adapter is set.
			editor.putString("myschool", school);
			editor.commit();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}

	// 居住地省
	class StayProvinceSpinnerSelectedListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> adapter, View view,
				int position, long id) {
			// Same cascade as the hometown spinners, but it fills the residence fields and the
			// stay_city spinner.
			mStayProvinceName = mProvinceDatas[position];
			userBean.stayProvince = mStayProvinceName;
			mStayCities = mCitisDatasMap.get(mStayProvinceName);// 根据省份获取城市
			if (mStayCities == null) {
				mStayCities = new String[] { "" };// 该省份下没有城市时使用一个空项
			}
			ArrayAdapter<String> citys_adapter = new ArrayAdapter<String>(act,
					R.layout.simple_spinner_item, mStayCities);
			citys_adapter.setDropDownViewResource(R.layout.drop_down_item);
			stay_city.setAdapter(citys_adapter);

			// Installing the city listener here makes each city change rebuild the area spinner.
			stay_city.setOnItemSelectedListener(new StayCitySpinnerSelectedListener());
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}

	class StayCitySpinnerSelectedListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> adapter, View view,
				int position, long id) {

			// mStayCities was replaced before the new adapter was set, so the position matches it.
			mStayCityName = mStayCities[position];
			userBean.stayCity = mStayCityName;

			// Areas are looked up by city name alone, with no reference to the chosen province.
			mAreas = mAreaDatasMap.get(mStayCityName);
			if (mAreas == null) {
				mAreas = new String[] { "" };
			}

			ArrayAdapter<String> areas_adapter = new ArrayAdapter<String>(act,
					R.layout.simple_spinner_item, mAreas);
			areas_adapter.setDropDownViewResource(R.layout.drop_down_item);
			stay_qu.setAdapter(areas_adapter);

			stay_qu.setOnItemSelectedListener(new QuSpinnerSelectedListener());

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}

	class QuSpinnerSelectedListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> adapter, View view,
				int position, long id) {
			// mAreas backs the current stay_qu adapter, so the position indexes it.
			mCurrentAreaName = mAreas[position];
			userBean.stayQu = mCurrentAreaName;
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}

	// 点击已显示的爱好，将其隐藏
	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// GONE takes the label out of layout, and shownHobby then leaves it out of the joined
			// hobby string.
			switch (v.getId()) {
			case R.id.hobby1:
				hobby1.setVisibility(View.GONE);
				break;
			case R.id.hobby2:
				hobby2.setVisibility(View.GONE);
				break;
			case R.id.hobby3:
				hobby3.setVisibility(View.GONE);
				break;
			case R.id.hobby4:
				hobby4.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}

	}

	// 如果屏幕上有软键盘，将其先收回，再显示对应的popwindow
	private class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_date_edit_iv_head:
				// The avatar popup is the only one opened here without calling hideKeyboard first.
				menuWindow = new SelectPicPopupWindow(act, itemsOnClick);
				menuWindow.showAtLocation(
						(View) findViewById(R.id.user_uploadLayout), Gravity.BOTTOM
								| Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.is_love:
				hideKeyboard();
				isLovePopupWindow = new IsLovePopupWindow(act, isloveOnClick);
				isLovePopupWindow.showAtLocation(
						(View) findViewById(R.id.user_uploadLayout), Gravity.BOTTOM
								| Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.constellation:
				hideKeyboard();
				constellationPopupWindow = new ConstellationPopupWindow(act,
						constellationOnClick);
				constellationPopupWindow.showAtLocation(
						(View) findViewById(R.id.user_uploadLayout), Gravity.BOTTOM
								| Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.ly_hobby:
			case R.id.user_data_edit_et_hobby:
				// Each opening starts a new empty set and hides all four labels. Closing the popup
				// without a pick leaves them INVISIBLE, so the hobby string is empty at submit.
				hideKeyboard();
				// 当点击爱好的时候，先把原来的所有爱好隐藏
				chosenHobbies = new HashSet<String>();
				hobby1.setVisibility(View.INVISIBLE);
				hobby2.setVisibility(View.INVISIBLE);
				hobby3.setVisibility(View.INVISIBLE);
				hobby4.setVisibility(View.INVISIBLE);
				hobbyPopupWindow = new HobbyPopupWindow(act, hobbyOnClick);
				hobbyPopupWindow.showAtLocation(
						(View) findViewById(R.id.user_uploadLayout), Gravity.BOTTOM
								| Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.user_data_edit_sure:
				AlertDialog.Builder builder = new AlertDialog.Builder(act);
				builder.setMessage("您确定要提交此信息吗？");

				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Dismissing is skipped while the activity is finishing.
								if (!isFinishing()) {
									dialog.dismiss();
								}
								// Runs after the dialog is dismissed; all validation and sending
								// happen inside clickOver.
								clickOver();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (!isFinishing()) {
									dialog.dismiss();
								}
							}
						});
				builder.create().show();
				break;
			}

		}

		private void clickOver() {
			// Sex and the text fields must be copied into userBean before check reads them.
			getSexFromRedio();
			getDataFromView();
			// The id comes from the received bean, not from the form.
			String userId = ubean.userId;
			if (TextUtils.isEmpty(userId)) {
				System.out.println("希望这句代码永远不会执行!!!");
			} else {
				if (check(userId)) {
					RequestParams params = setParams(userId);
					requestUrl(params, new RequestCallBack<String>() {
						private String message;
						private String status;

						@Override
						public void onFailure(HttpException arg0, String err) {
							Toast.makeText(act, "网络连接失败", Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> info) {
							String result = info.result;
							// If parsing fails, status stays null, the "1" test is false and the
							// else branch runs.
							try {
								JSONObject json = new JSONObject(result);
								status = json.getString("status");
								message = json.getString("message");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if ("1".equals(status)) {
								Toast.makeText(act, message, Toast.LENGTH_SHORT)
										.show();
								// Without a successful upload, the returned bean carries the
								// avatar path it arrived with.
								if (!isModifHeadImg) {
									userBean.headImgURL = ubean.headImgURL;
								}
								// 将更新后的UserBean返回给上一页面
								Intent intent = getIntent();
								Bundle bundle = new Bundle();
								bundle.putSerializable("userBean", userBean);
								intent.putExtras(bundle);
								setResult(88, intent);
								// Posts the plain string "refresh" on the default EventBus, so
								// only subscribers taking a String receive it.
								EventBus.getDefault().post("refresh");
								finish();
							} else {
								Toast.makeText(act, message, Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
				}
			}
		}

		private RequestParams setParams(String userId) {
			RequestParams params = new RequestParams(); // 封装请求参数
			// Each field is sent under the server's own parameter name. The order here only
			// affects the body order, not the meaning.
			params.addBodyParameter("id", userId);
			params.addBodyParameter("nicheng", userBean.nickName);
			params.addBodyParameter("shiming", userBean.relName);
			params.addBodyParameter("clubSex", userBean.sex);
			params.addBodyParameter("jiaxiangsheng", userBean.province);
			params.addBodyParameter("jiaxiangshi", userBean.city);
			params.addBodyParameter("dianhua", userBean.telphone);
			params.addBodyParameter("xuexiaosheng", userBean.scoolProvince);
			params.addBodyParameter("xuexiaoshi", userBean.scoolCity);
			params.addBodyParameter("xuexiao", userBean.scoolName);
			params.addBodyParameter("ruxueshijian", userBean.joinSchoolTime);
			params.addBodyParameter("chushengnianyue", userBean.birthd);
			params.addBodyParameter("xingqu", userBean.hobby);
			params.addBodyParameter("qianming", userBean.idiograph);
			params.addBodyParameter("suozaishi", userBean.stayCity);
			params.addBodyParameter("dizhi", userBean.detialAddress);

			// trueName carries the avatar path: the newly uploaded one if an upload succeeded,
			// otherwise the one the screen was opened with.
			if (isModifHeadImg) {
				params.addBodyParameter("trueName", userBean.headImgURL);
			} else {
				params.addBodyParameter("trueName", ubean.headImgURL);
			}

			params.addBodyParameter("xingzuo", userBean.xingzuo);
			params.addBodyParameter("hunfou", userBean.hunfou);
			return params;
		}

		// 验证必填的字段
		private boolean check(String userId) {
			// Checks run in this order and stop at the first failure, so only one toast is shown
			// per attempt. The avatar is required only after a successful upload reply has set
			// isModifHeadImg.
			userBean.userId = userId;
			// Kept for any other caller; clickOver already checks the id before calling this.
			if (TextUtils.isEmpty(userId)) {
				Toast.makeText(act, "未登录", Toast.LENGTH_SHORT).show();
				return false;
			} else if (isModifHeadImg
					&& TextUtils.isEmpty(userBean.headImgURL)) {
				Toast.makeText(act, "请上传您的头像", Toast.LENGTH_SHORT).show();
				return false;
			} else if (TextUtils.isEmpty(userBean.nickName)) {
				Toast.makeText(act, "请输入您的昵称", Toast.LENGTH_SHORT).show();
				return false;
			} else if (TextUtils.isEmpty(userBean.sex)) {
				Toast.makeText(act, "请输入您的性别", Toast.LENGTH_SHORT).show();
				return false;
			} else if (TextUtils.isEmpty(userBean.relName)) {
				Toast.makeText(act, "请输入您的真实姓名,以便为您购买保险", Toast.LENGTH_SHORT)
						.show();
				return false;
			} else if (TextUtils.isEmpty(userBean.telphone)) {
				Toast.makeText(act, "请输入您的联系电话", Toast.LENGTH_SHORT).show();
				return false;
			} else if (TextUtils.isEmpty(userBean.scoolName)) {
				Toast.makeText(act, "请选择您的学校", Toast.LENGTH_SHORT).show();
				return false;
			} else if (TextUtils.isEmpty(userBean.joinSchoolTime)) {
				Toast.makeText(act, "请选择入学时间", Toast.LENGTH_SHORT).show();
				return false;
			} else if (TextUtils.isEmpty(userBean.birthd)) {
				Toast.makeText(act, "请输入您的生日", Toast.LENGTH_SHORT).show();
				return false;
			} else if (TextUtils.isEmpty(userBean.hobby)) {
				Toast.makeText(act, "请选择兴趣爱好", Toast.LENGTH_SHORT).show();
				return false;
			} else if (TextUtils.isEmpty(userBean.xingzuo)) {
				Toast.makeText(act, "请选择您的星座", Toast.LENGTH_SHORT).show();
				return false;
			} else if (TextUtils.isEmpty(userBean.hunfou)) {
				Toast.makeText(act, "请选择您的恋爱状态", Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		}

		private void getSexFromRedio() {
			// With neither button checked, userBean.sex is left as it is and check tests that
			// value.
			if (rb_boy.isChecked()) {
				userBean.sex = "男";
			} else if (rb_girl.isChecked()) {
				userBean.sex = "女";
			}
		}
	}

	/**
	 * 恋爱popuwindow里面的点击事件
	 */
	private View.OnClickListener isloveOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup closes on any click, including ids the switch does not list.
			isLovePopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.lovestate13:
				is_love.setText("纠结ing");
				break;
			case R.id.lovestate14:
				is_love.setText("寂寞ing");
				break;
			case R.id.lovestate04:
				is_love.setText("心如止水");
				break;
			case R.id.lovestate15:
				is_love.setText("供房ing");
				break;

			case R.id.lovestate05:
				is_love.setText("奋斗ing");
				break;
			case R.id.lovestate06:
				is_love.setText("幸福ing");
				break;
			case R.id.lovestate07:
				is_love.setText("成长ing");
				break;
			case R.id.lovestate08:
				is_love.setText("学习ing");
				break;
			case R.id.lovestate09:
				is_love.setText("缺爱ing");
				break;
			case R.id.lovestate10:
				is_love.setText("减肥ing");
				break;
			case R.id.lovestate11:
				is_love.setText("失恋ing");
				break;
			case R.id.lovestate12:
				is_love.setText("热恋ing");
				break;
			case R.id.lovestate01:
				is_love.setText("单身待解救");
				break;
			case R.id.lovestate02:
				is_love.setText("静待缘分");
				break;
			case R.id.lovestate03:
				is_love.setText("努力加班");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 星座popuwindow里面的点击事件
	 */

	private View.OnClickListener constellationOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Closes first; an unlisted id leaves the current constellation text unchanged.
			constellationPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.constellation01:
				constellation.setText("白羊座");
				break;

			case R.id.constellation02:
				constellation.setText("金牛座");
				break;
			case R.id.constellation03:
				constellation.setText("双子座");
				break;

			case R.id.constellation04:
				constellation.setText("巨蟹座");
				break;

			case R.id.constellation05:
				constellation.setText("狮子座");
				break;
			case R.id.constellation06:
				constellation.setText("处女座");
				break;
			case R.id.constellation07:
				constellation.setText("天秤座");
				break;
			case R.id.constellation08:
				constellation.setText("天蝎座");
				break;
			case R.id.constellation09:
				constellation.setText("射手座");
				break;
			case R.id.constellation10:
				constellation.setText("摩羯座");
				break;
			case R.id.constellation11:
				constellation.setText("水瓶座");
				break;
			case R.id.constellation12:
				constellation.setText("双鱼座");
				break;
			}

		}

	};

	/**
	 * Created anew each time the hobby popup opens, before the popup is shown, so hobbyOnClick
	 * always has a set. Because it is a set, picking the same hobby twice does not raise the
	 * count.
	 */
	Set<String> chosenHobbies = null;

	// 爱好
	private View.OnClickListener hobbyOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// An unlisted id adds nothing, but the labels below are still refilled for the current
			// count.
			switch (v.getId()) {

			case R.id.habby01:
				chosenHobbies.add("音乐");
				break;
			case R.id.habby02:
				chosenHobbies.add("交友");
				break;
			case R.id.habby03:
				chosenHobbies.add("电影");
				break;
			case R.id.habby04:
				chosenHobbies.add("逛街");
				break;
			case R.id.habby05:
				chosenHobbies.add("跳舞");
				break;
			case R.id.habby06:
				chosenHobbies.add("健身");
				break;

			case R.id.habby07:
				chosenHobbies.add("球类");
				break;
			case R.id.habby08:
				chosenHobbies.add("户外");
				break;
			case R.id.habby09:
				chosenHobbies.add("游戏");
				break;
			case R.id.habby10:
				chosenHobbies.add("摄影");
				break;
			case R.id.habby11:
				chosenHobbies.add("旅游");
				break;
			case R.id.habby12:
				chosenHobbies.add("美食");
				break;

			case R.id.habby13:
				chosenHobbies.add("游泳");
				break;
			case R.id.habby14:
				chosenHobbies.add("宠物");
				break;
			case R.id.habby15:
				chosenHobbies.add("下棋");
				break;
			case R.id.habby16:
				chosenHobbies.add("z男友");
				break;

			case R.id.habby17:
				chosenHobbies.add("z女友");
				break;
			case R.id.habby18:
				chosenHobbies.add("投资");
				break;
			case R.id.habby19:
				chosenHobbies.add("学习");
				break;
			case R.id.habby20:
				chosenHobbies.add("理财");
				break;

			}

			// At four picks the popup closes; at one to three it stays open and the labels are
			// refilled after each pick. Each loop body calls next() as many times as the set
			// holds, so it runs once. HashSet order, not click order, decides the labels. For
			// three items the first goes to hobby1, the second to hobby3 and the third to hobby2.
			if (chosenHobbies.size() == 4) {
				hobbyPopupWindow.dismiss();
				Iterator<String> it = chosenHobbies.iterator();
				while (it.hasNext()) {
					hobby4.setVisibility(View.VISIBLE);
					hobby3.setVisibility(View.VISIBLE);
					hobby2.setVisibility(View.VISIBLE);
					hobby1.setVisibility(View.VISIBLE);
					hobby1.setText("" + it.next());
					hobby3.setText("" + it.next());
					hobby4.setText("" + it.next());
					hobby2.setText("" + it.next());
				}

			} else if (chosenHobbies.size() == 3) {
				Iterator<String> it = chosenHobbies.iterator();
				while (it.hasNext()) {
					hobby3.setVisibility(View.VISIBLE);
					hobby2.setVisibility(View.VISIBLE);
					hobby1.setVisibility(View.VISIBLE);
					hobby1.setText("" + it.next());
					hobby3.setText("" + it.next());
					hobby2.setText("" + it.next());
				}
			} else if (chosenHobbies.size() == 2) {
				Iterator<String> it = chosenHobbies.iterator();
				while (it.hasNext()) {
					hobby2.setVisibility(View.VISIBLE);
					hobby1.setVisibility(View.VISIBLE);
					hobby1.setText("" + it.next());
					hobby2.setText("" + it.next());
				}
			} else if (chosenHobbies.size() == 1) {
				Iterator<String> it = chosenHobbies.iterator();
				while (it.hasNext()) {
					hobby1.setVisibility(View.VISIBLE);
					hobby1.setText("" + it.next());
				}
			}

		}

	};

	/*************************************************************************************************************************************************************************************
	 * 
	 * 用户点击上传头像时
	 * 
	 * 
	 */
	// 开启 popuwindow并显示
	SelectPicPopupWindow menuWindow;

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// The popup is closed before either activity starts, and also for any other id.
			menuWindow.dismiss();

			switch (v.getId()) {
			case R.id.takePhotoBtn:// 拍照

				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);

				// The camera writes the full photo to this file rather than into the result
				// intent.
				intentFromCapture.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(),
								IMAGE_FILE_NAME)));

				startActivityForResult(intentFromCapture, REQUESTCODE_TAKE);

				break;

			case R.id.pickPhotoBtn:// 相册

				// An ACTION_PICK on the image store; the chosen item's URI comes back as
				// data.getData().
				Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
				intentFromGallery.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*"); // 如果限制上传到服务器的图片类型时可以直接写如：image/jpeg 、 image/png等的类型
				startActivityForResult(intentFromGallery, REQUESTCODE_PICK);

				break;
			default:

				break;
			}
		}

	};

	/**
	 * Handles the camera, gallery and crop results in that chain: a picked or taken photo goes to
	 * the crop activity, and the crop result goes to setPicToView.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case REQUESTCODE_PICK:// 直接从相册获取

			// A cancelled pick returns null data; the caught NullPointerException means no crop
			// starts.
			try {
				startPhotoZoom(data.getData());
			} catch (NullPointerException e) {
				e.printStackTrace();// 用户点击取消操作
			}

			break;

		case REQUESTCODE_TAKE:// 调用照相机

			// Same path the capture intent was given as EXTRA_OUTPUT; the camera writes the full
			// photo there, not into data. A cancelled camera leaves no new photo, so no crop starts.
			File temp = new File(
					Environment.getExternalStorageDirectory() + "/"
							+ IMAGE_FILE_NAME);

			if (resultCode == RESULT_OK) {
				startPhotoZoom(Uri.fromFile(temp));
			}

			break;

		case REQUESTCODE_CUTTING:// 取得裁剪后的图片

			// A cancelled crop returns null data, so nothing is saved or uploaded.
			if (data != null) {
				setPicToView(data);
			}

			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {

		// Asks the crop activity for a square 300x300 image. "return-data" makes it return the
		// bitmap in the "data" extra, where setPicToView reads it.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);

		intent.putExtra("return-data", true);

		startActivityForResult(intent, REQUESTCODE_CUTTING);

	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		// Only runs the save and upload when the crop result has extras.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			// Writes a PNG copy to /sdcard/namecard/user_headImg. That file is separate from the
			// one that is uploaded.
			saveBitmap(photo);

			Drawable drawable = new BitmapDrawable(null, photo);
			// This saved file is the one uploaded; its path is also kept under "urlpath".
			urlpath = FileUtil.saveFile(act, "temphead.jpg", photo);
			SharedPreferences.Editor editor = sp.edit();

			editor.putString("urlpath", urlpath);

			editor.commit();

			// The preview changes at once, even if the upload later fails.
			user_date_edit_iv_head.setImageDrawable(drawable);

			// 上传
			pd = ProgressDialog.show(act, null, "正在上传图片，请稍候...");

			RequestParams params = new RequestParams();

			params.addBodyParameter("FileUpload", new File(urlpath));

			// The callbacks only store the reply and send message 0 or 1. The handler does the
			// dialog, JSON and toast work.
			requestUrl2(params, ConstantUlr.SINGLEUPLOAD, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String err) {
					handler.sendEmptyMessage(1);
				}

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					// Must be stored before the message is sent, because the handler reads it when
					// it handles message 0.
					resultStr = info.result;

					handler.sendEmptyMessage(0);
				}
			});
		}
	}

	/**
	 * Replaces any previous file of the same name; failures are only printed.
	 */
	public void saveBitmap(Bitmap bm) {

		// 定义文件夹的路径
		String path = "/sdcard/namecard";
		File file = new File(path);
		// 如果文件夹不存在则创建

		if (!file.exists()) {
			// mkdir creates only the last directory level.
			file.mkdir();
		}
		Log.e("POLI", "保存图片");
		File f = new File("/sdcard/namecard/", "user_headImg");
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			// PNG is lossless, so Bitmap.compress ignores the quality value 90.
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			Log.i("POLI", "已经保存");
			System.out.println("已经保存了");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Created with the activity, so messages are handled on the main thread, where dialogs, toasts
	 * and preferences are used.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 请求URL成功

				// Dismissed before parsing, so a JSON failure still closes the dialog.
				pd.dismiss(); // 取消等待对话框

				JSONObject json;
				try {
					json = new JSONObject(resultStr);

					String message = json.getString("msg");

					// The returned path is stored, but isModifHeadImg is set only when msg is "1".
					// So a reply whose msg is not "1" makes submission send the original URL.
					userBean.headImgURL = json.getString("msbox");
					isModifHeadImg = "1".equals(message);

					if ("1".equals(message)) {

						// Stores the full URL (base plus returned path) under "headImgUrl"; the
						// bean keeps only the relative path.
						String author_url = ConstantUlr.BASE_ULR + userBean.headImgURL;

						SharedPreferences.Editor editor = sp.edit();
						editor.putString("headImgUrl", author_url);
						editor.commit();

					} else {
						Toast.makeText(act, "头像未上传成功!", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					// A missing "msg" or "msbox" ends parsing before isModifHeadImg is assigned,
					// so it keeps its previous value.
					e.printStackTrace();
				}

				break;

			case 1: // 请求URL失败

				pd.dismiss(); // 取消等待对话框
				Toast.makeText(act, "请求URL失败！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

			// Returning false lets the Handler go on to its own handleMessage after this callback.
			return false;
		}
	});

	/**
	 * 调用数据接口，返回是否成功！
	 * 
	 * @param params
	 * @param callBack
	 */
	public <T> void requestUrl(RequestParams params,
			final RequestCallBack<T> callBack) {

		// A new HttpUtils per call. The request goes to ConstantUlr.USEREDIT and the result
		// arrives through callBack.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUlr.USEREDIT, params, callBack);

	}

	public <T> void requestUrl2(RequestParams params, String url,
			RequestCallBack<T> callBack) {

		HttpUtils httpUtils = new HttpUtils();

		// 5000 ms timeout for the avatar upload; requestUrl sets none.
		httpUtils.configTimeout(5000);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, callBack);
	}

	/**
	 * Assigned in onCreateDialog; the birthday click handler reads it right after showDialog.
	 */
	private DatePickerDialog mBirthdayPickerDialog;

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			// monthOfYear is zero-based. For example, monthOfYear 2 and dayOfMonth 5 give month
			// "03" and day "05", padded to two digits below.
			mBirthMonth = monthOfYear + 1;
			mBirthDay = dayOfMonth;
			String day, month;

			if (mBirthDay < 10) {
				day = "0" + mBirthDay;
			} else {
				day = String.valueOf(mBirthDay);
			}
			if (mBirthMonth <= 9) {
				month = "0" + mBirthMonth;
			} else {
				month = String.valueOf(mBirthMonth);
			}
			mBirthDate = year + "-" + month + "-" + day + "-";
			mBirthDate = year + "-" + month + "-" + day;
			// The same yyyy-MM-dd text is later read by getDataFromView as the birthday.
			user_data_edit_et_birthd.setText(mBirthDate);
			user_data_edit_et_birthd.setTextColor(getResources().getColor(R.color.black));
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than BIRTHDAY_DIALOG_ID returns null.
		Dialog dialog = null;
		switch (id) {
		case BIRTHDAY_DIALOG_ID:
			// The picker opens on today's date taken in onCreate, with mBirthMonth still zero-based
			// at that point. showDialog reuses this dialog after the first call, so later changes
			// to the fields do not reset it.
			mBirthdayPickerDialog = new DatePickerDialog(this,AlertDialog.THEME_HOLO_LIGHT, mDateSetListener, mBirthYear, mBirthMonth, mBirthDay);
			dialog = mBirthdayPickerDialog;
			break;
		}
		return dialog;
	}

	/**
	 * Depth-first search that returns the first DatePicker in child order. It returns null for a
	 * null group or when none is found.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			// The child count is read once, before the loop starts.
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

}
