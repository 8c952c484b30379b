/*
 * Makes a ListView report the full height of all its rows rather than a scrolling window, by
 * measuring with a very large AT_MOST height.
 */
package cn.com.zalmelia.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 按全部行的高度展开、自身不滚动的ListView, 用于放在ScrollView或列表头里.
 */
public class FxdListView extends ListView {

	public FxdListView(Context context) {
		super(context);
	}

	public FxdListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FxdListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift keeps the size within the 30 bits a MeasureSpec leaves after its two mode
		// bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
