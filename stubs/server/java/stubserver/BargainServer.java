// Stand-in for the app's backend (the bargaining server, which cannot be had): a small HTTP server
// on 127.0.0.1 that answers the app's form POSTs "?m=<module>&a=<action>" with {status, msg, data},
// serves images and uploads, and keeps its state in memory, seeded from stubserver/seed.json.
// What other parties do (a salesperson quoting, a hotel posting a message, Alipay's notice, ...)
// are its own Java calls, which the app never makes.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import com.tencent.android.tpush.XGPushManager;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.List;

public class BargainServer {
	private static final Gson gson = new Gson();
	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd"), TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private HttpServer http;
	private final JsonObject seed;
	private final Map<String, String> imgCodes = new HashMap<>(), smsCodes = new HashMap<>(), tokens = new HashMap<>();
	private final Map<String, JsonObject> users = new LinkedHashMap<>(), hotels = new LinkedHashMap<>();
	private final Map<String, JsonObject> demands = new LinkedHashMap<>(), quotes = new LinkedHashMap<>(), bills = new LinkedHashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final JsonArray messages;
	private final String rsaKey, alipayPublicKey;
	private String lastImgCode;
	private int seq = 1000;
	private final Random random = new Random();

	public BargainServer() {
		try (Reader r = new InputStreamReader(getClass().getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(r).getAsJsonObject();
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			java.security.KeyPair keys = g.generateKeyPair();
			rsaKey = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());
			alipayPublicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		for (JsonElement h : seed.getAsJsonArray("hotels")) hotels.put(s(h, "hotelId"), h.getAsJsonObject());
		messages = seed.getAsJsonArray("messages");
	}

	public synchronized BargainServer start(int port) throws IOException {
		// Binds the loopback address only, so only clients on this machine can reach it, unlike
		// the real backend, which phones reach over the network.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
		return this;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		BargainServer server = new BargainServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8098);
		System.out.println("BargainServer listening at " + server.url());
	}

	// ---------- own calls (tests and testers; the app never makes them) ----------

	/** The last image code issued. */
	public synchronized String imageCode() {
		return lastImgCode;
	}

	/** The last SMS code sent to tel. */
	public synchronized String smsCode(String tel) {
		return smsCodes.get(tel);
	}

	/** The user with this phone (a copy), or null. */
	public synchronized JsonObject user(String tel) {
		for (JsonObject u : users.values()) if (tel.equals(s(u, "tel"))) return u.deepCopy();
		return null;
	}

	public synchronized JsonObject demand(String demandId) { return copy(demands.get(demandId)); }

	public synchronized JsonObject bill(String billId) { return copy(bills.get(billId)); }

	/** The app maker publishes a new version. */
	public synchronized void publishVersion(int versionNum, String versionName, String content, int isMust) {
		JsonObject v = seed.getAsJsonObject("version");
		v.addProperty("versionNum", versionNum);
		v.addProperty("versionName", versionName);
		v.addProperty("content", content);
		v.addProperty("isMust", isMust);
	}

	/** The operator sets the hotel the app opens at start ("" for none). */
	public synchronized void setDefaultHotel(String hotelId) {
		seed.getAsJsonObject("ini").addProperty("defaultHotelId", hotelId);
	}

	/**
	 * The hotel's salesperson answers a demand: price &gt; 0 quotes that nightly price (the quote gets
	 * its bill, in place of an earlier one); status 2 no room, 3 full. Then pushes {"demandId":…} to
	 * the user. Returns the quote id.
	 */
	public String quote(String demandId, String hotelId, int price, String memo) {
		JsonObject q;
		String login;
		synchronized (this) {
			JsonObject d = demands.get(demandId);
			q = null;
			for (JsonObject x : quotes.values()) if (demandId.equals(s(x, "demandId")) && hotelId.equals(s(x, "hotelId"))) q = x;
			q.addProperty("status", price > 0 ? "1" : "3");
			q.addProperty("memo", memo);
			q.addProperty("createTime", TIME.format(new Date()));
			q.addProperty("expireAt", System.currentTimeMillis() + 30 * 60000L);
			if (price > 0) {
				q.addProperty("quotePrice", String.valueOf(price));
				JsonObject h = hotels.get(hotelId), room = room(h, s(q, "houseId"));
				int nights = nights(s(d, "startDay"), s(d, "endDay")), rooms = Integer.parseInt(s(d, "nums"));
				JsonObject b = newBill(users.get(s(d, "userId")), h, room, s(d, "startDay"), s(d, "endDay"), rooms, price * rooms * nights, s(d, "isTicket"));
				b.addProperty("isCredit", s(d, "isCredit"));
				b.addProperty("quoteId", s(q, "quoteId"));
				if (q.has("billId")) bills.remove(s(q, "billId"));
				q.addProperty("billId", s(b, "billId"));
			}
			d.addProperty("status", "2");
			d.addProperty("showSign", "1");
			login = s(users.get(s(d, "userId")), "login");
		}
		XGPushManager.pushToAccount(login, "酒店报价", "您的议价有新的报价", gson.toJson(o("demandId", demandId)));
		return s(q, "quoteId");
	}

	/** The hotel answers it has no room of that kind (status 2) and pushes to the user. */
	public void noRoom(String demandId, String hotelId) {
		quote(demandId, hotelId, 0, "无房");
		synchronized (this) {
			for (JsonObject x : quotes.values()) if (demandId.equals(s(x, "demandId")) && hotelId.equals(s(x, "hotelId"))) x.addProperty("status", "2");
		}
	}

	/** A hotel posts a message to every user. */
	public synchronized void postHotelMessage(String hotelId, String title, String content, String... imgs) {
		messages.add(o("hotelId", hotelId, "hotelName", s(hotels.get(hotelId), "name"), "title", title, "content", content,
				"imgs", imgs, "createTime", TIME.format(new Date())));
	}

	/** The user keeps a hotel as favourite (the app cannot add one). */
	public synchronized void addFavourite(String tel, String hotelId) {
		JsonArray f = userByTel(tel).getAsJsonArray("favourites");
		if (!f.contains(new JsonPrimitive(hotelId))) f.add(hotelId);
	}

	/** A hotel joins, alike to hotel likeId (area, star, rooms and their stock) but with its own id and name and no comments. */
	public synchronized void addHotel(String likeId, String hotelId, String name) {
		JsonObject h = hotels.get(likeId).deepCopy();
		h.addProperty("hotelId", hotelId);
		h.addProperty("name", name);
		h.add("comments", new JsonArray());
		for (JsonElement room : h.getAsJsonArray("house")) room.getAsJsonObject().addProperty("houseId", hotelId + s(room, "houseId").substring(likeId.length()));
		hotels.put(hotelId, h);
	}

	/** The public half (X.509, Base64) of the key in the pay data, with which Alipay checks an order's sign. */
	public String alipayPublicKey() {
		return alipayPublicKey;
	}

	/** Alipay's payment notice: the bill is paid and confirmed. */
	public synchronized void alipayNotify(String billId) {
		JsonObject b = bills.get(billId);
		b.addProperty("payType", "2");
		b.addProperty("status", "2");
	}

	/** The hotel answers an order asked of it (status 6): rooms found (to pay, status 0) or full (status 5). */
	public synchronized void answerRoomRequest(String billId, boolean hasRoom) {
		JsonObject b = bills.get(billId);
		b.addProperty("status", hasRoom ? "0" : "5");
		b.addProperty("expireAt", System.currentTimeMillis() + 15 * 60000L);
	}

	/** The hotel reviews the company authorisation of a user: "2" approved, "3" refused. */
	public synchronized void reviewComAuth(String tel, String status) {
		userByTel(tel).getAsJsonObject("auth").addProperty("status", status);
	}

	// ---------- HTTP ----------

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			String sid = null, cookie = ex.getRequestHeaders().getFirst("Cookie");
			if (cookie != null) for (String c : cookie.split(";\\s*")) if (c.startsWith("PHPSESSID=")) sid = c.substring(10);
			// files (images, uploads) start no session; only the calls do
			if (sid == null && path.isEmpty()) {
				sid = UUID.randomUUID().toString().replace("-", "");
				ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + sid + "; Path=/");
			}
			if (!path.isEmpty()) {
				byte[] b;
				synchronized (this) { b = uploads.get(path); }
				if (b == null) try (InputStream in = getClass().getResourceAsStream(path)) { b = in == null ? null : in.readAllBytes(); }
				send(ex, b == null ? 404 : 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", b == null ? new byte[0] : b);
			} else if ("getImgCoder".equals(q.get("a"))) {
				send(ex, 200, "image/png", imgCoder(sid));
			} else {
				Map<String, String> p = new HashMap<>(q);
				byte[] body = ex.getRequestBody().readAllBytes();
				String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
				if (type.startsWith("multipart/")) multipart(body, type.substring(type.indexOf("boundary=") + 9), p);
				else p.putAll(form(new String(body, StandardCharsets.UTF_8)));
				Object[] r;
				synchronized (this) { r = call(q.get("m") + "/" + q.get("a"), p, sid); }
				JsonObject res = o("status", r[0], "msg", r[1], "data", r[2]);
				if (r.length > 3 && r[3] != null) res.add("recommendData", gson.toJsonTree(r[3]));
				System.out.println("[server] " + q.get("m") + "/" + q.get("a") + " " + p.keySet() + " -> " + r[0] + " " + r[1]);
				send(ex, 200, "application/json; charset=utf-8", gson.toJson(res).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(b); }
		ex.close();
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null) for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	/** Text parts go to p; the first file part is stored as an upload, its path in p under "file". */
	private void multipart(byte[] body, String boundary, Map<String, String> p) {
		String all = new String(body, StandardCharsets.ISO_8859_1), sep = "--" + boundary.replace("\"", "");
		for (String part : all.split(java.util.regex.Pattern.quote(sep))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), value = part.substring(h + 4, part.length() - 2);
			String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=\"")) {
				String fn = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
				String path = "upload/" + (++seq) + (fn.contains(".") ? fn.substring(fn.lastIndexOf('.')) : ".jpg");
				synchronized (this) { uploads.put(path, value.getBytes(StandardCharsets.ISO_8859_1)); }
				p.put("file", path);
			} else p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	private synchronized byte[] imgCoder(String sid) throws IOException {
		lastImgCode = String.valueOf(1000 + random.nextInt(9000));
		imgCodes.put(sid, lastImgCode);
		BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xEEEEEE));
		g.fillRect(0, 0, 80, 30);
		g.setColor(new Color(0x333399));
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
		g.drawString(lastImgCode, 16, 22);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", out);
		System.out.println("[server] image code " + lastImgCode);
		return out.toByteArray();
	}

	// ---------- router ----------

	private static Object[] ok(Object data) { return new Object[] {1, "操作成功", data}; }

	private static Object[] fail(String msg) { return new Object[] {0, msg, null}; }

	private Object[] call(String action, Map<String, String> p, String sid) {
		switch (action) {
		case "passport/checkImgCoder":
			return p.get("code") != null && p.get("code").equalsIgnoreCase(imgCodes.get(sid)) ? ok(null) : fail("图片验证码错误");
		case "passport/getSmsInfo": {
			String tel = p.get("tel");
			if (p.get("imgCode") == null || !p.get("imgCode").equalsIgnoreCase(imgCodes.get(sid))) return fail("图片验证码错误");
			if (tel == null || !tel.matches("1\\d{10}")) return fail("手机号码格式不正确");
			String code = String.valueOf(100000 + random.nextInt(900000));
			smsCodes.put(tel, code);
			// The code goes only to standard output, and no text message is sent, unlike the real
			// backend, whose SMS login needs the code on the phone; testers read it here or
			// through smsCode(tel).
			System.out.println("[SMS] to " + tel + ": 您的验证码是" + code);
			return ok(null);
		}
		case "passport/loginBySms": {
			String tel = p.get("tel");
			if (tel == null || !Objects.equals(smsCodes.get(tel), p.get("coder"))) return fail("短信验证码错误");
			smsCodes.remove(tel);
			JsonObject u = userByTel(tel);
			if (u == null) {
				String id = "u" + (++seq);
				u = o("id", id, "login", "bargain_" + id, "tel", tel, "pwd", "", "name", "用户" + tel.substring(7), "face", "",
						"auth", o("status", "0"), "favourites", seed.get("favourites").deepCopy());
				users.put(id, u);
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, s(u, "id"));
			return ok(o("token", token, "info", userInfo(u), "auth", u.get("auth")));
		}
		case "system/getVersion": {
			JsonObject v = seed.getAsJsonObject("version").deepCopy();
			v.addProperty("url", url() + s(v, "url"));
			return ok(v);
		}
		case "system/getIni": {
			JsonObject ini = seed.getAsJsonObject("ini").deepCopy();
			ini.addProperty("activityCount", String.valueOf(seed.getAsJsonArray("promotions").size()));
			return ok(ini);
		}
		case "system/imgUpload":
			return p.get("file") == null ? fail("没有上传文件") : ok(o("imgUrl", p.get("file"), "minImgUrl", p.get("file")));
		case "active/getActive":
			return ok(seed.get("promotions"));
		case "hotel/getArea":
			return ok(seed.get("cityId").getAsString().equals(p.get("cityId")) ? seed.get("areas") : new JsonArray());
		case "hotel/getBanners":
			return ok(seed.get("banners"));
		case "hotel/getHotel":
			return getHotel(p);
		case "hotel/getHotelItem": {
			JsonObject h = hotels.get(p.get("hotelId"));
			return h == null ? fail("酒店不存在") : ok(hotelInfo(h, p.get("startDay"), p.get("endDay"), null, null));
		}
		case "hotel/getHotelComment": {
			JsonObject h = hotels.get(p.get("hotelId"));
			if (h == null) return fail("酒店不存在");
			List<JsonElement> all = new ArrayList<>();
			h.getAsJsonArray("comments").forEach(all::add);
			Collections.reverse(all);
			return ok(o("list", page(all, p.get("page"), p.get("pageSize"))));
		}
		case "hotel/getHousePriceByDay": {
			JsonObject room = room(hotels.get(p.get("hotelId")), p.get("houseId"));
			return room == null ? fail("房型不存在") : ok(o("price", s(room, "price"), "vipPrice", s(room, "vipPrice"), "depotNum", String.valueOf(stock(room, p.get("day")))));
		}
		}
		// the calls below need a login
		JsonObject u = users.get(tokens.get(p.get("token")));
		if (u == null) return fail("请先登录");
		switch (action) {
		case "passport/loginOut":
			tokens.remove(p.get("token"));
			return ok(null);
		case "passport/getUserByLogin": {
			JsonObject x = person(p.get("login"));
			return x == null ? fail("用户不存在") : ok(x);
		}
		case "passport/getUserByLogins": {
			JsonArray list = new JsonArray();
			for (JsonElement l : JsonParser.parseString(p.get("login")).getAsJsonArray()) {
				JsonObject x = person(l.getAsString());
				if (x != null) list.add(x);
			}
			return ok(list);
		}
		case "passport/setComAuth": {
			JsonObject a = JsonParser.parseString(p.get("data")).getAsJsonObject();
			a.addProperty("status", "1");
			u.add("auth", a);
			return ok(a);
		}
		case "passport/getComAuth":
			return ok(u.get("auth"));
		case "passport/reSetComAuth":
			u.add("auth", o("status", "0"));
			return ok(u.get("auth"));
		case "mine/index": {
			int noPay = 0, comment = 0, all = 0;
			for (JsonObject b : userBills(u)) {
				all++;
				if ("0".equals(s(b, "status"))) noPay++;
				if ("2".equals(s(b, "status")) && "0".equals(s(b, "isComment"))) comment++;
			}
			return ok(o("login", s(u, "login"), "face", s(u, "face"), "tel", s(u, "tel"), "name", s(u, "name"),
					"noPayNum", String.valueOf(noPay), "commentBills", String.valueOf(comment), "billNums", String.valueOf(all), "billTempNums", "0"));
		}
		case "mine/setName":
			if (p.get("name") == null || p.get("name").trim().isEmpty()) return fail("昵称不能为空");
			u.addProperty("name", p.get("name").trim());
			return ok(null);
		case "mine/setFace":
			u.addProperty("face", p.get("faceUrl"));
			return ok(null);
		case "mine/setTel": {
			String tel = p.get("tel");
			if (tel == null || !Objects.equals(smsCodes.get(tel), p.get("coder"))) return fail("短信验证码错误");
			if (userByTel(tel) != null) return fail("该手机号已被使用");
			smsCodes.remove(tel);
			u.addProperty("tel", tel);
			return ok(null);
		}
		case "mine/getHotels": {
			JsonArray list = new JsonArray();
			String day = DAY.format(new Date()), next = DAY.format(new Date(System.currentTimeMillis() + 86400000L));
			for (JsonElement id : u.getAsJsonArray("favourites")) list.add(hotelInfo(hotels.get(id.getAsString()), day, next, null, null));
			return ok(list);
		}
		case "mine/delHotel":
			return u.getAsJsonArray("favourites").remove(new JsonPrimitive(String.valueOf(p.get("hotelId")))) ? ok(null) : fail("未收藏该酒店");
		case "mine/getMessages": {
			JsonArray list = new JsonArray();
			for (int i = messages.size() - 1; i >= 0; i--) list.add(messages.get(i));
			return ok(list);
		}
		}
		return demandOrBill(action, p, u);
	}

	// ---------- hotels ----------

	private Object[] getHotel(Map<String, String> p) {
		String start = p.get("startDay"), end = p.get("endDay"), area = p.get("areaId"), key = p.get("key"), star = p.get("star"), price = p.get("price");
		int rooms = num(p.get("houseNums"), 1);
		Double lat = p.get("lat") == null ? null : Double.valueOf(p.get("lat")), lng = p.get("lng") == null ? null : Double.valueOf(p.get("lng"));
		List<JsonObject> all = new ArrayList<>(), found = new ArrayList<>();
		for (JsonObject h : hotels.values()) all.add(hotelInfo(h, start, end, lat, lng));
		for (JsonObject h : all) {
			JsonObject src = hotels.get(s(h, "hotelId"));
			int vip = Integer.parseInt(s(h, "vipPrice")), code = "二三四五".indexOf(s(h, "star").charAt(0)) + 1;
			if (area != null && !area.isEmpty() && !"0".equals(area) && !area.equals(s(src, "areaId"))) continue;
			if (key != null && !key.isEmpty() && !(s(h, "name") + s(h, "address") + s(h, "area")).contains(key)) continue;
			if (star != null && !star.isEmpty() && !Arrays.asList(star.split(",")).contains("0") && !Arrays.asList(star.split(",")).contains(String.valueOf(code))) continue;
			if (price != null && price.contains(",")) {
				String[] r = price.split(",");
				int max = num(r.length > 1 ? r[1] : "0", 0);
				if (vip < num(r[0], 0) || (max > 0 && vip > max)) continue;
			}
			int stock = 0;
			for (JsonElement room : h.getAsJsonArray("house")) stock = Math.max(stock, num(s(room, "depotNum"), 0));
			if (stock < rooms) continue;
			found.add(h);
		}
		if ("price".equals(p.get("sort"))) found.sort(Comparator.comparingInt(h -> Integer.parseInt(s(h, "vipPrice"))));
		if ("distance".equals(p.get("sort")) && lat != null) found.sort(Comparator.comparingLong(h -> Long.parseLong(s(h, "distance"))));
		List<JsonElement> items = page(new ArrayList<>(found), p.get("page"), p.get("pageSize"));
		return new Object[] {1, "操作成功", items, found.isEmpty() ? all : null};
	}

	/** The hotel as HotelInfo for the dates: rooms with their stock, lowest prices, comment score totals, distance. */
	private JsonObject hotelInfo(JsonObject h, String start, String end, Double lat, Double lng) {
		JsonObject x = h.deepCopy();
		x.remove("comments");
		x.remove("saler");
		int min = Integer.MAX_VALUE, minVip = Integer.MAX_VALUE;
		for (JsonElement e : x.getAsJsonArray("house")) {
			JsonObject room = e.getAsJsonObject();
			int stock = Integer.MAX_VALUE;
			for (String d : days(start, end)) stock = Math.min(stock, stock(room(h, s(room, "houseId")), d));
			room.addProperty("depotNum", String.valueOf(stock == Integer.MAX_VALUE ? 0 : stock));
			room.addProperty("hotelId", s(h, "hotelId"));
			room.remove("stock");
			min = Math.min(min, num(s(room, "price"), 0));
			minVip = Math.min(minVip, num(s(room, "vipPrice"), 0));
		}
		x.addProperty("price", String.valueOf(min));
		x.addProperty("vipPrice", String.valueOf(minVip));
		float[] sum = new float[4];
		JsonArray cs = h.getAsJsonArray("comments");
		String[] keys = {"sendTimeScore", "heathScore", "serverScore", "bargainScore"};
		for (JsonElement c : cs) for (int i = 0; i < 4; i++) sum[i] += Float.parseFloat(s(c, keys[i]));
		JsonObject comment = o("count", String.valueOf(cs.size()));
		float avg = 0;
		for (int i = 0; i < 4; i++) { // totals over the comments: the app divides them by count
			comment.addProperty(keys[i], String.format(Locale.ROOT, "%.1f", sum[i]));
			avg += sum[i] / 4;
		}
		comment.addProperty("averageScore", String.format(Locale.ROOT, "%.1f", avg));
		x.add("comment", comment);
		if (lat != null && lng != null) x.addProperty("distance", String.valueOf(distance(lat, lng, Double.parseDouble(s(h, "lat")), Double.parseDouble(s(h, "lng")))));
		return x;
	}

	private static long distance(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.toRadians(lat1), b = Math.toRadians(lat2), dl = Math.toRadians(lng2 - lng1);
		return Math.round(6371000 * Math.acos(Math.min(1, Math.sin(a) * Math.sin(b) + Math.cos(a) * Math.cos(b) * Math.cos(dl))));
	}

	private static JsonObject room(JsonObject h, String houseId) {
		if (h != null) for (JsonElement e : h.getAsJsonArray("house")) if (s(e, "houseId").equals(houseId)) return e.getAsJsonObject();
		return null;
	}

	/** Rooms left on a day: the room's stock less the rooms of live bills over that night. */
	private int stock(JsonObject room, String day) {
		int n = num(s(room, "stock"), 0);
		for (JsonObject b : bills.values())
			if (s(room, "houseId").equals(s(b, "houseId")) && "02".contains(s(b, "status")) && days(s(b, "startDay"), s(b, "endDay")).contains(day))
				n -= Integer.parseInt(s(b, "nums"));
		return Math.max(0, n);
	}

	// ---------- demands, quotes, bills ----------

	private Object[] demandOrBill(String action, Map<String, String> p, JsonObject u) {
		switch (action) {
		case "demand/sendDemand": {
			JsonArray hs = JsonParser.parseString(p.get("hotel")).getAsJsonArray();
			if (hs.isEmpty()) return fail("请选择酒店");
			String id = "d" + (++seq);
			int nights = nights(p.get("startDay"), p.get("endDay"));
			JsonObject d = o("demandId", id, "userId", s(u, "id"), "hotel", hs, "startDay", p.get("startDay"), "endDay", p.get("endDay"),
					"nums", p.get("nums"), "price", p.get("price"), "money", p.get("money"), "breakfast", p.get("breakfast"), "houseType", p.get("houseType"),
					"isTicket", p.get("isTicket"), "isCredit", p.get("isCredit"), "createTime", TIME.format(new Date()), "status", "1", "showSign", "0",
					"expireAt", System.currentTimeMillis() + 2 * 3600000L, "expireTime", TIME.format(new Date(System.currentTimeMillis() + 2 * 3600000L)));
			JsonArray names = new JsonArray();
			for (JsonElement e : hs) {
				JsonObject h = hotels.get(s(e, "hotelId")), room = e.getAsJsonObject().has("houseId") ? room(h, s(e, "houseId"))
						: h == null ? null : h.getAsJsonArray("house").get(0).getAsJsonObject(); // 非指定砍价不选房型
				if (room == null) return fail("酒店或房型不存在");
				e.getAsJsonObject().addProperty("hotelShortName", s(h, "name"));
				if (num(p.get("nums"), 0) * nights < num(s(h, "tuanNum"), 0)) return fail("入住未达到" + s(h, "tuanNum") + "间夜");
				names.add(s(h, "name"));
				String qid = "q" + (++seq);
				JsonObject saler = h.getAsJsonObject("saler");
				quotes.put(qid, o("quoteId", qid, "demandId", id, "status", "5", "hotelId", s(h, "hotelId"), "hotelName", s(h, "name"),
						"houseId", s(room, "houseId"), "houseName", s(room, "name"), "housePrice", s(room, "price"), "houseVipPrice", s(room, "vipPrice"),
						"houseArea", s(room, "area"), "houseBed", s(room, "bed"), "houseBreakfast", s(room, "breakfast"),
						"housePic", room.getAsJsonArray("imgs").isEmpty() ? "" : room.getAsJsonArray("imgs").get(0).getAsString(),
						"price", p.get("price"), "isCredit", p.get("isCredit"), "saleName", s(saler, "name"), "saleFace", s(saler, "face"),
						"saleTel", s(saler, "tel"), "huanLogin", s(saler, "login"), "createTime", TIME.format(new Date())));
			}
			d.add("sendHotels", names);
			d.add("chooseHotels", names);
			demands.put(id, d);
			return ok(o("demandId", id));
		}
		case "demand/getDemands": {
			JsonArray list = new JsonArray();
			List<JsonObject> mine = new ArrayList<>();
			for (JsonObject d : demands.values()) if (s(u, "id").equals(s(d, "userId")) && !"4".equals(s(d, "status"))) mine.add(0, d);
			for (JsonObject d : mine) list.add(bidInfo(d));
			return ok(list);
		}
		case "demand/getDemandInfo": {
			JsonObject d = myDemand(u, p.get("demandId"));
			if (d == null) return fail("议价不存在");
			d.addProperty("showSign", "0");
			return ok(o("quotes", demandQuotes(d)));
		}
		case "demand/getDemand": {
			JsonObject cur = null;
			for (JsonObject d : demands.values()) if (s(u, "id").equals(s(d, "userId")) && !"4".equals(s(d, "status"))) cur = d;
			if (cur == null) return ok(null);
			JsonArray qs = new JsonArray();
			demandQuotes(cur);
			for (JsonObject q : quotes.values()) if (s(cur, "demandId").equals(s(q, "demandId")) && "1".equals(s(q, "status"))) qs.add(quoteInfo(q, cur));
			JsonObject d = bidInfo(cur);
			d.add("hotel", cur.get("hotel"));
			return ok(o("demand", d, "quote", qs));
		}
		case "demand/getQuoteById": {
			JsonObject q = quotes.get(p.get("quoteId"));
			return q == null || myDemand(u, s(q, "demandId")) == null ? fail("报价不存在") : ok(quoteInfo(q, demands.get(s(q, "demandId"))));
		}
		case "demand/resetQuotePrice": {
			JsonObject q = quotes.get(p.get("quoteId"));
			if (q == null || myDemand(u, s(q, "demandId")) == null) return fail("报价不存在");
			if (num(p.get("price"), 0) <= 0) return fail("请输入正确的价格");
			q.addProperty("price", p.get("price"));
			q.addProperty("status", "5");
			return ok(null);
		}
		case "demand/newCancelDemand":
		case "demand/cancelDemand": {
			JsonObject d = myDemand(u, p.get("demandId"));
			if (d == null) return fail("议价不存在");
			d.addProperty("status", "4");
			return ok(null);
		}
		case "demand/sendDemandPay":
		case "bill/getItem": {
			JsonObject b = myBill(u, p.get("billId"));
			if (b != null && action.startsWith("demand")) b.addProperty("confirmed", true);
			return b == null ? fail("订单不存在") : ok(billInfo(b));
		}
		case "bill/createBillByVip": {
			JsonObject h = hotels.get(p.get("hotelId")), room = room(h, p.get("houseId"));
			if (room == null) return fail("酒店或房型不存在");
			int rooms = num(p.get("nums"), 1), nights = nights(p.get("startDay"), p.get("endDay")), left = Integer.MAX_VALUE;
			if (nights <= 0) return fail("日期不正确");
			for (String d : days(p.get("startDay"), p.get("endDay"))) left = Math.min(left, stock(room, d));
			JsonObject b = newBill(u, h, room, p.get("startDay"), p.get("endDay"), rooms, num(s(room, "vipPrice"), 0) * rooms * nights, p.get("isTicket"));
			if (left < rooms) b.addProperty("status", "6"); // 房量不足，向酒店询房
			return ok(o("billId", s(b, "billId")));
		}
		case "bill/payItem": {
			JsonObject b = myBill(u, p.get("billId"));
			if (b == null) return fail("订单不存在");
			billInfo(b);
			if (!"0".equals(s(b, "status"))) return fail("当前订单不能支付");
			String type = "1".equals(s(b, "isCredit")) ? "5" : p.get("payType");
			if (!"5".equals(type) && !Arrays.asList(gson.fromJson(hotels.get(s(b, "hotelId")).get("payType"), String[].class)).contains(type)) return fail("酒店不支持该支付方式");
			b.add("contact", o("name", p.get("contactName"), "contactTel", p.get("contactTel")));
			b.add("use", p.get("use") == null ? new JsonArray() : JsonParser.parseString(p.get("use")));
			b.addProperty("payType", type);
			JsonObject h = hotels.get(s(b, "hotelId"));
			JsonObject info = o("name", s(h, "name"), "tel", s(h.getAsJsonObject("saler"), "tel"), "payMoney", s(b, "money"), "payCoder", s(b, "billCoder"));
			if (!"2".equals(type)) b.addProperty("status", "2");
			else {
				info.addProperty("partner", "2088000000000000");
				info.addProperty("sellerEmail", "pay@hotel.example");
				info.addProperty("subject", s(b, "hotelName") + " " + s(b, "houseName"));
				info.addProperty("body", s(b, "startDay") + "至" + s(b, "endDay") + " " + Integer.parseInt(s(b, "nums")) * nights(s(b, "startDay"), s(b, "endDay")) + "间夜");
				info.addProperty("notifyUrl", url() + "?m=bill&a=alipayNotify");
				info.addProperty("rsaKey", rsaKey);
			}
			return ok(o("payType", type, "info", info));
		}
		case "bill/getBills": {
			Map<String, JsonArray> byDay = new TreeMap<>(Comparator.reverseOrder());
			for (JsonObject b : userBills(u)) byDay.computeIfAbsent(s(b, "createTime").substring(0, 10), k -> new JsonArray()).add(billInfo(b));
			JsonArray list = new JsonArray();
			byDay.forEach((day, l) -> list.add(o("day", day, "list", l)));
			return ok(list);
		}
		case "bill/cancelBill": {
			JsonObject b = myBill(u, p.get("billId"));
			if (b == null) return fail("订单不存在");
			if (!"06".contains(billInfo(b).get("status").getAsString())) return fail("当前订单不能取消");
			b.addProperty("status", "4");
			return ok(null);
		}
		case "bill/delBill": {
			JsonObject b = myBill(u, p.get("billId"));
			if (b == null) return fail("订单不存在");
			b.addProperty("deleted", true);
			return ok(null);
		}
		case "hotel/getHotelPayType": {
			JsonObject h = hotels.get(p.get("hotelId"));
			return h == null ? fail("酒店不存在") : ok(h.get("payType"));
		}
		case "hotel/sendHotelComment": {
			JsonObject b = myBill(u, p.get("billId"));
			if (b == null || !"2".equals(s(b, "status"))) return fail("该订单不能点评");
			if ("1".equals(s(b, "isComment"))) return fail("该订单已点评");
			String[] keys = {"sendTimeScore", "heathScore", "serverScore", "bargainScore"};
			JsonObject c = o("userName", s(u, "name"), "createTime", TIME.format(new Date()), "content", p.get("content"),
					"houseName", s(b, "houseName"), "hotelName", s(b, "hotelName"));
			float sum = 0;
			for (String k : keys) {
				String v = p.get(k);
				sum += Float.parseFloat(v == null ? "0" : v);
				c.addProperty(k, v);
			}
			c.addProperty("averageScore", String.format(Locale.ROOT, "%.1f", sum / 4));
			hotels.get(s(b, "hotelId")).getAsJsonArray("comments").add(c);
			b.addProperty("isComment", "1");
			return ok(null);
		}
		}
		return fail("未知的接口 " + action);
	}

	private JsonObject newBill(JsonObject u, JsonObject h, JsonObject room, String start, String end, int rooms, int money, String isTicket) {
		String id = "b" + (++seq);
		JsonObject saler = h.getAsJsonObject("saler");
		JsonObject b = o("billId", id, "billCoder", new SimpleDateFormat("yyyyMMdd").format(new Date()) + seq, "userId", s(u, "id"),
				"hotelId", s(h, "hotelId"), "hotelName", s(h, "name"), "address", s(h, "address"), "lat", s(h, "lat"), "lng", s(h, "lng"),
				"houseId", s(room, "houseId"), "houseName", s(room, "name"), "houseBreakfast", s(room, "breakfast"),
				"startDay", start, "endDay", end, "nums", String.valueOf(rooms),
				"money", String.valueOf(money), "isTicket", isTicket == null ? "0" : isTicket, "isCredit", "0", "payType", "",
				"status", "0", "isComment", "0", "createTime", TIME.format(new Date()), "expireAt", System.currentTimeMillis() + 15 * 60000L,
				"limitTime", s(h, "limitTime"), "contact", o("name", s(u, "name"), "contactTel", s(u, "tel")), "use", new JsonArray(),
				"saler", s(saler, "name"), "salerName", s(saler, "name"), "salerTel", s(saler, "tel"), "salerFace", s(saler, "face"),
				"salerLogin", s(saler, "login"));
		bills.put(id, b);
		return b;
	}

	/** The bill as the app reads it; an unpaid bill past its time expires (status 3). */
	private JsonObject billInfo(JsonObject b) {
		long left = (b.get("expireAt").getAsLong() - System.currentTimeMillis()) / 1000;
		if ("0".equals(s(b, "status")) && left <= 0) b.addProperty("status", "3");
		JsonObject x = b.deepCopy();
		x.addProperty("expireSeconds", String.valueOf(Math.max(0, left)));
		return x;
	}

	private List<JsonObject> userBills(JsonObject u) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject b : bills.values()) if (s(u, "id").equals(s(b, "userId")) && !b.has("deleted")) l.add(0, b);
		return l;
	}

	private JsonObject myBill(JsonObject u, String id) {
		JsonObject b = bills.get(id);
		return b != null && s(u, "id").equals(s(b, "userId")) && !b.has("deleted") ? b : null;
	}

	private JsonObject myDemand(JsonObject u, String id) {
		JsonObject d = demands.get(id);
		return d != null && s(u, "id").equals(s(d, "userId")) ? d : null;
	}

	private JsonObject bidInfo(JsonObject d) {
		JsonObject x = d.deepCopy();
		x.addProperty("breakType", s(d, "breakfast"));
		x.addProperty("expireSeconds", String.valueOf(Math.max(0, (d.get("expireAt").getAsLong() - System.currentTimeMillis()) / 1000)));
		x.remove("hotel");
		return x;
	}

	/** The demand's quotes that a hotel has answered, each with its countdown; a quote past its time expires (status 4). */
	private JsonArray demandQuotes(JsonObject d) {
		JsonArray list = new JsonArray();
		long now = System.currentTimeMillis();
		for (JsonObject q : quotes.values()) {
			if (!s(d, "demandId").equals(s(q, "demandId")) || !q.has("expireAt")) continue; // 酒店未报价
			long until = q.get("expireAt").getAsLong();
			if ("1".equals(s(q, "status")) && q.has("billId") && "2".equals(billInfo(bills.get(s(q, "billId"))).get("status").getAsString()))
				until = Long.MAX_VALUE;
			if ("15".contains(s(q, "status")) && until <= now) q.addProperty("status", "4");
			JsonObject x = q.deepCopy();
			x.addProperty("expireSeconds", String.valueOf(Math.max(0, (Math.min(until, now + 86400000L) - now) / 1000)));
			x.addProperty("expireTime", TIME.format(new Date(Math.min(until, now + 86400000L))));
			list.add(x);
		}
		return list;
	}

	/** A quote in the older QuoteInfo shape (WaittingActivity). */
	private JsonObject quoteInfo(JsonObject q, JsonObject d) {
		JsonObject h = hotels.get(s(q, "hotelId")), saler = h.getAsJsonObject("saler"), room = room(h, s(q, "houseId")).deepCopy();
		room.addProperty("billId", s(q, "billId"));
		room.addProperty("isValid", q.has("billId") && bills.get(s(q, "billId")).has("confirmed") ? "1" : "0");
		room.addProperty("price", s(q, "quotePrice"));
		room.addProperty("hotelId", s(h, "hotelId"));
		return o("demandUserId", s(d, "userId"), "hotelId", s(h, "hotelId"), "hotelName", s(h, "name"), "hotelTel", h.get("tels"),
				"hotelIMId", new String[] {s(saler, "login")}, "huanLogin", s(saler, "login"), "salerName", s(saler, "name"),
				"salerFace", s(saler, "face"), "salerTel", s(saler, "tel"), "memo", s(q, "memo"), "isCredit", s(q, "isCredit"),
				"quoteId", s(q, "quoteId"), "expireSeconds", String.valueOf(Math.max(0, (q.get("expireAt").getAsLong() - System.currentTimeMillis()) / 1000)),
				"house", new JsonObject[] {room});
	}

	// ---------- helpers ----------

	private JsonObject userByTel(String tel) {
		for (JsonObject u : users.values()) if (tel.equals(s(u, "tel"))) return u;
		return null;
	}

	private static JsonObject userInfo(JsonObject u) {
		return o("id", s(u, "id"), "login", s(u, "login"), "tel", s(u, "tel"), "pwd", s(u, "pwd"), "name", s(u, "name"), "face", s(u, "face"));
	}

	/** A chat login's person: a user or a hotel's salesperson (with the hotel). */
	private JsonObject person(String login) {
		for (JsonObject u : users.values()) if (s(u, "login").equals(login)) return userInfo(u);
		for (JsonObject h : hotels.values()) {
			JsonObject s = h.getAsJsonObject("saler");
			if (s(s, "login").equals(login))
				return o("id", login, "login", login, "name", s(s, "name"), "face", s(s, "face"), "tel", s(s, "tel"), "hotelId", s(h, "hotelId"), "hotelName", s(h, "name"));
		}
		return null;
	}

	private static List<JsonElement> page(List<? extends JsonElement> all, String page, String size) {
		int n = num(size, 10), from = (num(page, 1) - 1) * n;
		return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + n, all.size())));
	}

	private static List<String> days(String start, String end) {
		List<String> l = new ArrayList<>();
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(DAY.parse(start));
			for (Date e = DAY.parse(end); c.getTime().before(e); c.add(Calendar.DATE, 1)) l.add(DAY.format(c.getTime()));
		} catch (Exception ignored) {
		}
		return l;
	}

	private static int nights(String start, String end) {
		return days(start, end).size();
	}

	private static int num(String s, int def) {
		try {
			return (int) Double.parseDouble(s);
		} catch (Exception e) {
			return def;
		}
	}

	private static String s(JsonElement o, String k) {
		JsonElement e = o == null ? null : o.getAsJsonObject().get(k);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static JsonObject copy(JsonObject o) {
		return o == null ? null : o.deepCopy();
	}

	private static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : gson.toJsonTree(kv[i + 1]));
		return o;
	}
}
