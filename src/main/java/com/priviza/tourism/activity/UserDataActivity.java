/*
 * Shows a profile from a UserBean passed in the starting intent and lets the user open the edit
 * screen. onCreate binds the views, reads the bean and calls setView. setView fills every text
 * field, splits the hobby string into at most four rows and starts a background download of the
 * head image. The worker thread stores the image in the drawable field and posts message 0 to
 * handler, which applies it on the main thread. Edits come back through onActivityResult under
 * request code 88, which replaces the bean and redraws the page.
 */
package com.priviza.tourism.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priviza.tourism.R;
import com.priviza.tourism.base.BaseActivity;
import com.priviza.tourism.models.UserBean;
import com.priviza.tourism.url.ConstantUlr;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class UserDataActivity extends BaseActivity{

	private ImageView user_data_iv_head;
	private TextView user_data_tv_nickname;
	private TextView user_data_tv_sex;
	private TextView user_data_tv_relname;
	private TextView user_data_tv_hometown;
	private TextView user_data_tv_telphone;
	private TextView user_data_tv_school;
	private TextView user_data_tv_join_school_time;
	private TextView user_data_tv_birthd;
	private TextView user_data_tv_idiograph;
	private TextView user_data_tv_stay_city;
	private TextView data_constellation;
	private TextView user_data_tv_hobby;
	/**
	 * Profile being shown; it is sent to the edit screen on click and replaced when that screen
	 * returns a new one under request code 88.
	 */
	private UserBean bean;
	private TextView data_hobby1;
	private TextView data_hobby2;
	private TextView data_hobby3;
	private TextView data_hobby4;
	/**
	 * Shared between threads: written by the download thread started in setView and read by
	 * handler on the main thread; it is null when the download fails.
	 */
	private Drawable drawable;
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp=getSharedPreferences("user_config", MODE_PRIVATE);
		setContentView(R.layout.activity_user_data);
		initActivity();
		// setView sets the title again, so the text shown after onCreate is the one set there.
		title_view_tv_center.setText("个人资料");
		title_view_ll_left.setOnClickListener(new OnClickBack());
		initView();
		// The starting intent must carry a UserBean under the key "bean"; an intent with no extras
		// makes getExtras return null and this line throws.
		bean=(UserBean) this.getIntent().getExtras().getSerializable("bean");
		setView();
	}
	
	private void initView()
	{
		user_data_iv_head=(ImageView) findViewById(R.id.user_data_iv_head);
		user_data_tv_nickname=(TextView) findViewById(R.id.user_data_tv_nickname);
		user_data_tv_sex=(TextView) findViewById(R.id.user_data_tv_sex);
		user_data_tv_relname=(TextView) findViewById(R.id.user_data_tv_relname);
		user_data_tv_hometown=(TextView) findViewById(R.id.user_data_tv_hometown);
		user_data_tv_telphone=(TextView) findViewById(R.id.user_data_tv_telphone);
		user_data_tv_school=(TextView) findViewById(R.id.user_data_tv_school);
		user_data_tv_join_school_time=(TextView) findViewById(R.id.user_data_tv_join_school_time);
		user_data_tv_birthd=(TextView) findViewById(R.id.user_data_tv_birthd);
		user_data_tv_idiograph=(TextView) findViewById(R.id.user_data_tv_idiograph);
		user_data_tv_stay_city=(TextView) findViewById(R.id.user_data_tv_stay_city);
		data_constellation=(TextView) findViewById(R.id.data_constellation);
		user_data_tv_hobby=(TextView) findViewById(R.id.user_data_tv_hobby);
		data_hobby1=(TextView) findViewById(R.id.data_hobby1);
		data_hobby2=(TextView) findViewById(R.id.data_hobby2);
		data_hobby3=(TextView) findViewById(R.id.data_hobby3);
		data_hobby4=(TextView) findViewById(R.id.data_hobby4);
	}

	/**
	 * Opens the URL, decodes the stream into a Drawable and closes the stream. Any exception, from
	 * a bad URL, the network or decoding, is printed and null is returned. It blocks on the
	 * network, so it is only called from the worker thread in setView.
	 */
	private Drawable getDraw(String author_url)
	  {
	    URL url = null;
	    try {
	    	
	      url = new URL(author_url);
	     
	      Drawable drawable = null;
	      InputStream in = url.openStream();
	      drawable = Drawable.createFromStream(in,"image.jpg");
	      in.close();
	      
	      return drawable;
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	    return null;
	  }
	/**
	 * Built while the activity is constructed on the main thread, so it runs on the main looper
	 * and may touch views. Message 0 copies the downloaded drawable into the head image; a null
	 * result clears the image.
	 */
	Handler handler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			switch (msg.what) {
			case 0:
				
				user_data_iv_head.setImageDrawable(drawable);
				break;

			default:
				break;
			}
			return false;
		}
	});
	private void setView()
	{
		title_view_tv_center.setText("我的资料");
		title_view_tv_rigth.setText("修改");
		// Only a non-empty head image path starts a download; otherwise the head view keeps what
		// the layout shows.
		if(bean.headImgURL!=null&&!bean.headImgURL.equals(""))
		{
			
			final String author_url=ConstantUlr.BASE_ULR+bean.headImgURL;
			// Android does not allow network access on the main thread, so the download runs on
			// its own thread and reports back through handler.
			new Thread()
			{
				public void run()
				{
					drawable= getDraw(author_url);
					handler.sendEmptyMessage(0);
				}
			}.start();
		}
		user_data_tv_nickname.setText(bean.nickName);
		user_data_tv_sex.setText(bean.sex);
		user_data_tv_relname.setText(bean.relName);
		user_data_tv_hometown.setText(bean.province+" "+bean.city);
		user_data_tv_telphone.setText(bean.telphone);
		user_data_tv_school.setText(bean.scoolName);
		user_data_tv_join_school_time.setText(bean.joinSchoolTime);
		user_data_tv_birthd.setText(bean.birthd);
		user_data_tv_idiograph.setText(bean.idiograph);
		user_data_tv_stay_city.setText(bean.stayCity);
		data_constellation.setText(bean.xingzuo);
		List<String> list=new ArrayList<String>();
		// Hobbies are stored as one string joined by '&'. For example, "a&&b&" splits into a, an
		// empty piece and b, because trailing empties are dropped. The empty piece is skipped,
		// leaving two hobbies and case 2.
		String[] hobbies=bean.hobby.split("&");
		for(int i=0;i<hobbies.length;i++)
		{
			if(!TextUtils.isEmpty(hobbies[i]))
			{
				list.add(hobbies[i]);
			}
		}
		// There are only four hobby rows. All are hidden first, then the first four hobbies are
		// shown, so a shorter list leaves no old row behind.
		data_hobby1.setVisibility(View.GONE);
		data_hobby2.setVisibility(View.GONE);
		data_hobby3.setVisibility(View.GONE);
		data_hobby4.setVisibility(View.GONE);
		// The cap sends six hobbies to case 4, so the first four show. Zero hobbies fall to
		// default and every row stays hidden.
		switch (Math.min(list.size(), 4)) {
		case 1:
			data_hobby1.setVisibility(View.VISIBLE);
			data_hobby1.setText(list.get(0));
			break;
		case 2:
			data_hobby1.setVisibility(View.VISIBLE);
			data_hobby1.setText(list.get(0));
			data_hobby2.setVisibility(View.VISIBLE);
			data_hobby2.setText(list.get(1));
			break;
		case 3:
			data_hobby1.setVisibility(View.VISIBLE);
			data_hobby1.setText(list.get(0));
			data_hobby2.setVisibility(View.VISIBLE);
			data_hobby2.setText(list.get(1));
			data_hobby3.setVisibility(View.VISIBLE);
			data_hobby3.setText(list.get(2));
			break;
		case 4:
			data_hobby1.setVisibility(View.VISIBLE);
			data_hobby1.setText(list.get(0));
			data_hobby2.setVisibility(View.VISIBLE);
			data_hobby2.setText(list.get(1));
			data_hobby3.setVisibility(View.VISIBLE);
			data_hobby3.setText(list.get(2));
			data_hobby4.setVisibility(View.VISIBLE);
			data_hobby4.setText(list.get(3));


			break;

		default:
			break;
		}
		title_view_tv_rigth.setOnClickListener(new MyClickListener());
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 88:
			if(data!=null)
			{
				bean=(UserBean) data.getExtras().getSerializable("userBean");
				setView();
			}
			break;

		default:
			break;
		}
		setView();
	}
	private class MyClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			Bundle b=new Bundle();
			b.putSerializable("bean", bean);
			jumpToClazz(UserDataEditActivity.class, 88, b);			
		}
		
	}

}
