/*
 * Shows another user's profile and offers three actions: view their posts, follow them or chat.
 * The FriendBean either arrives in the starting intent or is fetched by user id over HTTP and
 * parsed with Gson. Either way, setViewData fills the views and attaches one MyClickListener per
 * action, and the listener dispatches on the clicked view id. Following goes through addContact,
 * which rejects the user's own name and existing contacts before sending the request on a
 * background thread. That path shows a progress dialog and reports the outcome on the UI thread.
 */
package com.priviza.tourism.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.priviza.tourism.R;
import com.priviza.tourism.base.BaseActivity;
import com.priviza.tourism.chatuidemo.DemoApplication;
import com.priviza.tourism.chatuidemo.activity.AlertDialog;
import com.priviza.tourism.chatuidemo.activity.ChatActivity;
import com.priviza.tourism.models.FriendBean;
import com.priviza.tourism.models.UserBean;
import com.priviza.tourism.url.ConstantUlr;
import com.priviza.tourism.utils.CircularImageView;
import com.priviza.tourism.utils.xUtilsImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UserHomeDeatils extends BaseActivity {

	private TextView home_hobby1;
	private TextView home_hobby2;
	private TextView home_hobby3;
	private TextView home_hobby4;
	private CircularImageView home_user_headimg;
	private TextView home_username;
	private TextView home_user_stay_city;
	private TextView home_user_school;
	private TextView home_user_hometown;
	private TextView home_user_xingzuo;
	private TextView home_user_qianming;
	private TextView home_user_hunfou;
	private TextView mTvAge;
	private ImageView home_sex;
	private TextView mTvLastSend;
	private View home_ll_tiezoi;
	private Button home_btn_talk;
	private xUtilsImageLoader imageLoader;
	private CircularImageView user_home_img;
	private Button follow;
	/**
	 * Created for each follow request in addContact and dismissed on the UI thread when that
	 * request ends.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_homepage);
		imageLoader=new xUtilsImageLoader(this);
		initView();
		initActivity();
		title_view_tv_center.setText("个人中心");
		title_view_ll_left.setOnClickListener(new OnClickBack());
		// There are two ways in. A FriendBean under "bean" is shown directly; otherwise a "userId"
		// string triggers a fetch. With neither, the views keep their layout contents.
		Bundle bundle=getIntent().getExtras();
		FriendBean bean=(FriendBean) bundle.getSerializable("bean");

		String userId=bundle.getString("userId");

		if(bean==null)
		{
			if(userId!=null)
			{
				HttpUtils http=new HttpUtils(5000);
				//设置http缓存的有效期
				http.configCurrentHttpCacheExpiry(5*60);
				// The user id goes in the query string as uId, and the response body is parsed as
				// JSON for one FriendBean.
				http.send(HttpRequest.HttpMethod.GET, ConstantUlr.USERDETAIL+"?uId="+userId, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A network failure only shows a toast saying the connection failed; the
						// page stays unfilled.
						Toast.makeText(act, "网络连接失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {

						String result=info.result;
						System.out.println(result);
						Gson gson=new Gson();
						// Catches a parse error, and also any exception thrown while setViewData
						// fills the views; both are only logged.
						try {
							FriendBean bean=gson.fromJson(result,new TypeToken<FriendBean>(){}.getType());
							setViewData(bean);
						} catch (Exception e) {

							System.out.println("解析失败");
						}



					}
				});
			}
		}
		else {
			setViewData(bean);
		}		
	}
	private void initView()
	{
		home_user_headimg=(CircularImageView) findViewById(R.id.home_user_headimg);
		home_username=(TextView) findViewById(R.id.home_username);
		home_user_stay_city=(TextView) findViewById(R.id.home_user_stay_city);
		home_user_hometown=(TextView) findViewById(R.id.home_user_hometown);
		home_user_school=(TextView) findViewById(R.id.home_user_school);
		home_user_qianming=(TextView) findViewById(R.id.home_user_qianming);
		home_user_xingzuo=(TextView) findViewById(R.id.home_user_xingzuo);
		home_user_hunfou=(TextView) findViewById(R.id.home_user_hunfou);
		home_hobby1=(TextView) findViewById(R.id.home_hobby1);
		home_hobby2=(TextView) findViewById(R.id.home_hobby2);
		home_hobby3=(TextView) findViewById(R.id.home_hobby3);
		home_hobby4=(TextView) findViewById(R.id.home_hobby4);
		mTvAge = (TextView) findViewById(R.id.tv_user_detail_age);
		home_ll_tiezoi = findViewById(R.id.home_ll_tiezoi);
		home_btn_talk = (Button) findViewById(R.id.home_btn_talk);
		mTvLastSend = (TextView) findViewById(R.id.tv_last_send_bbs);
		follow = (Button) findViewById(R.id.follow);
		user_home_img = (CircularImageView) findViewById(R.id.user_home_img);
	}
	private void setViewData(FriendBean bean)
	{
		// Contacts are keyed by clubMobile, the same key used by addContact and talkWith. The
		// button reads "follow TA" or "followed" depending on that list.
		if(!DemoApplication.getInstance().getContactList().containsKey(bean.clubMobile)){
			follow.setText("关注TA");
		} else{
			follow.setText("已关注");
		}

		home_sex=(ImageView) findViewById(R.id.home_sex);
		
		// Only the two exact values choose an icon. Any other value, or null, leaves the layout's
		// background in place.
		if("男".equals(bean.clubSex))
		{
			home_sex.setBackgroundResource(R.drawable.man_pic);
		}
		else if("女".equals(bean.clubSex))
		{
			home_sex.setBackgroundResource(R.drawable.women_pic);
		}
		home_username.setText(bean.nicheng);
		home_user_stay_city.setText(bean.suozaishi);
		home_user_hometown.setText(bean.jiaxiangsheng+" "+bean.jiaxiangshi);
		home_user_school.setText(bean.xuexiao);
		home_user_qianming.setText(bean.qianming);
		// The head image path is read from trueName and appended to BASE_ULR, and both circular
		// views load the same URL.
		String headImgPath=bean.trueName;

		String author_url=ConstantUlr.BASE_ULR+headImgPath;
		imageLoader.display(home_user_headimg, author_url);
		imageLoader.display(user_home_img, author_url);

		// Only a value longer than 10 characters is cut to its first 10; a 19-character value
		// keeps characters 0 to 9. A value of 10 or fewer characters leaves the text unset.
		if(bean.regDate!=null&&bean.regDate.length()>10){
			mTvLastSend.setText(bean.regDate.substring(0, 10));
		}
		home_user_xingzuo.setText(bean.xingzuo);
		home_user_hunfou.setText(bean.hunfou);
		mTvAge.setText(bean.hongbao);

		List<String> hobbys = new ArrayList<String>();
		// xingqu holds hobbies joined by '&', and empty pieces are dropped before counting.
		String[] hobbies=bean.xingqu.split("&");
		for(String hobby:hobbies)
		{
			if(!TextUtils.isEmpty(hobby))
			{
				hobbys.add(hobby);
			}
		}
		// Rows are only made visible here, never hidden. A count above four matches no case, so
		// five hobbies leave every row as the layout set it.
		switch (hobbys.size()) {
		case 1:
			home_hobby1.setVisibility(View.VISIBLE);
			home_hobby1.setText(hobbys.get(0));
			break;
		case 2:
			home_hobby1.setVisibility(View.VISIBLE);
			home_hobby1.setText(hobbys.get(0));
			home_hobby2.setVisibility(View.VISIBLE);
			home_hobby2.setText(hobbys.get(1));
			break;
		case 3:
			home_hobby1.setVisibility(View.VISIBLE);
			home_hobby1.setText(hobbys.get(0));
			home_hobby2.setVisibility(View.VISIBLE);
			home_hobby2.setText(hobbys.get(1));
			home_hobby3.setVisibility(View.VISIBLE);
			home_hobby3.setText(hobbys.get(2));
			break;
		case 4:
			home_hobby1.setVisibility(View.VISIBLE);
			home_hobby1.setText(hobbys.get(0));
			home_hobby2.setVisibility(View.VISIBLE);
			home_hobby2.setText(hobbys.get(1));
			home_hobby3.setVisibility(View.VISIBLE);
			home_hobby3.setText(hobbys.get(2));
			home_hobby4.setVisibility(View.VISIBLE);
			home_hobby4.setText(hobbys.get(3));
			break;

		default:
			break;
		}
		// Each of the three views gets its own listener holding the same bean; onClick tells them
		// apart by view id.
		home_ll_tiezoi.setOnClickListener(new MyClickListener(bean));
		home_btn_talk.setOnClickListener(new MyClickListener(bean));
		follow.setOnClickListener(new MyClickListener(bean));
	}
	private class MyClickListener implements View.OnClickListener
	{
		FriendBean bean;
		public MyClickListener(FriendBean bean) {
			this.bean = bean;
		}
		@Override
		public void onClick(View v) {
			String username = "";
			switch (v.getId()) {
			// The bean is passed under "bean", the key UserTieziList reads.
			case R.id.home_ll_tiezoi:
				Bundle b=new Bundle();
				b.putSerializable("bean", bean);
				jumpToClazz(UserTieziList.class, b);
				break;
			case R.id.follow:
				username = bean.clubMobile;
				addContact(username);
				break;
			case R.id.home_btn_talk:
				talkWith(bean);
				break;
			default:
				break;
			}		
		}
	}
	/**
	 * Chat opens only for someone other than the logged-in user who is already in the contact
	 * list.
	 */
	private void talkWith(FriendBean bean) {
		
		if(DemoApplication.getInstance().getUserName().equals(bean.clubMobile)){
			Toast.makeText(act, "不能和自己聊天", Toast.LENGTH_SHORT).show();
		}
		else{
			if(DemoApplication.getInstance().getContactList().containsKey(bean.clubMobile)){
				Bundle bundle=new Bundle();
				// ChatActivity receives the profile under the key "fbean".
				bundle.putSerializable("fbean", bean);
				Intent intent=new Intent(act, ChatActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else{
				Toast.makeText(act, "请先添加关注", Toast.LENGTH_SHORT).show();
			}
		}


	}
	/**
	 * add contact
	 * @param username
	 */
	public void addContact(final String username){
		// Adding oneself is refused with an alert screen, and this check runs before the contact
		// list is consulted.
		if(DemoApplication.getInstance().getUserName().equals(username)){
			String addMyselfMsg = getString(R.string.not_add_myself);
			startActivity(new Intent(act, AlertDialog.class).putExtra("msg", addMyselfMsg));
			return;
		}

		// An existing contact is never requested again. A blacklisted contact gets its own message
		// telling the user to remove them from the blacklist instead.
		if(DemoApplication.getInstance().getContactList().containsKey(username)){
			//提示已在好友列表中(在黑名单列表里)，不可以添加
			if(EMContactManager.getInstance().getBlackListUsernames().contains(username)){
				startActivity(new Intent(act, AlertDialog.class).putExtra("msg", "此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可"));
				return;
			}
			String alreadyFriendMsg = getString(R.string.This_user_is_already_your_friend);
			startActivity(new Intent(act, AlertDialog.class).putExtra("msg",alreadyFriendMsg));
			return;
		}

		// The dialog is shown before the thread starts and is dismissed in both outcomes below.
		progressDialog = new ProgressDialog(act);
		String sendingMsg = getResources().getString(R.string.Is_sending_a_request);
		progressDialog.setMessage(sendingMsg);
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.show();

		// The contact request runs off the main thread. Both outcomes go back through
		// runOnUiThread, because the dialog and toasts must be used on the UI thread.
		new Thread(new Runnable() {

			public void run() {

				try {
					// The current user's nicheng is passed as the second argument of the contact
					// request.
					String s = UserBean.getCurrentUser().nicheng;
					EMContactManager.getInstance().addContact(username, s);
					
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String sentMsg = getResources().getString(R.string.send_successful);
							Toast.makeText(getApplicationContext(), sentMsg, Toast.LENGTH_LONG).show();
						}
					});
				} catch (final Exception e) {
					// e is final so this UI runnable can read its message, which is appended to
					// the failure text.
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String failedMsg = getResources().getString(R.string.Request_add_buddy_failure);
							Toast.makeText(getApplicationContext(), failedMsg + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

}
