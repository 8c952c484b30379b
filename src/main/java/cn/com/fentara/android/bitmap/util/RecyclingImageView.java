/*
 * ImageView subclass that adds no behavior; its three constructors pass straight to ImageView so
 * it can be built in code or inflated from XML with or without a default style.
 */
package cn.com.fentara.android.bitmap.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 列表中由 ImageFetcher 填图的 ImageView.
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
