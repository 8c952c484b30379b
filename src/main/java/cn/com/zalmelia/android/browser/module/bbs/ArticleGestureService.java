/*
 * Sorts a fling by its direction and horizontal speed. A fast, mostly horizontal swipe to the left
 * returns true, and a fast, mostly horizontal swipe to the right calls the activity's back action.
 * Every other gesture returns false.
 */
package cn.com.zalmelia.android.browser.module.bbs;

import android.app.Activity;
import android.view.MotionEvent;

public class ArticleGestureService {

	/**
	 * Minimum absolute horizontal fling velocity, in the units the gesture detector supplies, for
	 * a swipe to count.
	 */
	private static final int  mvelocityX = 200;

	public static boolean onFling(Activity activity, MotionEvent e1,
			MotionEvent e2, float velocityX, float velocityY) 
	{
		boolean result = true;
		float x1 = e1.getX(); 
		float x2 = e2.getX(); 
		float y1 = e1.getY(); 
		float y2 = e2.getY(); 
		//斜着划屏幕，水平方向速度要大
		if ((Math.abs(velocityX) > mvelocityX) && y2 <= y1 && x1 >x2 && (x1 - x2) > ((y1 - y2) * 2))
		{
			result = true;
		}
		else if (y2 < y1 && x1 >x2 && (x1 - x2) < (y1 - y2)) 
		{
			result = false;
		}
		else if((Math.abs(velocityX) > mvelocityX) && y2 > y1 && x1 >x2 && (x1 - x2) > ((y2 - y1) * 2))
		{
			result = true;
		} 
		else if (y2 > y1 && x1 >x2 && (x1 - x2) < (y2 - y1) )
		{
			result = false;
		}
		else if (x2 >x1 && y1 > y2 && (x2 - x1) < (y1 - y2))
		{
			result = false;
		}
		else if((Math.abs(velocityX) > mvelocityX) && x2 >x1 && y1 >= y2 && (x2 - x1) > ((y1 - y2) * 2))
		{
			activity.onBackPressed();
			result = false;
		}
		else if (x2 >x1 && y2 > y1 && (x2 - x1) < (y2 - y1)) 
		{
			result = false;
		} 
		else if((Math.abs(velocityX) > mvelocityX) && x2 >x1 && y2 > y1 && (x2 - x1) > ((y2 - y1) * 2)) 
		{
			activity.onBackPressed();
			result = false;
		}
		else
		{
			result = false;
		}
		return result;
	}
}
