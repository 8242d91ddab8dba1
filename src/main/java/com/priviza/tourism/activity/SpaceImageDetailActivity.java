/*
 * Full-screen image viewer. The intent supplies a list of image URLs under "images" and the start
 * index as a String under "position". One ImageView is inflated per URL, and showimg starts
 * loading each one. A ViewPager adapter over that fixed page list lets the user swipe between
 * images, opening at the given index.
 */
package com.priviza.tourism.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.priviza.tourism.R;
import com.priviza.tourism.utils.xUtilsImageLoader;

import java.util.ArrayList;

public class SpaceImageDetailActivity extends FragmentActivity {
	public String position;
	private Integer mPosition;
	public ArrayList<String> mDatas;
	Activity act;
	private xUtilsImageLoader imageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		act = this;
		mDatas = (ArrayList<String>) getIntent().getSerializableExtra("images");
		position = (String)getIntent().getSerializableExtra("position");
		// The index arrives as a String and is parsed here, e.g. "2" opens the third image; a
		// non-numeric value throws NumberFormatException.
		mPosition = Integer.parseInt(position);
		setContentView(R.layout.activity_imagedeatil);
		final ViewPager img_viewPager = (ViewPager) findViewById(R.id.img_viewPager);
		
		View title_view_ll_left = findViewById(R.id.title_view_ll_left);
		
		title_view_ll_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("是这个事件吗");
				finish();
			}
		});
		imageLoader = new xUtilsImageLoader(this);
		LayoutInflater inflater = getLayoutInflater();
		// Sized to the URL count; every page is created up front rather than when the pager asks
		// for it.
		final ImageView[] imageViews= new ImageView[mDatas.size()];
		for(int i = 0; i < mDatas.size(); i ++){
			imageViews[i] = (ImageView) inflater.inflate(R.layout.fragment_img, null);
		}
		final ArrayList<View> pages = showimg(imageViews,mDatas.size());

		PagerAdapter mPagerAdapter = new PagerAdapter() {
			
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				
				// instantiateItem returns the page view itself as its key, so an identity check is
				// enough.
				return arg0 == arg1;
			}

			@Override
			public void destroyItem(View arg0, int arg1, Object arg2) {
				((ViewPager) arg0).removeView(pages.get(arg1));
			}

			@Override
			public Object instantiateItem(View arg0, int arg1) {
				((ViewPager) arg0).addView(pages.get(arg1));
				// Adds the prebuilt page for this index and returns it as the key that
				// isViewFromObject and destroyItem later receive.
				return pages.get(arg1);
			}

		};
		img_viewPager.setAdapter(mPagerAdapter);
		img_viewPager.setCurrentItem(mPosition);
		
	}
	
	/**
	 * 展示多个图片
	 * 
	 * */
	private ArrayList<View> showimg(ImageView[] imageViews,int size) {
		ArrayList<View> pages = new ArrayList<View>();

		for (int i = 0; i < size; i++) {
			
			// Loading starts for every image at once, before the pager is attached; page i always
			// shows mDatas.get(i).
			imageLoader.display(imageViews[i],mDatas.get(i));
			pages.add(imageViews[i]);
		}
		return pages;
	}
}
