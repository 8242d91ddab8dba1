/*
 * isNetAvailable checks for any connected active network, whatever its type. buildUrl prefixes a
 * path with the testin.base_url system property, or with a built-in default when it is unset.
 */
package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
	public static boolean isNetAvailable(Context ctx){
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String buildUrl(String path){
		return System.getProperty("testin.base_url", "https://crash.testin.example") + path;
	}
}
