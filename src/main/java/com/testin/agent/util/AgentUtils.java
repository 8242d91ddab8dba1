package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.testin.agent.crash.AgentConfig;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class AgentUtils {
	private static long sessionTime = System.currentTimeMillis();

	// True when the app is on wifi (the "wifi only" setting asks for it).
	public static boolean isWifiConnected(){
		if(AgentConfig.appContext == null) return false;
		ConnectivityManager cm = (ConnectivityManager) AgentConfig.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	// Marks the start of the session being reported; null means now.
	public static void setSessionTime(Long time){
		sessionTime = time == null ? System.currentTimeMillis() : time;
	}

	public static long getSessionTime(){
		return sessionTime;
	}

	public static String getStackTrace(Throwable t){
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	// The file's text (UTF-8), or null when it cannot be read.
	public static String readFile(String path){
		try{
			FileInputStream in = new FileInputStream(path);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while((n = in.read(buf)) != -1){
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		}catch(IOException e){
			return null;
		}
	}
}
