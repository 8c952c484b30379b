/*
 * Extracts a zip archive entry by entry into a directory. Each entry's canonical path is checked
 * against the target directory before anything is written, and a directory entry creates its
 * directory.
 */
package cn.com.fentara.common.android.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * zip 解压.
 */
public class ZipUtils {

	/** 把 zipFile 解压到 outDir(不存在则创建); 条目路径跳出 outDir 时抛 IOException */
	public static void unZipFolder(String zipFile, String outDir) throws IOException {
		File out = new File(outDir);
		out.mkdirs();
		// The trailing separator makes the prefix test exact: a sibling such as skin2 does not
		// match the root skin/.
		String root = out.getCanonicalPath() + File.separator;
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File target = new File(out, entry.getName());
				// For example, an entry "../x.png" resolves outside the root and stops extraction
				// with an exception; entries written before it remain.
				if (!target.getCanonicalPath().startsWith(root)) {
					throw new IOException("zip entry outside target dir: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent directories are created because an archive may list a file before, or
				// without, its directory entry.
				target.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(target);
				try {
					int n;
					// At the end of the current entry read returns -1, and getNextEntry then moves
					// to the next entry.
					while ((n = in.read(buffer)) != -1) {
						os.write(buffer, 0, n);
					}
				} finally {
					os.close();
				}
			}
		} finally {
			in.close();
		}
	}
}
