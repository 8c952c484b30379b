/*
 * Adds nothing to ListView; each constructor only forwards to the matching ListView constructor,
 * so all behavior is the platform's.
 */
package cn.com.zalmelia.android.common.widget.pagelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 收藏页的列表: 不加头尾视图, 行位置即数据下标.
 */
public class PageListView extends ListView {

	public PageListView(Context context) {
		super(context);
	}

	public PageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PageListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
