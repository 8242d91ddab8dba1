/*
 * Builds crash reports from the current context and turns them into the JSON payloads that
 * ReportStore keeps. The report's type chooses between the submit layout and the exception layout.
 */
package com.testin.agent.util;

import android.content.Context;
import android.os.Build;

import com.testin.agent.data.ReportPayload;
import com.testin.agent.report.CrashReport;
import com.testin.agent.report.ReportStore;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportHelper {
	public static CrashReport createReport(Context ctx, int crashType, int type, String tag, String category, String message){
		// Stamps the report with the current time, the app versionCode (0 if unreadable), the
		// package name and the session start.
		return new CrashReport(crashType, type, tag, category, message, System.currentTimeMillis(),
				DeviceUtils.getAppVersion(ctx), ctx.getPackageName(), AgentUtils.getSessionTime());
	}

	// Keeps the report, as the payload it would be sent as, until the next report goes out.
	public static void saveReport(Context ctx, CrashReport report){
		ReportPayload payload = new ReportPayload();
		// Type 10 gives a submit payload and 11 an exception payload. Any other type leaves both
		// unset, and that empty payload is still saved.
		switch (report.getType()) {
			case 10:
				payload.setType("submit");
				payload.setData(buildSubmitData(report));
				break;
			case 11:
				payload.setType("exception");
				payload.setData(buildExceptionData(report));
				break;
		}
		new ReportStore(ctx).save(payload);
	}

	/**
	 * Full layout: every report field, plus the device model and the OS release read from Build.
	 */
	public static JSONObject buildSubmitData(CrashReport cr){
		JSONObject data = new JSONObject();
		try{
			data.put("crashType", cr.getCrashType());
			data.put("tag", cr.getTag());
			data.put("category", cr.getCategory());
			data.put("message", cr.getMessage());
			data.put("time", cr.getTime());
			data.put("sessionTime", cr.getSessionTime());
			data.put("appVersion", cr.getAppVersion());
			data.put("package", cr.getPackageName());
			data.put("model", Build.MODEL);
			data.put("os", Build.VERSION.RELEASE);
		}catch(JSONException e){
		}
		return data;
	}

	/**
	 * Smaller layout: the category goes under the key et, with no tag, crash type, session time or
	 * device fields.
	 */
	public static JSONObject buildExceptionData(CrashReport cr){
		JSONObject data = new JSONObject();
		try{
			data.put("et", cr.getCategory());
			data.put("message", cr.getMessage());
			data.put("time", cr.getTime());
			data.put("appVersion", cr.getAppVersion());
			data.put("package", cr.getPackageName());
		}catch(JSONException e){
		}
		return data;
	}
}
