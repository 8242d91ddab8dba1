/*
 * Lists a user's posts in a grid. onCreate reads the FriendBean under "bean" and titles the screen
 * "my posts" when its id equals the current user's userId, or "TA的帖子" otherwise. It then runs
 * DownloadTask with the grid, the TIEZILIAST2 URL and uId as a body parameter.
 */
package com.priviza.tourism.activity;

import android.os.Bundle;
import android.widget.GridView;

import com.lidroid.xutils.http.RequestParams;
import com.priviza.tourism.R;
import com.priviza.tourism.base.BaseActivity;
import com.priviza.tourism.fragment.DownloadTask;
import com.priviza.tourism.models.FriendBean;
import com.priviza.tourism.models.UserBean;
import com.priviza.tourism.url.ConstantUlr;

public class UserTieziList extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_tiezilist);
		initActivity();
		title_view_ll_left.setOnClickListener(new OnClickBack());
		GridView user_tiezi_list=(GridView) findViewById(R.id.user_tiezi_list);
		FriendBean bean=(FriendBean) getIntent().getExtras().getSerializable("bean");
		String uid=bean.id;
		// A null id can't match the current user, so it gets the other-user title and is still
		// sent as uId.
		if(uid!=null)
		{
			if(uid.equals(UserBean.getCurrentUser().userId)){
				title_view_tv_center.setText("我的帖子");
			}
			else{
				title_view_tv_center.setText("TA的帖子");
			}
		}
		else{
			title_view_tv_center.setText("TA的帖子");
		}
		RequestParams params = new RequestParams(); 
		params.addBodyParameter("uId",uid);
		DownloadTask dTask=new DownloadTask(act, user_tiezi_list, ConstantUlr.TIEZILIAST2);
		dTask.execute(params);

	}

}
