/*
 * Shows the area and comprehensive forum lists in a list with pinned section headers. The base
 * class calls initView first, then updateFragment once the forum data is flattened into mDatas and
 * the section lists. updateFragment builds the adapter from that shared state and wires scrolling
 * and clicks. Night-mode styling is applied after each update and again on resume, but only once
 * both the views and the adapter exist.
 */
package cn.com.zalmelia.android.browser.module.bbs;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.module.bbs.adapter.BBSPinneredHeaderViewAdapter;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.zalmelia.android.common.widget.sectionlist.PinnedHeaderListView;

/**
 * 地区论坛与综合论坛列表
 */
public class BBSAreaAndTotalFragment extends BBSBaseFragment implements OnItemClickListener{
	
	private PinnedHeaderListView mPinnedHeaderListView;
	private BBSPinneredHeaderViewAdapter mPinneredHeaderViewAdapter;
	
	/**
	 * Set once updateFragment has made the adapter, so onResume never styles a null adapter.
	 */
	private boolean dataSetInitOver = false;

	
	protected View initView(LayoutInflater inflater) {	
		
		View rootView = inflater.inflate(R.layout.bbs_other_totalandarea_fragment_layout, null);
		
		mPinnedHeaderListView=(PinnedHeaderListView)rootView.findViewById(R.id.bbs_other_totalandarea_pinneredheadlistview);
		// The header is inflated against the list for its layout parameters but is not attached,
		// because the list draws it itself.
		mPinnedHeaderListView.setPinnedHeaderView(inflater.inflate(R.layout.bbs_pinneredheaderlistview_head, mPinnedHeaderListView, false));
		mExceptionView = (LinearLayout) rootView.findViewById(R.id.exceptionView);
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.app_progressbar);
		mExceptionButton = (ImageView) rootView.findViewById(R.id.app_exception_reload);
		mExceptionText = (ImageView) rootView.findViewById(R.id.app_exception_text);
		// Tells the base handler that views exist; until then it keeps re-posting its result.
		initOver = true;
		return rootView;
	}

	protected void updateFragment() {
		
		// A new adapter is built on every update from the base class's flattened data and section
		// names and positions.
		mPinneredHeaderViewAdapter = new BBSPinneredHeaderViewAdapter(getActivity(), mDatas, mFriendsSectionNames, mFriendsSectionPosition);
		// The adapter also listens to scrolling, which lets the pinned header track the visible
		// section.
		mPinnedHeaderListView.setOnScrollListener(mPinneredHeaderViewAdapter);
		mPinnedHeaderListView.setAdapter(mPinneredHeaderViewAdapter);
		mPinnedHeaderListView.setOnItemClickListener(this);
		
		dataSetInitOver = true;
		initNightMode();
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// mDatas is keyed by flat child position from 0 upward, so the clicked position finds the
		// forum whose id and name open the forum screen.
		if (mDatas != null) {
			BBSPosthelper.startForumActivity(getActivity(),String.valueOf(mDatas.get(position).getPid()), mDatas.get(position).getPname());
		}		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (initOver && dataSetInitOver) {
			initNightMode();
		}
	}
	
	/**
	 * Swaps the divider, the reload-view drawables and the adapter's flag to the current global
	 * mode, then notifies the adapter so visible rows redraw.
	 */
	private void initNightMode() {
		isNightMode = Env.isNightMode;
		if (isNightMode) {
			mPinnedHeaderListView.setDivider(getResources().getDrawable(R.drawable.app_listview_item_divider_night));
			mPinneredHeaderViewAdapter.setNightMode(true);
			
			mExceptionView.setBackgroundResource(R.drawable.app_exception_bg_night);
			mExceptionButton.setImageResource(R.drawable.app_reload_button_night);
			mExceptionText.setImageResource(R.drawable.app_reload_text_night);
		}else {
			mExceptionButton.setImageResource(R.drawable.app_reload_button);
			mExceptionText.setImageResource(R.drawable.app_reload_text);
			mExceptionView.setBackgroundResource(R.drawable.app_exception_bg);
			
			mPinnedHeaderListView.setDivider(getResources().getDrawable(R.drawable.app_listview_item_divider));
			mPinneredHeaderViewAdapter.setNightMode(false);
		}
		mPinneredHeaderViewAdapter.notifyDataSetChanged();
	}

}
