package com.testin.agent.storage.core;

import android.text.TextUtils;

import com.testin.agent.crash.AgentConfig;
import com.testin.agent.crash.HttpSender;
import com.testin.agent.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Uploader {
	// Posts the data; cached tells the server it comes from the cache files. True when the server took it (en 0).
	public boolean upload(String url, String data, boolean cached){
		String rs = HttpSender.post(url, data, cached ? "cache" : "upload", DeviceUtils.getAppVersion(AgentConfig.appContext));
		if(TextUtils.isEmpty(rs)) return false;
		try{
			return new JSONObject(rs).getInt("en") == 0;
		}catch(JSONException e){
			return false;
		}
	}
}
