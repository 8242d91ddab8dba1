/*
 * Holds a shared string key naming the user avatar image.
 */
package com.priviza.tourism.url;

public class Constant {
	/** 用户头像名字*/
	public static final String USER_IMG =  "user_img";
}
