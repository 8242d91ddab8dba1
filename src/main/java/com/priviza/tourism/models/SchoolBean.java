/*
 * Public string record with a title, image and web URLs, sort order, flags and submitter contact.
 */
package com.priviza.tourism.models;

public class SchoolBean {

	public String Id;
	public String Title;
	public String ImgUrl;
	public String IsImage;
	public String WebUrl;
	public String AddTime;
	public String SortId;
	public String IsRed;
	public String IsLock;
	public String UserName;
	public String UserTel;
	public String UserMail;
}
