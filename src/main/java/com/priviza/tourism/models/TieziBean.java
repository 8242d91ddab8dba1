/*
 * Serializable post record that joins the author's profile fields, the post itself and its
 * replies. Replies sit in Huitie, which starts as an empty list, so a fresh object can be iterated
 * or appended to without a null check.
 */
package com.priviza.tourism.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TieziBean implements Serializable {

	public String Username;
	public String Userid;
	public String Touxiang;
	public String Sex;
	public String Shijian;
	public String Renqi;
	public String Huitiezongshu;
	public String Clubmobile;
	public String Tieziid;
	public String Title;// 帖子标题
	public String Feilei;
	public String Neirong;// 帖子内容
	/**
	 * The only array field; it stays null, not empty, until assigned.
	 */
	public String[] Pic;

	public String Qianming;
	public String Xingqu;// 兴趣
	public String Jiaxiangshi;// 籍贯
	public String Xuexiao;// 学校
	public String Xingzuo;// 星座
	public String Suozaishi;// 所在地
	public String Jiaxiangsheng;
	public String Hunfou;
	public String Regdate;
	public List<HuiFu> Huitie = new ArrayList<HuiFu>();

	/**
	 * Inner, non-static class, so each HuiFu keeps a hidden reference to its enclosing TieziBean,
	 * is created through an outer instance, and serializing it also writes that outer post.
	 */
	public class HuiFu implements Serializable {

		public String Id;
		public String Title;// 主题
		public String Beihuifu;// 回复人
		public String Huifu;// 回复内容
		public String Huifuid;// 回复人id
		public String Channel_id;
		public String Parentid;
		public String Classlayer;
		public String Sort_id;
		public String Class_list;
		public String Huitietouxiang;
		public String Beihuifutouxiang;
		public String Huifurenxuexiao;
		public String Huifushijian;

		/**
		 * Prints all fourteen fields, Title before Id, and labels Parentid as Parent_id.
		 */
		@Override
		public String toString() {
			return "HuiFu [Title=" + Title + ", Id=" + Id + ", Beihuifu="
					+ Beihuifu + ", Huifu=" + Huifu + ", Huifuid=" + Huifuid
					+ ", Channel_id=" + Channel_id + ", Parent_id=" + Parentid
					+ ", Classlayer=" + Classlayer + ", Sort_id=" + Sort_id
					+ ", Class_list=" + Class_list + ", Huitietouxiang="
					+ Huitietouxiang + ", Beihuifutouxiang="
					+ Beihuifutouxiang + ", Huifurenxuexiao="
					+ Huifurenxuexiao + ", Huifushijian=" + Huifushijian + "]";
		}

	}

}
