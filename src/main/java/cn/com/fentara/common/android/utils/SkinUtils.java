/*
 * Applies and fetches skin images kept per app version under files/skin. setSkinByHeight finds
 * this build's versionName, decodes a png from that folder, and sets it as the view background.
 * downLoadNewSkins downloads a zip beside that folder, extracts it with ZipUtils, and removes the
 * zip. Skins only show after downLoadNewSkins has filled the folder for the same versionName that
 * setSkinByHeight reads.
 */
package cn.com.fentara.common.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.io.File;
import java.io.IOException;

import cn.com.fentara.android.framework.http.client.HttpClient;

/**
 * 换肤: 皮肤包(zip, 内含 png)下载解压到 files/skin/&lt;版本名&gt;, 界面用其中同名 png 作背景; 没有皮肤时界面不变.
 */
public class SkinUtils {

	private static File skinDir(Context context, String versionName) {
		// For example, version "2.1" resolves to <filesDir>/skin/2.1.
		return new File(new File(context.getFilesDir(), "skin"), versionName);
	}

	/** 用皮肤里的 pngName 作 view 的背景, 并把 view 高度设为 height(大于 0 时) */
	public static void setSkinByHeight(Context context, View view, String pngName, int height) {
		String versionName;
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		// String.valueOf makes a null versionName the directory name "null" instead of throwing.
		File png = new File(skinDir(context, String.valueOf(versionName)), pngName);
		// A missing file or an undecodable image yields null, and the view is then left unchanged.
		Bitmap bitmap = png.isFile() ? BitmapFactory.decodeFile(png.getPath()) : null;
		if (bitmap == null) {
			return;
		}
		view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
		// A height of zero or less keeps the current layout height, and a view with no layout
		// params is not resized.
		if (height > 0 && view.getLayoutParams() != null) {
			view.getLayoutParams().height = height;
			view.requestLayout();
		}
	}

	/** 下载 url 的皮肤包给 versionName 版本用; url 为空时没有新皮肤. 在工作线程调用. */
	public static void downLoadNewSkins(Context context, String url, String versionName) {
		if (url == null || url.length() == 0) {
			return;
		}
		File dir = skinDir(context, versionName);
		// The zip sits next to the version folder, for example skin/2.1.zip, so it is not inside
		// the extraction target.
		File zip = new File(dir.getParentFile(), versionName + ".zip");
		try {
			HttpClient.getHttpClientInstance().downloadToFile(url, zip, false);
			// If extraction throws partway, the files already written stay in the folder.
			ZipUtils.unZipFolder(zip.getPath(), dir.getPath());
		} catch (IOException e) {
			Logs.w("SkinUtils", "skin download failed: " + e);
		} finally {
			// The zip is removed on success and on failure alike, so only extracted files remain.
			zip.delete();
		}
	}
}
