package com.testin.agent.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/** The JSON values saved one after another in a cache file, sent as one record of a kind and a time. */
public class CacheRecord {
	private final String kind;
	private final long time;
	private JSONArray entries = new JSONArray();

	public CacheRecord(String kind, long time){
		this.kind = kind;
		this.time = time;
	}

	// Reads the JSON values written back to back; false when the data holds none or is not JSON.
	public boolean parse(String data){
		JSONArray list = new JSONArray();
		try{
			JSONTokener tokener = new JSONTokener(data);
			while(tokener.nextClean() != 0){
				tokener.back();
				list.put(tokener.nextValue());
			}
		}catch(JSONException e){
			return false;
		}
		if(list.length() == 0) return false;
		entries = list;
		return true;
	}

	public String toJson(){
		JSONObject json = new JSONObject();
		try{
			json.put("type", kind);
			json.put("time", time);
			json.put("data", entries);
		}catch(JSONException e){
		}
		return json.toString();
	}
}
