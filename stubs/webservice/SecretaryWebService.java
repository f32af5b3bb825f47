/*
 * Replacement for the app's web service, written for this project: a small SOAP 1.1 server
 * (JDK com.sun.net.httpserver) that answers the app's methods from its own state (registered
 * users, uploaded cars/costs/reminds, reported oil figures) and the reference data in data.json.
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The app's web service. Every path takes a POST of a SOAP 1.1 envelope; the Body's first element
 * names the method and its child elements are the parameters. The reply carries the method's JSON
 * text as {method}Result inside {method}Response. GET /icons/{id}.png serves the recommended
 * apps' icons. "Today" (weather date, tail-number limit) is the JVM's default time zone's date,
 * the same clock the app reads.
 */
public class SecretaryWebService {

	static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	/** A Monday from which the tail-number pairs rotate every 13 weeks. */
	static final LocalDate LIMIT_REFERENCE = LocalDate.of(2014, 4, 14);
	static final String[][] LIMIT_PAIRS = { { "1", "6" }, { "2", "7" }, { "3", "8" }, { "4", "9" }, { "5", "0" } };
	static final String[] TIERS = { "I", "II", "III", "IV", "V", "VI", "VII" };

	private final HttpServer server;
	private final JSONObject data;
	private final String key;

	// state
	private final List<Map<String, String>> users = new ArrayList<Map<String, String>>();
	private final List<String[]> oilFigures = new ArrayList<String[]>(); // {prdid, consume}
	private final List<Map<String, String>> suggestions = new ArrayList<Map<String, String>>();
	private final Map<String, JSONArray> cars = new HashMap<String, JSONArray>();
	private final Map<String, JSONArray> costs = new HashMap<String, JSONArray>();
	private final Map<String, JSONArray> reminds = new HashMap<String, JSONArray>();
	private final Map<String, String> costUploadTimes = new HashMap<String, String>();

	/** Starts the service on 127.0.0.1; port 0 takes a free port. */
	public SecretaryWebService(int port) throws IOException {
		data = loadData();
		key = data.optString("key");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
	}

	public static SecretaryWebService start(int port) throws IOException {
		return new SecretaryWebService(port);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	/** The endpoint to give the app (system property soap.endpoint). */
	public String getUrl() {
		return getBaseUrl() + "/secretary/ws.php";
	}

	public void stop() {
		server.stop(0);
	}

	/** The shared md5 key, the app's R.string.key. */
	public String getKey() {
		return key;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		SecretaryWebService service = new SecretaryWebService(port);
		System.out.println(service.getUrl());
	}

	static JSONObject loadData() throws IOException {
		InputStream in = SecretaryWebService.class.getResourceAsStream("data.json");
		if (in == null) {
			throw new IOException("webservice/data.json is not on the classpath");
		}
		try {
			return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IOException("Bad data.json: " + e.getMessage());
		}
	}

	// ---------------------------------------------------------------- HTTP and SOAP

	private synchronized void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if ("GET".equals(exchange.getRequestMethod())) {
				if (path.startsWith("/icons/") && path.endsWith(".png")) {
					byte[] png = icon(path.substring("/icons/".length(), path.length() - ".png".length()));
					if (png != null) {
						send(exchange, 200, "image/png", png);
						return;
					}
				}
				send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] body = readAll(exchange.getRequestBody());
			Element call;
			try {
				call = bodyElement(body);
			} catch (Exception e) {
				fault(exchange, "soap:Client", "Bad SOAP request: " + e.getMessage());
				return;
			}
			String method = call.getLocalName();
			Map<String, String> params = new HashMap<String, String>();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					Element p = (Element) n;
					String nil = p.getAttributeNS(XSI, "nil");
					if (!"true".equals(nil) && !"1".equals(nil)) {
						params.put(p.getLocalName(), p.getTextContent());
					}
				}
			}
			String result = dispatch(method, params);
			if (result == null) {
				fault(exchange, "soap:Client", "Unknown method " + method);
				return;
			}
			String ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
			StringBuilder sb = new StringBuilder();
			sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			sb.append("<soap:Envelope xmlns:soap=\"").append(SOAP_ENV).append("\">");
			sb.append("<soap:Body>");
			sb.append('<').append(method).append("Response xmlns=\"").append(escape(ns)).append("\">");
			sb.append('<').append(method).append("Result>").append(escape(result));
			sb.append("</").append(method).append("Result>");
			sb.append("</").append(method).append("Response>");
			sb.append("</soap:Body></soap:Envelope>");
			send(exchange, 200, "text/xml; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			fault(exchange, "soap:Server", String.valueOf(e));
		}
	}

	private static Element bodyElement(byte[] request) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request));
		Element envelope = doc.getDocumentElement();
		for (Node n = envelope.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && "Body".equals(n.getLocalName())) {
				for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
					if (c.getNodeType() == Node.ELEMENT_NODE) {
						return (Element) c;
					}
				}
				throw new Exception("empty Body");
			}
		}
		throw new Exception("no Body");
	}

	private static void fault(HttpExchange exchange, String code, String message) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\"><soap:Body><soap:Fault>"
				+ "<faultcode>" + code + "</faultcode><faultstring>" + escape(message) + "</faultstring>"
				+ "</soap:Fault></soap:Body></soap:Envelope>";
		send(exchange, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The method's reply text, or null for an unknown method. */
	private String dispatch(String method, Map<String, String> p) throws Exception {
		switch (method) {
		case "getAppDownloadUrl":
			return getAppDownloadUrl(p(p, "v"));
		case "synCarCodeLimit":
			return synCarCodeLimit(LocalDate.now());
		case "synWeatherToClient":
			return synWeatherToClient(p(p, "name"));
		case "insertOilData":
			return insertOilData(p(p, "prdid"), p(p, "consume"));
		case "returnOilRank":
			return returnOilRank(p(p, "prdid"), p(p, "consume"));
		case "getOilData":
			return getOilData(p(p, "prdid"), p(p, "consume"));
		case "getProductInfo":
			return getProductInfo(p(p, "bseriesid"));
		case "userRegister":
			return userRegister(p(p, "username"), p(p, "password"), p(p, "email"), p(p, "md5str"));
		case "tiaokuan":
			return new JSONObject().put("text", data.getString("terms")).toString();
		case "userLogin":
			return userLogin(p(p, "username"), p(p, "password"), p(p, "md5str"));
		case "userBindAccount":
			return userBindAccount(p(p, "userid"), p(p, "weiboid"), p(p, "screen_name"), p(p, "md5str"));
		case "receiveSuggestion":
			return receiveSuggestion(p);
		case "getApplyList":
			return getApplyList();
		case "getBrandSeries":
			return getBrandSeries();
		case "synCarToServerSecretary":
			return upload(cars, p(p, "userid"), p(p, "json_carlist"));
		case "synCostToServer":
			return upload(costs, p(p, "userid"), p(p, "json_costlist"));
		case "synRemindToServer":
			return upload(reminds, p(p, "userid"), p(p, "json_remindlist"));
		case "synCarToClientSecretary":
			return downloadCars(p(p, "userid"));
		case "synCostToClient":
			return downloadCosts(p(p, "userid"));
		case "synRemindToClient":
			return downloadReminds(p(p, "userid"));
		default:
			return null;
		}
	}

	private static String p(Map<String, String> params, String name) {
		String v = params.get(name);
		return v == null ? "" : v.trim();
	}

	// ---------------------------------------------------------------- methods

	String getAppDownloadUrl(String v) throws Exception {
		JSONObject latest = data.getJSONObject("version");
		JSONObject reply = new JSONObject();
		if (compareVersions(latest.getString("v"), v) > 0) {
			reply.put("code", "1");
			reply.put("message", new JSONObject().put("v", latest.getString("v")).put("url", latest.getString("url")));
		} else {
			reply.put("code", "0");
			reply.put("message", "已经是最新版本");
		}
		return reply.toString();
	}

	/** Compares dot-separated versions part by part as numbers; a missing part counts as 0. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int number(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Beijing tail-number restriction for the date: Monday..Friday take the pairs 1/6, 2/7, 3/8,
	 * 4/9, 5/0 from LIMIT_REFERENCE on, each pair moving one weekday later every 13 weeks.
	 * Weekends have no restriction: num1 and num2 are "".
	 */
	public String synCarCodeLimit(LocalDate date) throws Exception {
		JSONObject reply = new JSONObject();
		DayOfWeek day = date.getDayOfWeek();
		if (day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY) {
			return reply.put("num1", "").put("num2", "").toString();
		}
		long period = Math.floorDiv(ChronoUnit.WEEKS.between(LIMIT_REFERENCE, date.with(DayOfWeek.MONDAY)), 13L);
		int pair = (int) Math.floorMod(day.getValue() - 1 - period, 5L);
		return reply.put("num1", LIMIT_PAIRS[pair][0]).put("num2", LIMIT_PAIRS[pair][1]).toString();
	}

	String synWeatherToClient(String city) throws Exception {
		JSONObject weather = data.getJSONObject("weather");
		JSONObject forecast = weather.optJSONObject(city);
		if (forecast == null && city.endsWith("市")) {
			forecast = weather.optJSONObject(city.substring(0, city.length() - 1));
		}
		if (forecast == null) {
			return new JSONObject().put("code", "0").put("message", "没有该城市的天气：" + city).toString();
		}
		JSONArray icons = forecast.getJSONArray("icons");
		JSONObject reply = new JSONObject();
		reply.put("carwash", forecast.getString("carwash"));
		reply.put("icon_1", icons.getString(0));
		reply.put("icon_2", icons.getString(1));
		reply.put("icon_3", icons.getString(2));
		reply.put("date_1", LocalDate.now().toString());
		return reply.toString();
	}

	String insertOilData(String prdid, String consume) throws Exception {
		double value = parse(consume);
		if (prdid.length() == 0 || !(value > 0)) {
			return new JSONObject().put("code", "0").put("message", "油耗数据无效").toString();
		}
		oilFigures.add(new String[] { prdid, String.valueOf(value) });
		return new JSONObject().put("code", "1").put("message", "上传成功").toString();
	}

	String returnOilRank(String prdid, String consume) throws Exception {
		return new JSONObject().put("code", "1").put("message", rank(figures(prdid), parse(consume))).toString();
	}

	/** 1 + the number of stored figures lower than value; "0" when none is stored or value is not > 0. */
	private static String rank(List<Double> figures, double value) {
		if (figures.isEmpty() || !(value > 0)) {
			return "0";
		}
		int lower = 0;
		for (double f : figures) {
			if (f < value) {
				lower++;
			}
		}
		return String.valueOf(lower + 1);
	}

	private List<Double> figures(String prdid) {
		List<Double> list = new ArrayList<Double>();
		for (String[] f : oilFigures) {
			if (f[0].equals(prdid)) {
				list.add(Double.valueOf(f[1]));
			}
		}
		return list;
	}

	/**
	 * Seven 1-litre tiers around the official figure: titleI is below base, titleII..titleVI are
	 * [base, base+1) .. [base+4, base+5), titleVII is base+5 and above; base = floor(official) - 2
	 * (6 when there is no official figure).
	 */
	String getOilData(String prdid, String consume) throws Exception {
		String official = facoil(prdid);
		int base = official == null ? 6 : Math.max(1, (int) Math.floor(Double.parseDouble(official)) - 2);
		List<Double> figures = figures(prdid);
		int[] counts = new int[7];
		double sum = 0;
		for (double f : figures) {
			counts[tier(f, base)]++;
			sum += f;
		}
		double value = parse(consume);
		JSONObject m = new JSONObject();
		for (int i = 0; i < 7; i++) {
			m.put("Moil_" + TIERS[i], counts[i]);
		}
		m.put("Mpnum", figures.size());
		m.put("MTavg", figures.isEmpty() ? 0.0 : Math.round(sum / figures.size() * 10) / 10.0);
		m.put("Mfacoil", official == null ? "--" : official);
		m.put("titleI", base + "L以下");
		for (int i = 1; i < 6; i++) {
			m.put("title" + TIERS[i], (base + i - 1) + "-" + (base + i) + "L");
		}
		m.put("titleVII", (base + 5) + "L以上");
		m.put("position", "title" + TIERS[tier(value > 0 ? value : 0, base)]);
		m.put("rank", rank(figures, value));
		return new JSONObject().put("code", "1").put("message", m).toString();
	}

	private static int tier(double value, int base) {
		if (value < base) {
			return 0;
		}
		return (int) Math.min(6, Math.floor(value - base) + 1);
	}

	/** The official figure of a product id, or null. */
	private String facoil(String prdid) throws Exception {
		JSONObject products = data.getJSONObject("products");
		for (String series : keys(products)) {
			JSONArray groups = products.getJSONArray(series);
			for (int i = 0; i < groups.length(); i++) {
				JSONArray list = groups.getJSONObject(i).getJSONArray("product");
				for (int j = 0; j < list.length(); j++) {
					if (list.getJSONObject(j).getString("id").equals(prdid)) {
						return list.getJSONObject(j).getString("facoil");
					}
				}
			}
		}
		return null;
	}

	String getProductInfo(String bseriesid) throws Exception {
		JSONArray groups = data.getJSONObject("products").optJSONArray(bseriesid);
		if (groups == null) {
			return new JSONObject().put("code", "0").put("message", "该车系暂无车型").toString();
		}
		JSONArray message = new JSONArray();
		for (int i = 0; i < groups.length(); i++) {
			JSONObject g = groups.getJSONObject(i);
			JSONObject out = new JSONObject();
			out.put("catesubid", g.getString("catesubid"));
			out.put("catesubname", g.getString("catesubname"));
			JSONArray list = g.getJSONArray("product");
			if (list.length() == 0) {
				out.put("product", "null");
			} else {
				JSONArray products = new JSONArray();
				for (int j = 0; j < list.length(); j++) {
					JSONObject prd = list.getJSONObject(j);
					products.put(new JSONObject().put("id", prd.getString("id")).put("prdname", prd.getString("prdname"))
							.put("prdkind", prd.getString("prdkind")).put("prdstyle", prd.getString("prdstyle")));
				}
				out.put("product", products);
			}
			message.put(out);
		}
		return new JSONObject().put("code", "1").put("message", message).toString();
	}

	String userRegister(String username, String password, String email, String md5str) throws Exception {
		JSONObject reply = new JSONObject();
		if (!md5(username + password + email + key).equals(md5str)) {
			return reply.put("code", "-2").put("msg", "校验失败").toString();
		}
		if (username.length() == 0 || password.length() == 0 || email.length() == 0) {
			return reply.put("code", "-3").put("msg", "用户名、密码和邮箱不能为空").toString();
		}
		if (userByName(username) != null) {
			return reply.put("code", "-1").put("msg", "用户名已存在").toString();
		}
		Map<String, String> user = addUser(username, password, email, "");
		return reply.put("code", "1").put("msg", "注册成功").put("userid", user.get("id")).toString();
	}

	String userLogin(String username, String password, String md5str) throws Exception {
		JSONObject reply = new JSONObject();
		if (!md5(username + password + key).equals(md5str)) {
			return reply.put("code", "0").put("msg", "校验失败").put("userid", "0").toString();
		}
		Map<String, String> user = userByName(username);
		if (user == null) {
			return reply.put("code", "0").put("msg", "用户名不存在").put("userid", "-1").toString();
		}
		if (password.length() == 0 || !password.equals(user.get("password"))) {
			return reply.put("code", "0").put("msg", "密码错误").put("userid", "-2").toString();
		}
		return reply.put("code", "1").put("msg", "登录成功").put("userid", user.get("id")).toString();
	}

	/**
	 * A known weibo id logs its user in; a registered userid gets the weibo id bound; otherwise a
	 * new user named screen_name is made for the weibo id (-4 when no name was sent, -3 when the
	 * name is taken).
	 */
	String userBindAccount(String userid, String weiboid, String screenName, String md5str) throws Exception {
		JSONObject reply = new JSONObject();
		if (!md5(userid + weiboid + screenName + key).equals(md5str)) {
			return reply.put("code", "0").put("msg", "校验失败").toString();
		}
		if (weiboid.length() == 0) {
			return reply.put("code", "-2").put("msg", "没有微博信息").toString();
		}
		Map<String, String> user = null;
		for (Map<String, String> u : users) {
			if (weiboid.equals(u.get("weiboid"))) {
				user = u;
			}
		}
		if (user == null) {
			user = userById(userid);
			if (user != null) {
				user.put("weiboid", weiboid);
			}
		}
		if (user == null) {
			if (screenName.length() == 0) {
				return reply.put("code", "-4").put("msg", "请设置用户名").toString();
			}
			if (userByName(screenName) != null) {
				return reply.put("code", "-3").put("msg", "用户名" + screenName + "已存在，请换一个用户名").toString();
			}
			user = addUser(screenName, "", "", weiboid);
		}
		return reply.put("code", "1").put("userid", user.get("id")).put("username", user.get("name")).toString();
	}

	String receiveSuggestion(Map<String, String> p) throws Exception {
		if (p(p, "message").length() == 0) {
			return new JSONObject().put("code", "0").toString();
		}
		Map<String, String> s = new LinkedHashMap<String, String>(p);
		s.put("time", now());
		suggestions.add(s);
		return new JSONObject().put("code", "1").toString();
	}

	String getApplyList() throws Exception {
		JSONArray apps = data.getJSONArray("apps");
		List<JSONObject> sorted = new ArrayList<JSONObject>();
		for (int i = 0; i < apps.length(); i++) {
			sorted.add(apps.getJSONObject(i));
		}
		sorted.sort((a, b) -> Integer.compare(a.optInt("sort"), b.optInt("sort")));
		JSONArray message = new JSONArray();
		for (JSONObject app : sorted) {
			JSONObject out = new JSONObject();
			out.put("id", app.getString("id"));
			out.put("name", app.getString("name"));
			out.put("fullname", app.getString("fullname"));
			out.put("edition", app.getString("edition"));
			out.put("icon", getBaseUrl() + "/icons/" + app.getString("id") + ".png");
			out.put("dt", app.getString("dt"));
			out.put("ispublish", app.getInt("ispublish"));
			out.put("sort", app.getInt("sort"));
			message.put(out);
		}
		return new JSONObject().put("code", "1").put("message", message).toString();
	}

	String getBrandSeries() throws Exception {
		JSONObject message = new JSONObject();
		message.put("brand", data.getJSONArray("brand"));
		message.put("series", data.getJSONArray("series"));
		return new JSONObject().put("code", "1").put("message", message).toString();
	}

	/** Replaces the user's stored list. */
	String upload(Map<String, JSONArray> store, String userid, String json) throws Exception {
		JSONObject reply = new JSONObject();
		if (userById(userid) == null) {
			return reply.put("code", "0").put("data", "").put("msg", "用户不存在").toString();
		}
		JSONArray list;
		try {
			list = new JSONArray(json);
		} catch (Exception e) {
			return reply.put("code", "0").put("data", "").put("msg", "数据格式错误").toString();
		}
		store.put(userid, list);
		if (store == costs) {
			costUploadTimes.put(userid, now());
		}
		return reply.put("code", "1").put("data", String.valueOf(list.length())).put("msg", "success").toString();
	}

	/** The stored cars with every field BindDown reads ("" when not sent); "null" when the user has none. */
	String downloadCars(String userid) throws Exception {
		JSONArray list = cars.get(userid);
		if (list == null || list.length() == 0) {
			return "null";
		}
		String[] fields = { "synid", "title", "carcode_1", "carcode_2", "carcode_3", "catesubclass", "signid", "dt",
				"isshow", "prdid", "prdname" };
		JSONArray out = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			JSONObject c = list.getJSONObject(i);
			JSONObject o = new JSONObject();
			for (String f : fields) {
				o.put(f, c.optString(f, ""));
			}
			out.put(o);
		}
		return out.toString();
	}

	String downloadCosts(String userid) throws Exception {
		JSONArray list = costs.get(userid);
		if (list == null || list.length() == 0) {
			return "null";
		}
		String dateline = costUploadTimes.get(userid);
		JSONArray out = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			JSONObject c = list.getJSONObject(i);
			String dt = c.optString("dt", "");
			if (dt.length() > 0 && dt.indexOf(' ') < 0) {
				dt = dt + " 00:00:00";
			}
			JSONObject o = new JSONObject();
			o.put("synid", c.optString("synid", ""));
			o.put("syncarid", c.optString("syncarid", ""));
			o.put("uid", userid);
			o.put("type", c.optString("type", ""));
			o.put("price", c.optString("price", ""));
			o.put("gas_price", c.optString("gas_price", ""));
			o.put("volume", c.optString("volume", ""));
			o.put("mileage", c.optString("mileage", ""));
			o.put("is_full", c.optString("is_full", ""));
			o.put("desp", c.optString("desp", ""));
			o.put("dateline", dateline);
			o.put("dt", dt);
			o.put("isshow", c.optString("isshow", "1"));
			out.put(o);
		}
		return out.toString();
	}

	String downloadReminds(String userid) throws Exception {
		JSONArray list = reminds.get(userid);
		if (list == null || list.length() == 0) {
			return "null";
		}
		String[] fields = { "synid", "syncarid", "subject", "first_time", "remind_time", "interval_time",
				"first_mileage", "remind_mileage", "interval_mileage", "dt" };
		JSONArray out = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			JSONObject r = list.getJSONObject(i);
			JSONObject o = new JSONObject();
			for (String f : fields) {
				o.put(f, r.optString(f, ""));
			}
			o.put("isshow", r.optString("isshow", "1"));
			out.put(o);
		}
		return out.toString();
	}

	// ---------------------------------------------------------------- helpers

	private Map<String, String> addUser(String name, String password, String email, String weiboid) {
		Map<String, String> user = new HashMap<String, String>();
		user.put("id", String.valueOf(users.size() + 1));
		user.put("name", name);
		user.put("password", password);
		user.put("email", email);
		user.put("weiboid", weiboid);
		users.add(user);
		return user;
	}

	private Map<String, String> userByName(String name) {
		for (Map<String, String> u : users) {
			if (u.get("name").equals(name)) {
				return u;
			}
		}
		return null;
	}

	private Map<String, String> userById(String id) {
		for (Map<String, String> u : users) {
			if (u.get("id").equals(id)) {
				return u;
			}
		}
		return null;
	}

	private static List<String> keys(JSONObject o) {
		List<String> list = new ArrayList<String>();
		Iterator<?> it = o.keys();
		while (it.hasNext()) {
			list.add((String) it.next());
		}
		return list;
	}

	private static double parse(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** Lower-case hex MD5 of the UTF-8 bytes, as the app's publicData.md5. */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\r':
				sb.append("&#13;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- icons

	/** A 48x48 PNG in the app's colour with a white band, or null for an unknown app id. */
	byte[] icon(String id) throws Exception {
		JSONArray apps = data.getJSONArray("apps");
		String color = null;
		for (int i = 0; i < apps.length(); i++) {
			if (apps.getJSONObject(i).getString("id").equals(id)) {
				color = apps.getJSONObject(i).getString("color");
			}
		}
		if (color == null) {
			return null;
		}
		int rgb = Integer.parseInt(color.substring(1), 16);
		int size = 48;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0); // filter: none
			for (int x = 0; x < size; x++) {
				boolean band = y >= 30 && y < 36;
				raw.write(band ? 255 : (rgb >> 16) & 255);
				raw.write(band ? 255 : (rgb >> 8) & 255);
				raw.write(band ? 255 : rgb & 255);
			}
		}
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(zipped);
		z.write(raw.toByteArray());
		z.close();

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		writeInt(ihdr, size);
		writeInt(ihdr, size);
		ihdr.write(new byte[] { 8, 2, 0, 0, 0 }); // 8 bits, RGB
		chunk(png, "IHDR", ihdr.toByteArray());
		chunk(png, "IDAT", zipped.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		writeInt(out, body.length);
		out.write(t);
		out.write(body);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write((v >>> 24) & 255);
		out.write((v >>> 16) & 255);
		out.write((v >>> 8) & 255);
		out.write(v & 255);
	}
}
