/*
 * Runs GET and POST requests on a thread pool and posts their results to an
 * AsyncHttpResponseHandler. Every get and post overload ends in submit, which calls HttpClient on
 * a worker. GETs go through getWithCache, so CacheParams decide cache reads and writes; POSTs go
 * through execute with no caching. The shared instance uses an unbounded cached pool, and
 * getHttpClientAndFixedThreadPool keeps one fixed-size client per size.
 */
package cn.com.fentara.android.framework.http.client;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.client.HttpResponseException;

import cn.com.fentara.android.framework.cache.CacheManager;

/**
 * 异步 HTTP 客户端: 请求放到线程池执行, 结果在主线程回调 AsyncHttpResponseHandler. GET 按 CacheParams 读写缓存.
 */
public class AsyncHttpClient {
	/** 是否启用 MAA 加速代理, 由启动页按 AppUtils.maaIsEnabled 设置 */
	public static boolean maaIsEnabled = false;

	private static AsyncHttpClient instance;
	/**
	 * Keyed by pool size. For example, two callers asking for size 3 share one client, its three
	 * threads and its timeout.
	 */
	private static Map<Integer, AsyncHttpClient> fixedClients = new HashMap<Integer, AsyncHttpClient>();

	private final ExecutorService threadPool;
	private int timeout = 20 * 1000;

	private AsyncHttpClient(ExecutorService threadPool) {
		this.threadPool = threadPool;
	}

	/**
	 * Every pool thread is a daemon named AsyncHttpClient, so pending requests never keep the JVM
	 * from exiting.
	 */
	private static final ThreadFactory DAEMON = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AsyncHttpClient");
			t.setDaemon(true);
			return t;
		}
	};

	public static synchronized AsyncHttpClient getHttpClientInstance() {
		if (instance == null) {
			instance = new AsyncHttpClient(Executors.newCachedThreadPool(DAEMON));
		}
		return instance;
	}

	/** 线程数固定为 size 的客户端, 同一 size 共用一个 */
	public static synchronized AsyncHttpClient getHttpClientAndFixedThreadPool(int size) {
		AsyncHttpClient client = fixedClients.get(size);
		if (client == null) {
			client = new AsyncHttpClient(Executors.newFixedThreadPool(size, DAEMON));
			fixedClients.put(size, client);
		}
		return client;
	}

	/** 连接和读取超时, 毫秒 */
	public void setTimeout(int timeout) {
		// The timeout belongs to a shared client object, so changing it affects every caller of
		// that instance.
		this.timeout = timeout;
	}

	public void get(Context context, String url, CacheParams cacheParams, AsyncHttpResponseHandler responseHandler) {
		get(context, url, null, null, cacheParams, responseHandler);
	}

	public void get(Context context, String url, Map<String, String> headers, RequestParams params, CacheParams cacheParams,
			AsyncHttpResponseHandler responseHandler) {
		submit(context, "GET", HttpClient.getUrlWithQueryString(url, params), headers, null, null, cacheParams, responseHandler);
	}

	public void post(String url, AsyncHttpResponseHandler responseHandler) {
		post(null, url, null, null, null, responseHandler);
	}

	public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		post(null, url, null, params, null, responseHandler);
	}

	public void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		post(context, url, null, params, null, responseHandler);
	}

	public void post(String url, Map<String, String> headers, RequestParams params, String contentType,
			AsyncHttpResponseHandler responseHandler) {
		post(null, url, headers, params, contentType, responseHandler);
	}

	/** contentType 不为 null 时代替正文本身的 Content-Type */
	public void post(Context context, String url, Map<String, String> headers, RequestParams params, String contentType,
			AsyncHttpResponseHandler responseHandler) {
		// A missing params becomes an empty RequestParams, so the worker can always ask it for an
		// entity.
		submit(context, "POST", url, headers, params == null ? new RequestParams() : params, contentType, null, responseHandler);
	}

	private void submit(final Context context, final String method, final String url, final Map<String, String> headers,
			final RequestParams params, final String contentType, final CacheParams cacheParams,
			final AsyncHttpResponseHandler responseHandler) {
		// The timeout is copied at submit time, so a later setTimeout doesn't change requests
		// already queued.
		final int requestTimeout = timeout;
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (context != null) {
						// Passing null only sets up the cache when no directories exist yet;
						// requests without a context skip this.
						CacheManager.init(context, null);
					}
					HttpClient.Response response;
					if ("GET".equals(method)) {
						response = HttpClient.getWithCache(url, headers, cacheParams, requestTimeout);
					} else {
						Map<String, String> all = new HashMap<String, String>();
						if (headers != null) {
							all.putAll(headers);
						}
						// The explicit contentType is put last, so it replaces any Content-Type in
						// headers, and in open it also wins over the entity's own type.
						if (contentType != null) {
							all.put("Content-Type", contentType);
						}
						response = HttpClient.execute(method, url, all, params.getEntity(), requestTimeout);
					}
					// Without a handler the request still runs and its result is discarded.
					if (responseHandler == null) {
						return;
					}
					// Only 2xx counts as success. For example, a 304 or 404 goes to sendFailure
					// along with the server's body.
					if (response.status / 100 == 2) {
						responseHandler.sendSuccess(response.status, response.body, response.charset);
					} else {
						responseHandler.sendFailure(new HttpResponseException(response.status, method + " " + url),
								response.body, response.charset);
					}
				} catch (Throwable e) {
					// Thrown errors of any kind reach onFailure with null content.
					if (responseHandler != null) {
						responseHandler.sendFailure(e, null, null);
					}
				}
			}
		});
	}
}
