/*
 * Shows a pull-to-refresh list of posts inside a fragment: onCreateView inflates the layout,
 * initView binds the list widget, and initDate fills the list with placeholder entries and
 * attaches a MainPostListAdapter. initView has to run before initDate, because initDate sets the
 * adapter on the listView field that initView assigns.
 */
package cn.com.zalmelia.android.browser.module.personal.mycollection;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.zalmelia.android.browser.BaseMultiImgFragment;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.Posts;
import cn.com.zalmelia.android.browser.module.personal.myforum.MainPostListAdapter;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 论坛列表fragment
 * 
 * 
 */
public class ForumListFragment extends BaseMultiImgFragment {

	private PullToRefreshListView listView;
	private MainPostListAdapter adapter;
	private List<Posts> list = new ArrayList<>();

	/**
	 * 
	 * 初始化Fragment
	 * 
	 */
	public static ForumListFragment newInstance(String type) {
		ForumListFragment newFragment = new ForumListFragment();
		Bundle bundle = new Bundle();
		// The type string is kept under the key "type" in the arguments bundle, so it survives
		// when the system re-creates the fragment.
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

		View view = inflater.inflate(R.layout.public_fresh_listview_layout, null);
		initView(view);
		initDate();
		return view;
	}

	/**
	 * 
	 * 初始View
	 */
	public void initView(View view) {
		listView = (PullToRefreshListView) view.findViewById(R.id.listView);
		listView.setTimeTag(ForumListFragment.class.getSimpleName());

	}

	/**
	 * 
	 * 初始化数据
	 */
	public void initDate() {
		Posts posts = new Posts();
		posts.setForumName("宝马X3论坛");
		// Clearing first stops repeated calls from growing the list. The loop then adds the same
		// Posts object ten times, so all ten rows show the one forum name.
		list.clear();
		for (int i = 0; i < 10; i++) {
			list.add(posts);
		}
		adapter = new MainPostListAdapter(getActivity(), list);
		listView.setAdapter(adapter);
	}

}
