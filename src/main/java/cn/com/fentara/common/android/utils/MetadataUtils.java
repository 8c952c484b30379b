package cn.com.fentara.common.android.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子/文章 HTML 附带的元数据. 格式: 页面里一个 id 为 metadata 的 script 元素, 内容是一个 JSON 对象, 例如
 * &lt;script type="application/json" id="metadata"&gt;{"pageCount":3,"title":"...","pages":["..."]}&lt;/script&gt;
 */
public class MetadataUtils {
	private static final Pattern METADATA = Pattern.compile(
			"<script[^>]*\\bid\\s*=\\s*[\"']metadata[\"'][^>]*>(.*?)</script>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/** 没有元数据或不是 JSON 对象时返回 null */
	public static Metadata praseHtml(String html) {
		if (html == null) {
			return null;
		}
		Matcher m = METADATA.matcher(html);
		if (!m.find()) {
			return null;
		}
		try {
			return new Metadata(new JSONObject(m.group(1).trim()));
		} catch (JSONException e) {
			return null;
		}
	}

	public static class Metadata {
		private final JSONObject json;

		Metadata(JSONObject json) {
			this.json = json;
		}

		public int size() {
			return json.length();
		}

		public int getInt(String key, int defValue) {
			return json.optInt(key, defValue);
		}

		public String getString(String key, String defValue) {
			return json.isNull(key) ? defValue : json.optString(key, defValue);
		}

		/** 原值: 字符串, 数字, JSONArray 或 JSONObject; 没有则为 null */
		public Object get(String key) {
			return json.opt(key);
		}
	}
}
