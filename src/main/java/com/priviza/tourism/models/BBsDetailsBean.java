package com.priviza.tourism.models;

public class BBsDetailsBean {
	/**
	 * These fields are static, so all instances share one set, and each new assignment overwrites
	 * it.
	 */
	public static String Id;// 主题id
	public static String Title;// 标题
	public static String Addtime;
	public static String Click;// 点击量
	public static String ClassId;
	public static String Content;
	public static String uid;// 作者id

	public static BBsDetailsBean.Albums Albums;
	
	class Albums {
		public String Id;
		public String article_id;
		public String Img_url;

	}
}
