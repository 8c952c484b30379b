/*
 * Keeps a TextView, an ImageView and a ViewStub reference together in one object.
 */
package cn.com.fentara.android.browser.module.personal;

import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	TextView textView;
	ImageView cancleImg;
	ViewStub viewStub;
}
