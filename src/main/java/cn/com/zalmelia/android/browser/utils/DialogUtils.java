/*
 * Offers static helpers for dialogs that show a given view, plus one shared instance that owns a
 * progress dialog for a single activity. getInstance makes a new instance whenever a different
 * activity asks. Each instance watches application lifecycle events. When its own activity is
 * destroyed, it dismisses the dialog, stops listening and clears the shared instance if it is
 * still that one.
 */
package cn.com.zalmelia.android.browser.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * 自定义内容的对话框，以及每个 Activity 一个的进度对话框
 */
public class DialogUtils {
	private static DialogUtils instance;
	private final Activity activity;
	private ProgressDialog progressDialog;

	private DialogUtils(Activity activity) {
		this.activity = activity;
		activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity a, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity a) {
			}

			@Override
			public void onActivityResumed(Activity a) {
			}

			@Override
			public void onActivityPaused(Activity a) {
			}

			@Override
			public void onActivityStopped(Activity a) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity a, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity a) {
				// Callbacks fire for every activity in the app, so events for other activities are
				// ignored.
				if (a != DialogUtils.this.activity) {
					return;
				}
				dismissProgressDialog();
				progressDialog = null;
				a.getApplication().unregisterActivityLifecycleCallbacks(this);
				synchronized (DialogUtils.class) {
					// An instance made later for another activity must survive this one's cleanup.
					if (instance == DialogUtils.this) {
						instance = null;
					}
				}
			}
		});
	}

	public static synchronized DialogUtils getInstance(Activity activity) {
		if (instance == null || instance.activity != activity) {
			instance = new DialogUtils(activity);
		}
		return instance;
	}

	/** 显示以 view 为内容的对话框，标题由调用者设置 */
	public static Dialog showCustomDialog(Activity activity, View view) {
		Dialog dialog = new Dialog(activity);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}

	/** 显示以 view 为内容、没有标题栏的对话框 */
	public static Dialog showCustomDialogNoTitle(Activity activity, View view) {
		Dialog dialog = new Dialog(activity);
		// The no-title feature must be requested before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}

	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setCancelable(true);
		}
		// Nothing is shown while the activity is finishing, though the dialog is still created and
		// kept.
		if (!activity.isFinishing()) {
			progressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void hideProgressDialog() {
		dismissProgressDialog();
	}
}
