/*
 * Draws the image through three matrices: baseMatrix fits the drawable into the padded view,
 * suppMatrix holds the user's zoom and pan, and drawMatrix is base followed by supp. Pinch, double
 * tap and scroll each edit suppMatrix and then call apply. apply first shifts suppMatrix so the
 * image stays centered or edge to edge, then rebuilds drawMatrix. The attacher installs itself as
 * the view's touch listener and consumes every event.
 */
package cn.com.zalmelia.android.common.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给ImageView加上双指缩放、双击放大/复原、放大后拖动和单击回调. 图片先按FIT_CENTER
 * 放进视图, 缩放倍数在1到MAX_SCALE之间.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	/**
	 * Starts as identity, so scale 1 means the fitted size; getScale reads only its x scale,
	 * because every change keeps the x and y scales equal.
	 */
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final float[] values = new float[9];
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	private OnViewTapListener tapListener;

	public PhotoViewAttacher(ImageView view) {
		imageView = view;
		imageView.setOnTouchListener(this);
		scaleDetector = new ScaleGestureDetector(view.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event lets the detector go on to report taps and scrolls.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (tapListener != null) {
					tapListener.onViewTap(imageView, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap toggles: any zoom above 1 resets to the fitted view, otherwise it
				// zooms to 2x around the tap point.
				if (getScale() > 1f) {
					suppMatrix.reset();
					apply();
				} else {
					zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (getScale() > 1f) {
					// Scroll distances are the last position minus the current one, hence the
					// negation to move the image with the finger.
					suppMatrix.postTranslate(-dx, -dy);
					apply();
				}
				return true;
			}
		});
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		tapListener = listener;
	}

	private float getScale() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** 图片或视图大小改变后重新放置图片并复原缩放 */
	void update() {
		Drawable d = imageView.getDrawable();
		int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		baseMatrix.reset();
		suppMatrix.reset();
		// Without a sized drawable and a laid-out view, baseMatrix stays identity.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float scale = getScale();
		// The target is clamped to [1, MAX_SCALE] and only the remaining ratio is applied: at
		// scale 2.5 with factor 1.6, the target 4 becomes 3, so suppMatrix scales by 1.2.
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
		apply();
	}

	private void apply() {
		keepInBounds();
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		imageView.setImageMatrix(drawMatrix);
	}

	/** 图片比视图小的方向居中, 比视图大的方向不留空白 */
	private void keepInBounds() {
		Drawable d = imageView.getDrawable();
		if (d == null) {
			return;
		}
		Matrix m = new Matrix(baseMatrix);
		m.postConcat(suppMatrix);
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		m.mapRect(rect);
		float vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		float vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		suppMatrix.postTranslate(offset(rect.left, rect.right, vw), offset(rect.top, rect.bottom, vh));
	}

	private static float offset(float start, float end, float size) {
		if (end - start <= size) {
			// Smaller than the view, so it is centered: width 200 starting at 10 in a 300 view
			// moves by 40 to start at 50.
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		// Larger than the view, so a gap at the leading edge is closed first, else one at the
		// trailing edge: start -50, end 280 in a 300 view moves by 20.
		return end < size ? size - end : 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 放大时自己处理拖动, 不让外层ViewPager翻页
		if (v.getParent() != null) {
			// Multi-finger touches also keep the parent out, so a pinch that starts at scale 1 is
			// not taken for a page swipe.
			v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}
}
