/*
 * Builds the server addresses the app calls, each from one base address read from the
 * tourism.base_url system property with a fixed fallback. Every address field is concatenated
 * once, when the class is initialised, so the property must be set before the class is first
 * touched. Reassigning BASE_ULR later leaves every derived address unchanged. Addresses under
 * /jiekou/ are interface endpoints, and those under /url/ are mobile web pages, several of which
 * end in a query key that the caller completes by appending an id.
 */
package com.priviza.tourism.url;

/**
 * Fields are public, static and non-final, so any code can overwrite them at run time, and none is
 * recomputed when another changes.
 */
public class ConstantUlr {

	/**
	 * Plain contact number string, not derived from BASE_ULR.
	 */
	static public String Tel = "400-000-0000";

	/**
	 * 基础地址
	 */
	static public String BASE_ULR = System.getProperty("tourism.base_url", "https://www.tourism-site.example");

	/** 接口实时地址 */
	static public String BASE_Jiekou = BASE_ULR + "/jiekou/";

	
	/** 注册接口 */
	static public String REGIST = BASE_ULR + "/jiekou/register.aspx";

	/** 点击关于我们 */
	static public String ABOUT_US = BASE_ULR + "/jiekou/guanyuwomen.aspx";

	/** 登陆接口 */
	static public String LOGIN = BASE_ULR + "/jiekou/login.aspx";

	/** 找回密码 */
	static public String PASSWORDEDIT2 = BASE_ULR + "/jiekou/passwordedit2.aspx";

	/** 忘记密码 二**/
	static public String PASSWORDEDIT = BASE_ULR + "/jiekou/passwordedit.aspx";

	/** 点击头像，修改个人信息 */
	static public String USEREDIT = BASE_ULR + "/jiekou/useredit.aspx";

	/** 横屏时展示的个人信息 */
	static public String USERDETAIL = BASE_ULR + "/jiekou/UserDetail.aspx";

	/** 意见反馈 */
	static public String IDER_BACK = BASE_ULR + "/jiekou/yijianfankui.aspx";

	/** 我的订单 */
	static public String MYORDER = BASE_ULR + "/jiekou/myorder.aspx";

	/** 我的订单 删除*/
	static public String MYORDER_DEL = BASE_ULR + "/jiekou/myorderdel.aspx";

	/** 我的收藏 */
	static public String MYCOLLECT = BASE_ULR + "/jiekou/shoucangList.aspx";

	/** 我的收藏_删除 */
	static public String MYCOLLECT_DEL = BASE_ULR + "/jiekou/shoucangdel.aspx";

	/** 我要发帖 */
	static public String FATIE = BASE_ULR + "/jiekou/fatie.aspx";
	
	/** 发帖（帖子数据及图片） */
	static public String FATIENEW = BASE_ULR + "/jiekou/fatienew.ashx";

	/** 头像上传 */
	static public String SINGLEUPLOAD = BASE_ULR + "/tools/SingleUpload.ashx";

	/** 圈子帖子列表 */
	static public String TIEZILIAST = BASE_ULR + "/jiekou/tieziList.aspx";

	/** 圈子帖子内容 */
	static public String TIEZIXIANGQING = BASE_ULR
			+ "/jiekou/tiezixiangqing.aspx";

	/** 校园圈子 */
	static public String TIEZILIAST2 = BASE_ULR + "/jiekou/tieziList2.aspx";

	/** 登陆以后排行榜 */
	static public String USERLIST = BASE_ULR + "/jiekou/userlist.aspx";

	/** 查看用户的信息 */
	static public String USERINFO = BASE_ULR + "/jiekou/userinfo.aspx";

	// 查看我的评论列表
	static public String PINGLUNLIST = BASE_ULR + "/jiekou/pinglunList.aspx";
	//删除我的评论列表
	static public String DEL_PINGLUNLIST=BASE_ULR+"/jiekou/pinglundel.aspx";

	// 增加评论接口
	static public String PINGLUNADD = BASE_ULR + "/jiekou/pinglunadd.aspx";

	// 积分商品
	static public String JIFENSHANGPINLIST = BASE_ULR
			+ "/jiekou/jifenshangpinList.aspx";

	// 兑换
	static public String JIFENDUIHUAN = BASE_ULR + "/jiekou/jifenduihuan.aspx";

	// 回帖接口
	static public String HUITIE = BASE_ULR + "/jiekou/huitie.aspx";

	// 消息接口
	static public String XIAOXI = BASE_ULR + "/jiekou/xiaoxi.aspx";

	// 关于我们
	static public String GUANYUWOMEN = BASE_ULR + "/jiekou/guanyuwomen.aspx";

	// 删除帖子接口
	static public String TIEZIDEL = BASE_ULR + "/jiekou/tiezidel.aspx";

	// 帖子点赞
	static public String DIANZAN = BASE_ULR + "/jiekou/dianzan.aspx";

	// 获取所有学校信息
	static public String GETALLSCHOOL = BASE_ULR + "/jiekou/getAllschool.aspx";

	//获取所有出发城市
	static public String GoCITY =  BASE_ULR + "/jiekou/chufachengshi.aspx";

	//同校推荐
	static public String TONGXIAOTUIJIAN = BASE_ULR + "/jiekou/tongxiaotuijian2.aspx";

	//圈子主题切换
	static public String QIEHUANTU = BASE_ULR + "/jiekou/qiehuantu.aspx";

	// 获取所有城市
	static public String GETALLCITY = BASE_ULR + "/jiekou/getAllCity.aspx";

	//行程路线接口
	static public String LINELIST = BASE_ULR + "/jiekou/LineList.aspx";
	//出发城市接口
	static public String CHUFACHENGSHI =  BASE_ULR + "/jiekou/chufachengshi.aspx";

	//签到获得积分
	static public String QIANDAO=BASE_ULR+"/jiekou/qiandao.aspx";

	// 手机网页的地址
	static public String Detail = BASE_ULR + "/url/lvyou_detail.aspx?id=";
	/**
	 * Ends in the orderid key, so the caller appends the order id: pay + id gives the base, then
	 * /url/shouyintai.aspx?orderid=, then that id.
	 */
	static public String pay = BASE_ULR + "/url/shouyintai.aspx?orderid=";
	/**
	 * HOME names the index page, while the lowercase home below is only the /url/ folder prefix,
	 * to which a page name is appended.
	 */
	static public String HOME = BASE_ULR + "/url/index.aspx";
	static public String home = BASE_ULR + "/url/";
	static public String jifenduihuan = BASE_ULR + "/url/jifenduihuan.aspx";
	static public String lvyougonglue = BASE_ULR + "/url/lvyougonglue.aspx";
	static public String lvyouriji = BASE_ULR + "/url/lvyouriji.aspx";
	static public String guanyuwomen = BASE_ULR + "/url/guanyuwomen.aspx";
	static public String fenxiang = BASE_ULR + "/url/fenxiang.aspx";
	static public String zixun = BASE_ULR + "/url/zixun.aspx";
	static public String app = BASE_ULR + "/url/app.aspx";

	/**
	 * Holds the same string as Detail; DANYE and CONTENT likewise end in id= and wait for an
	 * appended id.
	 */
	static public String LVYOU_DETAIL = BASE_ULR + "/url/lvyou_detail.aspx?id=";
	static public String DANYE = BASE_ULR + "/url/danye.aspx?id=";
	static public String CONTENT = BASE_ULR + "/url/content.aspx?id=";

	/**
	 * 新首页的地址
	 */
	static public String HOME_ZHOUBIAN = BASE_ULR
			+ "/url/lvyou.aspx?nav=4&od=3";
	/**
	 * Same lvyou.aspx page as HOME_ZHOUBIAN; only the nav and od query values differ among these
	 * three addresses.
	 */
	static public String HOME_GUONEI = BASE_ULR
			+ "/url/lvyou.aspx?nav=2&od=2";

	static public String HOME_CHUJING = BASE_ULR
			+ "/url/lvyou.aspx?nav=3&od=1";
	/**
	 * Points to a separate page with no query string.
	 */
	static public String HOME_ZHUTI = BASE_ULR
			+ "/url/linetheme.aspx";

	/**
	 * 新的行程。攻略和日记
	 */
	static public String RIJI = BASE_ULR
			+ "/url/gonglue.aspx?category_id=57";
	/**
	 * Same gonglue.aspx page as RIJI, differing only in category_id.
	 */
	static public String GONGLUE = BASE_ULR
			+ "/url/gonglue.aspx?category_id=56";


	//分站
	static public String FENZHAN=BASE_ULR+"/url/fenzhan.aspx";


}
