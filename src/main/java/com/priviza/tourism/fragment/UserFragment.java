/*
 * Builds the user profile page: it reads the stored userId, asks the server for that user's
 * details, and fills a UserBean plus a Bundle that carries it to child screens. The page shows the
 * nickname, registration date and points, and loads the head image on a background thread that
 * hands the image back through the Handler. Click listeners and the sign-in state are set only
 * after a reply parses, so before that, taps on the entries do nothing. A String event of
 * "refresh" on EventBus repeats the whole load, and the sign-in request and logout run from the
 * click listener.
 */
package com.priviza.tourism.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.easemob.EMCallBack;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.priviza.tourism.R;
import com.priviza.tourism.activity.AboutUsActivity;
import com.priviza.tourism.activity.HelpCenterActivity;
import com.priviza.tourism.activity.IntegralConvertActivity;
import com.priviza.tourism.activity.MyAssessActivity;
import com.priviza.tourism.activity.MyCollectActivity;
import com.priviza.tourism.activity.MyOrderActivity;
import com.priviza.tourism.activity.UserDataActivity;
import com.priviza.tourism.activity.UserSettingActivity;
import com.priviza.tourism.activity.UserTieziList;
import com.priviza.tourism.base.BaseFragment;
import com.priviza.tourism.chatuidemo.DemoApplication;
import com.priviza.tourism.chatuidemo.activity.LoginActivity;
import com.priviza.tourism.models.FriendBean;
import com.priviza.tourism.models.UserBean;
import com.priviza.tourism.uploadpic.CircleImg;
import com.priviza.tourism.url.ConstantUlr;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends BaseFragment {
	
	/**
	 * Kept across onCreateView calls so the inflated layout is built once and reused whenever the
	 * fragment's view is recreated.
	 */
	protected View mRootView = null;
	private TextView user_nickname, user_reg_time,user_jifen;
	private CircleImg user_head_img;
	private LinearLayout user_ll_about_us, user_ll_setting, user_ll_help,mLyMyTiezi,
			user_ll_my_assess,user_ll_share;
	private FrameLayout user_fl_my_order, user_fl_my_collect,
			user_fl_integral_convert, user_fl_user_data,qiandao;
	private Button user_btn_exit;
	/**
	 * Null until the first reply parses, then replaced on each load; the click handlers and
	 * qiandao read its userId.
	 */
	private UserBean bean;
	/**
	 * The "user_config" preferences, which supply userId and receive the latest currentPoints.
	 */
	private SharedPreferences sp;
	/**
	 * Holds bean under key "bean" for the child activities opened with it.
	 */
	private Bundle bundle;
	private View user_simple_info;
	private ImageView qiandao_img;
	private TextView qiandao_text;
	
	/**
	 * Written by the download thread and read in handler case 0, so the message send must follow
	 * the assignment.
	 */
	private Drawable drawable;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		InitFragment();
		// sp must be set before the request that follows reads userId; setViewData in that
		// request's callback relies on the view fields that initView assigns further down.
		sp = getActivity().getSharedPreferences("user_config",
				Activity.MODE_PRIVATE);
		
		// 获取数据
		requestUserData();

		// Inflate only on the first call; later calls reuse the cached view after detaching it.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_user, container,
					false);
		}
		//缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup)mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		
		
		// Runs on every view creation, so the fields point at the views of the current root.
		initView();
		// Paired with unregister in onDestroyView, so a recreated view registers again.
		EventBus.getDefault().register(this);
		return mRootView;
	}
	
	/**
	 * EventBus calls this on the main thread for every posted String; any value other than
	 * "refresh" is ignored.
	 */
	public void onEventMainThread(String operationType){
		if (operationType.equals("refresh")) {
			requestUserData();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	/**
	 *  请求用户数据
	 */
	private void requestUserData() {
		// With no stored userId, the request is still sent, with an empty uId.
		String userId = sp.getString("userId", "");
		RequestParams params = new RequestParams();
		params.addBodyParameter("uId", userId);
		requestUrl(params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String arg1) {
				// Only a toast is shown; the earlier bean, bundle and view texts stay, and if no
				// load has ever succeeded the listeners stay unattached.
				Toast.makeText(act, "网络连接错误,请检查您的网络", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				JSONObject json;
				// bean and bundle are replaced before parsing, so if a getString throws on a
				// missing key, the fields hold a half-filled bean and an empty bundle, and the
				// views and listeners are left untouched.
				bean = new UserBean();
				bundle = new Bundle();
				String result = info.result;
				try {
					bean = new UserBean();
					json = new JSONObject(result);
					bean.nickName = json.getString("nicheng");
					bean.telphone = json.getString("dianhua");
					bean.sex = json.getString("clubSex");
					bean.province = json.getString("jiaxiangsheng");
					bean.city = json.getString("jiaxiangshi");
					bean.scoolProvince = json
							.getString("xuexiaosheng");
					bean.scoolCity = json.getString("xuexiaoshi");
					bean.scoolName = json.getString("xuexiao");
					bean.joinSchoolTime = json
							.getString("ruxueshijian");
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
					// 头像地址由服务端放在trueName字段中返回
					bean.headImgURL = json
							.getString("trueName");
					bean.xingzuo=json.getString("xingzuo");
					bean.hunfou=json.getString("hunfou");
					bean.clubEmail = json.getString("clubEmail");
					// The key "bean" is what the child activities read.
					bundle.putSerializable("bean", bean);
					Log.e("idiograph", json.getString("qianming"));
					// commit writes the points to disk synchronously before the views update.
					sp.edit()
							.putString("currentPoints", bean.currentPoints)
							.commit();
					// Each successful load sets the texts and then attaches a fresh listener,
					// which replaces the one on every view.
					setViewData();
					registListener();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 *  初始化数据到views
	 */
	private void setViewData() {
		user_nickname.setText(bean.nickName);
		user_reg_time.setText(bean.regDate);
		user_jifen.setText(bean.currentPoints);

		// A null or empty path skips the download and leaves the current image in place.
		if (bean.headImgURL != null && !bean.headImgURL.equals("")){
			// The path from the reply is relative; for example "upload/a.jpg" becomes BASE_ULR
			// followed by "upload/a.jpg".
			final String author_url=ConstantUlr.BASE_ULR+bean.headImgURL;
			// Android forbids network access on the main thread, so the download runs here and
			// only the view update goes back through the handler.
			new Thread() {
			    @Override
			    public void run() {
			    	drawable = getDraw(author_url);
			        // The message is sent even when getDraw returned null, which clears the head
			        // image.
			        handler.sendEmptyMessage(0);
			    }
			}.start();
		}
	}
	
	/**
	 * Opens the URL stream and decodes it into a Drawable; any failure is printed and null is
	 * returned.
	 */
	private Drawable getDraw(String author_url){
		  URL url;
		  Drawable d=null;
		  try {
		   url = new URL(author_url);
		   InputStream in = url.openStream();
		   d = Drawable.createFromStream(in, "image.jpg");
		   in.close();
		  } catch (Exception e) {
		   e.printStackTrace();
		  }
		  return d;
	}
	/**
	 * Bound to the looper of the thread that constructs the fragment; what 0 shows the downloaded
	 * head image and what 1 shows the signed-in look.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				user_head_img.setImageDrawable(drawable);
				break;
			case 1:
				qiandao_img.setImageResource(R.drawable.yiqiandao);
				qiandao_text.setText("已签到");
				break;

			default:
				break;
			}
			// Returning false also lets the Handler's own handleMessage run, which does nothing
			// here.
			return false;
		}
	});

	/**
	 *  设置监听器
	 */
	private void registListener() {
		// One shared instance dispatches on view id.
		MyClickLinstener myClickLinstener = new MyClickLinstener();
		mLyMyTiezi.setOnClickListener(myClickLinstener);
		user_fl_my_order.setOnClickListener(myClickLinstener);
		user_fl_my_collect.setOnClickListener(myClickLinstener);
		user_fl_integral_convert.setOnClickListener(myClickLinstener);
		user_fl_user_data.setOnClickListener(myClickLinstener);
		user_ll_help.setOnClickListener(myClickLinstener);
		user_ll_about_us.setOnClickListener(myClickLinstener);
		user_ll_my_assess.setOnClickListener(myClickLinstener);
		user_ll_help.setOnClickListener(myClickLinstener);
		user_ll_setting.setOnClickListener(myClickLinstener);
		user_ll_share.setOnClickListener(myClickLinstener);
		user_simple_info.setOnClickListener(myClickLinstener);
		user_btn_exit.setOnClickListener(myClickLinstener);
		qiandao.setOnClickListener(myClickLinstener);
		// clubEmail字段返回当天的签到状态
		if ("已签到".equals(bean.clubEmail)) {
			qiandao_img.setImageResource(R.drawable.yiqiandao);
			qiandao_text.setText("已签到");
		}
		
	}

	/**
	 * Ids without a case fall to default and do nothing.
	 */
	private class MyClickLinstener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_ll_help:
				jumpToActivity(HelpCenterActivity.class);
				break;
			case R.id.user_btn_exit:
				// Logout goes through the application object; on success the login screen opens
				// and the host activity finishes.
				DemoApplication app=(DemoApplication) getActivity().getApplication();
				app.logout(new EMCallBack() {
					
					@Override
					public void onSuccess() {
						jumpToActivity(LoginActivity.class);
						getActivity().finish();
					}
					
					@Override
					public void onProgress(int arg0, String arg1) {
						
					}
					
					@Override
					public void onError(int arg0, String arg1) {
						
					}
				});
				break;
			case R.id.user_fl_my_order:
				// The order, collect, points, user data, assess and setting screens receive the
				// bundle with bean; help and about open without it.
				jumpToActivity(MyOrderActivity.class, bundle);
				break;
			case R.id.user_fl_my_collect:
				jumpToActivity(MyCollectActivity.class, bundle);
				break;
			case R.id.user_fl_integral_convert:
				jumpToActivity(IntegralConvertActivity.class, bundle);
				break;
			case R.id.user_fl_user_data:
				jumpToActivity(UserDataActivity.class, bundle);
				break;
			case R.id.user_ll_share:
				showShare();
				break;
			case R.id.qiandao:
				qiandao();
				break;
			case R.id.ly_my_tiezi:
				// The post list takes a FriendBean, so only the user's id is copied from bean.
				FriendBean  friendBean=new FriendBean();
				friendBean.id=bean.userId;
				Bundle tieziBundle = new Bundle();
				tieziBundle.putSerializable("bean", friendBean);
				Intent intent = new Intent(getActivity(), UserTieziList.class);
				intent.putExtras(tieziBundle);
				startActivity(intent);
				break;
			case R.id.user_ll_about_us:
				jumpToActivity(AboutUsActivity.class);
				break;
			case R.id.user_ll_my_assess:
				jumpToActivity(MyAssessActivity.class, bundle);
				break;
			case R.id.user_ll_setting:
				jumpToActivity(UserSettingActivity.class, bundle);
				break;
			default:
				break;
			}
		}
	}

	/**
	 *  初始化视图
	 */
	private void initView() {
		// Every lookup depends on mRootView, so this must run after inflation and before
		// setViewData or registListener touch the fields.
		user_btn_exit = (Button) mRootView.findViewById(R.id.user_btn_exit);
		user_head_img = (CircleImg) mRootView.findViewById(R.id.user_head_img);
		user_nickname = (TextView) mRootView.findViewById(R.id.user_nickname);
		user_reg_time = (TextView) mRootView.findViewById(R.id.user_reg_time);
		user_jifen = (TextView) mRootView.findViewById(R.id.user_jifen);
		mLyMyTiezi = (LinearLayout) mRootView.findViewById(R.id.ly_my_tiezi);
		user_simple_info = mRootView.findViewById(R.id.user_simple_info);
		user_fl_my_order = (FrameLayout) mRootView
				.findViewById(R.id.user_fl_my_order);
		user_fl_my_collect = (FrameLayout) mRootView
				.findViewById(R.id.user_fl_my_collect);
		user_fl_integral_convert = (FrameLayout) mRootView
				.findViewById(R.id.user_fl_integral_convert);
		user_fl_user_data = (FrameLayout) mRootView
				.findViewById(R.id.user_fl_user_data);
		qiandao = (FrameLayout) mRootView
				.findViewById(R.id.qiandao);
		user_ll_about_us = (LinearLayout) mRootView
				.findViewById(R.id.user_ll_about_us);
		user_ll_help = (LinearLayout) mRootView
				.findViewById(R.id.user_ll_help);
		qiandao_img = (ImageView) mRootView
				.findViewById(R.id.qiandao_img);
		qiandao_text = (TextView) mRootView
				.findViewById(R.id.qiandao_text);
		user_ll_my_assess = (LinearLayout) mRootView
				.findViewById(R.id.user_ll_my_assess);
		user_ll_setting = (LinearLayout) mRootView
				.findViewById(R.id.user_ll_setting);
		user_ll_share = (LinearLayout) mRootView
				.findViewById(R.id.user_ll_share);
	}
	
	/**
	 *  点击分享按钮
	 */
	private void showShare() {
		// ShareSDK is initialised before the share dialog is built and shown.
		ShareSDK.initSDK(getActivity());
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle(getString(R.string.share));
		// titleUrl是标题的网络链接
		oks.setTitleUrl(ConstantUlr.HOME);
		// text是分享文本
		oks.setText("具体的分享内容,具体根据用户的需求编辑");
		// imagePath是图片的本地路径
		oks.setImagePath("/sdcard/test.jpg");// 确保SDcard下面存在此张图片
		// url是分享的链接
		oks.setUrl("http://sharesdk.cn");
		// comment是我对这条分享的评论
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(ConstantUlr.HOME);
		// 启动分享GUI
		oks.show(getActivity());
	}
	
	/**
	 *  用户签到
	 */
	private void qiandao(){
		
		// 2 second timeout; bean.userId is available because this path is reachable only after a
		// reply parsed.
		HttpUtils http = new HttpUtils(2000);
		// uId goes in the query string, unlike the detail request, which passes it through
		// RequestParams.
		http.send(HttpRequest.HttpMethod.GET, ConstantUlr.QIANDAO+"?uId="+bean.userId,
		  new RequestCallBack<String>() {
		  
			@Override
			public void onFailure(HttpException exception, String arg1) {
				Toast.makeText(act, "服务器超时,签到失败", Toast.LENGTH_SHORT).show();
			}

			
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				// Any successful response switches to the signed-in look, whatever its body.
				handler.sendEmptyMessage(1);
			}
		  });
		
	}

	/**
	 *  异步请求数据
	 * @param params
	 * @param callBack
	 */
	public <T> void requestUrl(RequestParams params,
			RequestCallBack<T> callBack) {
		// 10 second timeout; the HTTP cache size is set to zero so that a repeated GET, such as
		// one after a refresh event, is not answered from cache.
		HttpUtils httpUtils = new HttpUtils(10000);
		httpUtils.configHttpCacheSize(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUlr.USERDETAIL,
				params, callBack);
	}


}
