/*
 * Screen that only runs the base onCreate and sets no layout of its own.
 */
package com.priviza.tourism.activity;

import android.os.Bundle;

import com.priviza.tourism.base.BaseActivity;

/**
 * 评论
 */
public class CommentProblemActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
}
