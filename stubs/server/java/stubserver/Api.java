// Stands in for the app's own server: the "App/Controller/action" handlers, with all state in memory
// (seeded from stubs/server/seed.json; everything the app writes is stored and read back).
package stubserver;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import stubserver.StubServer.Part;
import stubserver.StubServer.Req;

class Api {
	static final int PAGE = 10;
	final Map<String, List<JSONObject>> t = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Map<String, String> codes = new ConcurrentHashMap<>(), tokens = new HashMap<>();
	final JSONObject pages;
	final Random rnd = new Random();
	int seq;

	Api(JSONObject seed) throws JSONException {
		for (Iterator<String> it = seed.keys(); it.hasNext();) {
			String k = it.next();
			JSONArray a = seed.optJSONArray(k);
			for (int i = 0; a != null && i < a.length(); i++) t(k).add(a.getJSONObject(i));
		}
		pages = seed.getJSONObject("pages");
		images(seed);
	}

	void images(Object v) {
		if (v instanceof JSONObject o) for (Iterator<String> it = o.keys(); it.hasNext();) images(o.opt(it.next()));
		else if (v instanceof JSONArray a) for (int i = 0; i < a.length(); i++) images(a.opt(i));
		else if (v instanceof String s) for (String p : s.split(","))
			if (p.matches("[\\w/.-]+\\.(png|jpg)")) files.put(p, StubServer.png(p.hashCode()));
	}

	String page(String name) {
		JSONObject p = pages.optJSONObject(name);
		return p == null ? null : "<html><head><meta charset=\"utf-8\"><title>" + s(p, "title") + "</title></head><body><h3>"
				+ s(p, "title") + "</h3><p>" + s(p, "body") + "</p></body></html>";
	}

	String call(String path, Req r) throws Exception {
		String p = path.trim().toLowerCase(Locale.ROOT);
		JSONObject u = user(r);
		switch (p) {
		case "userlogin/getphonecode": return phoneCode(r);
		case "userlogin/login": return login(r);
		case "userlogin/getpassword": return resetPassword(r);
		case "userlogin/showwork": return showWork(r, u);
		case "userlogin/storedetail": return storeDetail(r, u);
		case "common/worktype": return ok(o("list", new JSONArray(t("workTypes"))));
		case "userinfo/businessdistrict": return districts(r);
		case "userscenter/searchshop": return searchShop(r);
		case "userscenter/changepassword": return changePassword(r);
		case "userscenter/modifyphone": return modifyPhone(r);
		}
		if (u == null) {
			if (!known(p)) return null;
			return fail("请先登录");
		}
		switch (p) {
		case "userinfo/getuserinfo": return userInfo(r, u);
		case "userinfo/insertuserinfo": return updateUser(r, u);
		case "idcard/certification": return certify(r, u);
		case "userinfo/image": return addPhoto(r, u);
		case "userinfo/delphoto": return delPhoto(r, u);
		case "userinfo/modresumemedia": return media(r, u);
		case "userworkplan/myworkplan": return myWork(r, u);
		case "userworkplan/getworkplanlistbydate": return plans(r, u);
		case "userworkplan/publishworkplan": return savePlan(r, u, null);
		case "userworkplan/modifyworkplan": return savePlan(r, u, mineById("plans", u, r.s("workPlanId")));
		case "userworkplan/delworkplanbyid": return delPlan(r, u);
		case "userworkplan/workplandetail": return planDetail(r, u);
		case "userworkplan/myworkplandetails": return myWorkDetail(r, u);
		case "userworkplan/matchingwork": return matching(r, u);
		case "useralternate/alternate": return dispositions(r, u, "apply");
		case "useralternate/invitation": return dispositions(r, u, "invite");
		case "useralternate/apply": return apply(r, u);
		case "useralternate/answerinvitation": return answerInvitation(r, u);
		case "common/choicedeloptionals": return delDispositions(r, u);
		case "userworkplan/signmessage": return messages(u, "sign");
		case "userscenter/message": return messages(u, "general");
		case "userworkplan/messagestatus": return readMessage(u, r.s("message_id"), false);
		case "userscenter/messagedetail": return readMessage(u, r.s("id"), true);
		case "userscenter/allreadmessagestate": return readAll(u);
		case "userscenter/userexercise": return contracts(r, u, "1");
		case "userscenter/usertermination": return contracts(r, u, "2");
		case "userscenter/userexerciseinfo":
		case "userscenter/userterminationinfo": return contractDetail(r, u);
		case "userscenter/rescindcontract": return rescind(r, u);
		case "userscenter/signdetail": return signDetail(r, u);
		case "userscenter/signcontract": return signContract(r, u);
		case "userscenter/payroll": return payroll(r, u);
		case "userscenter/payrolldetail": return payrollDetail(r, u);
		case "userscenter/agreepayroll": return agreePayroll(r, u);
		case "userscenter/getuserbalanceofmonth": return balance(r, u);
		case "userscenter/estimate": return estimate(r, u);
		case "withdrawals/withdrawalspost": return withdraw(r, u);
		case "withdrawals/withdrawalsrecord": return ok(page(reversed(mine("withdrawals", u)), r.s("currentPage")));
		case "userscenter/produceinvitecode": return invite(r, u);
		case "comment/feedback": return feedback(r, u);
		case "comment/storecomment": return storeComment(r, u);
		}
		return null;
	}

	boolean known(String p) {
		return p.matches("(userinfo|idcard|userworkplan|useralternate|common|userscenter|withdrawals|comment)/.*");
	}

	// ---- helpers

	List<JSONObject> t(String n) {
		return t.computeIfAbsent(n, k -> new ArrayList<>());
	}

	JSONObject get(String n, String k, String v) {
		for (JSONObject o : t(n)) if (s(o, k).equals(v)) return o;
		return null;
	}

	JSONObject byId(String n, String id) {
		return get(n, "id", id);
	}

	JSONObject store(String id) {
		JSONObject s = byId("stores", id);
		return s == null ? new JSONObject() : s;
	}

	List<JSONObject> mine(String n, JSONObject u) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject o : t(n)) if (s(o, "userid").equals(s(u, "id"))) l.add(o);
		return l;
	}

	JSONObject mineById(String n, JSONObject u, String id) {
		for (JSONObject o : mine(n, u)) if (s(o, "id").equals(id)) return o;
		return null;
	}

	String add(String n, JSONObject o) throws JSONException {
		int m = 0;
		for (JSONObject x : t(n)) m = Math.max(m, x.optInt("id"));
		o.put("id", "" + (m + 1));
		t(n).add(o);
		return "" + (m + 1);
	}

	JSONObject user(Req r) {
		String id = tokens.get(r.s("token"));
		if (id == null) id = !r.s("user_id").isEmpty() ? r.s("user_id") : r.s("typeId");
		return byId("users", id);
	}

	static String s(JSONObject o, String k) {
		return o == null ? "" : o.optString(k);
	}

	static JSONObject o(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static String ok(Object data) throws JSONException {
		return o("status", o("succeed", 1, "error_code", 0, "error_desc", ""), "data", data == null ? new JSONObject() : data).toString();
	}

	static String fail(String m) {
		try {
			return o("status", o("succeed", 0, "error_code", 1, "error_desc", m)).toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	static JSONObject page(List<JSONObject> all, String p) throws JSONException {
		int from = Math.min(all.size(), (Math.max(1, (int) num(p)) - 1) * PAGE), to = Math.min(all.size(), from + PAGE);
		return o("pager", o("more", to < all.size() ? 1 : 0), "list", new JSONArray(all.subList(from, to)));
	}

	static <T> List<T> reversed(List<T> l) {
		l = new ArrayList<>(l);
		Collections.reverse(l);
		return l;
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static String money(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.2f", v);
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/** yyyy-MM-dd, yyyy/MM/dd, yyyy-MM (first day), optionally followed by a time; null if unreadable. */
	static LocalDate date(String s) {
		String[] a = s.trim().split("[-/ ]");
		try {
			return LocalDate.of(Integer.parseInt(a[0]), Integer.parseInt(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 1);
		} catch (Exception e) {
			return null;
		}
	}

	static LocalDate dayOr(String s) {
		LocalDate d = date(s);
		return d == null ? LocalDate.now() : d;
	}

	static boolean within(LocalDate d, String a, String b) {
		LocalDate x = date(a), y = date(b);
		return x != null && y != null && !d.isBefore(x) && !d.isAfter(y);
	}

	static boolean onDay(String cycle, LocalDate d) {
		return ("," + cycle.replace(" ", "") + ",").contains("," + d.getDayOfWeek().getValue() + ",");
	}

	/** "9:00" -> "09:00:00"; "" if unreadable. */
	static String hms(String s) {
		String[] a = s.trim().split(":");
		try {
			return String.format("%02d:%02d:%02d", Integer.parseInt(a[0]), a.length > 1 ? Integer.parseInt(a[1]) : 0,
					a.length > 2 ? Integer.parseInt(a[2]) : 0);
		} catch (Exception e) {
			return "";
		}
	}

	static String md5(String s) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}

	static String cat(Req r) {
		String c = r.s("workCategory").trim();
		return c.equals("不限") ? "" : c;
	}

	String save(String dir, JSONObject u, Part p, String ext) {
		String fn = p.filename().isEmpty() ? p.name() : p.filename();
		int dot = fn.lastIndexOf('.');
		if (dot > fn.lastIndexOf('/') && dot >= 0 && fn.length() - dot <= 5) ext = fn.substring(dot + 1).toLowerCase(Locale.ROOT);
		String path = dir + "/" + s(u, "id") + "/u" + (++seq) + "." + ext;
		files.put(path, p.data());
		return path;
	}

	// ---- distance, store rows

	double[] me(Req r, JSONObject u) {
		double lng = num(r.s("ulngx")), lat = num(r.s("ulaty"));
		if (!valid(lat, lng)) {
			lng = num(s(u, "lng"));
			lat = num(s(u, "lat"));
		}
		return valid(lat, lng) ? new double[] { lat, lng } : null;
	}

	static boolean valid(double lat, double lng) {
		return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 && Math.abs(lat) + Math.abs(lng) > 1e-6 && lat != -1 && lng != -1;
	}

	static double km(JSONObject s, double[] me) {
		double r = Math.PI / 180, lat = s.optDouble("laty"), lng = s.optDouble("lngx");
		double a = Math.sin((lat - me[0]) * r / 2), b = Math.sin((lng - me[1]) * r / 2);
		return 2 * 6371.0 * Math.asin(Math.sqrt(a * a + Math.cos(lat * r) * Math.cos(me[0] * r) * b * b));
	}

	List<JSONObject> stores(double[] me) {
		List<JSONObject> l = new ArrayList<>(t("stores"));
		if (me != null) l.sort(Comparator.comparingDouble(s -> km(s, me)));
		return l;
	}

	List<JSONObject> jobs(String storeid, String term, String cat) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject j : t("jobs"))
			if (s(j, "storeid").equals(storeid) && (term == null || s(j, "worktype").equals(term)) && (cat.isEmpty() || s(j, "workcategory").equals(cat))) l.add(j);
		return l;
	}

	JSONObject storeRow(JSONObject s, List<JSONObject> jobs, String term, double[] me) throws JSONException {
		JSONArray time = new JSONArray();
		for (JSONObject j : jobs)
			time.put(term.equals("1")
					? o("workstartdatetime", s(j, "startdate") + " " + s(j, "workstarttime"), "workenddatetime", s(j, "enddate") + " " + s(j, "workendtime"))
					: o("workstarttime", s(j, "workstarttime"), "workendtime", s(j, "workendtime")));
		return o("storeid", s(s, "id"), "storename", s(s, "name"), "storelogo", s(s, "logo"), "storeaddress", s(s, "address"),
				"price", jobs.isEmpty() ? "" : s(jobs.get(0), "price"), "stars", s.optInt("stars"), "worktype", term,
				"laty", s.optDouble("laty"), "lngx", s.optDouble("lngx"), "distance", me == null ? "" : String.format(Locale.ROOT, "%.2f", km(s, me)), "time", time);
	}

	// ---- login, register, passwords, phone

	String phoneCode(Req r) throws Exception {
		String phone = r.s("phone").trim();
		if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
		String code = String.valueOf(100000 + rnd.nextInt(900000));
		codes.put(phone, code);
		System.out.println("[stubserver] 验证码 " + phone + ": " + code);
		return ok(o("phoneCode", md5(code)));
	}

	String login(Req r) throws JSONException {
		String phone = r.s("phone").trim(), pw = r.s("password");
		JSONObject u = get("users", "phone", phone);
		if (r.s("type").equals("1")) {
			if (u != null) return fail("该手机号已注册");
			if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
			if (pw.length() < 6) return fail("密码长度为6-12位");
			u = o("phone", phone, "password", pw, "Verification", "1", "state", "0", "ispersionalauthon", "0", "createtime", now());
			add("users", u);
		} else if (u == null || !s(u, "password").equals(pw)) return fail("手机号或密码错误");
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, s(u, "id"));
		return ok(o("id", s(u, "id"), "token", token, "Verification", s(u, "Verification"), "state", s(u, "state"), "name", s(u, "name"),
				"headImg", s(u, "headimg"), "isPersionalAuthon", s(u, "ispersionalauthon")));
	}

	String resetPassword(Req r) throws JSONException {
		JSONObject u = get("users", "phone", r.s("phone").trim());
		if (u == null) return fail("该手机号未注册");
		if (r.s("newPassword").length() < 6) return fail("密码长度为6-12位");
		u.put("password", r.s("newPassword"));
		return ok(null);
	}

	String changePassword(Req r) throws JSONException {
		JSONObject u = r.s("id").isEmpty() ? user(r) : byId("users", r.s("id"));
		if (u == null) return fail("用户不存在");
		if (!s(u, "password").equals(r.s("oldPassword"))) return fail("原密码错误");
		if (r.s("newPassword").length() < 6) return fail("密码长度为6-12位");
		u.put("password", r.s("newPassword"));
		return ok(null);
	}

	String modifyPhone(Req r) throws JSONException {
		JSONObject u = r.s("id").isEmpty() ? user(r) : byId("users", r.s("id"));
		String phone = r.s("phone").trim();
		if (u == null) return fail("用户不存在");
		if (!phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
		JSONObject other = get("users", "phone", phone);
		if (other != null && other != u) return fail("该手机号已被其他账号使用");
		u.put("phone", phone);
		return ok(null);
	}

	// ---- profile, certification, uploads

	String userInfo(Req r, JSONObject u) throws JSONException {
		LocalDate b = date(s(u, "birthday"));
		String audio = s(u, "audio");
		return ok(o("name", s(u, "name"), "phone", s(u, "phone"), "ispersionalauthon", s(u, "ispersionalauthon"), "icardcode", s(u, "icardcode"),
				"icardimg", "", "healthcertificateflag", s(u, "healthcertificateflag"), "age", b == null ? "" : "" + Period.between(b, LocalDate.now()).getYears(),
				"gender", s(u, "gender"), "birthday", s(u, "birthday"), "addr", s(u, "addr"), "height", s(u, "height"), "weight", s(u, "weight"),
				"businessdistrict", s(u, "businessdistrict"), "images", s(u, "images"), "audio", audio.isEmpty() ? "" : r.host + "Uploads/" + audio,
				"vcr", s(u, "vcr"), "headimg", s(u, "headimg")));
	}

	static final String[][] PROFILE = { { "name", "name" }, { "gender", "gender" }, { "birthday", "birthday" }, { "height", "height" },
			{ "weight", "weight" }, { "addr", "addr" }, { "lng_x", "lng" }, { "lat_y", "lat" }, { "businessDistrict", "businessdistrict" },
			{ "healthCertificateFlag", "healthcertificateflag" }, { "healthCertificateIndate", "healthcertificateindate" } };

	String updateUser(Req r, JSONObject u) throws JSONException {
		for (String[] k : PROFILE) {
			String v = r.f.get(k[0]);
			if (v != null && !(k[1].equals("addr") && (v.isEmpty() || v.equals("null")))) u.put(k[1], v.trim());
		}
		if (r.s("icardCode").trim().length() == 18) u.put("icardcode", r.s("icardCode").trim().toUpperCase(Locale.ROOT));
		for (Part p : r.files) {
			if (p.name().equals("headImg")) u.put("headimg", save("head", u, p, "jpg"));
			else if (p.name().equals("healthCertificateImg")) u.put("healthcertificateimg", save("health", u, p, "jpg"));
		}
		boolean done = true;
		for (String k : new String[] { "healthcertificateflag", "headimg", "gender", "businessdistrict" }) done &= !s(u, k).isEmpty();
		if (done) u.put("Verification", "0");
		return ok(null);
	}

	String certify(Req r, JSONObject u) throws JSONException {
		String name = r.s("idname").trim(), id = r.s("idnumber").trim().toUpperCase(Locale.ROOT);
		if (name.isEmpty()) return fail("请输入真实姓名");
		LocalDate b = id.matches("\\d{17}[\\dX]") ? date(id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14)) : null;
		if (b == null || b.isAfter(LocalDate.now())) return fail("身份证号码格式不正确");
		u.put("name", name).put("icardcode", id).put("ispersionalauthon", "1").put("birthday", b.toString());
		return ok(null);
	}

	String addPhoto(Req r, JSONObject u) throws JSONException {
		if (r.files.isEmpty()) return fail("请选择图片");
		for (Part p : r.files) u.put("images", (s(u, "images").isEmpty() ? "" : s(u, "images") + ",") + save("photo", u, p, "jpg"));
		return ok(null);
	}

	String delPhoto(Req r, JSONObject u) throws JSONException {
		List<String> l = new ArrayList<>(Arrays.asList(s(u, "images").split(",")));
		for (String p : r.s("photo").split(",")) l.remove(p.contains("/Uploads/") ? p.substring(p.indexOf("/Uploads/") + 9) : p.trim());
		l.remove("");
		u.put("images", String.join(",", l));
		return ok(null);
	}

	String media(Req r, JSONObject u) throws JSONException {
		if (r.files.isEmpty()) return fail("请选择视频");
		for (Part p : r.files) {
			if (p.name().equals("audio") || p.name().equals("voice")) u.put("audio", save("audio", u, p, "amr"));
			else u.put("vcr", save("video", u, p, "mp4"));
		}
		return ok(null);
	}

	String invite(Req r, JSONObject u) throws JSONException {
		String qr = "qrcode/" + s(u, "id") + ".png";
		files.put(qr, StubServer.png(s(u, "phone").hashCode()));
		return ok(o("headImg", s(u, "headimg"), "phone", s(u, "phone"), "qrCode", r.host + "Uploads/" + qr, "url", r.host + "App/Static/invite?code=" + s(u, "phone")));
	}

	String feedback(Req r, JSONObject u) throws JSONException {
		if (r.s("content").trim().isEmpty()) return fail("请输入反馈内容");
		add("feedback", o("userid", s(u, "id"), "type", r.s("type"), "feedbackType", r.s("feedbackType"), "content", r.s("content"), "createtime", now()));
		return ok(null);
	}

	String districts(Req r) throws JSONException {
		String city = r.s("addr").replace("市", "").trim();
		JSONArray l = new JSONArray();
		for (JSONObject d : t("districts"))
			if (city.isEmpty() || city.equals("null") || s(d, "city").equals(city)) l.put(o("id", s(d, "id"), "name", s(d, "name")));
		return ok(o("list", l));
	}

	// ---- shops, work, matching

	String showWork(Req r, JSONObject u) throws JSONException {
		String term = r.s("workType").equals("1") ? "1" : "0", cat = cat(r), city = r.s("cityval").trim();
		String st = r.s("workStartTime"), et = r.s("workEndTime"), hs = hms(st), he = hms(et);
		LocalDate ds = date(st), de = date(et);
		double dist = num(r.s("distance"));
		double[] me = me(r, u);
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject s : stores(me)) {
			if (!city.isEmpty() && !city.equals("null") && !s(s, "city").startsWith(city)) continue;
			if (dist > 0 && me != null && km(s, me) > dist) continue;
			List<JSONObject> js = jobs(s(s, "id"), term, cat);
			js.removeIf(j -> term.equals("0")
					? !hs.isEmpty() && s(j, "workstarttime").compareTo(hs) < 0 || !he.isEmpty() && s(j, "workendtime").compareTo(he) > 0
					: ds != null && date(s(j, "startdate")).isBefore(ds) || de != null && date(s(j, "enddate")).isAfter(de));
			if (!js.isEmpty()) out.add(storeRow(s, js, term, me));
		}
		return ok(page(out, r.s("pageList")));
	}

	String matching(Req r, JSONObject u) throws JSONException {
		String cat = cat(r), hs = hms(r.s("workStartTime")), he = hms(r.s("workEndTime")), ct = r.s("createTime"), pr = r.s("price");
		LocalDate since = ct.isEmpty() ? null : LocalDate.now().minusDays((long) num(ct));
		double dist = num(r.s("distance")), score = num(r.s("score"));
		double[] me = me(r, u);
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject s : stores(me)) {
			if (dist > 0 && me != null && km(s, me) > dist || s.optInt("stars") < score) continue;
			List<JSONObject> js = jobs(s(s, "id"), "0", cat);
			js.removeIf(j -> !hs.isEmpty() && !he.isEmpty() && (s(j, "workstarttime").compareTo(he) >= 0 || s(j, "workendtime").compareTo(hs) <= 0)
					|| since != null && date(s(j, "createtime")).isBefore(since));
			if (!js.isEmpty()) out.add(storeRow(s, js, "0", me));
		}
		if (pr.equals("1") || pr.equals("2")) out.sort(Comparator.comparingDouble(x -> (pr.equals("2") ? -1 : 1) * num(s(x, "price"))));
		return ok(page(out, r.s("pageList")));
	}

	String searchShop(Req r) throws JSONException {
		String q = r.s("text").trim();
		JSONArray a = new JSONArray();
		for (JSONObject s : t("stores"))
			if (!q.isEmpty() && s(s, "name").contains(q)) a.put(o("storeid", s(s, "id"), "storename", s(s, "name")));
		return ok(a.length() == 0 ? null : a); // no match: no data array
	}

	JSONObject disposition(JSONObject u, String storeid, String kind) {
		for (JSONObject d : mine("dispositions", u)) if (s(d, "storeid").equals(storeid) && s(d, "kind").equals(kind)) return d;
		return null;
	}

	String storeDetail(Req r, JSONObject u) throws JSONException {
		JSONObject s = byId("stores", r.s("id").isEmpty() ? r.s("storeid") : r.s("id"));
		if (s == null) return fail("店铺不存在");
		String wt = r.s("worktype").trim();
		List<JSONObject> js = jobs(s(s, "id"), wt.equals("0") || wt.equals("1") ? wt : null, wt.equals("0") || wt.equals("1") || wt.equals("不限") ? "" : wt);
		JSONArray jd = new JSONArray(), cm = new JSONArray();
		for (JSONObject j : js)
			jd.put(o("worktype", s(j, "workcategory"), "workstarttime", s(j, "workstarttime"), "workendtime", s(j, "workendtime"), "price", s(j, "price"),
					"workcycle", s(j, "workcycle"), "worktimetype", s(j, "worktype").equals("1") ? "短工" : "长工", "neednum", s(j, "neednum")));
		for (JSONObject c : reversed(t("comments")))
			if (s(c, "storeid").equals(s(s, "id")))
				cm.put(o("pjtype", s(c, "pjtype"), "content", s(c, "content"), "workattitude", s(c, "workattitude"), "technicalskill", s(c, "technicalskill"),
						"followtreaty", s(c, "followtreaty"), "createtime", s(c, "createtime"), "name", s(c, "name"), "headImg", s(c, "headImg")));
		JSONObject ap = u == null ? null : disposition(u, s(s, "id"), "apply"), in = u == null ? null : disposition(u, s(s, "id"), "invite");
		JSONObject d = in != null ? in : ap;
		return ok(o("storeid", s(s, "id"), "storename", s(s, "name"), "storelogo", s(s, "logo"), "address", s(s, "address"), "lngx", s.optDouble("lngx"),
				"laty", s.optDouble("laty"), "stars", s.optInt("stars"), "photos", s.optJSONArray("photos"), "jobdemand", jd, "comments", cm,
				"isapply", ap == null ? 0 : 1, "isinvite", in == null ? 0 : 1, "agree", d == null ? "" : s(d, "agree"), "haveget", d == null ? "0" : s(d, "haveget")));
	}

	// ---- applications and invitations

	String dispositions(Req r, JSONObject u, String kind) throws JSONException {
		String cat = cat(r);
		double[] me = me(r, u);
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject d : reversed(mine("dispositions", u))) {
			if (!s(d, "kind").equals(kind)) continue;
			List<JSONObject> js = jobs(s(d, "storeid"), null, cat);
			if (js.isEmpty() && !cat.isEmpty()) continue;
			String term = js.isEmpty() ? "0" : s(js.get(0), "worktype");
			js.removeIf(j -> !s(j, "worktype").equals(term));
			out.add(storeRow(store(s(d, "storeid")), js, term, me).put("dispositionid", s(d, "id")).put("agree", s(d, "agree"))
					.put("haveget", s(d, "haveget")).put("userid", s(u, "id")).put("workstaus", term));
		}
		return ok(page(out, r.s("pageList")));
	}

	String apply(Req r, JSONObject u) throws JSONException {
		String sid = r.s("storeid");
		if (byId("stores", sid) == null) return fail("店铺不存在");
		if (!s(u, "ispersionalauthon").equals("1")) return fail("请先完成实名认证");
		if (disposition(u, sid, "apply") != null) return fail("您已报名该店铺");
		add("dispositions", o("userid", s(u, "id"), "storeid", sid, "kind", "apply", "agree", "0", "haveget", "0", "createtime", now()));
		return ok(null);
	}

	String answerInvitation(Req r, JSONObject u) throws JSONException {
		JSONObject d = disposition(u, r.s("storeid"), "invite");
		String a = r.s("agree");
		if (d == null) return fail("没有该店铺的邀请");
		if (!a.equals("1") && !a.equals("2")) return fail("参数错误");
		if (!s(d, "agree").equals("0")) return fail("您已回复过该邀请");
		d.put("agree", a);
		return ok(null);
	}

	String delDispositions(Req r, JSONObject u) throws JSONException {
		List<String> ids = Arrays.asList(r.s("dispositionIds").split(","));
		if (!t("dispositions").removeIf(d -> s(d, "userid").equals(s(u, "id")) && ids.contains(s(d, "id")))) return fail("请选择要删除的记录");
		return ok(null);
	}

	// ---- work plans and my work

	JSONObject planRow(JSONObject p) throws JSONException {
		return o("id", s(p, "id"), "userid", s(p, "userid"), "status", s(p, "status"), "createtime", s(p, "createtime"), "price", s(p, "price"),
				"workstarttime", s(p, "workstarttime"), "workendtime", s(p, "workendtime"), "workcycle", s(p, "workcycle"), "worktype", s(p, "workcategory"));
	}

	String plans(Req r, JSONObject u) throws JSONException {
		LocalDate d = dayOr(r.s("whichDay"));
		String cat = cat(r);
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject p : mine("plans", u))
			if (within(d, s(p, "startdate"), s(p, "enddate")) && onDay(s(p, "workcycle"), d) && (cat.isEmpty() || s(p, "workcategory").equals(cat))) out.add(planRow(p));
		return ok(page(out, r.s("pageList")));
	}

	String savePlan(Req r, JSONObject u, JSONObject p) throws JSONException {
		if (p == null && !r.s("workPlanId").isEmpty()) return fail("工作计划不存在");
		String cat = r.s("workType").trim(), hs = hms(r.s("workStartTime")), he = hms(r.s("workEndTime")), cycle = r.s("workCycle").replace(" ", "");
		LocalDate a = date(r.s("workStartDate")), b = date(r.s("workEndDate"));
		if (cat.isEmpty() || cat.equals("不限")) return fail("请选择工种");
		if (hs.isEmpty() || he.isEmpty() || he.compareTo(hs) <= 0) return fail("请选择正确的工作时间");
		if (a == null || b == null || b.isBefore(a)) return fail("请选择正确的日期");
		if (!cycle.matches("[1-7](,[1-7])*")) return fail("请选择工作周期");
		if (!r.s("price").trim().matches("\\d+(\\.\\d{1,2})?") || num(r.s("price")) <= 0) return fail("请输入正确的价格");
		boolean isNew = p == null;
		if (isNew) p = o("userid", s(u, "id"), "status", "0", "createtime", now());
		p.put("workcategory", cat).put("workstarttime", hs).put("workendtime", he).put("startdate", a.toString()).put("enddate", b.toString())
				.put("workcycle", cycle).put("price", r.s("price").trim());
		if (isNew) add("plans", p);
		return ok(null);
	}

	String delPlan(Req r, JSONObject u) throws JSONException {
		JSONObject p = mineById("plans", u, r.s("workPlanId"));
		if (p == null) return fail("工作计划不存在");
		t("plans").remove(p);
		return ok(null);
	}

	String planDetail(Req r, JSONObject u) throws JSONException {
		JSONObject p = mineById("plans", u, r.s("workPlanId").isEmpty() ? r.s("id") : r.s("workPlanId"));
		if (p == null) return fail("工作计划不存在");
		return ok(o("id", s(p, "id"), "workcategory", s(p, "workcategory"), "workstarttime", s(p, "workstarttime"), "workendtime", s(p, "workendtime"),
				"workcycle", s(p, "workcycle"), "price", s(p, "price"), "startdate", s(p, "startdate").replace('-', '/'),
				"enddate", s(p, "enddate").replace('-', '/'), "status", s(p, "status")));
	}

	String myWork(Req r, JSONObject u) throws JSONException {
		LocalDate d = dayOr(r.s("day"));
		String term = r.s("workType").equals("1") ? "1" : "0";
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject c : mine("contracts", u)) {
			if (!s(c, "status").equals("1") || !s(c, "worktype").equals(term) || !within(d, s(c, "startdate"), s(c, "enddate"))
					|| term.equals("0") && !onDay(s(c, "workcycle"), d)) continue;
			JSONObject s = store(s(c, "storeid"));
			out.add(o("id", s(c, "id"), "price", s(c, "price"), "storeid", s(s, "id"), "storeLogo", s(s, "logo"), "storeName", s(s, "name"),
					"workstarttime", term.equals("0") ? s(c, "workstarttime") : "", "workendtime", term.equals("0") ? s(c, "workendtime") : "",
					"worktype", term, "workcategory", s(c, "workcategory"), "contractstartdatetime", s(c, "startdate"), "contractenddatetime", s(c, "enddate")));
		}
		return ok(o("pager", o("more", 0), "list", new JSONArray(out)));
	}

	String myWorkDetail(Req r, JSONObject u) throws JSONException {
		JSONObject c = mineById("contracts", u, r.s("Id").isEmpty() ? r.s("id") : r.s("Id"));
		if (c == null) return fail("没有找到该工作");
		LocalDate now = LocalDate.now(), a = date(s(c, "startdate")), b = date(s(c, "enddate"));
		return ok(contract(c).put("workStatus", now.isBefore(a) ? 0 : now.isAfter(b) ? 2 : 1));
	}

	// ---- messages

	JSONObject msg(JSONObject m) throws JSONException {
		JSONArray p = m.optJSONArray("parameters");
		return o("id", s(m, "id"), "content", s(m, "content"), "createtime", s(m, "createtime"), "type", s(m, "type"), "status", s(m, "status"),
				"parameters", p == null ? new JSONArray() : p);
	}

	String messages(JSONObject u, String kind) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject m : mine("messages", u)) if (s(m, "kind").equals(kind)) out.add(msg(m));
		out.sort(Comparator.comparing((JSONObject m) -> s(m, "createtime")).reversed());
		return ok(o("pager", o("more", 0), "list", new JSONArray(out)));
	}

	String readMessage(JSONObject u, String id, boolean detail) throws JSONException {
		JSONObject m = mineById("messages", u, id);
		if (m == null) return fail("消息不存在");
		m.put("status", "1");
		return ok(detail ? o("id", s(m, "id"), "type", s(m, "type"), "content", s(m, "content"), "createtime", s(m, "createtime")) : null);
	}

	String readAll(JSONObject u) throws JSONException {
		for (JSONObject m : mine("messages", u)) if (s(m, "kind").equals("general")) m.put("status", "1");
		return ok(null);
	}

	void message(JSONObject u, String kind, String type, String content, JSONArray params) throws JSONException {
		add("messages", o("userid", s(u, "id"), "kind", kind, "type", type, "content", content, "createtime", now(), "status", "0", "parameters", params));
	}

	// ---- contracts

	double hours(JSONObject c) {
		double h = 0;
		for (JSONObject o : t("orders")) {
			JSONArray a = o.optJSONArray("workRecord");
			for (int i = 0; s(o, "contractid").equals(s(c, "id")) && a != null && i < a.length(); i++)
				if (done(a.optJSONObject(i))) h += num(s(a.optJSONObject(i), "workTime"));
		}
		return h;
	}

	static boolean done(JSONObject w) {
		return s(w, "type").equals("0") && s(w, "status").equals("2");
	}

	JSONObject contract(JSONObject c) throws JSONException {
		JSONObject s = store(s(c, "storeid"));
		return o("contractid", s(c, "id"), "contractsn", s(c, "sn"), "storeid", s(s, "id"), "storename", s(s, "name"), "storelogo", s(s, "logo"),
				"headimg", s(s, "logo"), "worktype", s(c, "worktype"), "workcategory", s(c, "workcategory"), "price", s(c, "price"),
				"contractstartdatetime", s(c, "startdate"), "contractenddatetime", s(c, "enddate"), "workstarttime", s(c, "workstarttime"),
				"workendtime", s(c, "workendtime"), "workcycle", s(c, "workcycle"), "status", s(c, "status"), "totalworktime", money(hours(c)));
	}

	JSONObject findContract(JSONObject u, String idOrSn) {
		for (JSONObject c : mine("contracts", u)) if (s(c, "id").equals(idOrSn) || s(c, "sn").equals(idOrSn)) return c;
		return null;
	}

	String contracts(Req r, JSONObject u, String status) throws JSONException {
		String cat = cat(r), term = r.s("workType");
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject c : reversed(mine("contracts", u)))
			if (s(c, "status").equals(status) && (term.isEmpty() || s(c, "worktype").equals(term)) && (cat.isEmpty() || s(c, "workcategory").equals(cat)))
				out.add(contract(c));
		return ok(page(out, r.s("currentPage")));
	}

	String contractDetail(Req r, JSONObject u) throws JSONException {
		JSONObject c = findContract(u, r.s("contractsn"));
		if (c == null) return fail("合同不存在");
		JSONObject d = contract(c), s = store(s(c, "storeid"));
		if (s(c, "status").equals("2")) {
			JSONArray ev = new JSONArray(), src = c.optJSONArray("evaluations");
			for (int i = 0; src != null && i < src.length(); i++)
				ev.put(new JSONObject(src.getJSONObject(i).toString()).put("name", s(s, "name")).put("headImg", s(s, "logo")));
			d.put("flag", ev.length() == 0 ? "1" : "0").put("evaluateList", ev);
		}
		return ok(d);
	}

	String rescind(Req r, JSONObject u) throws JSONException {
		JSONObject c = findContract(u, r.s("contractId"));
		if (c == null || !s(c, "status").equals("1")) return fail("该合同不在履行中");
		c.put("status", "2");
		if (LocalDate.now().isBefore(date(s(c, "enddate")))) c.put("enddate", LocalDate.now().toString());
		message(u, "general", "3", "您与" + s(store(s(c, "storeid")), "name") + "的合同已解约", new JSONArray().put(o("contractsn", s(c, "sn"), "contractid", s(c, "id"))));
		return ok(null);
	}

	String signDetail(Req r, JSONObject u) throws JSONException {
		JSONObject c = findContract(u, r.s("contractId"));
		return c == null ? fail("合同不存在") : ok(contract(c));
	}

	String signContract(Req r, JSONObject u) throws JSONException {
		JSONObject c = findContract(u, r.s("contractId"));
		String a = r.s("agree");
		if (c == null) return fail("合同不存在");
		if (!a.equals("1") && !a.equals("2")) return fail("参数错误");
		if (!s(c, "status").equals("0")) return fail("该合同已处理");
		c.put("status", a.equals("1") ? "1" : "3");
		JSONObject m = mineById("messages", u, r.s("messageId"));
		if (m != null) m.put("status", "1");
		message(u, "general", a.equals("1") ? "8" : "9", "您已" + (a.equals("1") ? "同意" : "拒绝") + s(store(s(c, "storeid")), "name") + "的签约",
				new JSONArray().put(o("contractsn", s(c, "sn"), "contractid", s(c, "id"))));
		return ok(null);
	}

	String storeComment(Req r, JSONObject u) throws JSONException {
		if (byId("stores", r.s("storeid")) == null) return fail("店铺不存在");
		for (String k : new String[] { "workattitude", "technicalskill", "followtreaty" })
			if (!r.s(k).matches("[1-5]")) return fail("请为每一项评分");
		add("comments", o("storeid", r.s("storeid"), "userid", s(u, "id"), "pjtype", "1", "content", r.s("content"), "workattitude", r.s("workattitude"),
				"technicalskill", r.s("technicalskill"), "followtreaty", r.s("followtreaty"), "createtime", LocalDate.now().toString(),
				"name", s(u, "name"), "headImg", s(u, "headimg")));
		for (JSONObject c : reversed(mine("contracts", u)))
			if (s(c, "storeid").equals(r.s("storeid")) && s(c, "status").equals("2") && c.optString("evaluations", "[]").equals("[]")) {
				c.put("evaluations", new JSONArray().put(o("content", r.s("content"), "createtime", LocalDate.now().toString(), "pay", r.s("followtreaty"),
						"train", r.s("technicalskill"), "workenvironment", r.s("workattitude"))));
				break;
			}
		return ok(null);
	}

	// ---- payroll, balance, withdrawals

	static final Map<String, String> PAYROLL = Map.of("0", "012", "1", "7", "2", "34", "3", "5", "4", "01234567");

	JSONObject order(JSONObject o, boolean detail) throws JSONException {
		JSONObject c = byId("contracts", s(o, "contractid")), s = store(s(c, "storeid"));
		String ot = s(c, "worktype");
		double price = num(s(c, "price")), total = 0, hours = 0, fee = num(s(o, "poundage"));
		JSONArray recs = new JSONArray(), src = o.optJSONArray("workRecord");
		for (int i = 0; src != null && i < src.length(); i++) {
			JSONObject w = new JSONObject(src.getJSONObject(i).toString());
			double h = done(w) ? num(s(w, "workTime")) : 0, m = done(w) ? (ot.equals("0") ? h * price : price) : 0;
			total += m;
			hours += h;
			for (String[] kv : new String[][] { { "workStartTime", s(c, "workstarttime") }, { "workendtime", s(c, "workendtime") }, { "workTime", "0" },
					{ "belate", "0" }, { "beleaveearly", "0" }, { "havemar", "0" }, { "remarks", "" }, { "timeIncreaseOrDecrease", "0" } })
				if (!w.has(kv[0])) w.put(kv[0], kv[1]);
			recs.put(w.put("totalMoney", money(m)).put("other", w.optInt("other")));
		}
		JSONObject j = o("orderid", s(o, "id"), "ordersn", s(o, "sn"), "status", s(o, "status"), "storeid", s(s, "id"), "storename", s(s, "name"),
				"storelogo", s(s, "logo"), "ordertype", ot, "totalmoney", money(total), "workrecordstotalmoney", money(total),
				"cyclestarttime", s(o, "cyclestarttime"), "predictbilldate", s(o, "predictbilldate"), "contractstartdatetime", s(c, "startdate"),
				"contractenddatetime", s(c, "enddate"), "billtime", s(o, "billtime"));
		if (detail) j.put("total_time", money(hours)).put("qianyue_price", s(c, "price")).put("workStartDate", s(c, "startdate"))
				.put("workEndDate", s(c, "enddate")).put("workStartTime", s(c, "workstarttime")).put("workendtime", s(c, "workendtime"))
				.put("factmoney", money(total - fee)).put("isReturn", s(o, "isReturn")).put("poundage", money(fee))
				.put("receivedMoney", money(total - fee + (s(o, "isReturn").equals("1") ? fee : 0))).put("workRecord", recs);
		return j;
	}

	String payroll(Req r, JSONObject u) throws JSONException {
		String st = PAYROLL.getOrDefault(r.s("type"), PAYROLL.get("0"));
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : reversed(mine("orders", u))) if (st.contains(s(o, "status"))) out.add(order(o, false));
		return ok(page(out, r.s("currentPage")));
	}

	String payrollDetail(Req r, JSONObject u) throws JSONException {
		JSONObject o = mineById("orders", u, r.s("orderId"));
		return o == null ? fail("账单不存在") : ok(order(o, true));
	}

	String agreePayroll(Req r, JSONObject u) throws JSONException {
		JSONObject o = mineById("orders", u, r.s("orderId"));
		if (o == null) return fail("账单不存在");
		if (!s(o, "status").equals("7")) return fail("该账单当前无需确认");
		if (!r.s("status").equals("0") && !r.s("status").equals("1")) return fail("参数错误");
		o.put("status", r.s("status").equals("0") ? "3" : "6");
		return ok(null);
	}

	double balanceBefore(JSONObject u, LocalDate before) {
		double b = 0;
		for (JSONObject l : mine("ledger", u)) if (before == null || date(s(l, "date")).isBefore(before)) b += num(s(l, "money"));
		return Math.round(b * 100) / 100.0;
	}

	String balance(Req r, JSONObject u) throws JSONException {
		LocalDate m = dayOr(r.s("whichMonth")).withDayOfMonth(1), n = m.plusMonths(1);
		JSONArray rows = new JSONArray();
		for (JSONObject l : reversed(mine("ledger", u))) {
			LocalDate d = date(s(l, "date"));
			if (!d.isBefore(m) && d.isBefore(n))
				rows.put(o("id", s(l, "id"), "content", s(l, "content"), "date", s(l, "date"), "money", s(l, "money"), "type", s(l, "type")));
		}
		JSONArray delay = new JSONArray();
		for (JSONObject o : reversed(mine("orders", u))) {
			JSONObject j = order(o, false);
			if (PAYROLL.get("2").contains(s(o, "status")))
				delay.put(o("id", s(o, "id"), "content", "工资-" + s(j, "storename"), "date", s(o, "predictbilldate"), "money", s(j, "totalmoney"), "type", "1"));
		}
		return ok(o("currentBalance", money(balanceBefore(u, null)), "beforeMonthBalance", money(balanceBefore(u, m)), "paidOrders", rows, "delayPayOrders", delay));
	}

	String estimate(Req r, JSONObject u) throws JSONException {
		LocalDate a, b;
		if (r.s("type").equals("1")) {
			a = date(r.s("beginWeek"));
			b = date(r.s("lastWeek"));
		} else {
			a = dayOr(r.s("date")).withDayOfMonth(1);
			b = a.plusMonths(1).minusDays(1);
		}
		if (a == null || b == null) return fail("日期格式不正确");
		double total = 0;
		JSONObject groups = new JSONObject();
		Map<String, JSONObject> rows = new LinkedHashMap<>();
		for (JSONObject o : mine("orders", u)) {
			JSONObject c = byId("contracts", s(o, "contractid"));
			JSONArray recs = order(o, true).getJSONArray("workRecord");
			for (int i = 0; i < recs.length(); i++) {
				double m = num(s(recs.getJSONObject(i), "totalMoney"));
				LocalDate d = date(s(recs.getJSONObject(i), "workDate"));
				if (m <= 0 || d == null || d.isBefore(a) || d.isAfter(b)) continue;
				total += m;
				JSONObject row = rows.get(d + "/" + s(c, "id"));
				if (row == null) {
					rows.put(d + "/" + s(c, "id"), row = o("contractSn", s(c, "sn"), "contractId", s(c, "id"), "storeName", s(store(s(c, "storeid")), "name"),
							"statisticsDate", d.toString(), "paidTotalMoney", "0", "unPaidTotalMoney", "0"));
					if (!groups.has(d.toString())) groups.put(d.toString(), new JSONArray());
					groups.getJSONArray(d.toString()).put(row);
				}
				String f = s(o, "status").equals("5") ? "paidTotalMoney" : "unPaidTotalMoney";
				row.put(f, money(num(s(row, f)) + m));
			}
		}
		return ok(o("totalMoney", money(total), "statisticsList", groups));
	}

	String withdraw(Req r, JSONObject u) throws JSONException {
		String p = r.s("price").trim();
		if (!p.matches("\\d{1,9}(\\.\\d{1,2})?") || num(p) <= 0) return fail("请输入正确的提现金额");
		if (r.s("name").trim().isEmpty() || r.s("bank").trim().isEmpty()) return fail("请填写持卡人姓名和银行卡号");
		if (num(p) > balanceBefore(u, null)) return fail("余额不足");
		String today = LocalDate.now().toString();
		add("withdrawals", o("userid", s(u, "id"), "price", p, "date", today, "name", r.s("name").trim(), "bank", r.s("bank").trim()));
		add("ledger", o("userid", s(u, "id"), "content", "提现", "date", today, "money", "-" + p, "type", "2"));
		return ok(null);
	}
}
