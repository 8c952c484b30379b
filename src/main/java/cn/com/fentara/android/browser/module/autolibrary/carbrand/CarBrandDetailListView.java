/*
 * A ListView that also watches touches for horizontal flings and reports them as left or right
 * slips to a registered listener. Normal scrolling and taps still reach the ListView.
 */
package cn.com.fentara.android.browser.module.autolibrary.carbrand;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.widget.ListView;

public class CarBrandDetailListView extends ListView{

	private GestureDetector gestureDetector;
	private CarBrandDetailListViewGestureListener listener;

	public CarBrandDetailListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context,new GestureListener());
	}

	public CarBrandDetailListView(Context context) {
		super(context);
		gestureDetector = new GestureDetector(context,new GestureListener());
	}

	public CarBrandDetailListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		gestureDetector = new GestureDetector(context,new GestureListener());
	}
	
	/**
	 * Only one listener is held; when it is null, flings are detected but not reported.
	 */
	public void setOnListViewGesture(CarBrandDetailListViewGestureListener l){
		listener = l;
	}

	private class GestureListener implements OnGestureListener {

		/**
		 * Returning true for the down event lets the detector keep tracking the gesture, so it can
		 * later report a fling.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Distances are start minus end, so a positive x means the finger moved left. For example,
		// a fling from x=300 to x=200 gives 100, which counts as a left slip.
		final float xDistance = e1.getX() - e2.getX();
		final float yDistance = e1.getY() - e2.getY();
		// only mostly horizontal flings longer than 50px count as slips
		if (Math.abs(xDistance) > Math.abs(yDistance)){
			if (e1.getX() - e2.getX() > 50) {
				if(listener != null)listener.onLeftSlip();
			} else if (e1.getX() - e2.getX() < -50) {
				 if(listener != null)listener.onRightSlip();
			}
		}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			
			return false;
		}
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Every event is seen by the detector and then passed on to ListView as well.
		gestureDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	public interface CarBrandDetailListViewGestureListener {
		public void onLeftSlip();
		public void onRightSlip();
	}
}
