/*
 * Shows a forum-style screen whose tabs each load a post category into a grid view. Each tab click
 * highlights that tab, may store the category id in the "user_config" preferences, and runs a
 * DownloadTask with a CategoryId body parameter against the post-list URL constant.
 * onActivityCreated must run after onCreateView, since it looks up views in the cached root and
 * then clicks the first tab to trigger the first load. Results from launched screens come back
 * through onActivityResult, which reloads the grid from the stored category or from a category and
 * school chosen elsewhere. A wheel-based dialog offers a second path to the same filtered request.
 */
package com.priviza.tourism.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.priviza.tourism.R;
import com.priviza.tourism.activity.PublishComment;
import com.priviza.tourism.activity.SelectSchoolActivity;
import com.priviza.tourism.base.BaseFragment;
import com.priviza.tourism.url.ConstantUlr;

import kankan.wheel.widget.ArrayWheelAdapter;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

public class BBSFragment extends BaseFragment {
	private SharedPreferences sp;
	private WheelView typeview;
	private WheelView schoolview;
	private TextView feast_eat;
	private TextView feast_drink;
	private TextView bbs_diary;
	private TextView bbs_strategy;
	private TextView filter_school;
	private GridView fragment_bbs_gv;
	View mRootView;
	private TextView bbs_depict;
	private ImageView bbs_img;
	private SharedPreferences.Editor edit;
	/**
	 * Set by the school wheel's change listener and read by currentChoose when the dialog is
	 * confirmed.
	 */
	private String select_school;
	private String select_type;
	private LinearLayout dateTimeLayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		InitFragment();
		
		// The root view is inflated once and reused when the fragment's view is recreated, so
		// later view lookups work on the same tree.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.fragment_bbs, container, false);
		}
		// 缓存的mRootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个mRootView已经有parent的错误。
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The editor is kept in a field so the click listener can commit the chosen category id,
		// which onActivityResult reads back under "CategoryId".
		sp=getActivity().getSharedPreferences("user_config",Context.MODE_PRIVATE);
		 edit = sp.edit();
		feast_eat=(TextView)mRootView.findViewById(R.id.feast_eat);
		feast_drink=(TextView)mRootView.findViewById(R.id.feast_drink);
		bbs_diary=(TextView)mRootView.findViewById(R.id.bbs_diary);
		bbs_strategy=(TextView)mRootView.findViewById(R.id.bbs_strategy);
		filter_school=(TextView)mRootView.findViewById(R.id.filter_school);
		fragment_bbs_gv=(GridView)mRootView.findViewById(R.id.fragment_bbs_gv);
		// This button lives in the host activity's layout rather than the fragment root, so it is
		// found through getActivity(); it opens PublishComment with request code 7.
		ImageView bar_top_rigth_img=(ImageView)getActivity().findViewById(R.id.bar_top_rigth_img);
		bar_top_rigth_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				startActivityForResult(new Intent(act,PublishComment.class), 7);
				
			}
		});
		bbs_depict=(TextView)mRootView.findViewById(R.id.bbs_depict);
		bbs_img=(ImageView)mRootView.findViewById(R.id.bbs_img);
		feast_eat.setOnClickListener(new MyClickListener());
		feast_drink.setOnClickListener(new MyClickListener());
		bbs_diary.setOnClickListener(new MyClickListener());
		bbs_strategy.setOnClickListener(new MyClickListener());
		filter_school.setOnClickListener(new MyClickListener());
		// Must follow the listener setup: clicking the first tab here highlights it and loads
		// category 52 as the first content.
		feast_eat.performClick();

	}
	/**
	 * Clears the highlight from all five tabs so that only the tab set afterwards by the click
	 * handler shows the underline background.
	 */
	public void resetlaybg(){
		feast_eat.setBackgroundResource(R.drawable.bg_wright);
		feast_drink.setBackgroundResource(R.drawable.bg_wright);
		bbs_diary.setBackgroundResource(R.drawable.bg_wright);
		bbs_strategy.setBackgroundResource(R.drawable.bg_wright);
		filter_school.setBackgroundResource(R.drawable.bg_wright);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("shenme adsf");
		// The switch is keyed on resultCode, not requestCode, so any launched screen returning 77
		// or 81 triggers a reload; other codes are ignored.
		switch (resultCode) {
     
          case 77: {
        	 
        	  // Reloads the category last committed by a tab click, falling back to 52 when
        	  // nothing was stored; the diary and strategy tabs never write this key, so after
        	  // them this reloads the earlier category rather than 54 or 55.
        	  String Category=sp.getString("CategoryId", "52");
        	  RequestParams params77 = new RequestParams();
        	  params77.addBodyParameter("CategoryId", Category);
        	  DownloadTask dTask77 = new DownloadTask(act,fragment_bbs_gv,ConstantUlr.TIEZILIAST);
        	  dTask77.execute(params77);
        	     break;
          }
          case 81:
        	 System.out.println("不会为"+data);       
        	 // Without extras nothing is reloaded; otherwise the returned category and school are
        	 // both sent, narrowing the list to that school.
        	 if(data!=null){
        	  Bundle bundle=data.getExtras();
        	  String  CategoryId= bundle.getString("CategoryId");
              String xuexiao= bundle.getString("xuexiao");
              RequestParams params81 = new RequestParams();
              params81.addBodyParameter("CategoryId",CategoryId);
              params81.addBodyParameter("xuexiao",xuexiao);
              DownloadTask dTask81 = new DownloadTask(act,fragment_bbs_gv,ConstantUlr.TIEZILIAST);
              
              dTask81.execute(params81);
              } 
              break;
		}
	}
	class MyClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The first two tabs and the school filter commit CategoryId before acting; each
			// branch resets all tab backgrounds before highlighting its own.
			switch (v.getId()) {
			case R.id.feast_eat://请吃
				edit.putString("CategoryId", "52");
				edit.commit();
				resetlaybg();
			    bbs_depict.setText("【旅行圈】爆靓照，写心情，分享旅途中的点点滴滴，秀出你的青春旅行足迹！ ");
			    bbs_img.setImageResource(R.drawable.lvxingquan);
				feast_eat.setBackgroundResource(R.drawable.xiahuaxian);
			    RequestParams params = new RequestParams();
			    params.addBodyParameter("CategoryId","52");
		        DownloadTask dTask = new DownloadTask(getActivity(),fragment_bbs_gv,ConstantUlr.TIEZILIAST);
		        dTask.execute(params);
				break;
			case R.id.feast_drink:
				edit.putString("CategoryId","53");
				edit.commit();
				resetlaybg();
			    bbs_depict.setText("【找人同行】一个人旅行太孤单？找人一起去玩儿吧！ 呼唤小伙伴一起K歌、吃饭、看电影，无聊你就来一发!");
			    bbs_img.setImageResource(R.drawable.zhaorentongxing);
				feast_drink.setBackgroundResource(R.drawable.xiahuaxian);
			    RequestParams params2 = new RequestParams();
			    params2.addBodyParameter("CategoryId","53");
		        DownloadTask dTask2 = new DownloadTask(act,fragment_bbs_gv,ConstantUlr.TIEZILIAST);
		        dTask2.execute(params2);
				break;
			case R.id.bbs_diary:
				resetlaybg();
				bbs_diary.setBackgroundResource(R.drawable.xiahuaxian);
				  RequestParams params3 = new RequestParams();
				  params3.addBodyParameter("CategoryId","54");
			        DownloadTask dTask3 = new DownloadTask(act,fragment_bbs_gv,ConstantUlr.TIEZILIAST);
			        dTask3.execute(params3);
				break;
			case R.id.bbs_strategy:
				resetlaybg();
				bbs_strategy.setBackgroundResource(R.drawable.xiahuaxian);
				  RequestParams params4 = new RequestParams();
				  params4.addBodyParameter("CategoryId","55");
			        DownloadTask dTask4 = new DownloadTask(act,fragment_bbs_gv,ConstantUlr.TIEZILIAST);
			        dTask4.execute(params4);
				break;
			// Leaves the grid as it is, stores 52 as the category, and hands the known school
			// names to SelectSchoolActivity under request code 8.
			case R.id.filter_school:
				resetlaybg();
				edit.putString("CategoryId","52");
			        edit.commit();
				bbs_depict.setText("【筛选学校】圈子太小，我带你去别的童鞋学校去逛逛！");
				bbs_img.setImageResource(R.drawable.wodedaxue);

				filter_school.setBackgroundResource(R.drawable.xiahuaxian);

				// School names are read from "Status_0" up to "Status_" + (size - 1); with a count
				// of 0 the array is empty, and a missing key leaves a null entry.
				int size=sp.getInt("schools", 0);
				String[] schools=new String[size];
				for (int i = 0; i < size; i++) {//获取所有学校，放入到 更多学校里面
					schools[i]=sp.getString("Status_"+i, null);

				}
				Bundle bundle=new Bundle();
				bundle.putStringArray("schools", schools);
				Intent intent=new Intent(act,SelectSchoolActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent,8);

				break;

			default:
				break;
			}
			
		}
	}


	/**
	 * Builds a dialog with a school wheel and a type wheel from the inflated layout; confirming
	 * runs currentChoose with whatever the wheels last selected, and cancelling does nothing.
	 */
	private void chooseSchool(String [] schools) {

		dateTimeLayout = (LinearLayout) getActivity().getLayoutInflater()
				.inflate(R.layout.select_time_layout, null);
		schoolview = (WheelView) dateTimeLayout.findViewById(R.id.country);
		typeview = (WheelView) dateTimeLayout.findViewById(R.id.city);

		setWheelView(schools);
		new AlertDialog.Builder(getActivity())
				.setIcon(R.drawable.icon)
				.setTitle("按学校筛选")
				.setView(dateTimeLayout)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								currentChoose();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	/**
	 * Every school gets the same four type options, so typesBySchool only maps a school index to
	 * the shared types array.
	 */
	private void setWheelView(final String[] schools) {
		schoolview.setVisibleItems(3);
		schoolview.setAdapter(new ArrayWheelAdapter<String>(schools));
		final String[] types={"请吃","请喝","日记","攻略"};

		final String[][] typesBySchool = new String[schools.length][];
		
		for (int i = 0; i < schools.length; i++) {
			typesBySchool[i] = types;
		}
		typeview.setVisibleItems(5);
		schoolview
				.addChangingListener(new OnWheelChangedListener() {
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						typeview.setAdapter(new ArrayWheelAdapter<String>(
								typesBySchool[newValue]));
						typeview.setCurrentItem(typesBySchool[newValue].length/2);
						select_school=schools[newValue];
						select_type=typesBySchool[newValue][typesBySchool[newValue].length/2];
					}
				});
		// The listener is attached before this call, so if moving to index 1 fires it, the type
		// wheel and both selections are filled before the dialog shows.
		schoolview.setCurrentItem(1);
	}

	private void currentChoose() {
		String chooseStr = select_school + "@"
				+ select_type;
		// Maps the chosen type label to its category id, matching the ids the tabs use; a null or
		// unknown type keeps the default 52.
		String CategoryId="52";
		if("请吃".equals(select_type)){
			CategoryId="52";
		}else if("请喝".equals(select_type)){
			CategoryId="53";
		}else if("日记".equals(select_type)){
			CategoryId="54";
		}else if("攻略".equals(select_type)){
			CategoryId="55";
		}
		// The request also carries the school under "xuexiao", the same key that result case 81
		// sends.
		RequestParams params = new RequestParams();
		params.addBodyParameter("CategoryId",CategoryId);
		params.addBodyParameter("xuexiao",select_school);
		DownloadTask dTask = new DownloadTask(act,fragment_bbs_gv,ConstantUlr.TIEZILIAST);
		dTask.execute(params);
	}
}
