// Part of the stand-in for the app's web server (stubs/java/stubserver): the data addresses over the in-memory store.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import stubserver.StubServer.Part;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

/**
 * The stand-in server's store and addresses (part of the stand-in for the app's web server, see
 * StubServer). Each answer is built from the in-memory store and the request. Keys starting with
 * "_" are the store's own and never sent.
 */
class Api {

	static final String[] FRIEND = keys("chushengnianyue classId clubBirthday clubEmail clubMobile clubName clubSex currentPoints dianhua dizhi emailIsValid hongbao hunfou id isLock jiaxiangsheng jiaxiangshi mobileIsValid nicheng qianming regDate ruxueshijian schoolId shiming suozaiqu suozaisheng suozaishi trueName xingqu xingzuo xuexiao xuexiaosheng xuexiaoshi");
	/** What UserDataEditActivity sends to useredit.aspx besides id (trueName = avatar path). */
	static final String[] EDIT = keys("nicheng shiming clubSex jiaxiangsheng jiaxiangshi dianhua xuexiaosheng xuexiaoshi xuexiao ruxueshijian chushengnianyue xingqu qianming suozaishi dizhi trueName xingzuo hunfou");
	static final String[] LINE = keys("Id cityId lineName lineSubName linePic editModel lineContent seoTitle seoKey seoDisc dayNumber aheadNumber supplyId destId dest proIds themeIds trafficIds lineCost orderTips travelNotice State usePoints donatePoints Sort lineFeature adddate priceSdate priceEdate priceEditModel priceContent dealType priceSetting isLock gzd priceCommon insureid");
	static final String[] ORDER = keys("orderId lineId ordercode peopleNumber adultNumber childNumber orderDate TravelDate orderPrice attachPrice orderUsePoints orderDonatePoints contactName contactMobile contactEmail contactTelephone orderRemark operRemark orderstate clubid adultPrice childPrice payType subPrice orderType contactSex sourceType");
	static final String[] CITY = keys("Id InsureName InsurePrice InsureContent IsLock AddDate");
	static final String[] SCHOOL = keys("Id Title ImgUrl IsImage WebUrl AddTime SortId IsRed IsLock UserName UserTel UserMail");
	static final String[] SETOUT = keys("Id Sort CityName isLock");
	static final String[] LUNBO = keys("Id zhonglei Title Aid chanpinid AdUrl LinkUrl IsLock AddTime StartTime EndTime danye");
	static final String[] GOODS = keys("id title jifen neirong img");
	static final String[] XIAOXI = keys("Id ClassId Title AddTime ImgUrl Click IsTop Daodu Content Zhaiyao Keyword IsSlide IsHot IsRed IsLock Form IsMsg LinkUrl Author uId xuexiao");
	static final Map<String, String> FEILEI = Map.of("52", "请吃", "53", "请喝", "54", "日记", "55", "攻略");
	static final int QIANDAO_POINTS = 5;
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	final Map<String, List<JsonObject>> db = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Map<String, JsonArray> cpi = new LinkedHashMap<>();
	int uploads;

	Api() {
		JsonObject seed = JsonParser.parseReader(new InputStreamReader(
				Api.class.getResourceAsStream("/stubserver/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		for (String k : seed.keySet()) {
			if (seed.get(k).isJsonArray()) {
				List<JsonObject> l = new ArrayList<>();
				seed.getAsJsonArray(k).forEach(e -> l.add(e.getAsJsonObject()));
				db.put(k, l);
			}
		}
		JsonObject images = seed.getAsJsonObject("images");
		for (String path : images.keySet()) {
			files.put(path, png(Color.decode(images.get(path).getAsString())));
		}
	}

	synchronized Resp handle(Req r) throws IOException {
		String path = r.path().toLowerCase();
		if (path.startsWith("/upload/")) {
			byte[] b = files.get(r.path());
			return b == null ? new Resp(404, "text/plain", new byte[0]) : new Resp(200, imageType(path), b);
		}
		if (path.startsWith("/url/")) {
			return html(Pages.page(this, path.substring(5), r));
		}
		if (path.startsWith("/cpi/")) {
			return json(cpi(path.substring(5), r));
		}
		Object out = switch (path) {
			case "/jiekou/register.aspx" -> register(r);
			case "/jiekou/login.aspx" -> login(r);
			case "/jiekou/passwordedit.aspx" -> passwordEdit(r, true);
			case "/jiekou/passwordedit2.aspx" -> passwordEdit(r, false);
			case "/jiekou/userdetail.aspx" -> userDetail(r);
			case "/jiekou/useredit.aspx" -> userEdit(r);
			case "/tools/singleupload.ashx" -> singleUpload(r);
			case "/jiekou/qiandao.aspx" -> qiandao(r);
			case "/jiekou/yijianfankui.aspx" -> feedback(r);
			case "/jiekou/tiezilist.aspx" -> posts(p -> s(p, "CategoryId").equals(r.get("CategoryId"))
					&& (empty(r.get("xuexiao")) || s(p, "Xuexiao").equals(r.get("xuexiao"))));
			case "/jiekou/tiezilist2.aspx" -> posts(p -> s(p, "Userid").equals(r.get("uId")));
			case "/jiekou/tiezixiangqing.aspx" -> postDetail(r);
			case "/jiekou/fatienew.ashx" -> publish(r);
			case "/jiekou/huitie.aspx" -> reply(r);
			case "/jiekou/dianzan.aspx" -> like(r);
			case "/jiekou/tiezidel.aspx" -> delete("posts", "Tieziid", r.get("delid"), "帖子");
			case "/jiekou/userinfo.aspx" -> usersByPhone(r);
			case "/jiekou/tongxiaotuijian2.aspx" -> list("users", u -> s(u, "xuexiao").equals(r.get("xuexiao")), this::friend);
			case "/jiekou/getallschool.aspx" -> list("schools", x -> true, x -> bean(x, SCHOOL));
			case "/jiekou/getallcity.aspx" -> list("cities", x -> true, x -> bean(x, CITY));
			case "/jiekou/chufachengshi.aspx" -> setOutCities();
			case "/jiekou/qiehuantu.aspx" -> list("carousel", x -> true, x -> bean(x, LUNBO));
			case "/jiekou/linelist.aspx" -> lines(r);
			case "/jiekou/myorder.aspx" -> list("orders", o -> s(o, "clubid").equals(r.get("uid")), this::order);
			case "/jiekou/myorderdel.aspx" -> delete("orders", "orderId", r.get("id"), "订单");
			case "/jiekou/shoucanglist.aspx" -> list("collections", c -> s(c, "_uid").equals(r.get("uid")), this::collect);
			case "/jiekou/shoucangdel.aspx" -> delete("collections", "shoucangid", r.get("Id"), "收藏");
			case "/jiekou/pinglunlist.aspx" -> list("reviews", a -> s(a, "userid").equals(r.get("uid")), this::assess);
			case "/jiekou/pinglundel.aspx" -> delete("reviews", "id", r.get("id"), "评价");
			case "/jiekou/pinglunadd.aspx" -> review(r);
			case "/jiekou/jifenshangpinlist.aspx" -> list("goods", x -> true, x -> bean(x, GOODS));
			case "/jiekou/jifenduihuan.aspx" -> exchange(r);
			case "/jiekou/xiaoxi.aspx" -> messages();
			default -> null;
		};
		if (out == null) {
			return new Resp(404, "text/plain; charset=utf-8", ("没有这个地址: " + r.path()).getBytes(StandardCharsets.UTF_8));
		}
		return json(out);
	}

	// ---- users ----

	JsonObject register(Req r) {
		String mobile = r.get("mobile"), pwd = r.get("password");
		if (empty(mobile) || empty(pwd)) {
			return st(false, "手机号和密码不能为空", "userid", "");
		}
		if (find("users", "clubMobile", mobile) != null) {
			return st(false, "该手机号已注册", "userid", "");
		}
		JsonObject u = new JsonObject();
		String id = nextId("users", "id");
		u.addProperty("id", id);
		u.addProperty("clubMobile", mobile);
		u.addProperty("dianhua", mobile);
		u.addProperty("_pwd", pwd);
		u.addProperty("nicheng", "用户" + mobile.substring(Math.max(0, mobile.length() - 4)));
		u.addProperty("currentPoints", "0");
		u.addProperty("hongbao", "0");
		u.addProperty("regDate", now());
		u.addProperty("isLock", "0");
		u.addProperty("mobileIsValid", "1");
		db.get("users").add(u);
		return st(true, "注册成功", "userid", id);
	}

	JsonObject login(Req r) {
		JsonObject u = find("users", "clubMobile", r.get("tel"));
		if (u == null || !s(u, "_pwd").equals(r.get("pwd"))) {
			return st(false, "手机号或密码错误", "userId", "", "nicheng", "");
		}
		return st(true, "登录成功", "userId", s(u, "id"), "nicheng", s(u, "nicheng"));
	}

	/** passwordedit (needs oldpwd) and passwordedit2 (reset after the SMS check). */
	JsonObject passwordEdit(Req r, boolean needOld) {
		JsonObject u = find("users", "clubMobile", r.get("tel"));
		if (u == null) {
			return st(false, "该手机号未注册", "userId", "");
		}
		if (needOld && !s(u, "_pwd").equals(r.get("oldpwd"))) {
			return st(false, "原密码错误", "userId", "");
		}
		if (empty(r.get("pwd"))) {
			return st(false, "新密码不能为空", "userId", "");
		}
		u.addProperty("_pwd", r.get("pwd"));
		return st(true, "密码修改成功", "userId", s(u, "id"));
	}

	Object userDetail(Req r) {
		JsonObject u = find("users", "id", r.get("uId"));
		return u == null ? st(false, "用户不存在") : friend(u);
	}

	JsonObject userEdit(Req r) {
		JsonObject u = find("users", "id", r.get("id"));
		if (u == null) {
			return st(false, "用户不存在");
		}
		for (String k : EDIT) {
			if (r.get(k) != null) {
				u.addProperty(k, r.get(k));
			}
		}
		JsonObject school = find("schools", "Title", s(u, "xuexiao"));
		u.addProperty("schoolId", school == null ? "" : s(school, "Id"));
		return st(true, "资料修改成功");
	}

	JsonObject singleUpload(Req r) {
		Part f = r.files().get("fileupload");
		JsonObject o = new JsonObject();
		o.addProperty("msg", f == null ? "0" : "1");
		o.addProperty("msbox", f == null ? "" : save(f));
		return o;
	}

	JsonObject qiandao(Req r) {
		JsonObject u = find("users", "id", r.get("uId"));
		if (u == null) {
			return st(false, "用户不存在");
		}
		if (LocalDate.now().toString().equals(s(u, "_qiandao"))) {
			return st(false, "今天已经签到过了", "jifen", s(u, "currentPoints"));
		}
		u.addProperty("_qiandao", LocalDate.now().toString());
		u.addProperty("currentPoints", String.valueOf(num(s(u, "currentPoints")) + QIANDAO_POINTS));
		return st(true, "签到成功,积分+" + QIANDAO_POINTS, "jifen", s(u, "currentPoints"));
	}

	JsonObject feedback(Req r) {
		if (empty(r.get("content"))) {
			return st(false, "反馈内容不能为空");
		}
		JsonObject f = new JsonObject();
		f.addProperty("id", nextId("feedback", "id"));
		f.addProperty("userid", nz(r.get("userid")));
		f.addProperty("content", r.get("content"));
		f.addProperty("time", now());
		db.computeIfAbsent("feedback", k -> new ArrayList<>()).add(f);
		return st(true, "感谢您的反馈");
	}

	JsonArray usersByPhone(Req r) {
		// in the users' own order (as a database query answers), not the order of the asked phones
		java.util.List<String> tels = java.util.Arrays.asList(nz(r.get("tel")).split("\\|"));
		return list("users", u -> tels.contains(s(u, "clubMobile")), this::friend);
	}

	/** The FriendBean keys; avatar path in trueName, today's check-in in clubEmail, no password. */
	JsonObject friend(JsonObject u) {
		JsonObject o = bean(u, FRIEND);
		o.addProperty("clubPwd", "");
		o.addProperty("clubName", s(u, "clubMobile"));
		o.addProperty("clubEmail", LocalDate.now().toString().equals(s(u, "_qiandao")) ? "已签到" : "");
		return o;
	}

	// ---- posts ----

	JsonArray posts(Predicate<JsonObject> which) {
		List<JsonObject> l = new ArrayList<>(db.get("posts").stream().filter(which).toList());
		l.sort(Comparator.comparing((JsonObject p) -> s(p, "Shijian")).thenComparing(p -> num(s(p, "Tieziid"))).reversed());
		JsonArray a = new JsonArray();
		l.forEach(p -> a.add(tiezi(p)));
		return a;
	}

	Object postDetail(Req r) {
		JsonObject p = find("posts", "Tieziid", r.get("cId"));
		return p == null ? st(false, "帖子不存在") : tiezi(p);
	}

	JsonObject tiezi(JsonObject p) {
		JsonObject u = user(s(p, "Userid"));
		JsonObject o = new JsonObject();
		String[][] fromUser = {{"Username", "nicheng"}, {"Touxiang", "trueName"}, {"Sex", "clubSex"},
				{"Clubmobile", "clubMobile"}, {"Qianming", "qianming"}, {"Xingqu", "xingqu"},
				{"Jiaxiangshi", "jiaxiangshi"}, {"Xingzuo", "xingzuo"}, {"Suozaishi", "suozaishi"},
				{"Jiaxiangsheng", "jiaxiangsheng"}, {"Hunfou", "hunfou"}, {"Regdate", "regDate"}};
		for (String[] k : fromUser) {
			o.addProperty(k[0], s(u, k[1]));
		}
		for (String k : keys("Userid Tieziid Title Neirong Xuexiao Shijian")) {
			o.addProperty(k, s(p, k));
		}
		o.addProperty("Feilei", FEILEI.getOrDefault(s(p, "CategoryId"), ""));
		o.addProperty("Renqi", String.valueOf(p.getAsJsonArray("_likes").size()));
		List<JsonObject> replies = db.get("replies").stream().filter(h -> s(h, "Channel_id").equals(s(p, "Tieziid"))).toList();
		o.addProperty("Huitiezongshu", String.valueOf(replies.size()));
		o.add("Pic", p.get("Pic").deepCopy());
		JsonArray h = new JsonArray();
		replies.forEach(x -> h.add(huifu(x, p)));
		o.add("Huitie", h);
		return o;
	}

	JsonObject huifu(JsonObject h, JsonObject post) {
		JsonObject by = user(s(h, "Huifuid"));
		JsonObject parent = find("replies", "Id", s(h, "Parentid"));
		JsonObject to = user(parent != null ? s(parent, "Huifuid") : s(post, "Userid"));
		JsonObject o = new JsonObject();
		for (String k : keys("Id Title Huifuid Channel_id Parentid Classlayer Huifushijian")) {
			o.addProperty(k, s(h, k));
		}
		o.addProperty("Huifu", s(by, "nicheng"));
		o.addProperty("Huitietouxiang", s(by, "trueName"));
		o.addProperty("Huifurenxuexiao", s(by, "xuexiao"));
		o.addProperty("Beihuifu", s(to, "nicheng"));
		o.addProperty("Beihuifutouxiang", s(to, "trueName"));
		o.addProperty("Sort_id", s(h, "Id"));
		o.addProperty("Class_list", "," + (parent != null ? s(parent, "Id") + "," : "") + s(h, "Id") + ",");
		return o;
	}

	JsonObject publish(Req r) {
		if (user(r.get("uId")) == null) {
			return st(false, "请先登录");
		}
		if (!FEILEI.containsKey(nz(r.get("channel_id")))) {
			return st(false, "请选择帖子分类");
		}
		if (empty(r.get("title")) || empty(r.get("content"))) {
			return st(false, "标题和内容不能为空");
		}
		JsonObject p = new JsonObject();
		p.addProperty("Tieziid", nextId("posts", "Tieziid"));
		p.addProperty("Userid", r.get("uId"));
		p.addProperty("CategoryId", r.get("channel_id"));
		p.addProperty("Title", r.get("title"));
		p.addProperty("Neirong", r.get("content"));
		p.addProperty("Xuexiao", nz(r.get("xuexiao")));
		p.addProperty("Shijian", now());
		JsonArray pics = new JsonArray();
		for (int i = 0; i < 6; i++) {
			Part f = r.files().get("photo" + i);
			if (f != null) {
				pics.add(save(f));
			}
		}
		p.add("Pic", pics);
		p.add("_likes", new JsonArray());
		db.get("posts").add(p);
		return st(true, "发帖成功", "id", s(p, "Tieziid"));
	}

	JsonObject reply(Req r) {
		JsonObject post = find("posts", "Tieziid", r.get("channel_id"));
		if (post == null) {
			return st(false, "帖子不存在");
		}
		if (user(r.get("uid")) == null) {
			return st(false, "请先登录");
		}
		if (empty(r.get("content"))) {
			return st(false, "回复内容不能为空");
		}
		JsonObject parent = empty(r.get("channel_id2")) ? null : find("replies", "Id", r.get("channel_id2"));
		if (!empty(r.get("channel_id2")) && (parent == null || !s(parent, "Channel_id").equals(s(post, "Tieziid")))) {
			return st(false, "回复的评论不存在");
		}
		JsonObject h = new JsonObject();
		h.addProperty("Id", nextId("replies", "Id"));
		h.addProperty("Channel_id", s(post, "Tieziid"));
		h.addProperty("Huifuid", r.get("uid"));
		h.addProperty("Title", r.get("content"));
		h.addProperty("Parentid", parent == null ? "0" : s(parent, "Id"));
		h.addProperty("Classlayer", parent == null ? "1" : "2");
		h.addProperty("Huifushijian", now());
		db.get("replies").add(h);
		return st(true, "");
	}

	JsonObject like(Req r) {
		JsonObject p = find("posts", "Tieziid", r.get("tieziid"));
		if (p == null) {
			return st(false, "帖子不存在");
		}
		if (user(r.get("userid")) == null) {
			return st(false, "请先登录");
		}
		JsonArray likes = p.getAsJsonArray("_likes");
		if (likes.contains(new com.google.gson.JsonPrimitive(r.get("userid")))) {
			return st(false, "您已经赞过了");
		}
		likes.add(r.get("userid"));
		return st(true, "点赞成功");
	}

	// ---- lines, orders, collections, reviews ----

	JsonArray setOutCities() {
		List<JsonObject> l = new ArrayList<>(db.get("setOutCities"));
		l.sort(Comparator.comparing(c -> num(s(c, "Sort"))));
		JsonArray a = new JsonArray();
		l.forEach(c -> a.add(bean(c, SETOUT)));
		return a;
	}

	JsonArray lines(Req r) {
		String city = r.get("chengshi"), od = r.get("od"), c = r.get("c");
		List<JsonObject> l = new ArrayList<>(db.get("lines").stream()
				.filter(x -> empty(city) || s(x, "cityId").equals(city))
				.filter(x -> empty(od) || "0".equals(od) || s(x, "_od").equals(od))
				.filter(x -> empty(c) || "0".equals(c) || s(x, "_chufa").equals(c)).toList());
		l.sort(Comparator.comparing(x -> num(s(x, "Sort"))));
		sortBy(l, "gzd", r.get("rq"));
		sortBy(l, "priceCommon", r.get("pr"));
		JsonArray a = new JsonArray();
		l.forEach(x -> a.add(bean(x, LINE)));
		return a;
	}

	/** "1" ascending, "2" descending, anything else leaves the order. */
	static void sortBy(List<JsonObject> l, String key, String how) {
		Comparator<JsonObject> c = Comparator.comparing(x -> Double.parseDouble(s(x, key).isEmpty() ? "0" : s(x, key)));
		if ("1".equals(how)) {
			l.sort(c);
		} else if ("2".equals(how)) {
			l.sort(c.reversed());
		}
	}

	/** The order's own keys, then its line's keys (usePoints/donatePoints as lineUsePoints/lineDonatePoints). */
	JsonObject order(JsonObject o) {
		JsonObject line = find("lines", "Id", s(o, "lineId"));
		JsonObject out = bean(o, ORDER);
		for (String k : LINE) {
			if (!k.equals("Id") && !k.equals("usePoints") && !k.equals("donatePoints")) {
				out.addProperty(k, s(line, k));
			}
		}
		out.addProperty("lineUsePoints", s(line, "usePoints"));
		out.addProperty("lineDonatePoints", s(line, "donatePoints"));
		return out;
	}

	JsonObject collect(JsonObject c) {
		JsonObject line = find("lines", "Id", s(c, "lineid"));
		JsonObject o = bean(c, keys("shoucangid lineid shoucangshijian"));
		o.addProperty("title", s(line, "lineName"));
		o.addProperty("pic", s(line, "linePic"));
		o.addProperty("money", s(line, "priceCommon"));
		return o;
	}

	JsonObject assess(JsonObject a) {
		JsonObject line = find("lines", "Id", s(a, "lineid"));
		JsonObject o = bean(a, keys("orderid id userid lineid ispingjia neirong"));
		o.addProperty("junjia", s(line, "priceCommon"));
		o.addProperty("linepic", s(line, "linePic"));
		o.addProperty("linename", s(line, "lineName"));
		return o;
	}

	JsonObject review(Req r) {
		JsonObject a = find("reviews", "id", r.get("id"));
		if (a == null) {
			return st(false, "评价不存在");
		}
		if (empty(r.get("neirong"))) {
			return st(false, "评价内容不能为空");
		}
		a.addProperty("neirong", r.get("neirong"));
		a.addProperty("ispingjia", "2");
		return st(true, "评价成功");
	}

	JsonObject exchange(Req r) {
		JsonObject u = find("users", "id", r.get("uId"));
		JsonObject g = find("goods", "id", r.get("pId"));
		if (u == null || g == null) {
			return st(false, u == null ? "用户不存在" : "商品不存在", "jifen", s(u, "currentPoints"));
		}
		if (empty(r.get("dizhi")) || empty(r.get("tel")) || empty(r.get("shoujianren"))) {
			return st(false, "请填写完整的收货信息", "jifen", s(u, "currentPoints"));
		}
		int left = num(s(u, "currentPoints")) - num(s(g, "jifen"));
		if (left < 0) {
			return st(false, "积分不足", "jifen", s(u, "currentPoints"));
		}
		u.addProperty("currentPoints", String.valueOf(left));
		JsonObject e = new JsonObject();
		for (String k : keys("uId pId dizhi tel shoujianren")) {
			e.addProperty(k, r.get(k));
		}
		e.addProperty("time", now());
		db.computeIfAbsent("exchanges", k -> new ArrayList<>()).add(e);
		return st(true, "兑换成功", "jifen", String.valueOf(left));
	}

	JsonArray messages() {
		List<JsonObject> l = new ArrayList<>(db.get("messages"));
		l.sort(Comparator.comparing((JsonObject m) -> s(m, "AddTime")).reversed());
		JsonArray a = new JsonArray();
		l.forEach(m -> a.add(bean(m, XIAOXI)));
		return a;
	}

	// ---- crash agent ----

	/** POST stores the JSON body under the address name; GET name/list answers what is stored. */
	JsonElement cpi(String name, Req r) {
		if (name.endsWith("/list")) {
			return cpi.getOrDefault(name.substring(0, name.length() - 5), new JsonArray()).deepCopy();
		}
		JsonObject o = new JsonObject();
		try {
			JsonElement e = JsonParser.parseString(new String(r.body(), StandardCharsets.UTF_8));
			if (!e.isJsonObject() && !e.isJsonArray()) {
				throw new IllegalStateException("not JSON");
			}
			cpi.computeIfAbsent(name, k -> new JsonArray()).add(e);
			o.addProperty("en", 0);
		} catch (RuntimeException e) {
			o.addProperty("en", 1);
		}
		return o;
	}

	// ---- helpers ----

	JsonArray list(String table, Predicate<JsonObject> which, java.util.function.Function<JsonObject, JsonObject> as) {
		JsonArray a = new JsonArray();
		db.get(table).stream().filter(which).forEach(x -> a.add(as.apply(x)));
		return a;
	}

	JsonObject delete(String table, String key, String id, String what) {
		JsonObject x = find(table, key, id);
		if (x == null) {
			return st(false, what + "不存在");
		}
		db.get(table).remove(x);
		if (table.equals("posts")) {
			db.get("replies").removeIf(h -> s(h, "Channel_id").equals(id));
		}
		return st(true, what + "删除成功");
	}

	JsonObject find(String table, String key, String value) {
		if (value == null) {
			return null;
		}
		return db.getOrDefault(table, List.of()).stream().filter(x -> s(x, key).equals(value)).findFirst().orElse(null);
	}

	JsonObject user(String id) {
		return find("users", "id", id);
	}

	String nextId(String table, String key) {
		return String.valueOf(db.getOrDefault(table, List.of()).stream().mapToInt(x -> num(s(x, key))).max().orElse(0) + 1);
	}

	String save(Part f) {
		String name = f.fileName().replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "");
		String path = "/upload/" + LocalDate.now().toString().replace("-", "") + "/" + (++uploads) + "_" + (name.isEmpty() ? "file" : name);
		files.put(path, f.data());
		return path;
	}

	static JsonObject bean(JsonObject src, String[] keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) {
			o.addProperty(k, s(src, k));
		}
		return o;
	}

	static JsonObject st(boolean ok, String message, String... more) {
		JsonObject o = new JsonObject();
		o.addProperty("status", ok ? "1" : "0");
		o.addProperty("message", message);
		for (int i = 0; i + 1 < more.length; i += 2) {
			o.addProperty(more[i], more[i + 1]);
		}
		return o;
	}

	static String s(JsonObject o, String k) {
		return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static String nz(String s) {
		return s == null ? "" : s;
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static String[] keys(String s) {
		return s.split(" ");
	}

	Resp json(Object o) {
		return new Resp(200, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	static Resp html(String page) {
		return new Resp(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	static String imageType(String path) {
		return path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif"
				: path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
	}

	static byte[] png(Color c) {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 48; y++) {
				img.setRGB(x, y, c.getRGB());
			}
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", b);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return b.toByteArray();
	}
}
