/*
 * Renders a drawable resource into a new ARGB bitmap of a given size so it can serve as the
 * fetcher's placeholder image.
 */
package cn.com.zalmelia.android.browser;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * 把一个 drawable 资源画成指定大小的位图, 作为取图时的占位图
 */
class LoadingImages {

	static Bitmap create(Resources resources, int width, int height, int resId) {
		Drawable drawable = resources.getDrawable(resId);
		// A width or height of zero or less falls back to the intrinsic size. A drawable with no
		// intrinsic size, which reports -1, becomes 1x1.
		if (width <= 0 || height <= 0) {
			width = Math.max(1, drawable.getIntrinsicWidth());
			height = Math.max(1, drawable.getIntrinsicHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The bounds stretch the drawable to fill the whole bitmap.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}
}
