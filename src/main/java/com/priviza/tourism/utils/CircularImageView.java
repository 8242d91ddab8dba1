/*
 * Draws the ImageView's normal content through a circular clip that is rebuilt on each draw from
 * the current size.
 */
package com.priviza.tourism.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：把图片裁剪成以控件中心为圆心、短边一半为半径的圆
 */
public class CircularImageView extends ImageView {
	private Path path = new Path();

	public CircularImageView(Context context) {
		super(context);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Reset on each draw so the circle follows size changes; reusing one Path avoids a new
		// allocation in onDraw.
		path.reset();
		// For example, a 200x100 view gives a centre of (100, 50) and a radius of 50. The circle
		// then touches the top and bottom edges, and the left and right parts are cut off.
		path.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f,
				Path.Direction.CW);
		// save and restore keep the clip limited to this view's own drawing.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
