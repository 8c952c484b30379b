/*
 * Static helpers for UTF-8 text reads and writes, recursive deletion and recursive size. delete
 * and getDirSize recurse through subdirectories; deleteDirectory clears contents depth-first
 * before removing the directory itself.
 */
package cn.com.fentara.common.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写与删除. 文本一律按 UTF-8.
 */
public class FileUtils {

	public static String readTextFile(File file) throws IOException {
		// readTextInputStream closes the stream, so nothing is left open here.
		return readTextInputStream(new FileInputStream(file));
	}

	/** 读完并关闭流; 流为 null 时返回 null */
	public static String readTextInputStream(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// Decoding happens only after all bytes are collected, so a multibyte character split
			// across two reads still decodes correctly.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	public static void writeTextFile(File file, String text) throws IOException {
		File parent = file.getParentFile();
		if (parent != null) {
			// The mkdirs result is not checked. If the parent still does not exist, the
			// FileOutputStream below throws FileNotFoundException.
			parent.mkdirs();
		}
		// An existing file is truncated and overwritten.
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/** 删除文件, 或整个目录 */
	public static boolean delete(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		if (file.isDirectory()) {
			deleteDirectory(file, true);
			// deleteDirectory returns nothing, so success is judged by whether the directory is
			// gone afterwards.
			return !file.exists();
		}
		return file.delete();
	}

	public static boolean deleteFile(File file) {
		// A directory gives false here; use delete for directories.
		return file != null && file.isFile() && file.delete();
	}

	/** 删除目录下的全部内容; deleteSelf 为 true 时连目录本身一起删除 */
	public static void deleteDirectory(File dir, boolean deleteSelf) {
		// listFiles gives null for a non-directory or when the listing fails. In that case only
		// the deletion of dir itself is tried.
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					// Children are emptied first because File.delete cannot remove a non-empty
					// directory.
					deleteDirectory(f, true);
				} else {
					f.delete();
				}
			}
		}
		if (deleteSelf && dir != null) {
			dir.delete();
		}
	}

	/** 目录(含子目录)下所有文件的字节数; 文件则为其长度 */
	public static long getDirSize(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		if (dir.isFile()) {
			return dir.length();
		}
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				// Each subdirectory adds the sizes of its own files, so the total covers every
				// nesting level.
				size += getDirSize(f);
			}
		}
		return size;
	}
}
