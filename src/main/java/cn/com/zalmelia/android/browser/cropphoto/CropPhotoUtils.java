/*
 * Static helpers for taking and cropping photos. getOutputMediaFile and getCropPhoto build
 * dir/name.jpg files, and getOutputMediaFileUri also remembers the file it hands out in two static
 * fields, which getPhotoFileDir and getPhotoFileName read back later. getUriString turns a file or
 * content Uri into a path. preCrop rotates and shrinks that file in place before cropping, and
 * getBitmap decodes any Uri. Because the remembered file lives in static fields, only the most
 * recent getOutputMediaFileUri call is kept, and the fields are shared by every caller in the
 * process.
 */
package cn.com.zalmelia.android.browser.cropphoto;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import cn.com.fentara.common.android.utils.BitmapDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 拍照和裁剪用到的图片文件: 名为 name 的图存为 dir/name.jpg.
 * 裁剪界面(action android.intent.action.CROP)取 extras image_uri, path, name, 把结果写到 path/name.jpg,
 * 并以 crop_image_uri 返回它的 Uri.
 */
public class CropPhotoUtils {
	/** 裁剪框是否为圆形(boolean) */
	public static final String CROP_RECT_KEY = "crop_rect_circle";

	/**
	 * Both fields are null until the first getOutputMediaFileUri call, and each later call
	 * overwrites both.
	 */
	private static File photoFileDir;
	private static String photoFileName;

	/** dir/name.jpg, dir 不存在时先建好 */
	public static File getOutputMediaFile(File dir, String name) {
		// The result of mkdirs is ignored, so if the directory cannot be made the File is still
		// returned and the failure only shows up when something writes to it.
		dir.mkdirs();
		return new File(dir, name + ".jpg");
	}

	/** 给相机写照片的文件 Uri; 记住这个文件, 拍完后由 getPhotoFileDir/getPhotoFileName 取回 */
	public static Uri getOutputMediaFileUri(File dir, String name) {
		File file = getOutputMediaFile(dir, name);
		photoFileDir = dir;
		// The stored name includes the suffix; for example, name "avatar" is stored as
		// "avatar.jpg".
		photoFileName = file.getName();
		return Uri.fromFile(file);
	}

	/** 最近一次 getOutputMediaFileUri 的目录 */
	public static File getPhotoFileDir() {
		return photoFileDir;
	}

	/** 最近一次 getOutputMediaFileUri 的文件名 */
	public static String getPhotoFileName() {
		return photoFileName;
	}

	/** 裁剪后名为 name 的图 */
	public static File getCropPhoto(File dir, String name) {
		// Unlike getOutputMediaFile, this does not create dir; it only names the file.
		return new File(dir, name + ".jpg");
	}

	/** uri 所指图片的文件路径, 找不到文件时为 null */
	public static String getUriString(Context context, Uri uri) {
		// File Uris skip the content query and return their path as is.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Other Uris are resolved through the content resolver's DATA column, and only the first
		// row is read.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// An empty cursor gives null, and the finally block closes the cursor on every path.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 裁剪前整理照片文件 path(为 null 时不用整理): 按拍照时的方向转正, 缩到不超过屏幕大小后写回原文件.
	 */
	public static void preCrop(Activity activity, Uri uri, String path) {
		if (path == null || !new File(path).isFile()) {
			return;
		}
		// size is the longer screen side; for example, 1080x1920 gives 1920, which bounds both
		// decode dimensions and the scale below.
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int size = Math.max(dm.widthPixels, dm.heightPixels);
		Bitmap bitmap = BitmapDecoder.getBitmapByFilePath(path, size, size);
		if (bitmap == null) {
			return;
		}
		int degrees = 0;
		// If the EXIF data cannot be read, degrees stays 0 and the photo is written back
		// unrotated.
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
		} catch (IOException e) {
		}
		// scale is capped at 1, so images are only shrunk; for example, a decoded 3000x2000 image
		// with size 1920 gives 1920/3000 = 0.64, which yields 1920x1280.
		float scale = Math.min(1f, (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		// When no rotation or shrink is needed, the decoded bitmap is re-encoded without a matrix
		// copy.
		if (degrees != 0 || scale < 1f) {
			Matrix matrix = new Matrix();
			// Using postScale and then postRotate applies the scale first. createBitmap sizes the
			// new bitmap to the transformed bounds, so a 90 or 270 degree turn swaps width and
			// height.
			matrix.postScale(scale, scale);
			matrix.postRotate(degrees);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		// The image is written to path.tmp first and then renamed over the original, so a failed
		// compress leaves the original file untouched.
		File tmp = new File(path + ".tmp");
		try {
			FileOutputStream out = new FileOutputStream(tmp);
			boolean ok;
			try {
				ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			// Only a successful compress followed by a successful rename returns early. Every
			// other outcome, including an IOException, falls through and deletes the temporary
			// file.
			if (ok && tmp.renameTo(new File(path))) {
				return;
			}
		} catch (IOException e) {
		}
		tmp.delete();
	}

	/** uri 所指的图, 读不出时为 null */
	public static Bitmap getBitmap(Context context, Uri uri) {
		// A null uri, an IOException while opening or closing, or data BitmapFactory cannot decode
		// all end in null.
		if (uri == null) {
			return null;
		}
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				// The stream is closed even if decoding throws.
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
