// Part of the stand-in for the app's web server (stubs/java/stubserver): the /url/ web pages.
package stubserver;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.Predicate;

import stubserver.StubServer.Req;

/**
 * The /url/ web pages of the stand-in for the app's web server (see StubServer): plain HTML about
 * the item the address names, read from the same store as the data addresses.
 */
final class Pages {

	private Pages() {
	}

	static String page(Api api, String name, Req r) {
		switch (name) {
			case "lvyou_detail.aspx": {
				JsonObject l = api.find("lines", "Id", r.get("id"));
				if (l == null) {
					return html("线路详情", p("线路不存在"));
				}
				JsonObject from = api.find("setOutCities", "Id", Api.s(l, "_chufa"));
				boolean saved = api.db.get("collections").stream().anyMatch(c -> Api.s(c, "lineid").equals(Api.s(l, "Id"))
								&& Api.s(c, "_uid").equals(r.get("userid")));
				return html(Api.s(l, "lineName"), p(Api.s(l, "lineSubName")) + p("价格：￥" + Api.s(l, "priceCommon"))
						+ p("行程天数：" + Api.s(l, "dayNumber") + "天") + p("出发城市：" + Api.s(from, "CityName"))
						+ p("目的地：" + Api.s(l, "dest")) + p("已团购：" + Api.s(l, "gzd")) + p(Api.s(l, "lineContent"))
						+ (saved ? p("已收藏") : ""));
			}
			case "shouyintai.aspx":
			case "orderdeatil.aspx": {
				JsonObject o = api.find("orders", "orderId", r.get(name.startsWith("shouyintai") ? "orderid" : "orderId"));
				String title = name.startsWith("shouyintai") ? "收银台" : "订单详情";
				if (o == null) {
					return html(title, p("订单不存在"));
				}
				JsonObject l = api.find("lines", "Id", Api.s(o, "lineId"));
				return html(title, p("订单号：" + Api.s(o, "ordercode")) + p("线路：" + Api.s(l, "lineName"))
						+ p("出行日期：" + Api.s(o, "TravelDate")) + p("参团人数：" + Api.s(o, "peopleNumber"))
						+ p("应付金额：" + Api.s(o, "orderPrice") + "元")
						+ p("订单状态：" + ("5".equals(Api.s(o, "orderstate")) ? "已付款" : "未付款"))
						+ (title.equals("收银台") ? p("本页只显示订单，不收取任何款项。") : ""));
			}
			case "danye.aspx": {
				JsonObject a = api.find("carousel", "Id", r.get("id"));
				return a == null ? html("活动", p("页面不存在")) : html(Api.s(a, "Title"), p("活动时间：" + Api.s(a, "StartTime") + " 至 " + Api.s(a, "EndTime")));
			}
			case "content.aspx": {
				JsonObject t = api.find("posts", "Tieziid", r.get("id"));
				if (t == null) {
					return html("个人秀", p("内容不存在"));
				}
				return html(Api.s(t, "Title"), p("作者：" + Api.s(api.user(Api.s(t, "Userid")), "nicheng")) + p(Api.s(t, "Neirong")));
			}
			case "lvyou.aspx": {
				String od = Api.nz(r.get("od"));
				String title = switch (od) {
					case "1" -> "出境旅游";
					case "2" -> "国内旅游";
					case "3" -> "周边旅游";
					default -> "旅游线路";
				};
				return html(title, lines(api, l -> (od.isEmpty() || Api.s(l, "_od").equals(od))
						&& (Api.empty(r.get("chengshi")) || Api.s(l, "cityId").equals(r.get("chengshi")))));
			}
			case "linetheme.aspx":
			case "index.aspx":
				return html(name.equals("index.aspx") ? "首页" : "主题旅游", lines(api, l -> true));
			case "gonglue.aspx": {
				String c = Api.nz(r.get("category_id"));
				if (c.equals("59")) {
					StringBuilder b = new StringBuilder();
					api.messages().forEach(m -> b.append(p(m.getAsJsonObject().get("Title").getAsString())));
					return html("通知公告", b.toString());
				}
				String cat = c.equals("56") ? "55" : c.equals("57") ? "54" : "";
				StringBuilder b = new StringBuilder();
				api.posts(t -> Api.s(t, "CategoryId").equals(cat)).forEach(t -> b.append(p(t.getAsJsonObject().get("Title").getAsString())));
				return html(c.equals("56") ? "旅游攻略" : c.equals("57") ? "旅游日记" : "攻略", b.length() == 0 ? p("暂无内容") : b.toString());
			}
			case "fenzhan.aspx": {
				StringBuilder b = new StringBuilder();
				api.db.get("cities").forEach(c -> b.append(p(Api.s(c, "InsureName") + "分站")));
				return html("分站切换", b.toString());
			}
			case "jifenduihuan.aspx": {
				StringBuilder b = new StringBuilder();
				api.db.get("goods").forEach(g -> b.append(p(Api.s(g, "title") + "：" + Api.s(g, "jifen") + "积分")));
				return html("积分兑换", b.toString());
			}
			case "guanyuwomen.aspx":
				return html("关于我们", p("我们是一个面向大学生的旅游平台，提供周边游、国内游、出境游和同校结伴出行。")
						+ p("注册用户：" + api.db.get("users").size() + "人，线路：" + api.db.get("lines").size() + "条。"));
			case "pingtaishengming.aspx":
				return html("平台声明", p("用户发布的内容由用户本人负责，平台保护用户的个人信息，不向第三方提供。"));
			default:
				return html(name.replaceAll("\\.aspx$", ""), p("页面：" + name));
		}
	}

	private static String lines(Api api, Predicate<JsonObject> which) {
		List<JsonObject> l = api.db.get("lines").stream().filter(which).toList();
		StringBuilder b = new StringBuilder();
		l.forEach(x -> b.append(p(Api.s(x, "lineName") + "  ￥" + Api.s(x, "priceCommon"))));
		return l.isEmpty() ? p("暂无线路") : b.toString();
	}

	private static String p(String text) {
		return "<p>" + esc(text) + "</p>\n";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>\n<body><h1>"
				+ esc(title) + "</h1>\n" + body + "</body></html>\n";
	}
}
