package com.priviza.tourism.models;

public class BBsDetailsBean {
	/**
	 * Each instance holds its own topic's details.
	 */
	public String Id;// 主题id
	public String Title;// 标题
	public String Addtime;
	public String Click;// 点击量
	public String ClassId;
	public String Content;
	public String uid;// 作者id

	public BBsDetailsBean.Albums Albums;
	
	class Albums {
		public String Id;
		public String article_id;
		public String Img_url;

	}
}
