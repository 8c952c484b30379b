/*
 * Shows short text messages through one Toast kept in a static field, so repeated calls reuse that
 * Toast instead of creating new ones. Both show overloads are synchronized on the class and share
 * the same create-or-update path, and the network, no-data and parse-failure helpers pass string
 * resources into it. showSaveFlow remembers the last save-flow flag for each class name and shows
 * a message only when the flag turns on. showSignUpPetrol instead builds a separate, centered
 * toast from a custom layout.
 */
package cn.com.zalmelia.android.browser.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalmelia.android.browser.R;
import cn.com.fentara.common.android.utils.NetworkUtils;

import java.util.HashMap;

public class ToastUtils {

    /**
     * Created by the first show call and then kept; both show overloads read and write it only
     * while holding the class lock.
     */
    private static Toast toast;

    /**
     * 用于基本信息提示
     */
    public synchronized static void show(Context context, String text, int duration) {
        if (context != null) {
            try {
                // The toast is created once with the application Context of the first Context given.
                // Later calls only change its text and duration.
                if (toast == null) {
                    toast = Toast.makeText(context.getApplicationContext(), text, duration);
                } else {
                    toast.setText(text);
                    toast.setDuration(duration);
                }
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     *默认时间为2S
     */
    public synchronized static void show(Context context, String text) {
        // Behaves like the three-argument form with Toast.LENGTH_SHORT.
        if (context != null) {
            try {
                if (toast == null) {
                    toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(text);
                    toast.setDuration(Toast.LENGTH_SHORT);
                }
                toast.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showNetworkException(Context context) {
        if (context != null) {
            // The context is checked here as well because getString needs it before show runs its
            // own check.
            show(context, context.getString(R.string.hit_network_failure), Toast.LENGTH_SHORT);
        }
    }

    public static void getDataFailure(Context context) {
        if (context != null) {
            show(context, context.getString(R.string.hit_no_data), Toast.LENGTH_SHORT);
        }
    }

    public static void showLoadFailure(Context context) {
        if (context != null) {
            show(context, context.getString(R.string.hit_prase_json_failure), Toast.LENGTH_SHORT);
        }
    }
    
    //保存是否流量模式
    private static HashMap<String, Boolean> saveFlowModes = new HashMap<String, Boolean>();

    /**
     * Per class name, the first call shows the message only if currentSaveFlow is true, and later
     * calls show it only on a change from false to true; for example, calls with true, true,
     * false, true show it on the first and fourth.
     */
    public static void showSaveFlow(String className, boolean currentSaveFlow, Context context) {
        if (context != null) {
        	// When NetworkUtils reports state 1 the method returns before the map is updated, so a
        	// change made meanwhile is compared against the older stored value on a later call.
        	if (NetworkUtils.getNetworkState(context) == 1
        			|| NetworkUtils.getNetworkState(context) == 1) {
        		return;
        	}
        	
        	if (saveFlowModes.containsKey(className)) {
        		if (saveFlowModes.get(className) != currentSaveFlow) {
        			if (currentSaveFlow) {
        				show(context, "无图模式", Toast.LENGTH_LONG);
        			}
        		}
        	} else {
        		if (currentSaveFlow) {
        			show(context, "无图模式", Toast.LENGTH_LONG);
        		}
            }
        	// Stored after the comparison so the next call for this class name compares against
        	// this value.
        	saveFlowModes.put(className, currentSaveFlow);
        }
    }

	/**
	 * 签到领油时的提示
	 */
	public static void showSignUpPetrol(Context context,String name,String point){

		// A toast of its own: the shared one stays a text toast for the plain show methods.
		Toast toast = new Toast(context);
		// Inflated with a null parent; the name and point strings fill the two TextViews of that
		// layout.
		View layout = LayoutInflater.from(context).inflate(R.layout.toast_signup_petrol, null);
		TextView nameTV = (TextView)layout.findViewById(R.id.toast_signup_name);
		TextView pointTV = (TextView)layout.findViewById(R.id.toast_signup_petrol);
		nameTV.setText(name);
		pointTV.setText(point);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER,0,0);
		toast.show();

	}
}
