package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the HTTP(S) servers on the *.example hosts that the app talks to (none of them can
 * be had). One JDK HttpServer on 127.0.0.1:80 and one HttpsServer on 127.0.0.1:443 route by path
 * alone, so the same path answers on every host that stubs/hosts maps to 127.0.0.1. The data lives
 * in memory, seeded from stubs/server/data/*.json; lists are filtered and paged from it and writes
 * change it. The user is known from the common_session_id cookie (or query parameter).
 *
 * start() runs once per JVM and reset() reloads the seed data. Both always act on the copy of this
 * class in the system class loader, so a Robolectric sandbox (which loads its own copy of test
 * classes) reaches the same server and data. Alone: java -cp target/test-classes stubs.server.StubServer
 */
public class StubServer {

	static final String[] SEEDS = { "accounts", "clubs", "forums", "library" };
	static final long DAY = 24L * 3600 * 1000;

	/** A route: gets the request, returns a Map/List (JSON), a String (HTML page) or a Bin. */
	interface Handler {
		Object on(Req r) throws Exception;
	}

	/** Raw answer: bytes with their content type. */
	static final class Bin {
		final String type;
		final byte[] data;

		Bin(String type, byte[] data) {
			this.type = type;
			this.data = data;
		}
	}

	/** Thrown by a route for a non-2xx answer. */
	static final class Fail extends RuntimeException {
		final int status;

		Fail(int status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	static final Map<String, Handler> EXACT = new HashMap<>();
	static final TreeMap<String, Handler> PREFIX = new TreeMap<>();
	static final Map<String, List<Map<String, Object>>> TABLES = new HashMap<>();
	static final Map<String, byte[]> FILES = new HashMap<>();
	/** Per path: whether its last request came over TLS. */
	static final Map<String, Boolean> SECURE = new HashMap<>();
	static final Object LOCK = new Object();
	static long seq;
	static HttpServer http, https;

	// ---------------------------------------------------------------- start / reset

	/** Starts the server once per JVM (idempotent) and seeds it. */
	public static void start() {
		call("boot");
	}

	/** Drops every change and reloads the seed data. */
	public static void reset() {
		call("reload");
	}

	/** The live rows of a table (e.g. "members"), for tests that check what the server now holds. */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> table(String name) {
		return (List<Map<String, Object>>) call("rows", name);
	}

	/** Whether the last request for a path (e.g. "/club/createClub.do") came over TLS. */
	public static boolean overTls(String path) {
		return (Boolean) call("secure", path);
	}

	static Boolean secure(String path) {
		synchronized (LOCK) {
			return SECURE.getOrDefault(path, false);
		}
	}

	public static void main(String[] args) {
		start();
		System.out.println("stub server on 127.0.0.1:80 and :443, " + (EXACT.size() + PREFIX.size()) + " routes");
	}

	private static Object call(String method, Object... args) {
		try {
			ClassLoader sys = ClassLoader.getSystemClassLoader();
			Class<?> c = StubServer.class.getClassLoader() == sys ? StubServer.class
					: Class.forName(StubServer.class.getName(), true, sys);
			Class<?>[] types = new Class<?>[args.length];
			Arrays.fill(types, String.class);
			java.lang.reflect.Method m = c.getDeclaredMethod(method, types);
			m.setAccessible(true);
			return m.invoke(null, args);
		} catch (Exception e) {
			throw new IllegalStateException("stub server: " + method, e);
		}
	}

	static List<Map<String, Object>> rows(String name) {
		synchronized (LOCK) {
			return rowsOf(name);
		}
	}

	static synchronized void boot() throws Exception {
		if (http != null) {
			return;
		}
		ClubRoutes.register();
		ForumRoutes.register();
		AccountRoutes.register();
		LibraryRoutes.register();
		reload();
		SSLContext ssl = makeTls();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		((HttpsServer) https).setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", StubServer::serve);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread th = new Thread(r, "stub-server");
				th.setDaemon(true);
				return th;
			}));
			s.start();
		}
	}

	@SuppressWarnings("unchecked")
	static void reload() throws Exception {
		synchronized (LOCK) {
			TABLES.clear();
			FILES.clear();
			seq = 900000;
			for (String name : SEEDS) {
				Map<String, Object> seed = (Map<String, Object>) Json.parse(resource("/stubdata/" + name + ".json"));
				for (Map.Entry<String, Object> e : seed.entrySet()) {
					for (Object row : (List<Object>) e.getValue()) {
						Map<String, Object> m = (Map<String, Object>) row;
						// times in the seed may be relative to now: "-2d", "+3d", "-6h"
						m.replaceAll((k, v) -> v instanceof String && ((String) v).matches("[+-]\\d+[dh]") ? now()
								+ Long.parseLong(((String) v).replaceAll("[+dh]", "")) * (((String) v).endsWith("d") ? DAY : DAY / 24) : v);
						rowsOf(e.getKey()).add(m);
					}
				}
			}
			for (Map<String, Object> u : rowsOf("users")) {
				u.put("sid", UUID.randomUUID().toString().replace("-", ""));
			}
		}
	}

	static String resource(String name) throws Exception {
		try (InputStream in = StubServer.class.getResourceAsStream(name)) {
			if (in == null) {
				throw new IllegalStateException("missing seed " + name);
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Makes a key pair and self-signed certificate for every host of the hosts file with keytool, and
	 * trusts it (beside the JDK's own CAs) through javax.net.ssl.trustStore and the default context.
	 */
	static SSLContext makeTls() throws Exception {
		Path dir = Files.createTempDirectory("stubserver");
		String pass = "changeit", keys = dir.resolve("server.p12").toString(), cer = dir.resolve("server.cer").toString();
		String trust = dir.resolve("trust.jks").toString();
		StringBuilder san = new StringBuilder("SAN=dns:localhost");
		String hosts = System.getProperty("jdk.net.hosts.file", "stubs/hosts");
		if (new File(hosts).isFile()) {
			for (String line : Files.readAllLines(Paths.get(hosts))) {
				String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
				for (int i = 1; i < f.length; i++) {
					if (!f[i].equals("localhost")) {
						san.append(",dns:").append(f[i]);
					}
				}
			}
		}
		keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=stub-server", "-ext", san.toString(), "-storetype", "PKCS12", "-keystore", keys,
				"-storepass", pass, "-keypass", pass);
		keytool("-exportcert", "-alias", "stub", "-keystore", keys, "-storepass", pass, "-file", cer);
		Path cacerts = Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts");
		if (Files.exists(cacerts)) {
			Files.copy(cacerts, Paths.get(trust));
		}
		keytool("-importcert", "-noprompt", "-alias", "stub-server", "-file", cer, "-keystore", trust, "-storepass", pass);
		System.setProperty("javax.net.ssl.trustStore", trust);
		System.setProperty("javax.net.ssl.trustStorePassword", pass);

		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keys)) {
			ks.load(in, pass.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass.toCharArray());
		KeyStore ts = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(trust)) {
			ts.load(in, pass.toCharArray());
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ts);
		SSLContext client = SSLContext.getInstance("TLS");
		client.init(null, tmf.getTrustManagers(), null);
		SSLContext.setDefault(client);
		HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
		SSLContext server = SSLContext.getInstance("TLS");
		server.init(kmf.getKeyManagers(), null, null);
		return server;
	}

	static void keytool(String... args) throws Exception {
		List<String> cmd = new ArrayList<>();
		cmd.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) {
			throw new IllegalStateException("keytool failed: " + out);
		}
	}

	// ---------------------------------------------------------------- routing

	static void on(String path, Handler h) {
		EXACT.put(path, h);
	}

	/** A route for every path under the prefix; the remainder is in Req.rest. */
	static void under(String prefix, Handler h) {
		PREFIX.put(prefix, h);
	}

	static void serve(HttpExchange ex) {
		int status = 200;
		String type = "application/json; charset=UTF-8";
		byte[] body;
		Map<String, String> setCookies = new LinkedHashMap<>();
		try {
			Req r = new Req(ex);
			Handler h = EXACT.get(r.path);
			if (h == null) {
				for (Map.Entry<String, Handler> e : PREFIX.descendingMap().entrySet()) {
					if (r.path.startsWith(e.getKey())) {
						h = e.getValue();
						r.rest = r.path.substring(e.getKey().length());
						break;
					}
				}
			}
			if (h == null && r.path.matches("(?i).*\\.(png|jpe?g|gif|bmp)$")) {
				h = StubServer::image;
			}
			if (h == null) {
				throw new Fail(404, "no route " + r.path);
			}
			Object out;
			synchronized (LOCK) {
				SECURE.put(r.path, ex instanceof HttpsExchange);
				out = h.on(r);
			}
			setCookies.putAll(r.setCookies);
			if (out instanceof Bin) {
				type = ((Bin) out).type;
				body = ((Bin) out).data;
			} else if (out instanceof String) {
				type = "text/html; charset=UTF-8";
				body = ((String) out).getBytes(StandardCharsets.UTF_8);
			} else {
				body = Json.write(out).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Fail f) {
			status = f.status;
			body = Json.write(obj("code", status, "message", f.getMessage())).getBytes(StandardCharsets.UTF_8);
		} catch (Throwable t) {
			t.printStackTrace();
			status = 500;
			body = Json.write(obj("code", 500, "message", String.valueOf(t))).getBytes(StandardCharsets.UTF_8);
		}
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			for (Map.Entry<String, String> c : setCookies.entrySet()) {
				ex.getResponseHeaders().add("Set-Cookie", c.getKey() + "=" + c.getValue() + "; Path=/");
			}
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		} catch (Exception e) {
			// the client went away
		} finally {
			ex.close();
		}
	}

	/** Images: an uploaded file when the path names one, else a small PNG coloured from the path. */
	static Object image(Req r) {
		byte[] up = FILES.get(r.path);
		if (up != null) {
			return new Bin(up.length > 3 && up[1] == 'P' ? "image/png" : "image/jpeg", up);
		}
		return new Bin("image/png", png(0x404040 | (r.path.hashCode() & 0xbfbfbf)));
	}

	/** An 8x8 PNG in one colour. */
	static byte[] png(int rgb) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < 8; y++) {
			raw.write(0);
			for (int x = 0; x < 8; x++) {
				raw.write(rgb >> 16 & 255);
				raw.write(rgb >> 8 & 255);
				raw.write(rgb & 255);
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw.toByteArray());
		d.finish();
		byte[] buf = new byte[512];
		int n = d.deflate(buf);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(png, "IHDR", new byte[] { 0, 0, 0, 8, 0, 0, 0, 8, 8, 2, 0, 0, 0 });
		chunk(png, "IDAT", Arrays.copyOf(buf, n));
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		int len = data.length;
		out.writeBytes(new byte[] { (byte) (len >> 24), (byte) (len >> 16), (byte) (len >> 8), (byte) len });
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(t);
		out.writeBytes(data);
		long c = crc.getValue();
		out.writeBytes(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}

	/** Keeps an uploaded file under a new path on the host it came to and returns its URL. */
	static String keepFile(Req r, byte[] data) {
		String path = "/upload/" + next() + (data.length > 3 && data[1] == 'P' ? ".png" : ".jpg");
		FILES.put(path, data);
		return "http://" + r.host + path;
	}

	// ---------------------------------------------------------------- request

	static final class Req {
		final String method, path, host;
		String rest = "";
		final Map<String, String> params = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		final Map<String, String> cookies = new HashMap<>();
		final Map<String, String> setCookies = new LinkedHashMap<>();

		Req(HttpExchange ex) throws Exception {
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
			String h = ex.getRequestHeaders().getFirst("Host");
			host = h == null ? "localhost" : h.replaceAll(":\\d+$", "");
			form(ex.getRequestURI().getRawQuery(), "[&?]");
			for (String line : ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
				for (String c : line.split(";")) {
					int i = c.indexOf('=');
					if (i > 0) {
						cookies.put(c.substring(0, i).trim(), c.substring(i + 1).trim());
					}
				}
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (ct.startsWith("multipart/")) {
				multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
			} else if (body.length > 0) {
				form(new String(body, StandardCharsets.ISO_8859_1), "&");
			}
		}

		/** Adds url-encoded pairs; a query may hold a second "?" (e.g. "?action=save?resp_enc=utf-8"). */
		private void form(String raw, String split) throws Exception {
			if (raw == null) {
				return;
			}
			// a query sent without percent-encoding arrives as Latin-1 chars of the UTF-8 bytes
			raw = new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			for (String kv : raw.split(split)) {
				int i = kv.indexOf('=');
				if (i > 0) {
					params.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
				}
			}
		}

		private static String dec(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				return s;
			}
		}

		private void multipart(byte[] body, String boundary) {
			byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int at = indexOf(body, sep, 0);
			while (at >= 0) {
				int start = at + sep.length + 2;
				int next = indexOf(body, sep, start);
				if (next < 0) {
					break;
				}
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (headEnd > 0 && headEnd < next) {
					String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
					String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
					byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
					if (head.contains("filename=")) {
						files.put(name, data);
					} else {
						params.put(name, new String(data, StandardCharsets.UTF_8));
					}
				}
				at = next;
			}
		}

		private static int indexOf(byte[] a, byte[] b, int from) {
			outer: for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
				for (int j = 0; j < b.length; j++) {
					if (a[i + j] != b[j]) {
						continue outer;
					}
				}
				return i;
			}
			return -1;
		}

		String param(String k) {
			String v = params.get(k);
			return v == null ? "" : v.trim();
		}

		long longParam(String k, long def) {
			try {
				return Long.parseLong(param(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** The logged-in user, from the common_session_id cookie or query parameter, or null. */
		Map<String, Object> user() {
			String sid = cookies.get("common_session_id");
			if (sid == null || sid.isEmpty()) {
				sid = params.containsKey("common_session_id") ? param("common_session_id") : param("common_session_Id");
			}
			return sid.isEmpty() ? null : one("users", "sid", sid);
		}

		Map<String, Object> needUser() {
			Map<String, Object> u = user();
			if (u == null) {
				throw new Fail(401, "请先登录");
			}
			return u;
		}

		/** pageNo/pageSize paging of a list: total, pageNo, pageSize, pageCount and the page under key. */
		Map<String, Object> page(List<?> all, String key, int defSize) {
			int size = (int) Math.max(1, longParam("pageSize", defSize)), no = (int) Math.max(1, longParam("pageNo", 1));
			int from = Math.min(all.size(), (no - 1) * size), to = Math.min(all.size(), from + size);
			return obj("total", all.size(), "pageNo", no, "pageSize", size, "pageCount", (all.size() + size - 1) / size,
					key, new ArrayList<>(all.subList(from, to)));
		}
	}

	// ---------------------------------------------------------------- data store

	static List<Map<String, Object>> rowsOf(String name) {
		return TABLES.computeIfAbsent(name, k -> new ArrayList<>());
	}

	static long next() {
		return ++seq;
	}

	static boolean eq(Object a, Object b) {
		return String.valueOf(a).equals(String.valueOf(b));
	}

	/** Rows of a table whose fields equal the given key/value pairs (compared as text). */
	static List<Map<String, Object>> where(String table, Object... kv) {
		List<Map<String, Object>> out = new ArrayList<>();
		rows: for (Map<String, Object> row : rowsOf(table)) {
			for (int i = 0; i < kv.length; i += 2) {
				if (!eq(row.get((String) kv[i]), kv[i + 1])) {
					continue rows;
				}
			}
			out.add(row);
		}
		return out;
	}

	static Map<String, Object> one(String table, Object... kv) {
		List<Map<String, Object>> l = where(table, kv);
		return l.isEmpty() ? null : l.get(0);
	}

	static Map<String, Object> need(String table, Object... kv) {
		Map<String, Object> row = one(table, kv);
		if (row == null) {
			throw new Fail(404, "no such " + table + " " + Arrays.toString(kv));
		}
		return row;
	}

	/** Adds a row with a new id under idKey. */
	static Map<String, Object> add(String table, String idKey, Object... kv) {
		Map<String, Object> row = obj(kv);
		if (idKey != null) {
			row.put(idKey, next());
		}
		rowsOf(table).add(row);
		return row;
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Map<String, Object> pick(Map<String, Object> row, String... keys) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String k : keys) {
			m.put(k, row.get(k));
		}
		return m;
	}

	static String text(Map<String, Object> row, String k) {
		Object v = row == null ? null : row.get(k);
		return v == null ? "" : String.valueOf(v);
	}

	static long number(Map<String, Object> row, String k) {
		Object v = row == null ? null : row.get(k);
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		try {
			return Long.parseLong(String.valueOf(v));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static double decimal(Map<String, Object> row, String k) {
		Object v = row.get(k);
		return v instanceof Number ? ((Number) v).doubleValue() : 0;
	}

	static Comparator<Map<String, Object>> desc(String k) {
		return (a, b) -> Long.compare(number(b, k), number(a, k));
	}

	static boolean has(String text, String q) {
		return !q.isEmpty() && text.toLowerCase().contains(q.toLowerCase());
	}

	static long now() {
		return System.currentTimeMillis();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** An HTML page carrying its metadata as a JSON object in <script type="application/json" id="metadata">. */
	static String page(Map<String, Object> meta, String body) {
		// The page's metadata travels as one JSON object, which MetadataUtils.praseHtml reads.
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><script type=\"application/json\" id=\"metadata\">"
				+ Json.write(meta).replace("</", "<\\/") + "</script><title>" + esc(String.valueOf(meta.getOrDefault("title", "")))
				+ "</title></head><body>" + body + "</body></html>";
	}

	// ---------------------------------------------------------------- JSON

	/** A small JSON reader/writer over Map, List, String, Long, Double, Boolean and null. */
	static final class Json {
		private final String s;
		private int i;

		private Json(String s) {
			this.s = s;
		}

		static Object parse(String s) {
			Json j = new Json(s);
			Object v = j.value();
			j.skipSpace();
			if (j.i != s.length()) {
				throw new IllegalArgumentException("JSON: trailing text at " + j.i);
			}
			return v;
		}

		private void skipSpace() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		private Object value() {
			skipSpace();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				skipSpace();
				if (s.charAt(i) == '}') {
					i++;
					return m;
				}
				do {
					skipSpace();
					String k = str();
					skipSpace();
					i++; // :
					m.put(k, value());
					skipSpace();
				} while (s.charAt(i++) == ',');
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				skipSpace();
				if (s.charAt(i) == ']') {
					i++;
					return l;
				}
				do {
					l.add(value());
					skipSpace();
				} while (s.charAt(i++) == ',');
				return l;
			}
			if (c == '"') {
				return str();
			}
			int st = i;
			while (i < s.length() && "+-0123456789.eEtruefalsn".indexOf(s.charAt(i)) >= 0) {
				i++;
			}
			String w = s.substring(st, i);
			switch (w) {
			case "true":
				return Boolean.TRUE;
			case "false":
				return Boolean.FALSE;
			case "null":
				return null;
			default:
				return w.matches("-?\\d+") ? (Object) Long.valueOf(w) : (Object) Double.valueOf(w);
			}
		}

		private String str() {
			StringBuilder b = new StringBuilder();
			i++;
			for (char c; (c = s.charAt(i++)) != '"';) {
				if (c == '\\') {
					c = s.charAt(i++);
					switch (c) {
					case 'n': b.append('\n'); break;
					case 't': b.append('\t'); break;
					case 'r': b.append('\r'); break;
					case 'b': b.append('\b'); break;
					case 'f': b.append('\f'); break;
					case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
					default: b.append(c);
					}
				} else {
					b.append(c);
				}
			}
			return b.toString();
		}

		static String write(Object v) {
			StringBuilder b = new StringBuilder();
			write(v, b);
			return b.toString();
		}

		@SuppressWarnings("unchecked")
		private static void write(Object v, StringBuilder b) {
			if (v instanceof Map) {
				b.append('{');
				boolean first = true;
				for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
					if (e.getValue() == null) {
						continue; // an absent key reads as the parser's default, a JSON null as "null"
					}
					if (!first) {
						b.append(',');
					}
					first = false;
					quote(e.getKey(), b);
					b.append(':');
					write(e.getValue(), b);
				}
				b.append('}');
			} else if (v instanceof List) {
				b.append('[');
				for (int k = 0; k < ((List<Object>) v).size(); k++) {
					if (k > 0) {
						b.append(',');
					}
					write(((List<Object>) v).get(k), b);
				}
				b.append(']');
			} else if (v instanceof Number || v instanceof Boolean || v == null) {
				b.append(v);
			} else {
				quote(String.valueOf(v), b);
			}
		}

		private static void quote(String s, StringBuilder b) {
			b.append('"');
			for (char c : s.toCharArray()) {
				if (c == '"' || c == '\\') {
					b.append('\\').append(c);
				} else if (c < 0x20) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
			b.append('"');
		}
	}
}
