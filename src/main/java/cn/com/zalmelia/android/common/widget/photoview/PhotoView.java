/*
 * An ImageView whose drawable matrix is owned by a PhotoViewAttacher. The scale type is pinned to
 * MATRIX, and any new image or size change tells the attacher to refit the image and reset the
 * zoom.
 */
package cn.com.zalmelia.android.common.widget.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放的图片视图, 手势由PhotoViewAttacher处理. 图片总是按比例居中显示,
 * 所以setScaleType只能是矩阵方式.
 */
public class PhotoView extends ImageView {

	private PhotoViewAttacher attacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Calls super directly because this class's own setScaleType ignores every value.
		super.setScaleType(ScaleType.MATRIX);
		attacher = new PhotoViewAttacher(this);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		attacher.setOnViewTapListener(listener);
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// 缩放由矩阵完成, 初始即为居中适应
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		update();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		update();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		update();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		update();
	}

	private void update() {
		// The ImageView constructor can set an image from XML before the attacher exists, which is
		// why this check is needed.
		if (attacher != null) {
			attacher.update();
		}
	}
}
