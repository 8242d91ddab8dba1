/*
 * Turns crashes into reports. It posts them to "/cpi/crash" together with one previously saved
 * payload, or saves them locally when the network is down or when wifi-only reporting is set and
 * wifi is off. sendCrashSync starts a CrashTask thread and waits on the volatile finished flag,
 * which reportCrash or the task's save path sets when done. uncaughtException uses that flag to
 * decide whether to report or kill the process, then passes the crash on to a user handler or the
 * handler that was installed before. reportException posts the agent's own errors and swallows any
 * failure while doing so.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.text.TextUtils;

import com.testin.agent.TestinUncaughtExceptionHandler;
import com.testin.agent.data.ReportPayload;
import com.testin.agent.report.CrashReport;
import com.testin.agent.report.ReportStore;
import com.testin.agent.util.AgentUtils;
import com.testin.agent.util.DeviceUtils;
import com.testin.agent.util.NetworkUtils;
import com.testin.agent.util.ReportHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Created on first getInstance; later calls ignore their context and return the same object.
	 */
	private static CrashHandler instance;
	Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;
	public static TestinUncaughtExceptionHandler userHandler;
	/**
	 * Written by the CrashTask thread and polled by the waiting thread, hence volatile.
	 */
	volatile boolean finished = false;
	boolean sending = false;

	private CrashHandler(Context context){
		this.context = context;
		// The handler installed before this one, kept so crashes can be passed on to it.
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	public static CrashHandler getInstance(Context context){
		if(null == instance){
			instance = new CrashHandler(context);
		}
		return instance;
	}
	
	void reportCrash(CrashReport cr){
		ReportPayload payload = new ReportPayload();
		ReportStore rs = new ReportStore(context);
		ReportPayload ps = rs.getSavedPayload();
		// Offline or wifi-only without wifi: the report is saved for later and the waiting caller
		// is released at once.
		if(!NetworkUtils.isNetAvailable(context) || (!AgentUtils.isWifiConnected() && AgentConfig.settings.isReportOnlyWifi())){
			ReportHelper.saveReport(context, cr);
			finished = true;
			return;
		}
		
		// Type 10 becomes a "submit" payload and type 11 an "exception" payload.
		switch (cr.getType()) {
			case 10:
				payload.setType("submit");
				payload.setData(ReportHelper.buildSubmitData(cr));
				break;
			case 11:
				payload.setType("exception");
				payload.setData(ReportHelper.buildExceptionData(cr));
				break;
		}
		
		JSONArray reports = new JSONArray();
		reports.put(payload.toJson());
		// A saved payload, if any, rides in the same array; "en" of 0 marks it sent, any other
		// value saves the current report and marks it failed.
		if(ps != null) reports.put(ps.toJson());
		
		try {
			AgentUtils.setSessionTime(null);
			String response = HttpSender.post(NetworkUtils.buildUrl("/cpi/crash"), reports.toString(), "submore", DeviceUtils.getAppVersion(context));
			
			// An empty response saves the report; the finally block still sets finished.
			if(TextUtils.isEmpty(response)) {
				ReportHelper.saveReport(context, cr);
				return;
			}
			JSONObject responseJson = new JSONObject(response);
			switch (responseJson.getInt("en")) {
			case 0:
				if(ps != null) rs.setSentFlag(-1); 
				break;
			default:
				ReportHelper.saveReport(context, cr);
				if(ps != null) rs.setFailedFlag(-1);
				break;
			}
		} catch (Exception e) {
			ReportHelper.saveReport(context, cr);
			reportException(e);
		}finally{
			finished = true;
		}
	}

	public static void reportException(Exception e){
		try{
			// Same network rule as reportCrash: skip when wifi-only is set and wifi is off.
			if(AgentUtils.isWifiConnected() || !AgentConfig.settings.isReportOnlyWifi()){
			JSONObject crashInfo = new JSONObject();
			crashInfo.put("et", AgentUtils.getStackTrace(e ));
			String crash = crashInfo.toString();
			if(NetworkUtils.isNetAvailable(AgentConfig.appContext)) HttpSender.post(NetworkUtils.buildUrl("/cpi/crash"), crash, "sdkcatch", 30000);
			}
		}catch(Exception ex){
			
		}
	}
	
	public void sendCrashSync(int crashType, String category, String message) {
		// With no context nothing is sent, only an internal error report.
		if(context == null) {
			reportException(new Exception("mContext is null"));
		} else {
			AgentUtils.setSessionTime(null);
			finished = false;
			new CrashTask(this, crashType, category, message).start();
			// Blocks the calling thread, polling every 1 ms, until the task sets finished; then clears it,
			// so a later send waits for its own report and a later crash is reported too.
			while(!finished) {
				try{
					Thread.sleep(1);
				}catch(Exception e){
					reportException(e);
				}
			}
			finished = false;
		}
	}
	
	public void sendCrashAsync(int crashType, String category, String message) {
		if(context != null && !sending) {
			AgentUtils.setSessionTime(null);
			new CrashTaskAsync(this, crashType, category, message).start();
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// After a crash has been reported finished stays true, so a further uncaught exception
		// kills the process at once.
		if(this.finished) {
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			sendCrashSync(0, AgentUtils.getStackTrace(ex ), "");
			finished = true;
		}
		if(userHandler != null) {
			try{
				// Waits 2000 ms before calling the user handler; without one, the previous default
				// handler gets the crash.
				Thread.sleep(2000);
			}catch(Exception e){
				reportException(e);
			}
			userHandler.testinUncaughtException();
		} else if(defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
