/*
 * An ImageView that measures normally and then forces its height to equal the measured width.
 */
package cn.com.zalmelia.android.browser.cropphoto;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 方形头像: 高度总等于宽度
 */
public class SquareImage extends ImageView {

	public SquareImage(Context context) {
		super(context);
	}

	public SquareImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The height spec is ignored; for example, a measured width of 200 px gives 200x200 even
		// when the parent offers less height.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
