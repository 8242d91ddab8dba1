/*
 * Wraps one BitmapUtils per instance and forwards each display call to it, passing the view and
 * address unchanged.
 */
package com.priviza.tourism.utils;

import android.content.Context;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

/**
 * 图片加载器：网络地址和本地文件路径都交给xUtils的BitmapUtils显示
 */
public class xUtilsImageLoader {
	private BitmapUtils bitmapUtils;

	public xUtilsImageLoader(Context context) {
		bitmapUtils = new BitmapUtils(context);
	}

	public void display(ImageView imageView, String url) {
		bitmapUtils.display(imageView, url);
	}
}
