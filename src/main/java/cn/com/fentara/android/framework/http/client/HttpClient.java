/*
 * Performs blocking HTTP requests with HttpURLConnection on the caller's thread and returns whole
 * bodies as Response objects with status and charset. getWithCache puts CacheManager in front of
 * execute, and execute opens, sends and reads one connection. downloadWithCache and downloadToFile
 * wrap these for streams and files. The singleton holds only headers queued by addHeader, which
 * the next downloadWithCache call takes and clears.
 */
package cn.com.fentara.android.framework.http.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpResponseException;

import cn.com.fentara.android.framework.cache.CacheManager;

/**
 * 同步 HTTP 客户端(在调用线程上执行), 走 java.net.HttpURLConnection. AsyncHttpClient 也经这里发请求.
 */
public class HttpClient {
	private static final int TIMEOUT = 20 * 1000;
	private static HttpClient instance;

	/** addHeader 放入的头, 只随下一个请求发出 */
	private Map<String, String> nextHeaders = new HashMap<String, String>();

	public static synchronized HttpClient getHttpClientInstance() {
		if (instance == null) {
			instance = new HttpClient();
		}
		return instance;
	}

	public static String getUrlWithQueryString(String url, RequestParams params) {
		if (params == null) {
			return url;
		}
		String query = params.toString();
		if (query.length() == 0) {
			return url;
		}
		// For example, "a?x=1" with query "y=2" gives "a?x=1&y=2", and "a" gives "a?y=2".
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
	}

	public synchronized void addHeader(String name, String value) {
		nextHeaders.put(name, value);
	}

	private synchronized Map<String, String> takeHeaders(Map<String, String> headers) {
		// Queued headers are copied and cleared under the lock, so one request sends them;
		// explicit headers with the same name replace them.
		Map<String, String> all = new HashMap<String, String>(nextHeaders);
		nextHeaders.clear();
		if (headers != null) {
			all.putAll(headers);
		}
		return all;
	}

	/**
	 * GET url. 无 cacheParams 时返回网络流(调用者读完关闭); 有 cacheParams 时按缓存策略读写 CacheManager.
	 */
	public InputStream downloadWithCache(String url, CacheParams cacheParams, Map<String, String> headers) throws IOException {
		Map<String, String> all = takeHeaders(headers);
		if (cacheParams == null) {
			HttpURLConnection conn = open("GET", url, all, null, TIMEOUT);
			int code = conn.getResponseCode();
			if (code / 100 != 2) {
				conn.disconnect();
				throw new HttpResponseException(code, url);
			}
			// The live network stream goes back to the caller, who must read and close it; readAll
			// does both.
			return conn.getInputStream();
		}
		Response response = getWithCache(url, all, cacheParams, TIMEOUT);
		if (response.status / 100 != 2) {
			throw new HttpResponseException(response.status, url);
		}
		return new ByteArrayInputStream(response.body);
	}

	public void downloadToFile(String url, File file, boolean append) throws IOException {
		InputStream in = downloadWithCache(url, null, null);
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		OutputStream out;
		try {
			out = new FileOutputStream(file, append);
		} catch (IOException e) {
			// Closes the network stream when the file can't be opened, because the finally below
			// is not reached.
			in.close();
			throw e;
		}
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
	}

	/** 未过期(且不要求刷新)的缓存直接返回; 否则请求网络并写缓存, 网络异常时退回任何已有缓存. */
	static Response getWithCache(String url, Map<String, String> headers, CacheParams cacheParams, int timeout) throws IOException {
		// refresh skips the cache read, but a 2xx response is still written back below.
		if (cacheParams != null && !cacheParams.isRefresh()) {
			byte[] cached = CacheManager.getCache(url);
			if (cached != null) {
				// A cache hit carries no charset, so decode treats its bytes as UTF-8.
				return new Response(HttpURLConnection.HTTP_OK, cached, null);
			}
		}
		Response response;
		try {
			response = execute("GET", url, headers, null, timeout);
		} catch (IOException e) {
			// Only I/O failures fall back, and then to a cached copy of any age. A reply with an
			// error status is returned as it is and never cached.
			byte[] cached = cacheParams == null ? null : CacheManager.getCacheIgnoreExpire(url);
			if (cached == null) {
				throw e;
			}
			return new Response(HttpURLConnection.HTTP_OK, cached, null);
		}
		if (cacheParams != null && response.status / 100 == 2) {
			CacheManager.putCache(url, response.body, cacheParams.getStore(), cacheParams.getExpire());
		}
		return response;
	}

	static Response execute(String method, String url, Map<String, String> headers, HttpEntity entity, int timeout) throws IOException {
		HttpURLConnection conn = open(method, url, headers, entity, timeout);
		try {
			int code = conn.getResponseCode();
			// Error statuses read the error stream, which may be null; an empty body is used then.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			return new Response(code, in == null ? new byte[0] : readAll(in), charsetOf(conn.getContentType()));
		} finally {
			conn.disconnect();
		}
	}

	private static HttpURLConnection open(String method, String url, Map<String, String> headers, HttpEntity entity, int timeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(ascii(url)).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setUseCaches(false);
		conn.setRequestMethod(method);
		if (entity != null) {
			conn.setDoOutput(true);
			// The entity's Content-Type is set before the header loop, so a header named
			// Content-Type replaces it.
			if (entity.getContentType() != null) {
				conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			}
		}
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet()) {
				conn.setRequestProperty(e.getKey(), e.getValue());
			}
		}
		// The body is written after all request properties, since they can't be changed once the
		// output stream is open.
		if (entity != null) {
			OutputStream out = conn.getOutputStream();
			try {
				entity.writeTo(out);
			} finally {
				out.close();
			}
		}
		return conn;
	}

	/** 像 Android 的 HttpURLConnection 一样, 把 URL 里的空格和非 ASCII 字符(如未编码的中文参数)按 UTF-8 百分号编码 */
	static String ascii(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			// Java bytes are signed, so every byte of a multibyte UTF-8 character is negative and
			// gets escaped. For example, a space becomes %20 and 中 (E4 B8 AD) becomes %E4%B8%AD,
			// while an existing % stays as it is.
			sb.append(b < 0 || b == ' ' ? String.format("%%%02X", b & 0xff) : String.valueOf((char) b));
		}
		return sb.toString();
	}

	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static String charsetOf(String contentType) {
		if (contentType == null) {
			return null;
		}
		int i = contentType.toLowerCase().indexOf("charset=");
		if (i < 0) {
			return null;
		}
		String charset = contentType.substring(i + 8).trim();
		int end = charset.indexOf(';');
		// For example, text/html; Charset="GBK"; x=y gives GBK. The search ignores case, the value
		// keeps its own case, the text is cut at the next semicolon, and quotes are removed.
		return (end >= 0 ? charset.substring(0, end) : charset).replace("\"", "").trim();
	}

	static class Response {
		final int status;
		final byte[] body;
		final String charset;

		Response(int status, byte[] body, String charset) {
			this.status = status;
			this.body = body;
			this.charset = charset;
		}
	}

	static String decode(byte[] body, String charset) {
		if (body == null) {
			return null;
		}
		try {
			// An unknown charset name falls back to the platform default charset.
			return new String(body, charset == null ? "UTF-8" : charset);
		} catch (UnsupportedEncodingException e) {
			return new String(body);
		}
	}
}
