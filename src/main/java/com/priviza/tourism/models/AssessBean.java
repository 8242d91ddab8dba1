/*
 * Serializable holder tying an order, user and line to review text, an image, a name and the rated
 * flag.
 */
package com.priviza.tourism.models;

import java.io.Serializable;

/**
 * 线路评价Bean
 */
public class AssessBean implements Serializable{
	public String orderid;
	public String id;
	public String userid;
	public String lineid;
	public String junjia;
	public String ispingjia;//ispingjia=0未评价 ispingjia=1评价
	public String neirong; // 评价内容
	public String linepic;// 图片
	public String linename;// 线路名称
}
