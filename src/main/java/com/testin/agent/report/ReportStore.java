package com.testin.agent.report;

import android.content.Context;
import android.content.SharedPreferences;

import com.testin.agent.data.ReportPayload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reports saved for later, kept in the app's private SharedPreferences as a JSON list with a flag each. */
public class ReportStore {
	static final String PREFS = "testin_reports";
	static final String KEY = "reports";
	static final int FLAG_SAVED = 0;
	static final int FLAG_SENT = 1;
	static final int FLAG_FAILED = 2;
	private final SharedPreferences prefs;
	// Index of the payload the last getSavedPayload returned; -1 in the flag setters stands for it.
	private int savedIndex = -1;

	public ReportStore(Context context){
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void save(ReportPayload payload){
		synchronized(ReportStore.class){
			JSONArray list = load();
			JSONObject item = payload.toJson();
			try{
				item.put("flag", FLAG_SAVED);
			}catch(JSONException e){
			}
			list.put(item);
			prefs.edit().putString(KEY, list.toString()).commit();
		}
	}

	// The oldest report not yet sent (or refused), or null when there is none.
	public ReportPayload getSavedPayload(){
		synchronized(ReportStore.class){
			JSONArray list = load();
			for(int i = 0; i < list.length(); i++){
				JSONObject item = list.optJSONObject(i);
				if(item != null && item.optInt("flag") == FLAG_SAVED){
					savedIndex = i;
					ReportPayload payload = new ReportPayload();
					payload.setType(item.optString("type", null));
					payload.setData(item.optJSONObject("data"));
					return payload;
				}
			}
			return null;
		}
	}

	public void setSentFlag(int index){
		setFlag(index, FLAG_SENT);
	}

	public void setFailedFlag(int index){
		setFlag(index, FLAG_FAILED);
	}

	private void setFlag(int index, int flag){
		if(index == -1) index = savedIndex;
		synchronized(ReportStore.class){
			JSONArray list = load();
			JSONObject item = list.optJSONObject(index);
			if(item == null) return;
			try{
				item.put("flag", flag);
			}catch(JSONException e){
				return;
			}
			prefs.edit().putString(KEY, list.toString()).commit();
		}
	}

	private JSONArray load(){
		try{
			return new JSONArray(prefs.getString(KEY, "[]"));
		}catch(JSONException e){
			return new JSONArray();
		}
	}
}
