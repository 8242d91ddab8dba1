/*
 * Holds one insurance entry's InsureName, InsurePrice, InsureContent, lock flag and date, all
 * strings.
 */
package com.priviza.tourism.models;

/**
 * 保险实体类
 *
 */
public class CityBean {

	public String Id;
	public String InsureName;
	public String InsurePrice;
	public String InsureContent;
	public String IsLock;
	public String AddDate;

}
