/*
 * Backs a draggable grid of photo paths picked for upload. While fewer than 8 photos are held, one
 * extra last cell shows an add icon; from 8 on that cell is dropped. Each photo cell loads its
 * bitmap through AsyncImageLoader and shows a delete button that posts an UploadPhotoDelEvent with
 * the cell position on the event bus, leaving removal to the subscriber. Drag reorders and swaps
 * rewrite photoList in place and then call notifyDataSetChanged, which recomputes isFull and so
 * the cell count.
 */
package cn.com.zalmelia.android.browser.module.autoclub.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.event.UploadPhotoDelEvent;
import cn.com.zalmelia.android.browser.module.common.AsyncImageLoader;
import cn.com.zalmelia.android.common.config.BusProvider;
import cn.com.zalmelia.android.common.widget.draggridview.DraggableAdapter;
import cn.com.fentara.common.android.utils.Logs;

import java.util.HashMap;
import java.util.List;

public class PhotoUplaodGridAdapter extends BaseAdapter implements DraggableAdapter {
	private static final String TAG = PhotoUplaodGridAdapter.class.getSimpleName();
	private Context context;
	protected final int INVALID_ID = -1;
	private List<String> photoList = null;
	/**
	 * Maps each path to its index as filled by the constructor and resetPhotoList. Entries are
	 * added there and never cleared.
	 */
	HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();
	/**
	 * Decides whether the trailing add cell exists, and so whether getCount adds one.
	 */
	private boolean isFull = false;
	/**
	 * Used by the image callback to find the cell tagged with a loaded URL.
	 */
	private GridView mGridView = null;
	private AsyncImageLoader mImageLoader = null;
	
	
	public PhotoUplaodGridAdapter(Context context, GridView gridView, List<String> list){
		this.context = context;
		this.mGridView = gridView;
		this.photoList = list;
		// The list must be non-null, since size() is called on it here.
		for (int i = 0; i < list.size(); ++i) {
	        mIdMap.put(list.get(i), i);
	    }
		mImageLoader = new AsyncImageLoader(context);
	}
	
	public List<String> getPhotos(){
		return photoList;
	}
	
	public void resetPhotoList(List<String> datas){
		// The new list is used by reference. The cell count changes only after
		// notifyDataSetChanged recomputes isFull.
		this.photoList = datas;
		for (int i = 0; i < datas.size(); ++i) {
	        mIdMap.put(datas.get(i), i);
	    }
	}
	
	@Override
	public int getCount() {
		// Example: 5 photos give 6 cells with the add cell at position 5. 8 photos give exactly 8
		// cells.
		if(isFull){
			return photoList != null ? photoList.size() : 0 ;
		}else{
			return photoList != null ? photoList.size() + 1 : 1;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns null for the add cell, whose position equals the list size.
		return (photoList != null && position < photoList.size()) ? photoList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class Holder{
		ImageView image;
		ImageView del;
	}
	
	@Override
	public void notifyDataSetChanged() {
		Logs.d(TAG, "adapter notifyDataSetChanged");
		// isFull is recomputed only here, so any list change must go through notifyDataSetChanged.
		// It is set before the observers are told, so they read the new count.
		if(photoList.size() >= 8){
			isFull = true;
		}else{
			isFull = false;
		}
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Holder holder;
		if(convertView == null){
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_addphoto_item_layout, null);
			holder.image = (ImageView)convertView.findViewById(R.id.add_photo_board_item_image);
			holder.del = (ImageView)convertView.findViewById(R.id.add_photo_board_item_del);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
			// Clears the recycled cell's old bitmap so it does not show while the new one loads.
			holder.image.setImageBitmap(null);
		}
		
		Logs.d(TAG, "pos:" + position + ", getCount():"+ getCount());
		
		// When full, every position is a photo and each one gets a delete button.
		if(isFull){
			holder.del.setVisibility(View.VISIBLE);
			
			String url = (String)getItem(position);
			if(!TextUtils.isEmpty(url) && mImageLoader != null){
				// The tag lets the callback find this view later. A recycled view gets a new tag,
				// so a late result for its old URL no longer lands on it.
				holder.image.setTag(url);
				mImageLoader.loadBitmap(url, callback);
			}
			
			holder.del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is captured at bind time. Rebinding the cell replaces the
					// listener.
					BusProvider.getEventBusInstance().post(new UploadPhotoDelEvent(position));
				}
			});
		}else{
			// When not full, the last position is the add cell and has no delete button.
			if(position == getCount() - 1){
				holder.image.setImageResource(R.drawable.album_photo_add);
				holder.del.setVisibility(View.GONE);
			}else{
				holder.del.setVisibility(View.VISIBLE);
				String url = (String)getItem(position);
				if(!TextUtils.isEmpty(url) && mImageLoader != null){
					holder.image.setTag(url);
					mImageLoader.loadBitmap(url, callback);
				}
				
				holder.del.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BusProvider.getEventBusInstance().post(new UploadPhotoDelEvent(position));
					}
				});
			}
		}
		
		return convertView;
	}
	
	AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {
		
		@Override
		public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
			// Returns null once no cell in the grid carries this URL, and the bitmap is then
			// dropped.
			ImageView imageViewByTag = (ImageView) mGridView.findViewWithTag(imageUrl);
			if (imageViewByTag != null) {
				imageViewByTag.setImageBitmap(imageDrawable);
			}
		}
	};
	
	
	@Override
	public void reorderElements(int originalPosition, int newPosition) {
		List<String> objects = photoList;
	    String previous = objects.get(originalPosition);
	    int increment;

	    if (newPosition < originalPosition) {
	        increment = 1;
	    } else {
	        increment = -1;
	    }

	    // shift each cell from the target back towards the original position by one step
	    int afterPosition = originalPosition + increment;
	    for (int cellPosition = newPosition; cellPosition != afterPosition; cellPosition += increment) {
	        String temp = objects.get(cellPosition);
	        objects.set(cellPosition, previous);
	        previous = temp;
	    }

	    notifyDataSetChanged();
	    
	}

	@Override
	public void swapElements(int indexOne, int indexTwo) {
		List<String> objects = photoList;
	    String tempObject = objects.get(indexOne);

	    objects.set(indexOne, objects.get(indexTwo));
	    objects.set(indexTwo, tempObject);

	    notifyDataSetChanged();
	}

}
