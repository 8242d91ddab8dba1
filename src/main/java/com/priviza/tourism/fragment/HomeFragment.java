/*
 * Builds the home screen of a travel app: a rotating banner, a set of tiles that open web pages,
 * and a grid of tour products filtered by four spinners. onCreateView inflates and caches the root
 * view and starts a school-list download into the preferences. onActivityCreated then restores the
 * saved city and user id from "user_config", fetches user details (after which the tiles get click
 * handlers), starts the banner task and sets up the spinners. Spinner choices live in the fields
 * od, c, pr and rq, and each selection sends all four with the current city to the line-list
 * request, whose result fills the grid. Network calls go through the asynchronous requestUrl2,
 * except the banner, which calls the blocking requestUrl from an AsyncTask.
 */
package com.priviza.tourism.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.priviza.tourism.R;
import com.priviza.tourism.activity.SelectCityActivity;
import com.priviza.tourism.activity.WebHomeActivity;
import com.priviza.tourism.adapter.CommonAdapter;
import com.priviza.tourism.base.BaseFragment;
import com.priviza.tourism.models.LineBean;
import com.priviza.tourism.models.LunBoTuBean;
import com.priviza.tourism.models.SchoolBean;
import com.priviza.tourism.models.SetOutCityBean;
import com.priviza.tourism.models.UserBean;
import com.priviza.tourism.url.ConstantUlr;
import com.priviza.tourism.utils.xUtilsImageLoader;
import com.priviza.tourism.view.RollViewPager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {
	protected View mRootView = null;
	private ScrollView scroll;
	private SharedPreferences sp;
	private String userid;
	private Spinner zhoubian;
	private GridView gv_chanpin;
	private xUtilsImageLoader imageLoader;// 图片加载器
	private String mCityName;
	private TextView bar_top_left;
	private List<SetOutCityBean> cities;
	private String fristCity;
	private FragmentManager fm;
	/**
	 * City id sent as chengshi with every list request; this "2" is replaced by the saved "cityId"
	 * in onActivityCreated and by a city picked through onActivityResult.
	 */
	private String chengshi = "2"; // cityid
	/**
	 * c, pr and rq are the area, price-sort and popularity-sort filters; "0" means no area filter
	 * and no sorting, and each spinner's first placeholder entry maps back to "0".
	 */
	private String c = "0";
	/**
	 * Set from the travel-type spinner as position + 1, so it is 1, 2 or 3; setSpinner also reads
	 * it to restore that spinner's selection.
	 */
	private String od = "2"; // 1出境 2国内 3周边
	private String pr = "0";
	private String rq = "0";
	private CommonAdapter<LineBean> adapter;// 产品列表的adapter
	private UserBean bean;
	private LinearLayout top_news_viewpager;
	private RollViewPager rollViewPager;
	private static RollViewPager viewPager;
	/**
	 * Rebuilt on each banner result with five entries and handed to the pager as its indicator
	 * points.
	 */
	private List<ImageView> pointList;
	private ArrayList<String> descList;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		InitFragment(); // 初始化 
		
		imageLoader= new xUtilsImageLoader(getActivity());
		// 得到管理器
		fm = getFragmentManager();
		// 设置学校
		getSchool();
		// 设置布局
		if (mRootView == null) {
			// The root view is inflated only once and kept across view recreation, so later
			// lookups all go to the same view tree.
			mRootView = inflater.inflate(R.layout.fragment_home, container,
					false);
		}
		// A cached root view may still be attached to an earlier container; Android throws if a
		// view that has a parent is added again, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 获取上次保存的城市
		 sp = getActivity().getSharedPreferences("user_config",
				Context.MODE_PRIVATE);
		// The title shows the saved city name and chengshi the saved id, falling back to "郑州" and
		// "2" when nothing was saved.
		String city = sp.getString("city", "郑州");
		chengshi = sp.getString("cityId", "2");
		// An empty user id is kept when none was saved, and it still goes into detail URLs as
		// userid=.
		userid = sp.getString("userId","");
		// 设置标题导航栏
		bar_top_left = (TextView) getActivity().findViewById(
				R.id.bar_top_left);
		bar_top_left.setVisibility(View.VISIBLE);
		bar_top_left.setOnClickListener(new MyClickListener());
		bar_top_left.setText(city);
		ImageView bar_top_rigth_img2 = (ImageView) getActivity().findViewById(R.id.bar_top_rigth_img2);
		bar_top_rigth_img2.setVisibility(View.VISIBLE);
		// 请求用户信息 
		requestUserData();
		// 设置viewpage
		setViewPage();
		// The grid and scroll view are looked up before setSpinnerData, because spinner selections
		// lead to reqWeb and showList, which use gv_chanpin.
		gv_chanpin=(GridView) mRootView.findViewById(R.id.gv_chanpin);
		scroll = (ScrollView) mRootView.findViewById(R.id.main_sv);
		// The grid stays unfocusable until showList has given it its full height, where focus is
		// turned back on.
		gv_chanpin.setFocusable(false);
		// 设置spinner
		setSpinnerData();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/*
	 * 设置spinner
	 */
	private void setSpinnerData() {
		// zhoubian must be assigned before the first setSpinner call, since setSpinner sets its
		// selection every time it runs.
		zhoubian = (Spinner) mRootView.findViewById(R.id.zhoubian);
		Spinner diqu = (Spinner) mRootView.findViewById(R.id.diqu);
		Spinner jiage = (Spinner) mRootView.findViewById(R.id.jiage);
		Spinner renqi = (Spinner) mRootView.findViewById(R.id.renqi);

		ArrayList<String> zhoubian_list = new ArrayList<String>();
		zhoubian_list.add("出境旅游  ");
		zhoubian_list.add("国内旅游  ");
		zhoubian_list.add("周边旅游  ");
		setSpinner(zhoubian, zhoubian_list);

		// 获取出发城市
		requestUrl2(null, ConstantUlr.CHUFACHENGSHI,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(act, "网络连接错误", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						String result = info.result;
						cities = new ArrayList<SetOutCityBean>();
						Gson gson = new Gson();
						try {
							// If parsing throws, or an empty body parses to null, the spinner
							// shows only the placeholder.
							cities = gson.fromJson(result,new TypeToken<List<SetOutCityBean>>() {}.getType());
						} catch (Exception e) {
							Toast.makeText(act, "解析失败", Toast.LENGTH_SHORT).show();
						}
						if (cities == null) {
							cities = new ArrayList<SetOutCityBean>();
						}

						// Entry 0 is a placeholder, so spinner position p stands for cities.get(p
						// - 1); the diqu listener relies on this offset, e.g. position 2 gives the
						// second city's Id.
						ArrayList<String> citys = new ArrayList<String>();
						citys.add("地区搜索  ");
						for (SetOutCityBean bean : cities) {
							citys.add(bean.CityName);
						}
						if (!cities.isEmpty()) {
							fristCity = cities.get(0).Id;
						}
						// The area spinner only gets an adapter once the city list has arrived;
						// after a failed request it has no entries.
						setSpinner(diqu, citys);
					}
				});

		// Price and popularity entries sit at positions 0 to 2, which the listener stores directly
		// as pr and rq: 0 no sort, 1 ascending (由低到高), 2 descending (由高到低).
		ArrayList<String> jiage_list = new ArrayList<String>();
		jiage_list.add("价格搜索     ");
		jiage_list.add("由低到高     ");
		jiage_list.add("由高到低     ");
		setSpinner(jiage, jiage_list);
		ArrayList<String> renqi_list = new ArrayList<String>();
		renqi_list.add("人气搜索     ");
		renqi_list.add("由低到高     ");
		renqi_list.add("由高到低     ");
		setSpinner(renqi, renqi_list);
	}

	/**
	 * Gives a spinner its item list and a listener that turns the chosen position into one filter
	 * field and reloads the list through reqWeb.
	 */
	private void setSpinner(Spinner spinner, ArrayList<String> data_list) {
		// Index od - 1 is the travel type in force, 国内 for od's starting value "2". The call runs
		// every time setSpinner is used, so it keeps a travel type the user has picked.
		zhoubian.setSelection(Integer.parseInt(od) - 1, true);
		// 适配器
		ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(
				getActivity(), R.layout.simple_spinner_item, data_list);
		// 设置样式
		arr_adapter.setDropDownViewResource(R.layout.drop_down_item);
		// 加载适配器
		spinner.setAdapter(arr_adapter);
		// Android reports a spinner's initial selection once it is laid out, so each spinner set
		// up here also triggers a first reqWeb with the current filters.
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			// Every spinner gets its own listener instance, but od, c, pr and rq are fragment
			// fields, so each request keeps the choices made in the other spinners.

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The spinner parameter tells which filter changed; the other three values are
				// sent from the fields unchanged.
				switch (spinner.getId()) {
				case R.id.zhoubian: // 1出境 2国内 3周边
					// Positions 0, 1, 2 become od "1", "2", "3"; picking 周边旅游 at position 2 sends
					// od=3.
					od = (position + 1) + "";
					reqWeb(od, c, pr, rq);
					break;
				case R.id.diqu:
					if (position == 0) {
						c = "0";
					} else {
						// cities is set here, because the area spinner only has entries after the
						// city list arrived and was stored.
						c = cities.get(position - 1).Id;
					}
					reqWeb(od, c, pr, rq);
					break;
				case R.id.jiage: // 2降序 1升序
					pr = position + "";
					reqWeb(od, c, pr, rq);
					break;
				case R.id.renqi: // 2降序1升序
					rq = position + "";
					reqWeb(od, c, pr, rq);
					break;
				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	/*
	 * 请求网络
	 */
	private void reqWeb(String od, String c, String pr, String rq) {
		System.out.println("------------------------" + od);
		// The parameters shadow the fields of the same name, while chengshi is read from the
		// field, so the city follows the latest title-bar choice.
		RequestParams params = new RequestParams();
		params.addBodyParameter("chengshi", chengshi); // 用户所在的城市
		params.addBodyParameter("od", od); // 1出境 2国内 3周边
		params.addBodyParameter("c", c); // 地区
		params.addBodyParameter("pr", pr); // 是否根据价格排序 2 降序 1升序 默认搜索 0、
		params.addBodyParameter("rq", rq); // 是否根据人气排序 2降序1升序
		System.out.println("chengshi" + chengshi);
		System.out.println("od" + od);
		System.out.println("c" + c);
		System.out.println("pr" + pr);
		System.out.println("rq" + rq);
		// The response is expected as a JSON array of lines; a parse failure only shows a toast
		// and leaves the grid as it was.
		requestUrl2(params, ConstantUlr.LINELIST, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(act, "网络连接错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String result = info.result;
				ArrayList<LineBean> lists = new ArrayList<LineBean>();
				Gson gson = new Gson();
				try {
					lists = gson.fromJson(result,new TypeToken<List<LineBean>>() {}.getType());
					if (adapter == null) {
						showList(lists);
					} else {
						adapter.setmDatas(lists);
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					Toast.makeText(act, "解析失败", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/**
	 * 产品列表展示
	 * @param lists
	 */
	private void showList(List<LineBean> lists) {
		// Each call installs a new CommonAdapter over the given list; convert fills one product
		// cell, with the image URL built as BASE_ULR + linePic.
		gv_chanpin.setAdapter(new CommonAdapter<LineBean>(act, lists,
				R.layout.item_my_assess) {
			@Override
			public void convert(View view, LineBean item) {
				ImageView my_assess_iv = (ImageView) view
						.findViewById(R.id.my_assess_iv);
				
				imageLoader.display(my_assess_iv, ConstantUlr.BASE_ULR+item.linePic);
				
				// 获取相应控件
				TextView my_assess_tv_name = (TextView) view
						.findViewById(R.id.my_assess_tv_name);
				TextView my_assess_tv_price = (TextView) view
						.findViewById(R.id.my_assess_tv_price);
				TextView my_assess_tv_collect = (TextView) view
						.findViewById(R.id.my_assess_tv_collect);
				TextView my_assess_tv_delete = (TextView) view
						.findViewById(R.id.my_assess_tv_delete);
				TextView my_assess_tv_orpay = (TextView) view
						.findViewById(R.id.my_assess_tv_orpay);
				// 给相应控件填值
				my_assess_tv_name.setText(item.lineName);
				// The price view shows the subtitle, the view named delete shows the price with a
				// ￥ prefix, and the collect view is hidden.
				my_assess_tv_price.setText(item.lineSubName);
				my_assess_tv_price.setTextColor(Color.BLACK);
				my_assess_tv_collect.setVisibility(View.GONE);
				my_assess_tv_delete.setText("￥" + item.priceCommon);
				my_assess_tv_orpay.setText("已团购 :"+item.gzd);
			}
		});
		// 根据gridview里面子项的高度,动态的设置gridview的高,这里的高就是gridview在scrollview展示之后的实际高度
		int totalHeight = this.measureTotalHeight(gv_chanpin);
		LayoutParams params = gv_chanpin.getLayoutParams();
		params.height = totalHeight;
		gv_chanpin.setLayoutParams(params);
		// Focus is given back now that the height is fixed, matching the setFocusable(false) in
		// onActivityCreated.
		gv_chanpin.setFocusable(true);
		// 给item设置点击事件
		gv_chanpin.setOnItemClickListener(new MyItemClickListener(lists));
	}

	/*
	 * 计算gridview所有子项的总高度
	 */
	public int measureTotalHeight(GridView listView) {
		// 获取GridView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// With no adapter set yet the height is 0.
		if (listAdapter == null) {
			return 0;
		}
		int totalHeight = 0;
		// Each item is built fresh through getView with no recycled view, and the heights of all
		// items are added one by one.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each item reports the height it wants
			// with no parent limit.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		return totalHeight;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch tests resultCode, not requestCode; the city picker started with 33 in
		// MyClickListener is expected to answer with result code 33 and the extras cityId and
		// city.
		switch (resultCode) {
		case 33:
			System.out.println("adsfdasf");
			Bundle bundle = data.getExtras();
			// The new id and name go into the field and the title bar; nothing here writes them to
			// the preferences.
			chengshi = bundle.getString("cityId");
			mCityName = bundle.getString("city");
			System.out.println(chengshi);
			bar_top_left.setText(mCityName);
			// The list is reloaded for the new city with the filters the spinners show.
			reqWeb(od, c, pr, rq);
			break;
		default:
			break;
		}
	}

	/*
	 * 设置项目
	 */
	private void setFrameLayout(Bundle bundle) {
		FrameLayout home_zhoubian = (FrameLayout) mRootView
				.findViewById(R.id.home_zhoubian);
		FrameLayout home_guonei = (FrameLayout) mRootView
				.findViewById(R.id.home_guonei);
		FrameLayout home_chujing = (FrameLayout) mRootView
				.findViewById(R.id.home_chujing);

		FrameLayout home_zhuti = (FrameLayout) mRootView
				.findViewById(R.id.home_zhuti);
		FrameLayout home_jifen = (FrameLayout) mRootView
				.findViewById(R.id.home_jifen); // 分站切换
		FrameLayout home_gonglue = (FrameLayout) mRootView
				.findViewById(R.id.home_gonglue);
		FrameLayout home_riji = (FrameLayout) mRootView
				.findViewById(R.id.home_riji);
		FrameLayout home_guanyu = (FrameLayout) mRootView
				.findViewById(R.id.home_guanyu);

		// All tiles share MyClickListener, which tells them apart by view id; only home_jifen gets
		// the user bundle.
		home_zhoubian.setOnClickListener(new MyClickListener());
		home_guonei.setOnClickListener(new MyClickListener());
		home_chujing.setOnClickListener(new MyClickListener()); // 出境
		home_zhuti.setOnClickListener(new MyClickListener());

		home_jifen.setOnClickListener(new MyClickListener(bundle));
		home_gonglue.setOnClickListener(new MyClickListener());
		home_riji.setOnClickListener(new MyClickListener());
		home_guanyu.setOnClickListener(new MyClickListener());
	}

	/*
	 * 设置广告轮播图
	 */
	private void setViewPage() {
		// getView() is available here because onActivityCreated runs after onCreateView has
		// returned the root view.
		top_news_viewpager = (LinearLayout) getView().findViewById(
				R.id.top_news_viewpager);
		// The task gets no request parameters; its constructor argument is not stored, and
		// onPostExecute uses the field top_news_viewpager.
		new LunBoTuTask(top_news_viewpager).execute(new RequestParams[0]);
	}

	/**
	 * 广告轮播的网络任务, 异步请求广告图片信息
	 */
	public class LunBoTuTask extends
			AsyncTask<RequestParams, Integer, List<LunBoTuBean>> {
		public LunBoTuTask(LinearLayout top_news_viewpager) {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<LunBoTuBean> doInBackground(RequestParams... params) {
			// This runs on the worker thread, so the blocking requestUrl is allowed here.
			String result = HomeFragment.requestUrl(null,
					ConstantUlr.QIEHUANTU, HttpMethod.GET);
			Gson gson = new Gson();
			ArrayList<LunBoTuBean> lBeans = null;
			try {
				lBeans = gson.fromJson(result,
						new TypeToken<List<LunBoTuBean>>() {
						}.getType());
			} catch (Exception e) {
				// A body that is no list shows no images, as a failed request's "" does.
			}
			// onPostExecute gets an empty list rather than null.
			return lBeans != null ? lBeans : new ArrayList<LunBoTuBean>();
		}

		@Override
		protected void onPostExecute(final List<LunBoTuBean> lists) {
			// Runs on the main thread; the pager is created on the first run and reused
			// afterwards, with new image URLs, five fresh indicator points and a new click
			// listener each time.
			descList = new ArrayList<String>();
			pointList = new ArrayList<ImageView>();
			pointList.add(new ImageView(act));
			pointList.add(new ImageView(act));
			pointList.add(new ImageView(act));
			pointList.add(new ImageView(act));
			pointList.add(new ImageView(act));
			if (rollViewPager == null) {
				rollViewPager = new RollViewPager(act);
			}
			rollViewPager.setImageUrls(lists);
			rollViewPager.setPointList(pointList);
			rollViewPager.startRoll();
			rollViewPager.setOnItemClickListener(new RollViewPager.RVPOnItemCllickListener() {
				@Override
				public void onClick(int position) {
					// The modulo maps the pager's position onto the list, e.g. position 7 with 3
					// banners gives index 1.
					int i = position % lists.size();
					// danye "1" opens a single page by the banner's Id; "2" opens a detail page
					// chosen by zhonglei using chanpinid; any other value does nothing.
					if ("1".equals(lists.get(i).danye)) {
						Bundle bundle = new Bundle();
						// Each target URL appends &userid= with the saved user id, and the bundle
						// also carries the base URL as jiekou and the id on its own.
						bundle.putString("url", ConstantUlr.DANYE + lists.get(i).Id
								+ "&userid=" + userid);
						bundle.putString("jiekou", ConstantUlr.DANYE);
						bundle.putString("id", lists.get(i).Id);
						jumpToActivity(WebHomeActivity.class, bundle);
					} else if ("2".equals(lists.get(i).danye)) {
						// zhonglei为1跳转旅游详情，为2跳转个人秀详情
						if ("1".equals(lists.get(i).zhonglei)) { // 1 跳到旅游详情
							Bundle bundle = new Bundle();
							bundle.putString(
									"url",
									ConstantUlr.LVYOU_DETAIL + lists.get(i).chanpinid
											+ "&userid=" + userid);
							bundle.putString("jiekou",ConstantUlr.LVYOU_DETAIL);
							bundle.putString("id", lists.get(i).chanpinid);
							jumpToActivity(WebHomeActivity.class, bundle);
						} else if ("2".equals(lists.get(i).zhonglei)) { // 2 跳转个人秀
							Bundle bundle = new Bundle();
							bundle.putString(
									"url",
									ConstantUlr.CONTENT + lists.get(i).chanpinid
											+ "&userid=" + userid);
							bundle.putString("jiekou", ConstantUlr.CONTENT);
							bundle.putString("id", lists.get(i).chanpinid);
							jumpToActivity(WebHomeActivity.class, bundle);
						}
					}
				}
			});
			// Clearing the container first detaches a pager reused from an earlier run, so it can
			// be added again and only one pager is shown.
			top_news_viewpager.removeAllViews();
			top_news_viewpager.addView(rollViewPager);
		}

	}

	/**
	 * Blocking request, so it must run off the main thread, as LunBoTuTask.doInBackground does. It uses a
	 * 10000 ms timeout and returns "" on any exception, and the bytes are decoded with the
	 * platform default charset.
	 */
	public static <T> String requestUrl(RequestParams params, String url,
			HttpMethod method) {
		String result = "";
		HttpUtils httpUtils = new HttpUtils(10000);
		// 3000 is this request's cache expiry, next to the 10000 timeout given to the constructor.
		httpUtils.configCurrentHttpCacheExpiry(3000);
		try {

			ResponseStream responseStream = httpUtils.sendSync(method, url,
					params);

			InputStream input = responseStream.getBaseStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The body is copied in 1024-byte chunks until read returns -1; the finally closes the
			// stream even when a read throws.
			byte[] buffer = new byte[1024];
			int len;
			try {
				while ((len = input.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
			} finally {
				input.close();
			}
			result = new String(baos.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private void getSchool() {
		requestUrl2(null, ConstantUlr.GETALLSCHOOL,
				new RequestCallBack<String>() {
					private ArrayList<SchoolBean> schools;

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(act, "网络连接错误", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						String result = info.result;
						schools = new ArrayList<SchoolBean>();
						Gson gson = new Gson();
						try {
							schools = gson.fromJson(result,
									new TypeToken<List<SchoolBean>>() {
									}.getType());
						} catch (Exception e) {
							schools = null;
						}
						// An empty or malformed body leaves the stored schools as they were.
						if (schools == null) {
							return;
						}
						Editor editor = sp.edit();
						// The count goes under "schools" and titles under Status_0 to
						// Status_(n-1); three schools write schools=3 and Status_0 to Status_2,
						// while higher keys left from a longer earlier list stay in place, so
						// readers need the stored count.
						editor.putInt("schools", schools.size());
						for (int i = 0; i < schools.size(); i++) {
							editor.remove("Status_" + i);
							editor.putString("Status_" + i,
									schools.get(i).Title);
						}
						// 清除原有的数据，再更新
						editor.commit();
					}
				});
	}

	private void getGoCity() {
		requestUrl2(null, ConstantUlr.GoCITY, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(act, "网络连接错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String result = info.result;
				try {
					// Sets the area filter c from the response's "city" key; any failure, a
					// missing key included, leaves c as it was.
					JSONObject jsonObj = new JSONObject(result);
					c = jsonObj.getString("city");
				} catch (Exception e) {

				}
			}
		});
	}

	private void requestUserData() {
		// The id comes from the preferences and may be empty; it is sent as uId.
		String userId = sp.getString("userId", "");
		RequestParams params = new RequestParams();
		params.addBodyParameter("uId", userId);
		requestUrl2(params, ConstantUlr.USERDETAIL,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(act, "网络连接错误,请检查您的网络",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						bean = new UserBean();
						Bundle bundle = new Bundle();
						String result = info.result;
						// Any missing key throws JSONException and skips everything below; the
						// catch then still gives the home tiles their click listeners.
						try {
							bean = new UserBean();
							JSONObject json = new JSONObject(result);
							bean.nickName = json.getString("nicheng");
							bean.telphone = json.getString("dianhua");
							bean.sex = json.getString("clubSex");
							bean.province = json.getString("jiaxiangsheng");
							bean.city = json.getString("jiaxiangshi");
							bean.scoolProvince = json
									.getString("xuexiaosheng");
							bean.scoolCity = json.getString("xuexiaoshi");
							bean.scoolName = json.getString("xuexiao");
							bean.joinSchoolTime = json.getString("ruxueshijian");
							bean.birthd = json.getString("chushengnianyue");
							bean.hobby = json.getString("xingqu");
							bean.idiograph = json.getString("qianming");
							bean.stayCity = json.getString("suozaishi");
							bean.detialAddress = json.getString("dizhi");
							bean.relName = json.getString("shiming");
							bean.userId = json.getString("id");
							bean.currentPoints = json
									.getString("currentPoints");
							bean.hongbao = json.getString("hongbao");
							bean.regDate = json.getString("regDate");
							bean.classId = json.getString("classId");
							bean.schoolId = json.getString("schoolId");
							bean.headImgURL = json.getString("trueName");
							// The bundle holding the bean reaches the home_jifen tile through
							// setFrameLayout.
							bundle.putSerializable("bean", bean);
							
							Editor edit = sp.edit();
							edit.putString("myschool", bean.scoolName);
							edit.putString("currentPoints", bean.currentPoints);
							edit.commit();
							// The tile click handlers are attached once the user details have
							// come back.
							setFrameLayout(bundle);
						} catch (JSONException e) {
							e.printStackTrace();
							setFrameLayout(bundle);
						}
					}
				});
	}

	/*
	 * 异步请求网络
	 */
	public <T> void requestUrl2(RequestParams params, String url,
			RequestCallBack<T> callBack) {
		// Each call builds its own HttpUtils with a 5000 timeout; the cache expiry 5 * 60 is 300,
		// in the same unit as the 3000 requestUrl uses, and the result or failure goes to
		// callBack.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(5000);
		httpUtils.configCurrentHttpCacheExpiry(5 * 60);
		httpUtils.send(HttpMethod.GET, url, params, callBack);
	}

	/*
	 * 监听类
	 */
	class MyClickListener implements View.OnClickListener {
		/**
		 * Set only through the one-argument constructor, which the home_jifen tile uses.
		 */
		Bundle bundle;

		public MyClickListener(Bundle bundle) {
			this.bundle = bundle;
		}

		public MyClickListener() {
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.home_zhoubian:
				// 周边旅游
				Bundle bundle = new Bundle();
				// The city id is read from the preferences at click time rather than from the
				// chengshi field.
				bundle.putString("url", ConstantUlr.HOME_ZHOUBIAN+"&userid="+userid+"&chengshi="+sp.getString("cityId", "2"));
				jumpToActivity(WebHomeActivity.class, bundle);
				break;
			case R.id.home_guonei:
				// 国内旅游
				Bundle bundle1 = new Bundle();
				bundle1.putString("url", ConstantUlr.HOME_GUONEI+"&userid="+userid+"&chengshi="+sp.getString("cityId", "2"));
				jumpToActivity(WebHomeActivity.class, bundle1);
				break;
			case R.id.home_chujing:
				// 出境旅游
				Bundle bundle2 = new Bundle();
				// The outbound page gets only the user id, no city.
				bundle2.putString("url", ConstantUlr.HOME_CHUJING+"&userid="+userid);
				jumpToActivity(WebHomeActivity.class, bundle2);
				break;
			case R.id.home_zhuti:
				// 主题活动
				 Bundle bundle3 = new Bundle();
				 bundle3.putString("url", ConstantUlr.HOME_ZHUTI);
				 jumpToActivity(WebHomeActivity.class, bundle3);
				break;
			case R.id.home_gonglue:
				// 我的公略
				Bundle b_gonglue = new Bundle();
				b_gonglue.putString("url", ConstantUlr.GONGLUE);
				jumpToActivity(WebHomeActivity.class, b_gonglue);
				break;
			case R.id.home_riji:
				// 个人日记
				Bundle b_riji = new Bundle();
				b_riji.putString("url", ConstantUlr.RIJI);
				jumpToActivity(WebHomeActivity.class, b_riji);
				break;
			case R.id.home_guanyu:
				// 公告通知
				Bundle tongzhi = new Bundle();
				tongzhi.putString("url", ConstantUlr.BASE_ULR+"/url/gonglue.aspx?category_id=59");
				jumpToActivity(WebHomeActivity.class, tongzhi);
				break;
			case R.id.home_jifen:
				// 分站切换
				Bundle b_fenzhan = new Bundle();
				b_fenzhan.putString("url", ConstantUlr.FENZHAN);
				jumpToActivity(WebHomeActivity.class, b_fenzhan);
				break;
			case R.id.bar_top_left: // 搜索城市
				Intent intent = new Intent(act, SelectCityActivity.class);
				// Started with request code 33; onActivityResult matches the picker's result code
				// 33.
				startActivityForResult(intent, 33);
				break;
			default:
				break;
			}
		}
	}

	/*
	 * 产品的点击监听类
	 */
	class MyItemClickListener implements OnItemClickListener {
		/**
		 * The list given at construction is the one the grid adapter shows, so position indexes it
		 * directly.
		 */
		List<LineBean> lists;

		public MyItemClickListener(List<LineBean> lists) {
			this.lists = lists;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Bundle bundle = new Bundle();
			 // Opens the tour detail page by the line's Id with the user id appended, also passing
			 // the base URL as jiekou and the id on its own.
			 bundle.putString("url", ConstantUlr.LVYOU_DETAIL+lists.get(position).Id+"&userid="+userid);
			 bundle.putString("jiekou", ConstantUlr.LVYOU_DETAIL);
			 bundle.putString("id", lists.get(position).Id);
			jumpToActivity(WebHomeActivity.class, bundle);

		}
	}
}
