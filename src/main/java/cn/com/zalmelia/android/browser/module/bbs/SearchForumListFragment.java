/*
 * Shows forum matches in a list and opens a forum's post list when one is tapped. The owning
 * activity pushes each new match set through refresh, which copies it into the fragment's own list
 * backing the adapter. refresh needs the view to exist, since it uses the adapter and ListView set
 * up in onCreateView.
 */
package cn.com.zalmelia.android.browser.module.bbs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.zalmelia.android.browser.BaseMultiImgFragment;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.Forum;
import cn.com.zalmelia.android.browser.module.bbs.adapter.QuicksearchForumAdapter;
import cn.com.zalmelia.android.browser.utils.IntentUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchForumListFragment extends BaseMultiImgFragment{
	
	private ListView listViewSearch;
	
	private QuicksearchForumAdapter adapter;
	
	private List<Forum> list = new ArrayList<Forum>();

	/**
	 * The type string is stored only in the fragment arguments.
	 */
	public static SearchForumListFragment newInstance(String type) {
		SearchForumListFragment newFragment = new SearchForumListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		newFragment.setArguments(bundle);
		return newFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.activity_search_list_layout, null);
		initView(view);
		initDate();
		return view;
	}
	
	public void initView(View view) {
		listViewSearch = (ListView)view.findViewById(R.id.listview_search_list);
		
		listViewSearch.setOnItemClickListener(onItemClickListener);
	}
	
	protected AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Bundle bundle = new Bundle();
			// position indexes list directly, which works because this ListView has no header or
			// footer rows. A forum with an empty pid opens nothing.
			String idForum = list.get(position).getPid();
			if (!idForum.isEmpty()) {
				bundle.putString("id", idForum);
				IntentUtils.startActivity(getActivity(), BBSPostListActivity.class, bundle);
			}
		}
	};
	
	public void initDate() {
		adapter = new QuicksearchForumAdapter(getActivity() , list);
		listViewSearch.setAdapter(adapter);
	}

	/**
	 * Replaces the contents instead of the list object, because this same list was given to the
	 * adapter, then scrolls back to the top.
	 */
	public void refresh(List<Forum> newData){
		list.clear();
		list.addAll(newData);
		adapter.notifyDataSetChanged();
		listViewSearch.setSelection(0);
	}
}
