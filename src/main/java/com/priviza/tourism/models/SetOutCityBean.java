/*
 * Holds one city entry's id, sort key, name and lock flag as strings.
 */
package com.priviza.tourism.models;

public class SetOutCityBean {

	public String Id;
	public String Sort;
	public String CityName;// 所属城市
	public String isLock;
}
