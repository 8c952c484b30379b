/*
 * Shows a fixed list of 15 favorite rows, and a long press on a row toggles a delete marker on it.
 * The adapter keeps the marked positions in a set. The long-click listener flips both the row's
 * icon and that set, then notifies the adapter. getView redraws every row's icon from the set, so
 * recycled views show the correct state.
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
 * 帖子收藏
 * 
 *
 */
public class PersonalPostsFavorites extends BaseFragment{
	private PostsFavoritesAdapter adapter;
	private ListView listView;
	/**
	 * Set and cleared within the same call, so the false branch is reached only if the handler is
	 * entered again while it is still running.
	 */
	private boolean isLongClick;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new PostsFavoritesAdapter(getActivity());
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = null;
        if (container == null) {
            return null;
        }
        view = inflater.inflate(R.layout.personal_posts_favorites_listview, container, false);
		listView = (ListView) view.findViewById(R.id.personal_posts_favorites_listview);
		
		listView.setOnItemLongClickListener(longClickListener);
		listView.setAdapter(adapter);
        return view;
    }
	
	@Override
    public void onResume() {
        super.onResume();
    }
	
	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
			// The holder comes from the tag that getView sets on every row view.
			ViewHolder holder = (ViewHolder) view.getTag();
			if (!isLongClick) {
				isLongClick = true;
				if (PersonalPostsFavorites.this.adapter.isAddDelete(position)) {
					holder.cancleImg.setVisibility(View.GONE);
					PersonalPostsFavorites.this.adapter.cancleDelete(position);
				} else {
					holder.cancleImg.setVisibility(View.VISIBLE);
					PersonalPostsFavorites.this.adapter.addDelete(position);
				}
				isLongClick = false;
				//刷新列表
				PersonalPostsFavorites.this.adapter.notifyDataSetChanged();
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			} else {
				return false;
			}
		}
	};
	
	private class PostsFavoritesAdapter extends BaseAdapter{
		private Context context;
		private List<String> lists;
		//选中状态记录
		private Set<Integer> selectedPositions;

		public PostsFavoritesAdapter(Context context){
			this.context = context;
			selectedPositions = new HashSet<Integer>();
		}


		public void addDelete(int position){
			selectedPositions.add(position);
		}

		public void cancleDelete(int position){
			System.out.println("remove1 :"+position);
			if(selectedPositions!=null&&!selectedPositions.isEmpty()){
				if(selectedPositions.contains(position)){
					System.out.println("remove :"+position);
					// Set has no remove(int), so position is boxed and the value is removed, not
					// an index.
					selectedPositions.remove(position);
				}
			}
		}

		public boolean isAddDelete(int position){
			if(selectedPositions!=null&&!selectedPositions.isEmpty()){
				if(selectedPositions.contains(position)){
					return true;
				}else{
					return false;
				}
			}else{
				return false;
			}
		}

		/**
		 * Positions outside lists' range are ignored.
		 */
		public void delete(int position){
			if(lists!=null&&lists.size()>position){
				lists.remove(position);
			}
		}

		@Override
		public int getCount() {
			// The row count is fixed and does not depend on lists. Each row is labelled "帖子收藏"
			// followed by its position, for example "帖子收藏3".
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView==null){
				holder = new ViewHolder();
				convertView =LayoutInflater.from(context).inflate(R.layout.personal_posts_favorites_item, new FrameLayout(context), true);
				holder.textView = (TextView) convertView.findViewById(R.id.personal_posts_favorites_content);
				holder.cancleImg = (ImageView) convertView.findViewById(R.id.personal_posts_favorites_cancle);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			// The marker is shown or hidden from the set, not from the recycled view, so the
			// toggle state follows the position.
			if(selectedPositions.contains(position)){
				holder.cancleImg.setVisibility(View.VISIBLE);
			}else{
				holder.cancleImg.setVisibility(View.GONE);
			}
			holder.textView.setText("帖子收藏"+position);
			return convertView;
		}
	}
	
	class ViewHolder{
		TextView textView;
		ImageView cancleImg;
	}
}
