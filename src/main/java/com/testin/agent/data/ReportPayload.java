/*
 * Pairs a type string with a data object and renders both as a new JSON object on each toJson
 * call.
 */
package com.testin.agent.data;

import org.json.JSONException;
import org.json.JSONObject;

/** One report as sent to the server: {"type": "submit"|"exception", "data": {...}}. */
public class ReportPayload {
	private String type;
	private JSONObject data;

	public void setType(String type){
		this.type = type;
	}

	public void setData(JSONObject data){
		this.data = data;
	}

	public JSONObject toJson(){
		JSONObject json = new JSONObject();
		try{
			// A field still null is left out, as org.json drops keys put with null.
			json.put("type", type);
			json.put("data", data);
		}catch(JSONException e){
		}
		return json;
	}
}
