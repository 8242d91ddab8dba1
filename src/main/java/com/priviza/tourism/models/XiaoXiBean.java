/*
 * Serializable message record held as strings; flags such as IsTop, IsSlide, IsHot, IsRed, IsLock
 * and IsMsg are text as well, so checks on them compare strings, not booleans.
 */
package com.priviza.tourism.models;

import java.io.Serializable;

/**
 * 消息bean
 */
public class XiaoXiBean implements Serializable{
	public String Id;
	public String ClassId;
	public String Title;
	public String AddTime ;
	public String ImgUrl ;
	public String Click;
	public String IsTop ;
	public String Daodu  ;
	public String Content ;
	public String Zhaiyao ;
	public String Keyword ;
	public String IsSlide ;
	public String IsHot ;
	public String IsRed;
	public String IsLock;
	public String Form ;
	public String IsMsg ;
	public String LinkUrl;
	public String Author;
	public String uId;
	public String xuexiao;
}
