/*
 * Shows a swipeable image carousel with a row of dot markers, optionally advancing on a timer.
 * Callers set the image lists, flags, start index and an outside Handler, then call initData().
 * initData() inflates the layout, builds one ImageView and one dot per image, attaches the pager
 * adapter and, when auto-play is on, starts a single-thread scheduler. Each tick advances
 * currentItem on the scheduler thread and posts to an inner Handler that moves the pager, and page
 * changes update currentItem and the dots. Taps, and drags that end on the last page, are reported
 * to the outside Handler, and stopPlay() ends the timer.
 */
package com.priviza.tourism.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priviza.tourism.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SlideShowView extends FrameLayout {

	/**
	 * Message what-value sent to the outside Handler when any image is tapped.
	 */
	public static final int VIEWPAGER_MSG = 0X21;

	/** 上下文 */
	private Context mContext;

	/** 轮播图图片 */
	private List<ImageView> imageViewsList;

	/**
	 * Seconds between automatic page changes, read only when initData() starts the timer; it must
	 * be above zero because scheduleAtFixedRate rejects a zero or negative period.
	 */
	private int timeInterval = 5;// 轮播图片播放时间
	private boolean isAutoPlay = true;// 是否自动播放
	private boolean isOpenReset = true;//是否开启重置

	/** 自定义轮播图的资源 */
	private ArrayList<Object> imgObjecPhoto;

	/** drawable--int */
	private ArrayList<Integer> imgIntPhoto;

	/** Url--String */
	private ArrayList<String> imgStringPhoto;

	/**
	 * Page to show first after initData(); the default -1 leaves the pager on page 0 with the
	 * first dot focused.
	 */
	public int mImgIndex = -1;

	/**
	 * Read in initUI(): true fits each image whole (FIT_CENTER), false fills the page and crops
	 * (CENTER_CROP), so it must be set before initData().
	 */
	public boolean isOriginalImg = false;

	public boolean isOriginalImg() {
		return isOriginalImg;
	}

	/**
	 * @param isOriginalImg
	 *            the isOriginalImg to set
	 */
	public void setOriginalImg(boolean isOriginalImg) {
		this.isOriginalImg = isOriginalImg;
	}

	private ViewPager viewPager;

	/**
	 * 放置标记的容器
	 */
	private ViewGroup mLyPosition;

	/** 是否显示标记 */
	private boolean isDisplaySign;

	/**
	 * Read once in initUI(); the dots stay visible only when this is true and there is more than
	 * one image.
	 */
	public void setIsDisplaySign(boolean isDisplaySign) {
		this.isDisplaySign = isDisplaySign;
	}

	/**
	 * Written by the scheduler thread in SlideShowTask and by the main thread in onPageSelected
	 * and initUI().
	 */
	private int currentItem = 0; // 当前图片的索引号

	private Handler mActivityHandler;
	private ScheduledExecutorService scheduledExecutorService;

	GestureDetector mGestureDetector;

	/**
	 * Created with the constructing thread's Looper, so timer ticks from the scheduler thread move
	 * the pager on that thread; the message carries nothing, and the target page is read from
	 * currentItem.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			viewPager.setCurrentItem(currentItem);
		};
	};

	public int getCurrentItem() {
		return currentItem;
	}

	public SlideShowView(Context context) {
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public ArrayList<Integer> getImgIntPhoto() {
		return imgIntPhoto;
	}

	/**
	 * Resource ids are placed before URL strings in initUI(), so they take the first pages; set
	 * this before initData().
	 */
	public void setImgIntPhoto(ArrayList<Integer> imgIntPhoto) {
		this.imgIntPhoto = imgIntPhoto;
	}

	public ArrayList<String> getImgStringPhoto() {
		return imgStringPhoto;
	}

	public void setImgStringPhoto(ArrayList<String> imgStringPhoto) {
		this.imgStringPhoto = imgStringPhoto;
	}

	public int getTimeInterval() {
		return timeInterval;
	}

	public void setTimeInterval(int timeInterval) {
		this.timeInterval = timeInterval;
	}

	public boolean isAutoPlay() {
		return isAutoPlay;
	}

	public void setAutoPlay(boolean isAutoPlay) {
		this.isAutoPlay = isAutoPlay;
	}

	public void setIsOpenReset(boolean isReset) {
		this.isOpenReset = isReset;
	}

	/**
	 * Receives VIEWPAGER_MSG on taps and what=3 at the last page; with no Handler set, both events
	 * are dropped.
	 */
	public void setHandler(Handler value) {
		mActivityHandler = value;
	}

	private void startPlay() {
		// Each call makes a new executor whose first tick comes after one second and later ticks
		// every timeInterval seconds.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1,
				timeInterval, TimeUnit.SECONDS);
	}

	public void stopPlay() {
		// 未自动播放时没有创建定时器
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
	}

	/**
	 * 初始化布局
	 */
	public void initData() {
		imageViewsList = new ArrayList<ImageView>();
		initUI(mContext);

		if (isAutoPlay) {
			startPlay();
		}

		// Index 0 needs no call because initUI() already focused the first dot.
		if (mImgIndex > 0) {
			settingPageSelected(mImgIndex);
		}
	}

	private void initUI(final Context context) {
		// attachToRoot true makes the inflated layout a child of this FrameLayout, so the
		// findViewById calls below search it.
		LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this,
				true);

		mLyPosition = (ViewGroup) findViewById(R.id.ly_mark);
		mLyPosition.removeAllViews();

		int num = 0;

		imgObjecPhoto = new ArrayList<Object>();

		if (imgIntPhoto != null && imgIntPhoto.size() > 0) {
			imgObjecPhoto.addAll(imgIntPhoto);
		}

		if (imgStringPhoto != null && imgStringPhoto.size() > 0) {
			imgObjecPhoto.addAll(imgStringPhoto);
		}

		if (imgObjecPhoto != null && imgObjecPhoto.size() > 0) {
			for (int i = 0; i < imgObjecPhoto.size(); i++) {
				ImageView view = new ImageView(context);
				view.setAdjustViewBounds(true);// 自适应高宽比
				settingImg(view, imgObjecPhoto.get(i));
				if (isOriginalImg) {
					view.setScaleType(ImageView.ScaleType.FIT_CENTER);
				} else {
					view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				// Every image sends the same message, so the receiver reads getCurrentItem() to
				// know which page was tapped.
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mActivityHandler != null) {
							mActivityHandler.sendEmptyMessage(VIEWPAGER_MSG);
						}
					}
				});
				imageViewsList.add(view);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						16, 16);
				lp.setMargins(5, 0, 5, 0);
				ImageView viewImage = new ImageView(mContext);
				viewImage.setLayoutParams(lp);
				viewImage.setPadding(50, 0, 50, 0);
				// num only moves from 0 to 1, so just the first dot starts focused, matching page
				// 0.
				if (num == 0) {
					viewImage.setBackgroundResource(R.drawable.dot_focused);
					num++;
				} else {
					viewImage.setBackgroundResource(R.drawable.dot_normal);
				}
				mLyPosition.addView(viewImage);
			}
			viewPager = (ViewPager) findViewById(R.id.viewPager);
			viewPager.setFocusable(true);

			viewPager.setAdapter(new MyPagerAdapter());

			// 设置初始显示的图片（setAdapter() 之后）
			if (mImgIndex >= 0) {
				// currentItem is synced as well, so the first timer tick moves on from this page:
				// index 2 of 4 images ticks to 3.
				viewPager.setCurrentItem(mImgIndex);
				currentItem = mImgIndex;
			}

			// 设置viewPage滚动监听
			viewPager.setOnPageChangeListener(new MyPageChangeListener());

			if (isDisplaySign && imgObjecPhoto.size() > 1) {

			} else {
				// INVISIBLE rather than GONE, so the dot container still takes its layout space.
				mLyPosition.setVisibility(View.INVISIBLE);
			}

		}
	}

	/**
	 * Only recolours the dots; it neither moves the pager nor changes currentItem.
	 */
	public void settingPageSelected(int position) {
		for (int i = 0; i < mLyPosition.getChildCount(); i++) {
			if (i == position) {
				mLyPosition.getChildAt(i)
						.setBackgroundResource(R.drawable.dot_focused);
			} else {
				mLyPosition.getChildAt(i)
						.setBackgroundResource(R.drawable.dot_normal);
			}
		}
	}

	// 释放图片的回调
	public void destoryBitmaps() {
		// Needs initData() to have run, because imageViewsList is created there.
		for (int i = 0; i < imageViewsList.size(); i++) {
			ImageView imageView = imageViewsList.get(i);
			Drawable drawable = imageView.getDrawable();
			if (drawable != null) {
				drawable.setCallback(null);
			}
		}
	}

	/**
	 * 只有资源id的图片会被设置
	 */
	private void settingImg(ImageView view, Object object) {
		if (!(object instanceof String) && object instanceof Integer) {
			view.setImageResource(Integer.valueOf(object.toString()));
		}

	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * A normal swipe goes dragging, settling, idle, and ends with this true. Dragging at the
		 * last page with nowhere to go goes straight to idle with it false, which sends message 3.
		 */
		boolean isSettling = false;

		@Override
		public void onPageScrollStateChanged(int arg0) {
			switch (arg0) {
			case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动中
				isSettling = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
				isSettling = true;
				break;
			case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕
				// 手势滑到最后一张时通知外部
				if (isOpenReset) {
					// The last index is count - 1: with 4 images, page 3 qualifies, but only when
					// no settling phase came before this idle state.
					if (viewPager.getCurrentItem() == viewPager.getAdapter()
							.getCount() - 1 && !isSettling) {
						if (mActivityHandler != null) {
							mActivityHandler.sendEmptyMessage(3);
						}
					}
				}
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the timer in step with manual swipes, so auto-play resumes from the page the
			// user chose.
			currentItem = position;

			for (int i = 0; i < mLyPosition.getChildCount(); i++) {
				if (i == position) {
					mLyPosition.getChildAt(i)
							.setBackgroundResource(R.drawable.dot_focused);
				} else {
					mLyPosition.getChildAt(i)
							.setBackgroundResource(R.drawable.dot_normal);
				}
			}
		}
	}

	private class MyPagerAdapter extends PagerAdapter {

		/**
		 * Detaches the view from the pager but keeps it in imageViewsList, so instantiateItem can
		 * add the same view back later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(imageViewsList.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return imageViewsList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViewsList.get(position));
			return imageViewsList.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}
	}

	/**
	 * 自动轮播任务
	 */
	private class SlideShowTask implements Runnable {
		@Override
		public void run() {
			// Needs viewPager, which initUI() assigns only when there is at least one image.
			synchronized (viewPager) {
				// Wraps to the first page after the last: with 3 images, 2 becomes (2 + 1) % 3 =
				// 0.
				currentItem = (currentItem + 1) % imageViewsList.size();
				handler.obtainMessage().sendToTarget();
			}
		}
	}
}
