/*
 * Pairs a cached file with its expiry moment in epoch milliseconds; only this package reads the
 * expiry.
 */
package cn.com.fentara.android.framework.cache;

import java.io.File;

/**
 * 一条缓存: 某个 url 的文件和过期时间(毫秒时间戳).
 */
public class Cache {
	private final File file;
	private final long expireTime;

	Cache(File file, long expireTime) {
		this.file = file;
		this.expireTime = expireTime;
	}

	public File getFile() {
		return file;
	}

	boolean isExpired() {
		return System.currentTimeMillis() >= expireTime;
	}
}
