/*
 * Lists car model favorites in a ListView that reuses the posts favorites list layout, with a long
 * press toggling a cancel icon per row. An inner adapter, created once in onCreate, keeps the set
 * of marked positions. The long-press listener updates the pressed row's icon, edits that set,
 * then calls notifyDataSetChanged so getView reapplies the set to each visible row. ViewHolder
 * caches the row's image, name, price and icon views on the row's tag.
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

import cn.com.fentara.android.bitmap.util.RecyclingImageView;
import cn.com.fentara.android.browser.R;
import cn.com.zalmelia.android.browser.BaseFragment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 车型收藏夹
 * 
 */
public class PersonalCarModelFavorites extends BaseFragment {

	private ListView listView;
	private CarModelListAdapter adapter;
	/**
	 * Set and cleared inside one listener call, so each new long press finds it false.
	 */
	private boolean isLongClick;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new CarModelListAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container the fragment supplies no view.
		if (null == container) {
			return null;
		}

		// Uses the same layout and list id as the posts favorites fragment.
		View view = inflater.inflate(
				R.layout.personal_posts_favorites_listview, container, false);
		listView = (ListView) view
				.findViewById(R.id.personal_posts_favorites_listview);
		listView.setOnItemLongClickListener(longClickListener);
		listView.setAdapter(adapter);
		return view;
	}

	/**
	 * adapter列表
	 * 
	 */
	private class CarModelListAdapter extends BaseAdapter {

		private List<String> lists;
		private Context context;
		/**
		 * Positions showing the cancel icon; only the long-press listener adds or removes them.
		 */
		private Set<Integer> selectedPositions;

		public CarModelListAdapter(Context context) {
			this.context = context;
			selectedPositions = new HashSet<Integer>();
		}

		public void addDelete(int index) {
			selectedPositions.add(index);
		}

		/**
		 * Ignores positions not in the set; the int is boxed, so the value is removed, not an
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
		 * lists is never assigned in this class, so this returns without change.
		 */
		public void delete(int index) {
			if (lists != null && lists.size() > index) {
				lists.remove(index);
			}
		}

		@Override
		public int getCount() {
			// Fifteen rows regardless of data; getItem and getItemId return null and 0 for every
			// position.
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
				// Inflating into a fresh FrameLayout with attachToRoot true makes that wrapper the
				// row view, so findViewById looks inside it and the tag sits on the wrapper.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.personal_carmodel_favorites_item,
						new FrameLayout(context), true);
				holder.imageView = (RecyclingImageView) convertView
						.findViewById(R.id.personal_carmodel_image);
				holder.carmodelName = (TextView) convertView.findViewById(R.id.personal_carmodel_name);
				holder.carPrice = (TextView) convertView.findViewById(R.id.personal_carmmodel_price);
				holder.cancleImg = (ImageView) convertView.findViewById(R.id.personal_carmodel_favorites_cancle);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// This method sets only the cancel icon; both branches are needed because a recycled
			// row may carry another position's state.
			if (selectedPositions.contains(position)) {
				holder.cancleImg.setVisibility(View.VISIBLE);
			} else {
				holder.cancleImg.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * 长按监听事件
	 */
	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// view is the FrameLayout wrapper tagged in getView, so the cast finds the holder.
			ViewHolder holder = (ViewHolder) view.getTag();
			if (!isLongClick) {
				isLongClick = true;
				// Toggles the mark: a marked row is unmarked and its icon hidden, otherwise it is
				// marked and shown.
				if (adapter.isAddDelete(position)) {
					holder.cancleImg.setVisibility(View.GONE);
					adapter.cancleDelete(position);
				} else {
					holder.cancleImg.setVisibility(View.VISIBLE);
					adapter.addDelete(position);
				}
				isLongClick = false;
				adapter.notifyDataSetChanged();
				// Returning true consumes the press, so no item click follows.
				return true;
			} else {
				return false;
			}
		}
	};

	/**
	 * Stored as the row tag by getView and read back by the long-press listener.
	 */
	class ViewHolder {
		RecyclingImageView imageView;
		TextView carmodelName;
		TextView carPrice;
		ImageView cancleImg;

	}

}
