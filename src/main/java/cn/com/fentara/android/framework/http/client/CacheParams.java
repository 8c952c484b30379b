package cn.com.fentara.android.framework.http.client;

/**
 * 缓存策略: store 1 = 内部缓存目录, 2 = SD卡缓存目录; expire 为有效秒数; refresh 为 true 时不读未过期缓存, 直接请求网络.
 * 两个参数的构造不给有效期, 所以总是先请求网络, 缓存只在网络失败或 CacheManager.getCacheIgnoreExpire 时用到.
 */
public class CacheParams {
	private int store;
	private int expire;
	private boolean refresh;

	public CacheParams(int store, boolean refresh) {
		this(store, 0, refresh);
	}

	public CacheParams(int store, int expire, boolean refresh) {
		this.store = store;
		this.expire = expire;
		this.refresh = refresh;
	}

	public int getStore() {
		return store;
	}

	public int getExpire() {
		return expire;
	}

	public boolean isRefresh() {
		return refresh;
	}
}
