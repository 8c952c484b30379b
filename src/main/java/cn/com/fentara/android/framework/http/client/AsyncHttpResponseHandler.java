/*
 * Carries a request result from the worker thread to the main thread. sendSuccess and sendFailure
 * post to a main-looper Handler, which then calls the overridable callbacks.
 */
package cn.com.fentara.android.framework.http.client;

import android.os.Handler;
import android.os.Looper;

/**
 * AsyncHttpClient 的回调. 请求在工作线程执行, 结果经主线程 Handler 回到 onSuccess / onFailure.
 */
public class AsyncHttpResponseHandler {
	/**
	 * Bound to the main looper, so this handler can be built on any thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void onSuccess(int statusCode, String content) {
	}

	/** content 为出错时服务器返回的正文, 没有则为 null */
	public void onFailure(Throwable error, String content) {
	}

	/** 主线程上处理 2xx 正文; 子类按需要的类型解析 */
	protected void onResponse(int statusCode, byte[] body, String charset) {
		// Decodes with the response charset, or UTF-8 when there is none.
		onSuccess(statusCode, HttpClient.decode(body, charset));
	}

	void sendSuccess(final int statusCode, final byte[] body, final String charset) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				onResponse(statusCode, body, charset);
			}
		});
	}

	void sendFailure(final Throwable error, final byte[] body, final String charset) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				onFailure(error, HttpClient.decode(body, charset));
			}
		});
	}
}
