/*
 * Keeps HTTP response bodies as files named by the MD5 of their URL. It indexes them in one SQLite
 * table keyed by URL, which holds the file path, the store and the expiry. init must run first to
 * create the directories, and dbHelper must be set from outside; until then reads return null and
 * writes do nothing. Every index access happens inside a synchronized static method. The clear
 * methods match index rows against the files on disk.
 */
package cn.com.fentara.android.framework.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

import cn.com.fentara.android.framework.db.DBHelper;
import cn.com.fentara.common.android.utils.FileUtils;

/**
 * 网络缓存: 正文存为文件(store 1 在内部缓存目录, store 2 在 SD 卡目录), 索引(url, 文件, 过期时间)存在 dbHelper 的数据库里.
 * 另外给出应用在 SD 卡上的各个目录. 没有 dbHelper 时不缓存.
 */
public class CacheManager {
	private static final String TABLE = "fentara_http_cache";

	public static DBHelper dbHelper;
	public static File logDir;
	public static File downloadDir;
	public static File offlineZip;
	public static File offlineUnZip;
	public static File userAvatar;

	private static File internalDir;
	private static File externalDir;
	/**
	 * Remembers which helper already has the table, so the CREATE runs once per helper and runs
	 * again if dbHelper is replaced.
	 */
	private static DBHelper tableReadyFor;

	/** 按应用在 SD 卡上的目录名 sdName 建各目录; sdName 为 null 时只在尚未初始化时用包名初始化 */
	public static synchronized void init(Context context, String sdName) {
		// A null name only fills in a first setup, so callers that pass null after startup never
		// move directories that are already named.
		if (sdName == null) {
			if (internalDir != null) {
				return;
			}
			sdName = context.getPackageName();
		}
		File base = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is unavailable, so the app's
		// private files directory is used instead.
		if (base == null) {
			base = context.getFilesDir();
		}
		File root = new File(base, sdName);
		internalDir = new File(context.getCacheDir(), "http");
		externalDir = new File(root, "cache");
		logDir = new File(root, "log");
		downloadDir = new File(root, "download");
		offlineZip = new File(root, "offline/zip");
		offlineUnZip = new File(root, "offline/unzip");
		userAvatar = new File(root, "avatar");
		for (File dir : new File[] { internalDir, externalDir, logDir, downloadDir, offlineZip, offlineUnZip, userAvatar }) {
			dir.mkdirs();
		}
	}

	private static SQLiteDatabase db() {
		DBHelper helper = dbHelper;
		if (helper == null) {
			return null;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		if (tableReadyFor != helper) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (url TEXT PRIMARY KEY, file TEXT, store INTEGER, expire INTEGER)");
			tableReadyFor = helper;
		}
		return db;
	}

	/** url 的缓存, 没有或文件已不在时为 null(不看是否过期) */
	public static synchronized Cache getCacheFile(String url) {
		SQLiteDatabase db = db();
		if (db == null || url == null) {
			return null;
		}
		Cursor c = db.query(TABLE, new String[] { "file", "expire" }, "url=?", new String[] { url }, null, null, null);
		try {
			if (c.moveToFirst()) {
				File file = new File(c.getString(0));
				// A row whose file was deleted outside the index gives null, the same as a missing
				// row; the row itself stays.
				if (file.isFile()) {
					return new Cache(file, c.getLong(1));
				}
			}
		} finally {
			c.close();
		}
		return null;
	}

	/** 未过期的缓存内容, 否则 null */
	public static byte[] getCache(String url) {
		Cache cache = getCacheFile(url);
		// Expiry is checked only here; getCacheIgnoreExpire returns the same file no matter how
		// old it is.
		return cache == null || cache.isExpired() ? null : read(cache.getFile());
	}

	public static byte[] getCacheIgnoreExpire(String url) {
		Cache cache = getCacheFile(url);
		return cache == null ? null : read(cache.getFile());
	}

	/** 写入缓存, expireSec 秒后过期 */
	public static synchronized void putCache(String url, byte[] data, int store, int expireSec) {
		SQLiteDatabase db = db();
		// Any store other than 2 goes to the internal cache directory; a null dir means init has
		// not run yet.
		File dir = store == 2 ? externalDir : internalDir;
		if (db == null || dir == null) {
			return;
		}
		dir.mkdirs();
		// The file name is the MD5 hex of the URL, so writing the same URL again overwrites the
		// same file, and replace below overwrites its row.
		File file = new File(dir, md5(url));
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// A failed write removes the partial file and leaves any old row untouched.
			file.delete();
			return;
		}
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("file", file.getAbsolutePath());
		values.put("store", store);
		// The multiplication is done in long so large second counts can't overflow int. An
		// expireSec of 0 stores expire equal to now, which already counts as expired.
		values.put("expire", System.currentTimeMillis() + expireSec * 1000L);
		db.replace(TABLE, null, values);
	}

	public static synchronized void clearAllCache() {
		SQLiteDatabase db = db();
		if (db != null) {
			// Emptying the table first leaves clearUnUserFile with no indexed paths, so it deletes
			// every file in both cache directories.
			db.delete(TABLE, null, null);
		}
		clearUnUserFile();
	}

	/** store 目录所占字节数 */
	public static long getUsedCacheSize(int store) {
		File dir = store == 2 ? externalDir : internalDir;
		return dir == null ? 0 : FileUtils.getDirSize(dir);
	}

	/** 删除 store 中已过期的缓存 */
	public static synchronized void clearNeedClearCache(int store) {
		SQLiteDatabase db = db();
		if (db == null) {
			return;
		}
		// Uses the same boundary as Cache.isExpired, so an expiry equal to now counts as expired.
		// Files are deleted first, then the rows that match the same arguments.
		String where = "store=? AND expire<=?";
		String[] args = new String[] { String.valueOf(store), String.valueOf(System.currentTimeMillis()) };
		Cursor c = db.query(TABLE, new String[] { "file" }, where, args, null, null, null);
		try {
			while (c.moveToNext()) {
				new File(c.getString(0)).delete();
			}
		} finally {
			c.close();
		}
		db.delete(TABLE, where, args);
	}

	/** 删除缓存目录里没有索引的文件 */
	public static synchronized void clearUnUserFile() {
		Set<String> used = new HashSet<String>();
		SQLiteDatabase db = db();
		if (db != null) {
			Cursor c = db.query(TABLE, new String[] { "file" }, null, null, null, null, null);
			try {
				while (c.moveToNext()) {
					used.add(c.getString(0));
				}
			} finally {
				c.close();
			}
		}
		// Compares absolute paths, the form that putCache stores. A directory that is not
		// initialized or can't be listed is skipped.
		for (File dir : new File[] { internalDir, externalDir }) {
			File[] files = dir == null ? null : dir.listFiles();
			if (files == null) {
				continue;
			}
			for (File f : files) {
				if (!used.contains(f.getAbsolutePath())) {
					FileUtils.delete(f);
				}
			}
		}
	}

	private static byte[] read(File file) {
		try {
			InputStream in = new FileInputStream(file);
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
		} catch (IOException e) {
			return null;
		}
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			// Signum 1 reads the digest as a positive number, and %032x pads leading zeros so the
			// name is always 32 hex digits. For example, a digest starting with byte 0x0a keeps
			// its leading 0.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
