package com.testin.agent.util;

import android.content.Context;

public class DeviceUtils {
	public static final String PREFS = "testin_config";
	public static final String KEY_REPORT_MODE = "report_mode";

	// The app's versionCode, 0 when it cannot be read.
	public static int getAppVersion(Context ctx){
		try{
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		}catch(Exception e){
			return 0;
		}
	}

	// 0 = send reports, 1 = only store them; set in the app's SharedPreferences "testin_config".
	public static int getReportMode(Context ctx){
		return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_REPORT_MODE, 0);
	}
}
