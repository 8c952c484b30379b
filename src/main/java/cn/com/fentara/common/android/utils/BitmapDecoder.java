/*
 * Decodes a resource or file into a smaller bitmap in two passes. The first pass reads only the
 * image size. calculateInSampleSize picks a power-of-two sample rate from that size. The second
 * pass decodes the pixels at that rate.
 */
package cn.com.fentara.common.android.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按需要的宽高缩小采样后解码图片, 省内存.
 */
public class BitmapDecoder {

	public static Bitmap decodeBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decode fills outWidth and outHeight and returns no bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/** 文件不存在或不是图片时返回 null */
	public static Bitmap getBitmapByFilePath(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// For a missing or non-image file the bounds stay negative, so the loop below never
		// doubles and the second decode returns null.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 不小于要求宽高的最大 2 的幂采样率; 要求宽高不大于 0 时不缩小 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int sample = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return sample;
		}
		// The rate doubles only while both halved sides still meet the request. For example, a
		// 1000x800 image with a 300x200 request: at rate 2 the sides are 500 and 400, both enough;
		// at rate 4 the width would be 250, which is less than 300, so the rate stays 2.
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		return sample;
	}
}
