/*
 * Gives a TabHost a new empty View for every tab tag, ignoring the tag and using the context saved
 * at construction.
 */
package cn.com.fentara.android.browser.module.main;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

public class TabContent implements TabHost.TabContentFactory {

	private Context mContext;
	
	public TabContent(Context context) {
		mContext = context;
	}
	
	@Override
	public View createTabContent(String tag) {
		return new View(mContext);
	}

}
