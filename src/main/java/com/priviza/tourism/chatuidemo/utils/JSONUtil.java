/*
 * Turns a JSON string into an instance of the given class, using a new Gson on each call.
 */
package com.priviza.tourism.chatuidemo.utils;

import com.google.gson.Gson;

/**
 * json与对象的转换
 */
public class JSONUtil {

	public static <T> T fromJson(String json, Class<T> clazz) {
		return new Gson().fromJson(json, clazz);
	}
}
