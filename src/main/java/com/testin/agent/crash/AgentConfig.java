package com.testin.agent.crash;

import android.content.Context;

public class AgentConfig {
	// Set by the application at start.
	public static Context appContext;
	// Lets background uploads run even when the settings do not report in the background.
	public static boolean forceBackReport = false;
	public static final Settings settings = new Settings();

	public static class Settings {
		// The "wifi only" setting: when true and off wifi, crash reports are saved instead of sent and
		// reportException and uploadInBackground do nothing.
		public boolean reportOnlyWifi = false;

		public boolean isReportOnlyWifi(){
			return reportOnlyWifi;
		}

		public boolean isReportOnBack(){
			return true;
		}
	}
}
