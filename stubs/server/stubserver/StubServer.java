/*
 * Stand-in for the app's backend servers, which can't be had: the form-POST API
 * (api.example:10011/unicom_zx/servlet/*.do), the ad pictures (ads.example:10011/ad/), the upgrade
 * service (upgrade.example:6666), the package downloads (apps.example:80), the SOAP ticket service
 * (app.service.example:80/LWSPWebService/Service1.asmx), the driving-training servlet (fixed IP, port
 * 90) and the road-id list (fixed IP, port 89), all moved to 127.0.0.1. JDK only.
 *
 * It checks each request's key and sign, keeps orders, bindings, codes, feedback, evaluations and logs
 * in memory, and answers vehicles, bus lines, road reports, tickets and the rest from
 * stubs/server/data.txt (system property server.data). The version it offers for upgrade is the
 * system property server.upgrade.version (default 1.1). It prints each verification code it issues
 * and each feedback it takes to System.out, where the person running it reads them.
 * API names listed in the system property
 * server.refuse (comma-separated) get no reply (404), as if that service were down. The module use
 * counts of a device are also published as the system property stubserver.usage.<imei> (for example
 * "{1=2, 3=1}"), readable from any class loader. Packages are sent 4 KB every 100 ms, as over a
 * phone's network, so that a download's progress and its cancel can be seen.
 *
 * Standalone: java -Dfile.encoding=UTF-8 stubs/server/stubserver/StubServer.java (from the repo root;
 * ports 80, 89 and 90 need root). In a JVM: StubServer.start().
 */
package stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class StubServer {

	private static final String API = "/unicom_zx/servlet/";
	private static final String APP_PACKAGE = "/app/dccclient.apk";
	private static final String SPEECH_PACKAGE = "/120124/SpeechService.apk";
	private static final String TICKET_NS = "http://app.service.example/WebServiceForTickets/Service1.asmx";
	private static final String[] TICKET_STATIONS = { "", "琅东站", "江南站", "安吉站", "西乡塘客运站", "南宁金桥客运站" };
	private static final String OK = "<data><result>success</result></data>";
	private static final String FAIL = "<data><result>fail</result></data>";

	private static boolean started;
	private static long t0;
	private static final Random random = new Random();

	// data file
	private static final Map<String, List<String[]>> rows = new HashMap<String, List<String[]>>();
	private static final Map<String, Vehicle> vehicles = new LinkedHashMap<String, Vehicle>();
	private static final Map<String, Line> lines = new LinkedHashMap<String, Line>();
	private static final List<Run> runs = new ArrayList<Run>();

	// what clients send
	private static final Map<String, Order> orders = new HashMap<String, Order>();
	private static int orderSeq;
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Map<String, String> mobiles = new HashMap<String, String>();
	private static final Map<String, String> addresses = new HashMap<String, String>();
	private static final Map<String, String> idcards = new HashMap<String, String>();
	private static final Map<String, List<String[]>> feedback = new HashMap<String, List<String[]>>();
	private static final Map<String, List<String[]>> complaints = new HashMap<String, List<String[]>>();
	private static final Map<String, List<String[]>> carLog = new HashMap<String, List<String[]>>();
	private static final Map<String, Map<String, Integer>> usage = new HashMap<String, Map<String, Integer>>();
	private static final List<String[]> corrections = new ArrayList<String[]>();
	private static final Map<String, byte[]> files = new HashMap<String, byte[]>();

	static final class Vehicle {
		String id, trade, plate, company, qrcode, tagid, main, mainq, second, secondq;
		double lon, lat, speed;
		int status;
		double[] target; // lat, lon the taxi drives to
		long moved;
	}

	static final class Line {
		String id, name, first, last, fare;
		long changed;
		int directions = 2;
		List<Station> stations = new ArrayList<Station>();

		List<Station> dir(int direction) {
			List<Station> l = new ArrayList<Station>(stations);
			if (direction == 1) {
				Collections.reverse(l);
			}
			return l;
		}
	}

	static final class Station {
		String id, name;
		double lon, lat;
	}

	static final class Run {
		Vehicle bus;
		Line line;
		int direction;
		double offset, kmh;
	}

	static final class Order {
		String id, flag, mobile, address, destination, time, number, imei, feedback, reason, remark;
		double lon, lat;
		int polls, state;
		Vehicle taxi;
	}

	private static final class Reply {
		final int status;
		final String type;
		final byte[] bytes;

		Reply(int status, String type, byte[] bytes) {
			this.status = status;
			this.type = type;
			this.bytes = bytes;
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("[stubserver] serving 127.0.0.1 ports 10011, 6666, 80, 90, 89; Ctrl-C stops");
		Thread.currentThread().join();
	}

	/** Starts the server once per JVM (a system property marks it across class loaders). */
	public static synchronized void start() {
		if (started || System.getProperty("stubserver.running") != null) {
			return;
		}
		started = true;
		System.setProperty("stubserver.running", "true");
		t0 = System.currentTimeMillis();
		load();
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		for (int port : new int[] { 10011, 6666, 80, 90, 89 }) {
			try {
				InetAddress local = InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });
				HttpServer server = HttpServer.create(new InetSocketAddress(local, port), 0);
				server.createContext("/", StubServer::exchange);
				server.setExecutor(pool);
				server.start();
			} catch (IOException e) {
				System.err.println("[stubserver] port " + port + " not served: " + e);
			}
		}
	}

	// ---------------------------------------------------------------- data file

	private static void load() {
		File file = new File(System.getProperty("server.data", "stubs/server/data.txt"));
		List<String> text;
		try {
			text = Files.readAllLines(file.toPath(), UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("stubserver: cannot read " + file.getAbsolutePath(), e);
		}
		for (String s : text) {
			s = s.trim();
			if (s.isEmpty() || s.startsWith("#")) {
				continue;
			}
			String[] f = s.split("\\|", -1);
			rows.computeIfAbsent(f[0], k -> new ArrayList<String[]>()).add(f);
		}
		for (String[] f : rows("vehicle")) {
			Vehicle v = new Vehicle();
			v.id = f[1];
			v.trade = f[2];
			v.plate = f[3];
			v.company = f[4];
			v.qrcode = f[5];
			v.tagid = f[6];
			v.lon = Double.parseDouble(f[7]);
			v.lat = Double.parseDouble(f[8]);
			v.status = Integer.parseInt(f[9]);
			v.main = f[10];
			v.mainq = f[11];
			v.second = f[12];
			v.secondq = f[13];
			vehicles.put(v.id, v);
		}
		for (String[] f : rows("line")) {
			Line l = new Line();
			l.id = f[1];
			l.name = f[2];
			l.first = f[3];
			l.last = f[4];
			l.fare = f[5];
			l.changed = time(f[6], "yyyy-MM-dd HH:mm:ss");
			int seq = 0;
			for (String st : f[7].split(";")) {
				Station s = new Station();
				String[] nameAt = st.split("@");
				String[] lonLat = nameAt[1].split(",");
				s.id = l.id + "-" + (++seq);
				s.name = nameAt[0];
				s.lon = Double.parseDouble(lonLat[0]);
				s.lat = Double.parseDouble(lonLat[1]);
				l.stations.add(s);
			}
			if (f.length > 8) {
				l.directions = Integer.parseInt(f[8]);
			}
			lines.put(l.id, l);
		}
		for (String[] f : rows("run")) {
			Run r = new Run();
			r.bus = vehicles.get(f[1]);
			r.line = lines.get(f[2]);
			r.direction = Integer.parseInt(f[3]);
			r.offset = Double.parseDouble(f[4]);
			r.kmh = Double.parseDouble(f[5]);
			runs.add(r);
		}
		for (String[] f : rows("feedback")) {
			feedback.computeIfAbsent(f[1], k -> new ArrayList<String[]>())
					.add(new String[] { f[3], f[4], f[5], f[6], f[2] });
		}
	}

	private static List<String[]> rows(String kind) {
		List<String[]> l = rows.get(kind);
		return l == null ? Collections.<String[]>emptyList() : l;
	}

	// ---------------------------------------------------------------- HTTP

	private static void exchange(HttpExchange ex) throws IOException {
		Reply r;
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (StubServer.class) {
				r = route(ex.getLocalAddress().getPort(), ex.getRequestMethod(), ex.getRequestURI(), body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = new Reply(500, "text/plain; charset=UTF-8", ("error: " + e).getBytes(UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.status, r.bytes.length == 0 ? -1 : r.bytes.length);
		int step = r.type.endsWith("archive") ? 4096 : Math.max(1, r.bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			for (int i = 0; i < r.bytes.length; i += step) {
				os.write(r.bytes, i, Math.min(step, r.bytes.length - i));
				if (i + step < r.bytes.length) {
					os.flush();
					Thread.sleep(100);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static Reply route(int port, String method, URI uri, byte[] body) throws Exception {
		String path = uri.getPath();
		Map<String, String> p = form(uri.getRawQuery());
		if ("POST".equals(method)) {
			p.putAll(form(new String(body, UTF_8)));
		}
		String xml = null;
		switch (port) {
		case 10011:
			if (path.startsWith(API)) {
				xml = api(path.substring(API.length()), p);
			} else if (path.startsWith("/ad/")) {
				return ad(path.substring(4));
			}
			break;
		case 6666:
			if (path.equals("/UpgradeSys/servlet/upgrade.do")) {
				xml = upgrade(p);
			}
			break;
		case 80:
			if (path.equals(APP_PACKAGE) || path.equals(SPEECH_PACKAGE)) {
				return new Reply(200, "application/vnd.android.package-archive", pkg(path));
			} else if (path.equals("/LWSPWebService/Service1.asmx") && "POST".equals(method)) {
				return soap(body);
			}
			break;
		case 90:
			if (path.equals("/hibernatetest/JiapeixyInfoServlet")) {
				xml = drivingTraining(p);
			}
			break;
		case 89:
			if (path.equals(API + "roadid.do")) {
				xml = roadIds();
			}
			break;
		default:
			break;
		}
		if (xml == null) {
			return new Reply(404, "text/plain; charset=UTF-8", ("no such page: " + path).getBytes(UTF_8));
		}
		return new Reply(200, "text/xml; charset=UTF-8", xml.getBytes(UTF_8));
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<String, String>();
		if (s == null || s.isEmpty()) {
			return m;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			m.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
		}
		return m;
	}

	// ---------------------------------------------------------------- API (form POSTs)

	private static String api(String name, Map<String, String> p) {
		if (Arrays.asList(System.getProperty("server.refuse", "").split(",")).contains(name)) {
			return null;
		}
		switch (name) {
		case "booktaxiresult2.do": return bookTaxiResult(p);
		case "qrcodecheck.do": return qrcodeCheck(p);
		case "complainitem.do": return complainItems(p);
		case "complain.do": return complain(p);
		case "ad.do": return adUrl(p);
		case "adcheck.do": return adCheck(p);
		case "verificationcode.do": return verificationCode(p);
		case "funnostatistic.do": return moduleUse(p);
		case "mydistinguishlog.do": return myCarLog(p);
		case "addresscommonuse.do": return commonAddress(p);
		case "taxiposition.do": return taxiPosition(p);
		case "feedbacksubmit.do": return feedbackSubmit(p);
		case "feedbackgetting.do": return feedbackGetting(p);
		case "idcardgetting.do": return idcardGetting(p);
		case "idcardbind.do": return idcardBind(p);
		case "taketaxiresult.do": return takeTaxiResult(p);
		case "stationcorrect.do": return stationCorrect(p);
		case "linedelete.do": return lineDelete(p);
		case "linecheck.do": return lineCheck(p);
		case "busline.do": return busLine(p);
		case "stationposition.do": return stationPosition(p);
		case "linebus.do": return lineBus(p);
		case "mobilenumber.do": return mobileNumber(p);
		case "neartaxi.do": return nearTaxi(p);
		case "booktaxi2.do": return bookTaxi(p);
		case "lastroadstatus.do": return lastRoadStatus(p);
		case "roadstatus.do": return roadStatus(p);
		case "citizencard.do": return citizenCard(p);
		case "linechangenotification.do": return lineChangeNotification(p);
		default: return null;
		}
	}

	/** Null when key and sign match: sign = md5(key + the named values in order, absent as ""). */
	private static String check(Map<String, String> p, String key, String... names) {
		StringBuilder sb = new StringBuilder(key);
		for (String n : names) {
			sb.append(v(p, n));
		}
		if (key.equals(p.get("key")) && md5(sb.toString()).equals(p.get("sign"))) {
			return null;
		}
		return error("0", "签名错误");
	}

	private static String bookTaxiResult(Map<String, String> p) {
		String bad = check(p, "zx-key-108-", "orderid");
		if (bad != null) {
			return bad;
		}
		Order o = orders.get(v(p, "orderid"));
		if (o == null) {
			return finish("5", "订单不存在或已失效");
		}
		o.polls++;
		if ("0".equals(o.flag)) {
			return finish("4", "预约订单已受理，将在用车前为您派车");
		}
		if (o.state == 0) {
			if (o.polls < 2) {
				return finish("0", "已向附近出租车发送用车信息，等待司机应答...");
			}
			Vehicle taxi = nearestVacant(o.lat, o.lon, 5000);
			if (taxi == null) {
				o.state = 2;
				o.remark = "附近暂无空车";
			} else {
				o.state = 1;
				o.taxi = taxi;
				taxi.status = 1;
				taxi.target = new double[] { o.lat, o.lon };
				taxi.moved = System.currentTimeMillis();
				o.remark = "派车完成：" + taxi.plate + "（" + taxi.main.substring(0, 1) + "师傅）已接单，正在赶来--" + taxi.id;
			}
		}
		return finish(String.valueOf(o.state), o.remark);
	}

	private static String finish(String flag, String remark) {
		return "<data>" + el("finishflag", flag) + el("remark", remark) + "</data>";
	}

	private static Vehicle nearestVacant(double lat, double lon, double metres) {
		Vehicle best = null;
		double bestD = metres;
		for (Vehicle v : vehicles.values()) {
			double d = dist(lat, lon, v.lat, v.lon);
			if ("1".equals(v.trade) && v.status == 0 && d <= bestD) {
				best = v;
				bestD = d;
			}
		}
		return best;
	}

	private static String qrcodeCheck(Map<String, String> p) {
		String bad = check(p, "zx-key-105-", "qrcode", "tagid", "flag", "imei");
		if (bad != null) {
			return bad;
		}
		String flag = v(p, "flag");
		if (!"0".equals(flag) && !"1".equals(flag)) {
			return error("0", "未知的识别方式");
		}
		Vehicle car = null;
		for (Vehicle v : vehicles.values()) {
			if (v.qrcode.equals(v(p, "qrcode").trim())) {
				car = v;
			}
		}
		if ("0".equals(flag) && (car == null || !tagMatches(car.tagid, v(p, "tagid")))) {
			return error("2", "此标签为非法标签");
		}
		if (car == null) {
			return error("3", "无法找到对应车辆");
		}
		double[] pos = position(car);
		carLog.computeIfAbsent(v(p, "imei"), k -> new ArrayList<String[]>()).add(0, new String[] {
				car.plate, car.company, now("yyyy-MM-dd HH:mm:ss"), "1".equals(flag) ? "2" : "1" });
		return "<data>" + el("code", "1") + el("trade", car.trade) + el("id", car.id) + el("brandnumber", car.plate)
				+ el("company", car.company) + el("x", deg(pos[1])) + el("y", deg(pos[0])) + el("main", car.main)
				+ el("mainqualification", car.mainq) + el("second", car.second)
				+ el("secondqualification", car.secondq) + "</data>";
	}

	/** The tag id arrives as hex (NFCActivity) or as the bytes' signed decimals run together (BaseMapActivity). */
	private static boolean tagMatches(String hex, String sent) {
		StringBuilder decimals = new StringBuilder();
		for (int i = 0; i + 1 < hex.length(); i += 2) {
			decimals.append((byte) Integer.parseInt(hex.substring(i, i + 2), 16));
		}
		return hex.equalsIgnoreCase(sent) || decimals.toString().equals(sent);
	}

	private static String complainItems(Map<String, String> p) {
		String bad = check(p, "zx-key-107-", "trade");
		if (bad != null) {
			return bad;
		}
		StringBuilder sb = new StringBuilder("<data>");
		for (String[] f : rows("item")) {
			if (f[1].equals(v(p, "trade"))) {
				sb.append("<item>").append(el("id", f[2])).append(el("content", f[3])).append("</item>");
			}
		}
		return sb.append("</data>").toString();
	}

	private static String complain(Map<String, String> p) {
		String bad = check(p, "zx-key-106-", "id", "trade", "itemid", "other");
		if (bad != null) {
			return bad;
		}
		Vehicle car = vehicles.get(v(p, "id"));
		List<String> items = new ArrayList<String>();
		for (String id : v(p, "itemid").split(",")) {
			if (id.trim().isEmpty()) {
				continue;
			}
			String text = null;
			for (String[] f : rows("item")) {
				if (f[1].equals(v(p, "trade")) && f[2].equals(id.trim())) {
					text = f[3];
				}
			}
			if (text == null) {
				return FAIL;
			}
			items.add(text);
		}
		if (car == null || (items.isEmpty() && v(p, "other").trim().isEmpty())) {
			return FAIL;
		}
		complaints.computeIfAbsent(car.id, k -> new ArrayList<String[]>())
				.add(new String[] { String.join(",", items), v(p, "other"), now("yyyy-MM-dd HH:mm:ss") });
		return OK;
	}

	private static String[] adPage(String page) {
		for (String[] f : rows("ads")) {
			if (f[1].equals(page)) {
				return f;
			}
		}
		return null;
	}

	private static String adUrl(Map<String, String> p) {
		String bad = check(p, "zx-key-100-", "pageno", "picno");
		if (bad != null) {
			return bad;
		}
		String[] f = adPage(v(p, "pageno"));
		int slot = number(v(p, "picno"));
		if (f == null || slot < 1 || slot > f[3].split(";").length) {
			return error("0", "没有该广告");
		}
		return "<data>" + el("adurl", "http://ads.example:10011/ad/" + f[1] + "_" + slot + ".html") + "</data>";
	}

	private static String adCheck(Map<String, String> p) {
		String bad = check(p, "zx-key-100-", "pageno");
		if (bad != null) {
			return bad;
		}
		StringBuilder sb = new StringBuilder("<data>");
		String[] f = adPage(v(p, "pageno"));
		if (f != null) {
			for (int slot = 1; slot <= f[3].split(";").length; slot++) {
				sb.append("<item>").append(el("no", String.valueOf(slot))).append(el("releasetime", f[2])).append("</item>");
			}
		}
		return sb.append("</data>").toString();
	}

	private static String verificationCode(Map<String, String> p) {
		String flag = v(p, "flag");
		String mobile = v(p, "mobile");
		String bad;
		switch (flag) {
		case "0":
			bad = check(p, "zx-key-122-", "mobile", "flag");
			if (bad != null) {
				return bad;
			}
			if (!validMobile(mobile)) {
				return FAIL;
			}
			String code = String.format("%04d", random.nextInt(10000));
			codes.put(mobile, code);
			System.out.println("[stubserver] 验证码 " + mobile + ": " + code);
			return OK;
		case "1":
			bad = check(p, "zx-key-122-", "mobile", "vcode", "imei", "flag");
			if (bad != null) {
				return bad;
			}
			if (!v(p, "vcode").isEmpty() && v(p, "vcode").equals(codes.get(mobile))) {
				codes.remove(mobile);
				mobiles.put(v(p, "imei"), mobile);
				return OK;
			}
			return FAIL;
		case "2":
			bad = check(p, "zx-key-122-", "mobile", "imei", "flag");
			if (bad != null) {
				return bad;
			}
			if (!validMobile(mobile)) {
				return FAIL;
			}
			mobiles.put(v(p, "imei"), mobile);
			return OK;
		case "4":
			bad = check(p, "zx-key-122-", "imei", "flag");
			if (bad != null) {
				return bad;
			}
			String imei = v(p, "imei");
			return "<data>" + el("mobile", or(mobiles.get(imei))) + el("address", or(addresses.get(imei))) + "</data>";
		default:
			return error("0", "未知的请求类型");
		}
	}

	private static String moduleUse(Map<String, String> p) {
		String bad = check(p, "zx-key-124-", "imei", "funno");
		if (bad != null) {
			return bad;
		}
		int funno = number(v(p, "funno"));
		if (funno < 1 || funno > 4) {
			return FAIL;
		}
		Map<String, Integer> counts = usage.computeIfAbsent(v(p, "imei"), k -> new TreeMap<String, Integer>());
		counts.merge(String.valueOf(funno), 1, Integer::sum);
		System.setProperty("stubserver.usage." + v(p, "imei"), counts.toString());
		return OK;
	}

	private static String myCarLog(Map<String, String> p) {
		String bad = check(p, "zx-key-123-", "imei");
		if (bad != null) {
			return bad;
		}
		StringBuilder sb = new StringBuilder("<data>");
		for (String[] f : carLog.getOrDefault(v(p, "imei"), Collections.<String[]>emptyList())) {
			sb.append("<item>").append(el("brandnumber", f[0])).append(el("company", f[1]))
					.append(el("logtime", f[2])).append(el("type", f[3])).append("</item>");
		}
		return sb.append("</data>").toString();
	}

	/** "#address:name:lat:lon" up to three times, or "" to clear. */
	private static String commonAddress(Map<String, String> p) {
		String bad = check(p, "zx-key-125-", "imei", "address");
		if (bad != null) {
			return bad;
		}
		String address = v(p, "address");
		String[] entries = address.split("#", -1);
		if (!address.isEmpty() && (!entries[0].isEmpty() || entries.length > 4)) {
			return FAIL;
		}
		for (int i = 1; i < entries.length; i++) {
			String[] f = entries[i].split(":", -1);
			if (f.length != 4 || f[0].trim().isEmpty() || f[1].trim().isEmpty() || Double.isNaN(real(f[2]))
					|| Double.isNaN(real(f[3]))) {
				return FAIL;
			}
		}
		addresses.put(v(p, "imei"), address);
		return OK;
	}

	private static String taxiPosition(Map<String, String> p) {
		String bad = check(p, "zx-key-126-", "vehicleoid");
		if (bad != null) {
			return bad;
		}
		Vehicle car = vehicles.get(v(p, "vehicleoid"));
		if (car == null) {
			return "<data></data>";
		}
		double[] pos = position(car);
		return "<data><item>" + el("brandnumber", car.plate) + el("speed", String.valueOf(Math.round(car.speed)))
				+ el("x", deg(pos[1])) + el("y", deg(pos[0])) + "</item></data>";
	}

	private static String feedbackSubmit(Map<String, String> p) {
		try {
			p.put("content", URLDecoder.decode(v(p, "content"), UTF_8));
		} catch (IllegalArgumentException e) {
			return FAIL;
		}
		String bad = check(p, "zx-key-132-", "imei", "type", "content");
		if (bad != null) {
			return bad;
		}
		int type = number(v(p, "type"));
		if (type < 1 || type > 7 || v(p, "content").trim().isEmpty()) {
			return FAIL;
		}
		feedback.computeIfAbsent(v(p, "imei"), k -> new ArrayList<String[]>())
				.add(new String[] { v(p, "content").trim(), now("yyyy-MM-dd HH:mm:ss"), "", "", String.valueOf(type) });
		System.out.println("[stubserver] 意见反馈 " + v(p, "imei") + " 类型 " + type + ": " + v(p, "content").trim());
		return OK;
	}

	private static String feedbackGetting(Map<String, String> p) {
		String bad = check(p, "zx-key-133-", "imei");
		if (bad != null) {
			return bad;
		}
		List<String[]> list = new ArrayList<String[]>(feedback.getOrDefault(v(p, "imei"), Collections.<String[]>emptyList()));
		Collections.reverse(list);
		StringBuilder sb = new StringBuilder("<data>");
		for (String[] f : list) {
			sb.append("<item>").append(el("feedbackcontent", f[0])).append(el("feedbacktime", f[1]));
			if (!f[2].isEmpty()) {
				sb.append(el("replycontent", f[2])).append(el("replytime", f[3]));
			}
			sb.append("</item>");
		}
		return sb.append("</data>").toString();
	}

	private static String drivingTraining(Map<String, String> p) {
		String bad = check(p, "zh-key-001-", "idcard");
		if (bad != null) {
			return bad;
		}
		String record = "";
		for (String[] f : rows("training")) {
			if (f[1].equalsIgnoreCase(v(p, "idcard").trim())) {
				int minutes = Integer.parseInt(f[3]);
				record = f[2] + "#" + (minutes < 60 ? "" : minutes / 60 + "小时") + (minutes % 60) + "分钟#" + f[4];
			}
		}
		return "<data>" + el("totalrecord", record) + "</data>";
	}

	private static String idcardGetting(Map<String, String> p) {
		String bad = check(p, "zh-key-003-", "imei");
		if (bad != null) {
			return bad;
		}
		return "<data>" + el("idcard", or(idcards.get(v(p, "imei")))) + "</data>";
	}

	private static String idcardBind(Map<String, String> p) {
		String bad = check(p, "zh-key-002-", "imei", "idcard");
		if (bad != null) {
			return bad;
		}
		String id = v(p, "idcard").trim().toUpperCase(Locale.ROOT);
		if (!validIdCard(id)) {
			return FAIL;
		}
		idcards.put(v(p, "imei"), id);
		return OK;
	}

	/** 18 characters, 17 digits and the ISO 7064 check character. */
	private static boolean validIdCard(String id) {
		if (!id.matches("\\d{17}[\\dX]")) {
			return false;
		}
		int[] w = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * w[i];
		}
		return "10X98765432".charAt(sum % 11) == id.charAt(17);
	}

	/** orderstatus 3: the passenger is aboard; 6: no taxi came, with a reason. */
	private static String takeTaxiResult(Map<String, String> p) {
		String bad = p.containsKey("cancelreason")
				? check(p, "zx-key-128-", "taxicallid", "orderstatus", "cancelreason")
				: check(p, "zx-key-128-", "taxicallid", "orderstatus");
		if (bad != null) {
			return bad;
		}
		Order o = orders.get(v(p, "taxicallid"));
		String status = v(p, "orderstatus");
		if (o == null || !("3".equals(status) || "6".equals(status))) {
			return FAIL;
		}
		o.feedback = status;
		o.reason = v(p, "cancelreason");
		if ("6".equals(status)) {
			if (o.taxi != null) {
				o.taxi.status = 0;
				o.taxi.target = null;
				o.taxi.speed = 0;
			} else if (o.state == 0) {
				o.state = 3;
				o.remark = "订单已取消";
			}
		}
		return OK;
	}

	private static String stationCorrect(Map<String, String> p) {
		String type = v(p, "type");
		String bad = "2".equals(type)
				? check(p, "zx-key-129-", "imei", "rightstation", "lon", "lat", "type")
				: check(p, "zx-key-129-", "imei", "wrongstation", "rightstation", "type");
		if (bad != null) {
			return bad;
		}
		if ("1".equals(type) && knownStation(v(p, "wrongstation").trim()) && !v(p, "rightstation").trim().isEmpty()) {
			corrections.add(new String[] { v(p, "imei"), type, v(p, "wrongstation").trim(), v(p, "rightstation").trim() });
			return OK;
		}
		if ("2".equals(type) && knownStation(v(p, "rightstation").trim()) && !Double.isNaN(real(v(p, "lon")))
				&& !Double.isNaN(real(v(p, "lat")))) {
			corrections.add(new String[] { v(p, "imei"), type, v(p, "rightstation").trim(), v(p, "lon") + "," + v(p, "lat") });
			return OK;
		}
		return FAIL;
	}

	private static boolean knownStation(String name) {
		for (Line l : lines.values()) {
			for (Station s : l.stations) {
				if (s.name.equals(name)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Ids of lines deleted after time (epoch ms; empty or unreadable = from the start). */
	private static String lineDelete(Map<String, String> p) {
		String bad = check(p, "zx-key-103-", "time");
		if (bad != null) {
			return bad;
		}
		long since = millis(v(p, "time"));
		List<String> ids = new ArrayList<String>();
		for (String[] f : rows("deleted")) {
			if (time(f[2], "yyyy-MM-dd HH:mm:ss") > since) {
				ids.add(f[1]);
			}
		}
		return ids.isEmpty() ? "<data></data>" : "<data>" + el("deleteids", String.join(",", ids)) + "</data>";
	}

	private static String lineCheck(Map<String, String> p) {
		String bad = check(p, "zx-key-103-", "time");
		if (bad != null) {
			return bad;
		}
		return lineItems(millis(v(p, "time")));
	}

	private static String busLine(Map<String, String> p) {
		String bad = check(p, "zx-key-101-");
		if (bad != null) {
			return bad;
		}
		return lineItems(Long.MIN_VALUE);
	}

	private static String lineItems(long changedAfter) {
		StringBuilder sb = new StringBuilder("<data>");
		for (Line l : lines.values()) {
			if (l.changed <= changedAfter) {
				continue;
			}
			for (int d = 0; d < l.directions; d++) {
				List<Station> st = l.dir(d);
				sb.append("<item>").append(el("id", l.id)).append(el("direction", String.valueOf(d)))
						.append(el("beginstation", st.get(0).name)).append(el("endstation", st.get(st.size() - 1).name))
						.append(el("name", l.name)).append("</item>");
			}
		}
		return sb.append("</data>").toString();
	}

	private static String stationPosition(Map<String, String> p) {
		String bad = check(p, "zx-key-102-", "id", "direction");
		if (bad != null) {
			return bad;
		}
		Line l = lines.get(v(p, "id"));
		int d = number(v(p, "direction"));
		if (l == null || d < 0 || d >= l.directions) {
			return "<data></data>";
		}
		StringBuilder sb = new StringBuilder("<data><info first=\"").append(esc(l.first)).append("\" last=\"")
				.append(esc(l.last)).append("\" fare=\"").append(esc(l.fare)).append("\"/>");
		int seq = 0;
		for (Station s : l.dir(d)) {
			sb.append("<item>").append(el("id", s.id)).append(el("name", s.name)).append(el("seq", String.valueOf(++seq)))
					.append(el("x", deg(s.lon))).append(el("y", deg(s.lat))).append("</item>");
		}
		return sb.append("</data>").toString();
	}

	/** Buses running on the line, each where its speed has taken it since the server started. */
	private static String lineBus(Map<String, String> p) {
		String bad = check(p, "zx-key-104-", "lineid", "direction");
		if (bad != null) {
			return bad;
		}
		StringBuilder sb = new StringBuilder("<data>");
		for (Run r : runs) {
			if (!r.line.id.equals(v(p, "lineid")) || r.direction != number(v(p, "direction"))) {
				continue;
			}
			double[] at = along(r);
			List<Station> st = r.line.dir(r.direction);
			Station next = st.get((int) at[2] + 1);
			sb.append("<item>").append(el("id", r.bus.id)).append(el("gt", now("HH:mm:ss")))
					.append(el("x", deg(at[1]))).append(el("y", deg(at[0])))
					.append(el("sp", String.valueOf(Math.round(r.kmh)))).append(el("di", String.valueOf(Math.round(at[3]))))
					.append(el("nsn", next.name))
					.append(el("ndis", String.valueOf(Math.round(dist(at[0], at[1], next.lat, next.lon))))).append("</item>");
		}
		return sb.append("</data>").toString();
	}

	/** lat, lon, index of the station the bus last passed, bearing. */
	private static double[] along(Run r) {
		List<Station> st = r.line.dir(r.direction);
		double[] cum = new double[st.size()];
		for (int i = 1; i < st.size(); i++) {
			cum[i] = cum[i - 1] + dist(st.get(i - 1).lat, st.get(i - 1).lon, st.get(i).lat, st.get(i).lon);
		}
		double length = cum[cum.length - 1];
		double s = (r.offset + r.kmh / 3.6 * (System.currentTimeMillis() - t0) / 1000.0) % length;
		int i = 0;
		while (i < cum.length - 2 && cum[i + 1] <= s) {
			i++;
		}
		Station a = st.get(i);
		Station b = st.get(i + 1);
		double f = (s - cum[i]) / (cum[i + 1] - cum[i]);
		double bearing = Math.toDegrees(Math.atan2((b.lon - a.lon) * Math.cos(Math.toRadians(a.lat)), b.lat - a.lat));
		return new double[] { a.lat + (b.lat - a.lat) * f, a.lon + (b.lon - a.lon) * f, i, (bearing + 360) % 360 };
	}

	/** lat, lon of a vehicle now: a running bus on its line, a dispatched taxi on its way. */
	private static double[] position(Vehicle car) {
		for (Run r : runs) {
			if (r.bus == car) {
				double[] at = along(r);
				return new double[] { at[0], at[1] };
			}
		}
		if (car.target != null) {
			long now = System.currentTimeMillis();
			double d = dist(car.lat, car.lon, car.target[0], car.target[1]);
			double step = 8.0 * (now - car.moved) / 1000.0; // about 29 km/h
			car.moved = now;
			if (step >= d) {
				car.lat = car.target[0];
				car.lon = car.target[1];
				car.target = null;
				car.speed = 0;
			} else {
				car.lat += (car.target[0] - car.lat) * step / d;
				car.lon += (car.target[1] - car.lon) * step / d;
				car.speed = 29;
			}
		}
		return new double[] { car.lat, car.lon };
	}

	private static String mobileNumber(Map<String, String> p) {
		String bad = check(p, "zx-key-001-", "mobile");
		if (bad != null) {
			return bad;
		}
		return validMobile(v(p, "mobile")) ? OK : error("1", "手机号码无效");
	}

	private static boolean validMobile(String m) {
		return m.matches("1[3-9]\\d{9}");
	}

	/** Taxis within distance (km) of the point; the point is the map centre moved by the client towards GPS. */
	private static String nearTaxi(Map<String, String> p) {
		String bad = check(p, "zx-key-002-", "lon", "lat", "distance");
		if (bad != null) {
			return bad;
		}
		double lon = real(v(p, "lon"));
		double lat = real(v(p, "lat"));
		double km = real(v(p, "distance"));
		if (Double.isNaN(lon) || Double.isNaN(lat)) {
			return error("0", "位置无效");
		}
		double metres = (Double.isNaN(km) || km <= 0 ? 5 : km) * 1000;
		StringBuilder sb = new StringBuilder("<data>");
		int n = 0;
		for (Vehicle v : vehicles.values()) {
			double[] pos = position(v);
			if ("1".equals(v.trade) && dist(lat, lon, pos[0], pos[1]) <= metres) {
				sb.append("<item>").append(el("lon", deg(pos[1]))).append(el("lat", deg(pos[0])))
						.append(el("status", String.valueOf(v.status))).append("</item>");
				n++;
			}
		}
		return n == 0 ? error("0", "附近暂无出租车") : sb.append("</data>").toString();
	}

	/** flag 1: a taxi now from lon/lat; flag 0: booked for time (epoch ms), within 7 days. */
	private static String bookTaxi(Map<String, String> p) {
		try {
			p.put("address", URLDecoder.decode(v(p, "address"), UTF_8));
			p.put("destination", URLDecoder.decode(v(p, "destination"), UTF_8));
		} catch (IllegalArgumentException e) {
			return error("0", "地址无效");
		}
		String flag = v(p, "flag");
		String bad = "1".equals(flag)
				? check(p, "zx-key-004-", "mobile", "lon", "lat", "address", "destination", "flag", "number", "imei")
				: check(p, "zx-key-004-", "mobile", "address", "destination", "flag", "time", "number", "imei");
		if (bad != null) {
			return bad;
		}
		int number = number(v(p, "number"));
		if (!"0".equals(flag) && !"1".equals(flag)) {
			return error("0", "未知的订车方式");
		}
		if (!validMobile(v(p, "mobile"))) {
			return error("0", "手机号码无效");
		}
		if (v(p, "address").trim().isEmpty() || number < 1 || number > 3) {
			return error("0", "订车信息不完整");
		}
		Order o = new Order();
		if ("1".equals(flag)) {
			o.lon = real(v(p, "lon"));
			o.lat = real(v(p, "lat"));
			if (Double.isNaN(o.lon) || Double.isNaN(o.lat)) {
				return error("0", "上车位置无效");
			}
		} else {
			long at = millis(v(p, "time"));
			long now = System.currentTimeMillis();
			if (at <= now || at > now + 7L * 24 * 3600 * 1000) {
				return error("4", "预约时间须在当前时间之后7天之内");
			}
		}
		o.id = now("yyyyMMdd") + String.format("%03d", ++orderSeq);
		o.flag = flag;
		o.mobile = v(p, "mobile");
		o.address = v(p, "address").trim();
		o.destination = v(p, "destination").trim();
		o.time = v(p, "time");
		o.number = v(p, "number");
		o.imei = v(p, "imei");
		orders.put(o.id, o);
		return "<data>" + el("result", "success") + el("orderid", o.id) + "</data>";
	}

	/** Road points may arrive as degrees, degrees x 1e5 or degrees / 1e5. */
	private static double normalise(double v) {
		if (Math.abs(v) >= 1000) {
			return v / 1e5;
		}
		if (v != 0 && Math.abs(v) < 1) {
			return v * 1e5;
		}
		return v;
	}

	private static String lastRoadStatus(Map<String, String> p) {
		String bad = check(p, "zx-key-007-", "lon", "lat");
		if (bad != null) {
			return bad;
		}
		double lon = normalise(real(v(p, "lon")));
		double lat = normalise(real(v(p, "lat")));
		// 0, 0: the client has no position yet (no fix so far), so the newest report of all
		boolean anywhere = lon == 0 && lat == 0;
		String[] latest = null;
		for (String[] f : rows("road")) {
			if ((anywhere || dist(lat, lon, real(f[5]), real(f[4])) <= 10000)
					&& (latest == null || number(f[6]) < number(latest[6]))) {
				latest = f;
			}
		}
		if (latest == null) {
			return error("0", "附近暂无路况信息");
		}
		return "<data><item>" + el("id", latest[1]) + el("title", latest[2]) + el("details", latest[3])
				+ el("lon", latest[4]) + el("lat", latest[5]) + "</item></data>";
	}

	private static String roadStatus(Map<String, String> p) {
		String bad = check(p, "zx-key-008-", "lon", "lat", "distance");
		if (bad != null) {
			return bad;
		}
		double lon = normalise(real(v(p, "lon")));
		double lat = normalise(real(v(p, "lat")));
		double km = real(v(p, "distance"));
		double metres = (Double.isNaN(km) || km <= 0 ? 5 : km) * 1000;
		List<String[]> near = new ArrayList<String[]>();
		for (String[] f : rows("road")) {
			if (dist(lat, lon, real(f[5]), real(f[4])) <= metres) {
				near.add(f);
			}
		}
		near.sort((a, b) -> number(a[6]) - number(b[6]));
		StringBuilder sb = new StringBuilder("<data>");
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		for (String[] f : near) {
			sb.append("<item>").append(el("id", f[1])).append(el("title", f[2])).append(el("details", f[3]))
					.append(el("lon", f[4])).append(el("lat", f[5]))
					.append(el("time", hm.format(t0 - number(f[6]) * 60000L))).append("</item>");
		}
		return sb.append("</data>").toString();
	}

	private static String citizenCard(Map<String, String> p) {
		String bad = check(p, "zx-key-134-");
		if (bad != null) {
			return bad;
		}
		StringBuilder sb = new StringBuilder("<data>");
		for (String[] f : rows("branch")) {
			// a branch without a telephone sends no <telephone>: the list hides that row
			sb.append("<item>").append(el("name", f[1])).append(el("businesshours", f[2])).append(el("address", f[3]))
					.append(f[4].isEmpty() ? "" : el("telephone", f[4])).append(el("x", f[5])).append(el("y", f[6]))
					.append("</item>");
		}
		return sb.append("</data>").toString();
	}

	private static String lineChangeNotification(Map<String, String> p) {
		String bad = check(p, "zx-key-135-");
		if (bad != null) {
			return bad;
		}
		StringBuilder sb = new StringBuilder("<data>");
		for (String[] f : rows("notice")) {
			sb.append("<item>").append(el("line", f[1])).append(el("detail", f[2])).append(el("deadline", f[3]))
					.append("</item>");
		}
		return sb.append("</data>").toString();
	}

	private static String roadIds() {
		StringBuilder sb = new StringBuilder("<data>");
		for (Line l : lines.values()) {
			sb.append("<item>").append(el("id", l.id)).append("</item>");
		}
		return sb.append("</data>").toString();
	}

	// ---------------------------------------------------------------- upgrade, ads, packages

	private static String upgrade(Map<String, String> p) {
		if (!"3".equals(v(p, "usertype"))) {
			return error("0", "未知的客户端类型");
		}
		String version = System.getProperty("server.upgrade.version", "1.1");
		return "<data>" + el("mainversion", version)
				+ el("desc", "城市交通 " + version + " 版更新内容：-1.公交到站提醒更准确-2.出租车电召流程优化-3.修复已知问题")
				+ el("url", "http://apps.example" + APP_PACKAGE) + "</data>";
	}

	/** {page}_{slot}.jpg: a plain picture, one colour a slot; {page}_{slot}.html: the ad's page. */
	private static Reply ad(String name) throws IOException {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)_(\\d+)\\.(jpg|html)").matcher(name);
		String[] f = m.matches() ? adPage(m.group(1)) : null;
		int slot = f == null ? 0 : Integer.parseInt(m.group(2));
		if (f == null || slot < 1 || slot > 6) {
			return new Reply(404, "text/plain; charset=UTF-8", ("no such ad: " + name).getBytes(UTF_8));
		}
		if ("html".equals(m.group(3))) {
			String title = slot <= f[3].split(";").length ? f[3].split(";")[slot - 1] : "";
			String html = "<html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title></head><body><h1>"
					+ esc(title) + "</h1></body></html>";
			return new Reply(200, "text/html; charset=UTF-8", html.getBytes(UTF_8));
		}
		byte[] jpg = files.get(name);
		if (jpg == null) {
			Color[] colours = { new Color(0xD9, 0x3B, 0x3B), new Color(0xF0, 0x8C, 0x1A), new Color(0x3C, 0xA5, 0x4A),
					new Color(0x2F, 0x6D, 0xC4), new Color(0x8A, 0x4F, 0xC0), new Color(0x1E, 0x9E, 0x9A) };
			BufferedImage img = new BufferedImage(480, 160, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(colours[slot - 1]);
			g.fillRect(0, 0, img.getWidth(), img.getHeight());
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", out);
			jpg = out.toByteArray();
			files.put(name, jpg);
		}
		return new Reply(200, "image/jpeg", jpg);
	}

	/** A small zip named like the package, made once, so downloads carry a Content-Length. */
	private static byte[] pkg(String path) throws IOException {
		byte[] bytes = files.get(path);
		if (bytes == null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				// The archive holds only a text file and 64 KB of random filler bytes, with no
				// Android manifest or code, so unlike a real app package it cannot be installed;
				// it only has the size and type needed to exercise a download.
				zip.putNextEntry(new ZipEntry("README.txt"));
				zip.write(("Stand-in package for " + path + ", made by stubs/server.\n").getBytes(UTF_8));
				zip.closeEntry();
				byte[] filler = new byte[64 * 1024];
				new Random(path.hashCode()).nextBytes(filler);
				ZipEntry e = new ZipEntry("assets/filler.bin");
				e.setMethod(ZipEntry.STORED);
				e.setSize(filler.length);
				CRC32 crc = new CRC32();
				crc.update(filler);
				e.setCrc(crc.getValue());
				zip.putNextEntry(e);
				zip.write(filler);
				zip.closeEntry();
			}
			bytes = out.toByteArray();
			files.put(path, bytes);
		}
		return bytes;
	}

	// ---------------------------------------------------------------- SOAP ticket service

	private static Reply soap(byte[] body) {
		Map<String, String> q = new HashMap<String, String>();
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
			NodeList calls = doc.getElementsByTagNameNS("*", "TK_SchQuery_XML");
			if (calls.getLength() == 0) {
				return fault("soap:Client", "TK_SchQuery_XML expected");
			}
			Element call = (Element) calls.item(0);
			for (String name : new String[] { "verify", "endname", "startdate", "Station" }) {
				NodeList l = call.getElementsByTagNameNS("*", name);
				q.put(name, l.getLength() == 0 ? "" : l.item(0).getTextContent().trim());
			}
		} catch (Exception e) {
			return fault("soap:Client", "bad request: " + e.getMessage());
		}
		if (!"LWSP".equals(q.get("verify"))) {
			return fault("soap:Client", "verify failed");
		}
		String tickets = tickets(q.get("endname"), q.get("startdate"), q.get("Station"));
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><TK_SchQuery_XMLResponse xmlns=\"" + TICKET_NS + "\"><TK_SchQuery_XMLResult>" + esc(tickets)
				+ "</TK_SchQuery_XMLResult></TK_SchQuery_XMLResponse></soap:Body></soap:Envelope>";
		return new Reply(200, "text/xml; charset=utf-8", xml.getBytes(UTF_8));
	}

	private static Reply fault(String code, String text) {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + esc(text)
				+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
		return new Reply(500, "text/xml; charset=utf-8", xml.getBytes(UTF_8));
	}

	/**
	 * Departures to the destination on the date (yyyy-MM-dd or y-M-d), from today up to 9 days ahead;
	 * today's already gone are left out. Station "": one row per station (first departure, seats
	 * summed); 1-5: one row per departure of that station. Later days have fewer seats sold.
	 */
	private static String tickets(String destination, String date, String station) {
		StringBuilder sb = new StringBuilder("<tickets>");
		int days = daysFromToday(date);
		int code = station.isEmpty() ? 0 : number(station);
		String dest = destination.trim();
		if (days < 0 || days > 9 || dest.isEmpty() || code < 0 || code > 5) {
			return "<tickets/>";
		}
		String nowHm = now("HH:mm");
		Map<Integer, String[]> perStation = new TreeMap<Integer, String[]>();
		for (String[] f : rows("ticket")) {
			int st = Integer.parseInt(f[1]);
			boolean sameDest = f[2].equals(dest) || dest.startsWith(f[2]) || f[2].startsWith(dest);
			if (!sameDest || (code != 0 && st != code) || (days == 0 && f[3].compareTo(nowHm) <= 0)) {
				continue;
			}
			int seats = Math.min(45, Integer.parseInt(f[4]) + 6 * days);
			if (code != 0) {
				sb.append(ticket(TICKET_STATIONS[st], f[3], seats));
			} else {
				String[] sum = perStation.get(st);
				if (sum == null) {
					perStation.put(st, new String[] { f[3], String.valueOf(seats) });
				} else {
					sum[0] = sum[0].compareTo(f[3]) < 0 ? sum[0] : f[3];
					sum[1] = String.valueOf(Integer.parseInt(sum[1]) + seats);
				}
			}
		}
		for (Map.Entry<Integer, String[]> e : perStation.entrySet()) {
			sb.append(ticket(TICKET_STATIONS[e.getKey()], e.getValue()[0], Integer.parseInt(e.getValue()[1])));
		}
		return sb.length() == "<tickets>".length() ? "<tickets/>" : sb.append("</tickets>").toString();
	}

	private static String ticket(String station, String time, int seats) {
		return "<ticket>" + el("station_text", station) + el("start_timer_text", time)
				+ el("surplus_text", String.valueOf(seats)) + "</ticket>";
	}

	private static int daysFromToday(String date) {
		String[] f = date.trim().split("-");
		if (f.length != 3) {
			return -1;
		}
		try {
			Calendar day = Calendar.getInstance();
			day.clear();
			day.set(Integer.parseInt(f[0]), Integer.parseInt(f[1]) - 1, Integer.parseInt(f[2]));
			Calendar today = Calendar.getInstance();
			Calendar start = Calendar.getInstance();
			start.clear();
			start.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
			return (int) Math.round((day.getTimeInMillis() - start.getTimeInMillis()) / 86400000.0);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	// ---------------------------------------------------------------- helpers

	private static String v(Map<String, String> p, String name) {
		String s = p.get(name);
		return s == null ? "" : s;
	}

	private static String or(String s) {
		return s == null ? "" : s;
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static double real(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	private static long millis(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return Long.MIN_VALUE;
		}
	}

	private static long time(String s, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(s).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException("stubserver: bad time in data file: " + s);
		}
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(System.currentTimeMillis());
	}

	private static String deg(double d) {
		return String.format(Locale.ROOT, "%.6f", d);
	}

	/** Metres between two points (haversine). */
	private static double dist(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String error(String code, String text) {
		return "<data>" + el("code", code) + el("result", text) + "</data>";
	}

	private static String el(String name, String value) {
		return "<" + name + ">" + esc(value) + "</" + name + ">";
	}

	private static String esc(String s) {
		return or(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
