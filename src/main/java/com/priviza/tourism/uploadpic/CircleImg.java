/*
 * A circular image view that adds nothing to CircularImageView. Its three constructors pass
 * straight through, so it can be created from code or from XML.
 */
package com.priviza.tourism.uploadpic;

import android.content.Context;
import android.util.AttributeSet;

import com.priviza.tourism.utils.CircularImageView;

/**
 * 圆形头像
 */
public class CircleImg extends CircularImageView {

	public CircleImg(Context context) {
		super(context);
	}

	public CircleImg(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImg(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
