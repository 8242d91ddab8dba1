/*
 * A ViewPager that rolls through banner images on its own every 3000 ms and loads each image with
 * BitmapUtils through its inner adapter. setImageUrls builds the URL list, and startRoll then
 * creates or refreshes the adapter and posts the first Roll message. The Handler then advances one
 * page per message while isRunning is true. Touching a page stops the roll and lifting the finger
 * restarts it; a short, nearly still touch is passed to the click listener with the current item.
 * pointList must be set before any page is selected, since onPageSelected iterates it to highlight
 * the dot for the selected position.
 */
package com.priviza.tourism.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.priviza.tourism.R;
import com.priviza.tourism.adapter.MyPagerAdapter2;
import com.priviza.tourism.models.LunBoTuBean;
import com.priviza.tourism.url.ConstantUlr;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图控件
 *
 * 需要设置相关引用才能使用
 */
public class RollViewPager extends ViewPager {
	// 图片Url集合
	private List<String> topNewsImageUrlList = new ArrayList<>();
	private List<String> Titles;
	private TextView tv_Title;

	private List<ImageView> pointList;

	private BitmapUtils bitmapUtils;
	private RollViewPageAdapter adapter;

	// 手指按下时的坐标
	private int downX = 0;
	private int downY = 0;

	/**
	 * Gates the Handler loop: startRoll and window attach set it, while a touch down on a page and
	 * window detach clear it.
	 */
	private boolean isRunning = false;
	/**
	 * Touch-down point and time of the current page touch, used on ACTION_UP to tell a tap from a
	 * drag.
	 */
	private int touchDownX;
	private int touchDownY;
	private long downTime;

	private RVPOnItemCllickListener listener;

	/**
	 * What-code of the roll message; removing it before each repost keeps at most one roll message
	 * queued.
	 */
	private static final int Roll = 100;
	
	public interface RVPOnItemCllickListener{
		public void onClick(int page);
	}

	private OnPageChangeListener pageChangeLinstener = new OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {

			// Only the dot whose index equals the selected position gets the focused drawable;
			// every other dot is reset to normal.
			for (int i = 0; i < pointList.size(); i++) {
				if (i == position) {
					pointList.get(i).setBackgroundResource(R.drawable.dot_focused);
				} else {
					pointList.get(i).setBackgroundResource(R.drawable.dot_normal);
				}
			}
		}
	};

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// When isRunning is false the message is dropped without a repost, so the chain ends
			// until startRoll posts again.
			if (isRunning) {
				int position = getCurrentItem() + 1;
				setCurrentItem(position);
				handler.sendEmptyMessageDelayed(Roll, 3000);
			}
		};
	};

	public RollViewPager(Context context) {
		super(context);
		bitmapUtils = new BitmapUtils(context);
		// Registered at construction so the dots follow every page change, both swipes and
		// automatic rolls.
		setOnPageChangeListener(pageChangeLinstener);
	}

	/**
	 * 设置标题列表和显示标题的TextView
	 * @param Titles
	 * @param tv
	 */
	public void setTitleDescList(List<String> Titles, TextView tv) {
		// The first title is shown only when the list is non-empty and tv is non-null, but the
		// list and view are stored either way.
		if (Titles != null && Titles.size() > 0 &&  tv != null) {
			tv.setText(Titles.get(0));
		}
		this.Titles = Titles;
		tv_Title = tv;
	}

	/**
	 * Appends without clearing, so a second call adds its URLs after the first set; each entry is
	 * BASE_ULR followed by AdUrl.
	 */
	public void setImageUrls(List<LunBoTuBean> list){
		if(list != null){
			for(LunBoTuBean lunBoTuBean : list){
				this.topNewsImageUrlList.add(ConstantUlr.BASE_ULR + lunBoTuBean.AdUrl);
			}
		}
	}
	
	public void setPoint(List<ImageView> pointList){
		this.pointList = pointList;
	}
	
	public void setPointList(List<ImageView> pointList) {
		this.pointList = pointList;

	}

	public void setOnItemClickListener(RVPOnItemCllickListener listener){
		this.listener = listener;
	}

	/**
	 * 初始化轮播图
	 */
	public void startRoll() {
		// The adapter wraps the live URL list, so later calls only notify it and URLs appended
		// since then appear.
		if (adapter == null) {
			adapter = new RollViewPageAdapter(topNewsImageUrlList);
			setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		
		isRunning = true;
		// Clears any queued message first, so repeated calls, such as one per finger lift, do not
		// stack parallel loops that would roll faster.
		handler.removeMessages(Roll);
		handler.sendEmptyMessageDelayed(Roll, 3000);
	}
	
	// 主要用来处理手势拦截操作
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			break;
			
		case MotionEvent.ACTION_MOVE:
			int moveX = (int) ev.getX();
			int moveY = (int) ev.getY();
			int disX = Math.abs(moveX - downX);
			int disY = Math.abs(moveY - downY);
			// Horizontal drags over 10 px keep the gesture here; otherwise the parent may take it.
			// E.g. 30 px right, 12 px down keeps it; 5 px right, 0 down releases it.
			if(disX > disY && disX > 10){
				getParent().requestDisallowInterceptTouchEvent(true);
			}else{
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	
	
	// 当和window有关联时候调用(初始化时 与activity 有关联的时候，调用此方法);当和window没有关联的时候调用
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		isRunning = true;
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isRunning = false;
	}
	
	/**
	 * 计算两点的距离
	 * @param aX
	 * @param aY
	 * @param bX
	 * @param bY
	 * @return
	 */
	private double getDistance(int aX, int aY, int bX, int bY){
		// Euclidean distance, e.g. (0,0) to (12,16) gives sqrt(144+256) = 20.
		int disX = Math.abs(bX - aX);
		int disY = Math.abs(bY - aY);
		return Math.sqrt(Math.pow(disX, 2) + Math.pow(disY, 2));
	}

	/**
	 * 轮播图图片适配器
	 */
	private class RollViewPageAdapter extends MyPagerAdapter2<String> {

		public RollViewPageAdapter(List<String> datalList) {
			super(datalList);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			View view = View.inflate(getContext(), R.layout.viewpager_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			
			if(topNewsImageUrlList.size() > 0){
				// Wraps positions past the list end, e.g. 3 URLs and position 4 shows image 1.
				int i =position % topNewsImageUrlList.size();
				bitmapUtils.display(imageView, topNewsImageUrlList.get(i));
			}
			
			// 给条目设置一个触摸事件
			view.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						isRunning = false;
						handler.removeMessages(Roll);
                        touchDownX = (int) event.getX();
                        touchDownY = (int) event.getY();
                        downTime = SystemClock.uptimeMillis();
						break;

					case MotionEvent.ACTION_UP:
						// 当手指离开从新开启轮播
						int touchUpX = (int) event.getX();
						int touchUpY = (int) event.getY();
                        long upTime = SystemClock.uptimeMillis();
                        // A tap must move at most 20 px and last at most 500 ms; the reported page
                        // is getCurrentItem(), not this view's position.
                        if (getDistance(touchDownX, touchDownY, touchUpX, touchUpY) <= 20
                                && (upTime - downTime) <= 500
                                && listener != null) {
                            listener.onClick(getCurrentItem());
                        }
					// ACTION_UP has no break and falls through here, so both lift and cancel
					// restart the roll.
					case MotionEvent.ACTION_CANCEL:
						startRoll();
						break;

					}
					// Consuming ACTION_DOWN makes the view receive the later UP or CANCEL that
					// restarts the roll.
					return true;
				}

			});
			// The inflated page must be added to the container and returned, as PagerAdapter
			// requires.
			container.addView(view);
			
			return view;
		}

	}

}
