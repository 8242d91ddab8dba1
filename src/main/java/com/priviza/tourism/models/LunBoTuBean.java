/*
 * Holds one entry's ad image URL, link URL, lock flag and start and end times as strings.
 */
package com.priviza.tourism.models;

/**
 * 轮播图bean
 */
public class LunBoTuBean {
	public String Id;
	public String zhonglei;
	public String Title;
	public String Aid;
	public String chanpinid;
	public String AdUrl;
	public String LinkUrl;
	public String IsLock;
	public String AddTime;
	public String StartTime;
	public String EndTime;
	public String danye;

}
