/*
 * Shows a list of article favorites and lets a long press toggle a cancel icon on any row. The
 * adapter is built once in onCreate and bound to the list in onCreateView. Because the adapter
 * outlives the view, its set of marked positions carries over when the view is rebuilt. The
 * long-press listener updates the pressed row's icon, records the change in the adapter's set,
 * then calls notifyDataSetChanged so getView repaints each visible row from that set.
 */
package cn.com.fentara.android.browser.module.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.zalmelia.android.browser.BaseFragment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 资讯收藏夹
 * 
 */
public class PersonalArticleFavorites extends BaseFragment {

	/**
	 * Created once per fragment in onCreate, so marks made before a new view is created are still
	 * applied when it is bound.
	 */
	private PostsFavoritesAdapter adapter;
	/**
	 * Set and cleared inside the same listener call, so each new long press finds it false.
	 */
	private boolean isLongClick;

	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new PostsFavoritesAdapter(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent container the fragment supplies no view at all.
		if (null == container) {
			return null;
		}

		View view = inflater.inflate(R.layout.personal_posts_favorites_listview,
				container, false);
		listView = (ListView) view.findViewById(R.id.personal_posts_favorites_listview);
		listView.setOnItemLongClickListener(longClickListener);
		listView.setAdapter(adapter);
		return view;
	}

	private class PostsFavoritesAdapter extends BaseAdapter {

		private List<String> lists;
		private Context context;
		/**
		 * Row positions currently showing the cancel icon; keyed by position, not by item.
		 */
		private Set<Integer> selectedPositions;

		public PostsFavoritesAdapter(Context context) {
			this.context = context;
			selectedPositions = new HashSet<Integer>();
		}

		public void addDelete(int index) {
			selectedPositions.add(index);
		}

		/**
		 * Ignores positions that are not marked; the int is boxed, so the value is removed, not an
		 * element at that index.
		 */
		public void cancleDelete(int index) {
			System.out.println("remove1 :" + index);
			if (selectedPositions != null && !selectedPositions.isEmpty()) {
				if (selectedPositions.contains(index)) {
					System.out.println("remove :" + index);
					selectedPositions.remove(index);
				}
			}
		}

		public boolean isAddDelete(int index) {
			if (selectedPositions != null && !selectedPositions.isEmpty()) {
				if (selectedPositions.contains(index)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Removes by list index only when the index is below the size; lists is never assigned in
		 * this class, so here it stays null and nothing changes.
		 */
		public void delete(int index) {
			if (lists != null && lists.size() > index) {
				lists.remove(index);
			}
		}

		@Override
		public int getCount() {
			// Reports fifteen rows regardless of lists; getView labels them 0 to 14.
			return 15;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				// With attachToRoot true, inflate returns the new FrameLayout, so that wrapper
				// becomes the row view and findViewById searches inside it.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.personal_article_favorites_item, new FrameLayout(context), true);
				holder.textView = (TextView) convertView.findViewById(R.id.personal_posts_favorites_content);
				holder.cancleImg = (ImageView) convertView.findViewById(R.id.personal_posts_favorites_cancle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Both branches are needed because a recycled row keeps the icon state of the position
			// it last showed.
			if (selectedPositions.contains(position)) {
				holder.cancleImg.setVisibility(View.VISIBLE);
			} else {
				holder.cancleImg.setVisibility(View.GONE);
			}
			holder.textView.setText("帖子收藏" + position);
			return convertView;
		}
	}

	/**
	 * 长按监听事件
	 */
	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// view is the FrameLayout wrapper tagged in getView, so its tag is the ViewHolder.
			ViewHolder holder = (ViewHolder) view.getTag();
			if (!isLongClick) {
				isLongClick = true;
				// A marked row is unmarked and its icon hidden, otherwise it is marked and shown;
				// two long presses on row 3 leave the set as it started.
				if (adapter.isAddDelete(position)) {
					holder.cancleImg.setVisibility(View.GONE);
					adapter.cancleDelete(position);
				} else {
					holder.cancleImg.setVisibility(View.VISIBLE);
					adapter.addDelete(position);
				}
				isLongClick = false;
				adapter.notifyDataSetChanged();
				// Returning true consumes the event, so no ordinary item click follows the long
				// press.
				return true;
			} else {
				return false;
			}
		}
	};

	class ViewHolder {
		TextView textView;
		ImageView cancleImg;

	}

}
