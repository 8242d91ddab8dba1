package com.priviza.tourism.models;

import java.io.Serializable;

/**
 * 我的收藏bean
 */
public class CollectBean implements Serializable {
	/**
	 * Every value is text, including the time and the price, so parse before comparing.
	 */
	public String shoucangid;// 收藏id
	public String lineid;// 线路id
	public String shoucangshijian;// 收藏时间
	public String title;// 标题
	public String pic;// 图片
	public String money;// 线路价格
}
