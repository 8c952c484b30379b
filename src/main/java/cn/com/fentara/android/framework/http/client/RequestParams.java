/*
 * Collects string and file parameters in two ordered maps and turns them into either an HTTP
 * entity or a query string. getEntity picks the body format from whether any file was added. With
 * no files it builds a UTF-8 form body from getPairs. Otherwise it builds a multipart body with
 * text parts first and then file parts. toString encodes only the string parameters.
 */
package cn.com.fentara.android.framework.http.client;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

/**
 * 请求参数: 只有字符串时是表单(application/x-www-form-urlencoded), 放入文件后是 multipart/form-data.
 */
public class RequestParams {
	/**
	 * Insertion order is kept, so the body and the query string list keys in put order. Putting an
	 * existing key again replaces its value but keeps its first position.
	 */
	private Map<String, String> params = new LinkedHashMap<String, String>();
	private Map<String, File> files = new LinkedHashMap<String, File>();

	/**
	 * A null key or null value is dropped silently instead of being stored.
	 */
	public void put(String key, String value) {
		if (key != null && value != null) {
			params.put(key, value);
		}
	}

	/**
	 * Throws before storing anything, so files holds only paths that were regular files at put
	 * time. A null file gives the message "null".
	 */
	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException(String.valueOf(file));
		}
		files.put(key, file);
	}

	HttpEntity getEntity() {
		// Any single file switches the whole request to multipart, and the string params then
		// travel as text/plain parts.
		if (files.isEmpty()) {
			return new UrlEncodedFormEntity(getPairs(), Charset.forName("UTF-8"));
		}
		MultipartEntityBuilder builder = MultipartEntityBuilder.create()
				.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(Charset.forName("UTF-8"));
		ContentType text = ContentType.create("text/plain", "UTF-8");
		for (Map.Entry<String, String> e : params.entrySet()) {
			builder.addTextBody(e.getKey(), e.getValue(), text);
		}
		for (Map.Entry<String, File> e : files.entrySet()) {
			// The part's filename is the file's own name, not its path, and the key is the form
			// field name.
			builder.addBinaryBody(e.getKey(), e.getValue(), ContentType.APPLICATION_OCTET_STREAM, e.getValue().getName());
		}
		return builder.build();
	}

	private List<NameValuePair> getPairs() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			list.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		return list;
	}

	/** 字符串参数的查询串, 如 a=1&b=%E4%B8%AD */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// URLEncoder uses form encoding, so a space becomes '+': "x y" encodes as "x+y".
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// The platform is required to support UTF-8, so this branch only turns the checked
			// exception into an unchecked one.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
