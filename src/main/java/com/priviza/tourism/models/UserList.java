/*
 * Serializable member record, every field a string. It has FriendBean's fields except that its id
 * is spelled Id and it lacks hunfou and xingzuo, so converting between the two needs those handled
 * by hand. With no serialVersionUID, any field change breaks reading older serialized copies.
 */
package com.priviza.tourism.models;

import java.io.Serializable;

/**
 * 用户实体类
 */
public class UserList implements Serializable {

	public String Id;
	public String clubBirthday;
	public String clubEmail;
	public String clubMobile;
	public String clubName;

	public String clubPwd;
	public String clubSex;
	public String currentPoints;
	public String dianhua;
	public String dizhi;

	public String emailIsValid;
	public String isLock;
	public String mobileIsValid;
	public String qianming;

	public String regDate;
	public String chushengnianyue;
	public String classId;
	public String schoolId;

	public String nicheng;
	public String suozaisheng;
	public String suozaishi;
	public String suozaiqu;
	public String jiaxiangsheng;
	public String jiaxiangshi;
	public String hongbao;// 红包
	public String xingqu;//兴趣
	public String ruxueshijian;//入学时间
	public String shiming;//实名
	public String xuexiaosheng;//学校省份
	public String xuexiaoshi;//学校所在市
	public String xuexiao;//学校
	public String trueName;//真实姓名

}
