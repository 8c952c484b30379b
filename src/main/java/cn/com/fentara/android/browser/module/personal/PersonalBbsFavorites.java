/*
 * Shows forum favorites in a grid through PersonalBbsFavoritesAdapter, with a long press toggling
 * a cancel icon on a cell. The adapter is built in onCreate, and initView binds it to the grid
 * each time a view is created. The long-press listener flips the mark for the pressed position,
 * attaches clickListener to the icon when showing it, then refreshes the grid.
 */
package cn.com.fentara.android.browser.module.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.fentara.android.browser.R;
import cn.com.zalmelia.android.browser.BaseFragment;

/**
 * 我的收藏--论坛
 * 
 */
public class PersonalBbsFavorites extends BaseFragment{

	
	private GridView gridView;
	private boolean isLongClick;
	private PersonalBbsFavoritesAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A null list makes the adapter's delete change nothing; cells still render because
		// getCount does not read the list.
		adapter = new PersonalBbsFavoritesAdapter(getActivity(),null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container the fragment supplies no view.
		if (null == container) {
			return null;
		}
		
		View view = inflater.inflate(R.layout.personal_bbs_favorites, container, false);
		
		initView(view);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	

	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void initView(View v){
		
		gridView = (GridView) v.findViewById(R.id.personal_bbs_favorites_gridview);
		gridView.setAdapter(adapter);
		gridView.setOnItemLongClickListener(itemLongClickListener);
		
	}
	
	/**
	 * 长按监听事件
	 */
	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			ViewHolder holder = (ViewHolder) view.getTag();
			if (!isLongClick) {
				isLongClick = true;
				if (adapter.isAddDelete(position)) {
					holder.cancleImg.setVisibility(View.GONE);
					adapter.cancleDelete(position);
				} else {
					holder.cancleImg.setVisibility(View.VISIBLE);
					// The listener is set only when the icon is shown and stays on that icon view
					// when the cell is recycled.
					holder.cancleImg.setOnClickListener(clickListener);
					adapter.addDelete(position);
				}
				isLongClick = false;
				adapter.notifyDataSetChanged();
				return true;
			} else {
				return false;
			}
		}
	};
	
	View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
		}
		
	}; 
	
}
