/*
 * Shows the thumbnail strip for a photo set. Each thumb loads through the ImageFetcher, and the
 * row at clickdPosition gets a highlight background. setImageFetcher must be called before rows
 * are drawn, since getView uses it unchecked. New values from setList and setClickdPosition show
 * on the next redraw.
 */
package cn.com.fentara.android.browser.module.photos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.PhotosItem;

import java.util.List;

/**
 * 组图缩略图列表，当前看的那张加框
 */
public class PhotosListViewAdapter extends BaseAdapter {

	private final Context context;
	private ImageFetcher imageFetcher;
	private List<PhotosItem.PhotosItemA> list;
	/**
	 * Starts at 0, so the first row is highlighted until another position is set.
	 */
	private int clickdPosition;

	public PhotosListViewAdapter(Context context) {
		this.context = context;
	}

	public void setImageFetcher(ImageFetcher imageFetcher) {
		this.imageFetcher = imageFetcher;
	}

	public void setList(List<PhotosItem.PhotosItemA> list) {
		this.list = list;
	}

	public void setClickdPosition(int clickdPosition) {
		this.clickdPosition = clickdPosition;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.photos_detail_listview_item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.photos_detail_listview_item_image);
		// Resets to the placeholder first, so a recycled row does not show the previous photo
		// while the new one loads.
		image.setImageResource(R.drawable.app_thumb_default_80_60);
		imageFetcher.loadImage(list.get(position).getThumb(), image);
		// 0 clears the background, which matters for a recycled row that was highlighted before.
		convertView.setBackgroundResource(position == clickdPosition ? R.drawable.car_listview_item_select_bg : 0);
		return convertView;
	}
}
