/*
 * Parses a response body as JSON and routes the result to a callback. The body is decoded once and
 * read as a single JSON value. An object goes to the JSONObject onSuccess overload and an array to
 * the JSONArray one. A parse error, or a value of any other type, goes to onFailure along with the
 * decoded text. Subclasses override only the empty overloads they need.
 */
package cn.com.fentara.android.framework.http.client;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 正文按 JSON 解析: 对象回 onSuccess(int, JSONObject), 数组回 onSuccess(int, JSONArray), 解析失败回 onFailure(JSONException, 正文).
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

	public void onSuccess(int statusCode, JSONObject response) {
	}

	public void onSuccess(int statusCode, JSONArray response) {
	}

	@Override
	protected void onResponse(int statusCode, byte[] body, String charset) {
		String content = HttpClient.decode(body, charset);
		Object json;
		try {
			// Trimming lets surrounding whitespace or a trailing newline pass. nextValue reads
			// just the first value, so text after it is not examined.
			json = new JSONTokener(content.trim()).nextValue();
		} catch (JSONException e) {
			onFailure(e, content);
			return;
		}
		if (json instanceof JSONObject) {
			onSuccess(statusCode, (JSONObject) json);
		} else if (json instanceof JSONArray) {
			onSuccess(statusCode, (JSONArray) json);
		} else {
			// A bare string, number, boolean or JSON null lands here; for example, the body "42"
			// parses to an Integer.
			onFailure(new JSONException("not a JSON object or array: " + content), content);
		}
	}
}
