/*
 * Immutable record of one crash or exception. Every field is set once in the constructor and only
 * read back through getters, which ReportHelper turns into submit or exception JSON.
 */
package com.testin.agent.report;

/** One crash or exception as ReportHelper.createReport records it. */
public class CrashReport {
	private final int crashType;
	private final int type;
	private final String tag;
	private final String category;
	private final String message;
	/**
	 * Wall-clock millis when createReport built the report. sessionTime instead holds the session
	 * start taken from AgentUtils.
	 */
	private final long time;
	private final int appVersion;
	private final String packageName;
	private final long sessionTime;

	/**
	 * Nothing is checked, so null strings are stored as given.
	 */
	public CrashReport(int crashType, int type, String tag, String category, String message, long time,
			int appVersion, String packageName, long sessionTime){
		this.crashType = crashType;
		this.type = type;
		this.tag = tag;
		this.category = category;
		this.message = message;
		this.time = time;
		this.appVersion = appVersion;
		this.packageName = packageName;
		this.sessionTime = sessionTime;
	}

	public int getCrashType(){
		return crashType;
	}

	// 10 = submit, 11 = exception
	public int getType(){
		return type;
	}

	public String getTag(){
		return tag;
	}

	public String getCategory(){
		return category;
	}

	public String getMessage(){
		return message;
	}

	public long getTime(){
		return time;
	}

	public int getAppVersion(){
		return appVersion;
	}

	public String getPackageName(){
		return packageName;
	}

	public long getSessionTime(){
		return sessionTime;
	}
}
