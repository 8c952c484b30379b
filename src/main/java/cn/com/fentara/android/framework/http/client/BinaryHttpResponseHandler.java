/*
 * Hands a successful body to onSuccess(InputStream) as an in-memory stream, so the base class's
 * string onSuccess is never called.
 */
package cn.com.fentara.android.framework.http.client;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * 二进制正文(如验证码图片), 以流的形式交给 onSuccess(InputStream).
 */
public class BinaryHttpResponseHandler extends AsyncHttpResponseHandler {

	public void onSuccess(InputStream stream) {
	}

	@Override
	protected void onResponse(int statusCode, byte[] body, String charset) {
		onSuccess(new ByteArrayInputStream(body));
	}
}
