/*
 * Moves itself horizontally through translationX: 0 when open, and its own width when closed,
 * hidden once the move ends. openLayer and closeLayer flip opened, report onOpen or onClose at
 * once, and report onOpened or onClosed when the move ends. A call that would not change the state
 * does nothing.
 */
package cn.com.zalmelia.android.common.widget.sectionlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 从右侧滑入、滑出的浮层. 关闭时移出自身右边界并隐藏.
 */
public class SlidingLayer extends FrameLayout {

	public interface OnInteractListener {
		void onOpen();

		void onClose();

		void onOpened();

		void onClosed();
	}

	private boolean opened;
	/**
	 * The duration, in milliseconds, of each animated move.
	 */
	private int maxScrollDuration = 300;
	private OnInteractListener listener;

	public SlidingLayer(Context context) {
		super(context);
		setVisibility(View.INVISIBLE);
	}

	public SlidingLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(View.INVISIBLE);
	}

	public void setOnInteractListener(OnInteractListener listener) {
		this.listener = listener;
	}

	public void setMaxScrollDuration(int duration) {
		maxScrollDuration = duration;
	}

	public boolean isOpened() {
		return opened;
	}

	public void openLayer(boolean smoothAnim) {
		if (opened) {
			return;
		}
		opened = true;
		setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.onOpen();
		}
		slideTo(0, smoothAnim, new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onOpened();
				}
			}
		});
	}

	public void closeLayer(boolean smoothAnim) {
		if (!opened) {
			return;
		}
		opened = false;
		if (listener != null) {
			listener.onClose();
		}
		slideTo(getWidth(), smoothAnim, new Runnable() {
			@Override
			public void run() {
				setVisibility(View.INVISIBLE);
				if (listener != null) {
					listener.onClosed();
				}
			}
		});
	}

	private void slideTo(float x, boolean smoothAnim, Runnable end) {
		// Cancelling lets an opposite call start from the current offset. A cancelled animation's
		// end action does not run.
		animate().cancel();
		// At width 0 the view is not laid out yet, so the move is applied at once and the end
		// action runs right away.
		if (smoothAnim && getWidth() > 0) {
			animate().translationX(x).setDuration(maxScrollDuration).withEndAction(end);
		} else {
			setTranslationX(x);
			end.run();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps a closed layer just past its right edge when its width changes.
		if (!opened) {
			setTranslationX(w);
		}
	}
}
