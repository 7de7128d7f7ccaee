// Stand-in for the content servers the app calls over HTTP, which can't be had here (see the class comment).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.imageio.ImageIO;

/**
 * Stand-in for the content servers the app calls over HTTP: the sight, facility, facility detail,
 * event, area and recommended-app APIs (api.example and the area hosts), the photo lookup service
 * (photo-lookup.example), the photo host (img.example) and the camera notice date
 * (www.guidebook.example). One server on 127.0.0.1:80 answers for all of them; stubs/hosts maps the
 * host names there. Every answer is worked out from the records of data.txt beside this file.
 */
public class ContentServer {

	private static final String DATA = "stubs/server/stubserver/data.txt";
	private static final Charset SJIS = Charset.forName("Shift_JIS");
	private static HttpServer server;

	/** data.txt records by type letter, each record split at '|' (index 0 is the type). */
	private static Map<String, List<String[]>> records;
	/** Records by their code (attribute, prefecture, sub-area, mesh, sight, facility). */
	private static Map<String, String[]> byCode;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		load();
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		s.createContext("/", ContentServer::handle);
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-content-server");
			t.setDaemon(true);
			return t;
		}));
		s.start();
		server = s;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub content server on 127.0.0.1:80");
		Thread.currentThread().join();
	}

	/** Reads data.txt: the path in -Dstubserver.data, else relative to the project base dir, else the class path. */
	private static void load() throws IOException {
		Path path = Paths.get(System.getProperty("stubserver.data", DATA));
		if (!path.isAbsolute()) {
			path = Paths.get(System.getProperty("user.dir")).resolve(path);
		}
		List<String> lines;
		if (Files.exists(path)) {
			lines = Files.readAllLines(path, StandardCharsets.UTF_8);
		} else {
			try (InputStream in = ContentServer.class.getResourceAsStream("data.txt")) {
				if (in == null) {
					throw new IOException("data file not found: " + path);
				}
				lines = Arrays.asList(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\r?\n"));
			}
		}
		records = new HashMap<>();
		byCode = new HashMap<>();
		for (String line : lines) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			records.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f);
			byCode.put(f[1], f);
		}
	}

	private static List<String[]> rows(String type) {
		return records.getOrDefault(type, new ArrayList<>());
	}

	// ------------------------------------------------------------------ dispatch

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String p = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (p.equalsIgnoreCase("/api/sight.ashx")) {
				send(ex, 200, "text/xml; charset=utf-8", sights(q).getBytes(StandardCharsets.UTF_8));
			} else if (p.equalsIgnoreCase("/api/shisetsu.ashx")) {
				send(ex, 200, "text/xml; charset=utf-8", hotels(q, false).getBytes(StandardCharsets.UTF_8));
			} else if (p.equalsIgnoreCase("/api/shisetsuDetail.ashx")) {
				send(ex, 200, "text/xml; charset=utf-8", hotels(q, true).getBytes(StandardCharsets.UTF_8));
			} else if (p.equalsIgnoreCase("/api/event.ashx")) {
				send(ex, 200, "text/xml; charset=utf-8", events(q).getBytes(StandardCharsets.UTF_8));
			} else if (p.equalsIgnoreCase("/api/area.ashx")) {
				send(ex, 200, "text/xml; charset=Shift_JIS", areas(q).getBytes(SJIS));
			} else if (p.equalsIgnoreCase("/api/AppRecommend.ashx")) {
				send(ex, 200, "text/xml; charset=Shift_JIS", apps(q).getBytes(SJIS));
			} else if (p.equals("/spots/search") && ex.getRequestMethod().equals("POST")) {
				photoLookup(ex);
			} else if (p.equals("/camera/modifydate.txt")) {
				send(ex, 200, "text/plain", (byCode.get("modifydate")[2] + "\n").getBytes(StandardCharsets.UTF_8));
			} else if (p.startsWith("/photo/") && p.endsWith(".png") && isPhoto(byCode.get(p.substring(7, p.length() - 4)))) {
				// image/x-png: with image/png the JVM's URL.getContent() hands back an image
				// producer instead of the InputStream the app casts it to.
				send(ex, 200, "image/x-png", png(byCode.get(p.substring(7, p.length() - 4))));
			} else {
				send(ex, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** Query string to a map; takes %-escaped UTF-8 as well as raw UTF-8 bytes (which arrive one char a byte). */
	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) {
			return q;
		}
		raw = new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).trim());
			}
		}
		return q;
	}

	private static boolean has(Map<String, String> q, String key) {
		return q.get(key) != null && !q.get(key).isEmpty();
	}

	private static int num(Map<String, String> q, String key, int def) {
		return has(q, key) ? Math.max(1, Integer.parseInt(q.get(key))) : def;
	}

	// ------------------------------------------------------------------ places

	private static String subOfMesh(String mesh) {
		return byCode.get(mesh)[3];
	}

	private static String kenOfMesh(String mesh) {
		return byCode.get(subOfMesh(mesh))[3];
	}

	/** A mesh condition also takes a sub-area code (the list screens pass either). */
	private static boolean inMesh(String mesh, String cond) {
		return mesh.equals(cond) || subOfMesh(mesh).equals(cond);
	}

	/** Genre conditions: a comma list of genre, assort or attribute codes, each a prefix of the attributeID. */
	private static boolean inGenre(String attr, String cond) {
		for (String c : cond.split(",")) {
			if (!c.trim().isEmpty() && attr.startsWith(c.trim())) {
				return true;
			}
		}
		return false;
	}

	/** Every word of the condition (split at blanks) is in one of the texts. */
	private static boolean hasWords(String cond, String... texts) {
		String all = String.join("\n", texts);
		for (String w : cond.split("[\\s\u3000]+")) {
			if (!w.isEmpty() && !all.contains(w)) {
				return false;
			}
		}
		return true;
	}

	/** WGS84 degrees to Tokyo datum degrees {lat, lon}, the formulas of XmlParserTask.convert*WtoJbase. */
	private static double[] tokyo(String lat, String lon) {
		double a = Double.parseDouble(lat), o = Double.parseDouble(lon);
		return new double[] {a + a * 0.00010696 - o * 0.000017467 - 0.004602,
				o + o * 0.000083049 + a * 0.000046047 - 0.010041};
	}

	/** Packed Tokyo datum (DDMMSSff / DDDMMSSff, dots allowed between the parts) to degrees. */
	private static double unpack(String v, int degDigits) {
		v = v.replace(".", "");
		return Integer.parseInt(v.substring(0, degDigits)) + Integer.parseInt(v.substring(degDigits, degDigits + 2)) / 60.0
				+ Integer.parseInt(v.substring(degDigits + 2, degDigits + 6)) / 360000.0;
	}

	/** Degrees to the packed form; sep "" gives DDMMSSff, sep "." gives DD.MM.SS.ff. */
	private static String pack(double deg, int degDigits, String sep) {
		int d = (int) deg;
		double m = (deg - d) * 60;
		int mi = (int) m;
		int cs = (int) ((m - mi) * 6000);
		return String.format("%0" + degDigits + "d%s%02d%s%02d%s%02d", d, sep, mi, sep, cs / 100, sep, cs % 100);
	}

	/** Great-circle distance in km. */
	private static double km(double[] a, double[] b) {
		double la1 = Math.toRadians(a[0]), la2 = Math.toRadians(b[0]), dl = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	/**
	 * Applies the coordinate conditions: with latitude and longitude the hits are sorted nearest
	 * first, and with radius (km) those farther away are dropped.
	 */
	private static List<String[]> near(List<String[]> hits, Map<String, String> q, int latIdx) {
		if (!has(q, "latitude") || !has(q, "longitude")) {
			return hits;
		}
		double[] c = {unpack(q.get("latitude"), 2), unpack(q.get("longitude"), 3)};
		Function<String[], Double> dist = r -> km(c, tokyo(r[latIdx], r[latIdx + 1]));
		List<String[]> out = new ArrayList<>();
		for (String[] r : hits) {
			if (!has(q, "radius") || dist.apply(r) <= Double.parseDouble(q.get("radius"))) {
				out.add(r);
			}
		}
		out.sort(Comparator.comparing(dist));
		return out;
	}

	/** The hits of page pageno (1-based) with pagecount a page. */
	private static List<String[]> page(List<String[]> hits, int pageNo, int pageCount) {
		int from = Math.min(hits.size(), (pageNo - 1) * pageCount);
		return hits.subList(from, Math.min(hits.size(), from + pageCount));
	}

	// ------------------------------------------------------------------ XML

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String el(String tag, String text) {
		return "<" + tag + ">" + esc(text) + "</" + tag + ">";
	}

	private static String photoUrl(String id) {
		return "http://img.example/photo/" + id + ".png";
	}

	private static String pageUrl(String id) {
		return "http://www.guidebook.example/spot/" + id + ".html";
	}

	/**
	 * Sight search. S record: 1 id, 2 mesh, 3 attributeID, 4 colour, 5 review, 6 title, 7 kana,
	 * 8 lat, 9 lon, 10 address, 11 tel, 12 traffic, 13 summary.
	 */
	private static String sights(Map<String, String> q) {
		List<String[]> hits = new ArrayList<>();
		for (String[] s : rows("S")) {
			if ((has(q, "ken") && !kenOfMesh(s[2]).equals(q.get("ken")))
					|| (has(q, "mesh") && !inMesh(s[2], q.get("mesh")))
					|| (has(q, "lassort") && !inGenre(s[3], q.get("lassort")))
					|| (has(q, "assort") && !inGenre(s[3], q.get("assort")))
					|| (has(q, "sightid") && !s[1].equals(q.get("sightid")))
					|| (has(q, "keywords") && !hasWords(q.get("keywords"), s[6], s[7], s[13], s[10]))) {
				continue;
			}
			hits.add(s);
		}
		hits = near(hits, q, 8);
		int pageCount = num(q, "pagecount", 30), pageNo = num(q, "pageno", 1);
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Sights>");
		x.append(el("TotalCount", String.valueOf(hits.size())));
		x.append(el("TotalPages", String.valueOf((hits.size() + pageCount - 1) / pageCount)));
		x.append(el("PageNo", String.valueOf(pageNo)));
		for (String[] s : page(hits, pageNo, pageCount)) {
			String ken = kenOfMesh(s[2]);
			double[] t = tokyo(s[8], s[9]);
			x.append("<Sight>").append(el("ID", s[1])).append(el("Title", s[6])).append(el("Kana", s[7]))
					.append(el("Summary", s[13]))
					.append("<Ken>").append(el("Code", ken)).append(el("Name", byCode.get(ken)[2])).append("</Ken>")
					.append("<PhotoList><Photo>").append(el("URL", photoUrl(s[1]))).append(el("Caption", s[6]))
					.append("</Photo></PhotoList>")
					.append(el("Latitude", pack(t[0], 2, ""))).append(el("Longitude", pack(t[1], 3, "")))
					.append("<Chiku>").append(el("Code", s[2])).append(el("Name", byCode.get(s[2])[2])).append("</Chiku>")
					.append("<Review>").append(el("Average", s[5])).append("</Review>")
					.append(el("Address", s[10])).append(el("InquiryName", s[6])).append(el("Tel", s[11]))
					.append(el("TelAnnotation", "代表")).append(el("Traffic1", s[12]))
					.append("<Attribute>").append(el("Name", byCode.get(s[3])[2])).append(el("Code", s[3]))
					.append("</Attribute>").append(el("RurubuURL", pageUrl(s[1]))).append("</Sight>");
		}
		return x.append("</Sights>").toString();
	}

	/**
	 * Facility search, or with detail the one facility of "shisetsu". H record: 1 code, 2 mesh,
	 * 3 colour, 4 rating, 5 name, 6 yomi, 7 lat, 8 lon, 9 address, 10 tel, 11 traffic, 12 sales point.
	 */
	private static String hotels(Map<String, String> q, boolean detail) {
		List<String[]> hits = new ArrayList<>();
		for (String[] h : rows("H")) {
			if ((detail && !h[1].equals(q.get("shisetsu")))
					|| (has(q, "ShisetsuCode") && !h[1].equals(q.get("ShisetsuCode")))
					|| (has(q, "pref") && !kenOfMesh(h[2]).equals(q.get("pref")))
					|| (has(q, "mesh") && !inMesh(h[2], q.get("mesh")))
					|| (has(q, "skeyword") && !hasWords(q.get("skeyword"), h[5], h[6], h[12], h[9]))) {
				continue;
			}
			hits.add(h);
		}
		hits = near(hits, q, 7);
		int pageCount = num(q, "pagecount", 30), pageNo = num(q, "pageno", 1);
		List<String[]> pg = page(hits, pageNo, pageCount);
		int endNo = pg.isEmpty() ? 0 : (pageNo - 1) * pageCount + pg.size();
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Shisetsu>");
		x.append(el("HotelCount", String.valueOf(hits.size())));
		x.append(el("PageStartNo", String.valueOf(pg.isEmpty() ? 0 : (pageNo - 1) * pageCount + 1)));
		x.append(el("PageEndNo", String.valueOf(endNo)));
		for (String[] h : pg) {
			String ken = kenOfMesh(h[2]);
			double[] t = tokyo(h[7], h[8]);
			x.append("<Hotel>").append(el("ShisetsuCode", h[1])).append(el("ShisetsuName", h[5]))
					.append(el("ShisetsuNameYomi", h[6]))
					.append("<Prefecture code=\"").append(ken).append("\">").append(esc(byCode.get(ken)[2])).append("</Prefecture>")
					.append(el("SalesPoint", h[12])).append(el("ShisetsuImage", photoUrl(h[1])))
					.append(el("Latitude", pack(t[0], 2, "."))).append(el("Longitude", pack(t[1], 3, ".")))
					.append("<Mesh name=\"").append(esc(byCode.get(h[2])[2])).append("\">").append(h[2]).append("</Mesh>")
					.append(el("GuestRating", h[4])).append(el("TEL", h[10])).append(el("TrafficGuidance", h[11]))
					.append("<Traffic Address=\"").append(esc(h[9])).append("\">").append(el("Address", h[9]))
					.append("</Traffic></Hotel>");
		}
		return x.append("</Shisetsu>").toString();
	}

	/** Events of "ken" whose days meet dayfrom..dayto. E record: 1 id, 2 ken, 3 from, 4 to, 5 title, 6 genres. */
	private static String events(Map<String, String> q) {
		List<String[]> hits = new ArrayList<>();
		for (String[] e : rows("E")) {
			if ((has(q, "ken") && !e[2].equals(q.get("ken")))
					|| (has(q, "dayfrom") && e[4].compareTo(q.get("dayfrom")) < 0)
					|| (has(q, "dayto") && e[3].compareTo(q.get("dayto")) > 0)) {
				continue;
			}
			hits.add(e);
		}
		int pageCount = num(q, "pagecount", 30), pageNo = num(q, "pageno", 1);
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Events>");
		x.append(el("TotalCount", String.valueOf(hits.size())));
		for (String[] e : page(hits, pageNo, pageCount)) {
			x.append("<Event>").append(el("ID", e[1])).append(el("Title", e[5]))
					.append(el("DayFrom", e[3])).append(el("DayTo", e[4]));
			for (String g : e[6].split(",")) {
				x.append("<Genre>").append(el("Name", g)).append("</Genre>");
			}
			x.append("</Event>");
		}
		return x.append("</Events>").toString();
	}

	/** area=<region> lists its Ken, ken=<code> its SubArea, subarea=<code> its Mesh. */
	private static String areas(Map<String, String> q) {
		String type, tag, code;
		if (has(q, "area")) {
			type = "P"; tag = "Ken"; code = q.get("area");
		} else if (has(q, "ken")) {
			type = "U"; tag = "SubArea"; code = q.get("ken");
		} else {
			type = "M"; tag = "Mesh"; code = q.getOrDefault("subarea", "");
		}
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"Shift_JIS\"?><AreaList>");
		for (String[] r : rows(type)) {
			if (r[3].equals(code)) {
				x.append("<").append(tag).append(">").append(el("Code", r[1])).append(el("Name", r[2]))
						.append("</").append(tag).append(">");
			}
		}
		return x.append("</AreaList>").toString();
	}

	/** Recommended apps of prefecture "Ken". R record: 1 id, 2 ken, 3 title, 4 link. */
	private static String apps(Map<String, String> q) {
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"Shift_JIS\"?><AppRecommend>");
		for (String[] r : rows("R")) {
			if (r[2].equals(q.get("Ken"))) {
				x.append("<Item>").append(el("ID", r[1])).append(el("Title", r[3]))
						.append(el("LinkAndroid", r[4])).append("</Item>");
			}
		}
		return x.append("</AppRecommend>").toString();
	}

	// ------------------------------------------------------------------ photos

	/** Sights and facilities have a photo. */
	private static boolean isPhoto(String[] r) {
		return r != null && (r[0].equals("S") || r[0].equals("H"));
	}

	/** A small PNG of the record's plain colour (the colour field follows mesh/attribute). */
	private static byte[] png(String[] r) throws IOException {
		BufferedImage img = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
		int rgb = Integer.parseInt(r[0].equals("S") ? r[4] : r[3], 16);
		for (int y = 0; y < 60; y++) {
			for (int x = 0; x < 80; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/**
	 * Photo lookup: takes the multipart part "jpeg", works out its mean colour and answers the three
	 * sights whose photo colour is nearest. An upload that is no decodable image counts as the grey
	 * of its mean byte value.
	 */
	private static void photoLookup(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int name = text.indexOf("name=\"jpeg\"");
		if (!ct.contains("boundary=") || name < 0 || text.indexOf("\r\n\r\n", name) < 0) {
			send(ex, 400, "text/plain", "no jpeg part\n".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String boundary = "\r\n--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
		int from = text.indexOf("\r\n\r\n", name) + 4;
		int to = text.indexOf(boundary, from);
		byte[] part = Arrays.copyOfRange(body, from, to < 0 ? body.length : to);
		double[] mean = new double[3];
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(part));
		if (img != null) {
			for (int y = 0; y < img.getHeight(); y++) {
				for (int x = 0; x < img.getWidth(); x++) {
					int c = img.getRGB(x, y);
					mean[0] += (c >> 16) & 0xff;
					mean[1] += (c >> 8) & 0xff;
					mean[2] += c & 0xff;
				}
			}
			for (int i = 0; i < 3; i++) {
				mean[i] /= (double) img.getWidth() * img.getHeight();
			}
		} else {
			double sum = 0;
			for (byte b : part) {
				sum += b & 0xff;
			}
			Arrays.fill(mean, part.length == 0 ? 0 : sum / part.length);
		}
		Function<String[], Double> diff = s -> {
			Color c = new Color(Integer.parseInt(s[4], 16));
			return Math.pow(c.getRed() - mean[0], 2) + Math.pow(c.getGreen() - mean[1], 2) + Math.pow(c.getBlue() - mean[2], 2);
		};
		List<String[]> sights = new ArrayList<>(rows("S"));
		sights.sort(Comparator.comparing(diff));
		StringBuilder json = new StringBuilder("{\"spotlist\":[");
		for (String[] s : sights.subList(0, Math.min(3, sights.size()))) {
			json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
					.append("{\"name\":\"").append(URLEncoder.encode(s[6], StandardCharsets.UTF_8))
					.append("\",\"linklist\":[{\"caption\":\"")
					.append(URLEncoder.encode(s[6] + "の詳細", StandardCharsets.UTF_8))
					.append("\",\"url\":\"").append(pageUrl(s[1])).append("\"}]}");
		}
		send(ex, 200, "application/json; charset=utf-8", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
	}
}
