/*
 * Hosts three tabs in a ViewPager (chat history, contacts and same-school), switched by three
 * header views, and opens on the contacts tab. A header click moves the pager, underlines that
 * header and hides its hint dot. EventBus string events show the chat or contact hint dot when
 * that tab is not the one on screen. The root view is inflated once and reused, and the bus
 * registration lasts until onDestroy.
 */
package com.priviza.tourism.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priviza.tourism.R;
import com.priviza.tourism.adapter.FragmentAdapter;
import com.priviza.tourism.base.BaseFragment;
import com.priviza.tourism.chatuidemo.activity.ChatHistoryFragment;
import com.priviza.tourism.enums.OperationType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子fragment
 * 
 */
public class CoseFragment extends BaseFragment {
	private TextView mTvCose;
	private TextView mTvChat;
	private RelativeLayout tv_chat_history;
	private RelativeLayout tv_contact_list;
	private TextView tv_same_school;
	private View mVChatHistoryHint;
	private View mVContactListHint;
	private ViewPager cose_viwepage;
	List<Fragment> totalFragment;
	View mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(mRootView == null){
			mRootView = inflater.inflate(R.layout.fragment_cose, container, false);
			// Registration happens only with the first inflate, so later calls on the cached view
			// do not register twice.
			EventBus.getDefault().register(this);
		}
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup)mRootView.getParent();
        if(parent != null){
            parent.removeView(mRootView);
        }
		initView();
		// New child fragments and a new adapter are created on every call, even when the root view
		// comes from the cache.
		totalFragment = new ArrayList<Fragment>();
		totalFragment.add(new ChatHistoryFragment());
		totalFragment.add(new ContactlistFragmentMy());
		totalFragment.add(new SameSchoolFragment());
		cose_viwepage.setAdapter(new FragmentAdapter(this,
				totalFragment));
		// Index 1 is the contact list, so that tab shows first.
		cose_viwepage.setCurrentItem(1);
		return mRootView;
	}
	
	//2.订阅相关事件函数
	public void onEventMainThread(String operationType){
		// The contacts hint dot is shown only when the pager is away from index 1; RefreshChatHis
		// does the same for the chat tab at index 0.
		if(operationType.equals(OperationType.RefreshInform.getValue())){
			//需要执行的动作
			if(cose_viwepage.getCurrentItem()!=1){
				mVContactListHint.setVisibility(View.VISIBLE);
			}
		}else if(operationType.equals(OperationType.RefreshChatHis.getValue())){
			if(cose_viwepage.getCurrentItem()!=0){
				mVChatHistoryHint.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Index 1 must remain a ContactlistFragmentMy, or this cast throws ClassCastException.
	 */
	public void reflashContactList() {
		((ContactlistFragmentMy)totalFragment.get(1)).refresh();
	}

	public void reflashHistory() {
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	private void initView() {
		mTvCose =(TextView) mRootView.findViewById(R.id.tv_cors);
		mTvChat = (TextView) mRootView.findViewById(R.id.tv_chat);
		tv_chat_history = (RelativeLayout) mRootView
				.findViewById(R.id.tv_chat_history);
		tv_contact_list = (RelativeLayout) mRootView
				.findViewById(R.id.tv_contact_list);
		tv_same_school = (TextView) mRootView.findViewById(R.id.tv_same_school);
		cose_viwepage = (ViewPager) mRootView.findViewById(R.id.cose_viwepage);
		// v_unread_number2 is the contacts tab's dot and v_unread_number1 is the chat history
		// tab's dot.
		mVContactListHint= mRootView.findViewById(R.id.v_unread_number2);
		mVChatHistoryHint  = mRootView.findViewById(R.id.v_unread_number1);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Listeners are attached here, after onCreateView has already found these views.
		tv_chat_history.setOnClickListener(new MyClickListener());
		tv_contact_list.setOnClickListener(new MyClickListener());
		tv_same_school.setOnClickListener(new MyClickListener());

	}

	private class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_chat_history:
				// Every branch first clears all three header backgrounds, so only the chosen
				// header keeps the underline drawable.
				resetlaybg();
				mVChatHistoryHint.setVisibility(View.INVISIBLE);
				cose_viwepage.setCurrentItem(0);
				tv_chat_history.setBackgroundResource(R.drawable.xiahuaxian);
				break;
			case R.id.tv_contact_list:
				resetlaybg();
				mVContactListHint.setVisibility(View.INVISIBLE);
				cose_viwepage.setCurrentItem(1);
				tv_contact_list.setBackgroundResource(R.drawable.xiahuaxian);
				((ContactlistFragmentMy)totalFragment.get(1)).updateUnreadAddressLable();
				break;
			case R.id.tv_same_school:
				resetlaybg();
				cose_viwepage.setCurrentItem(2);
				tv_same_school.setBackgroundResource(R.drawable.xiahuaxian);
				break;
			}
		}
	}

	/**
	 * Puts the plain background back on all three headers.
	 */
	public void resetlaybg() {
		tv_chat_history.setBackgroundResource(R.drawable.bg_wright);
		tv_contact_list.setBackgroundResource(R.drawable.bg_wright);
		tv_same_school.setBackgroundResource(R.drawable.bg_wright);
	}

	@SuppressLint("ResourceAsColor")
	private void resetlaybg1() {
		mTvChat.setTextColor(R.color.black);
		mTvCose.setTextColor(R.color.black);
		tv_same_school.setTextColor(R.color.black);
		tv_chat_history.setBackgroundResource(R.drawable.bg_wright);
		tv_contact_list.setBackgroundResource(R.drawable.bg_wright);
		tv_same_school.setBackgroundResource(R.drawable.bg_wright);
	}
}
