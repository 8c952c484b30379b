/*
 * Lists album folders, each row showing the album name, its photo count and a grid of that
 * folder's photos. Taps do not open screens here. A photo tap posts a PhotoAllCLoumPhotoEvent
 * carrying a bundle with the folder's big-image URLs and the tapped index. The row's check-all
 * area posts a PhotoCheckAllEvent with the row position. Both events go on the shared event bus
 * for a subscriber to act on.
 */
package cn.com.zalmelia.android.browser.module.autoclub.album;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseDataAdapter;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.AlbumFolder;
import cn.com.zalmelia.android.browser.model.event.PhotoAllCLoumPhotoEvent;
import cn.com.zalmelia.android.browser.model.event.PhotoCheckAllEvent;
import cn.com.zalmelia.android.common.config.BusProvider;
import cn.com.zalmelia.android.common.config.Config;
import cn.com.zalmelia.android.common.widget.FxdGridView;

import java.util.ArrayList;
import java.util.List;

public class PhotosAllColmListAdapter extends BaseDataAdapter<AlbumFolder> {

	public PhotosAllColmListAdapter(Context context, List<AlbumFolder> list) {
		super(context, list);
	}
	
	public PhotosAllColmListAdapter(Context context) {
		super(context);
	}

	/**
	 * Shared by all rows and rebuilt from the tapped row's folder on each photo tap.
	 */
	ArrayList<String> urls = new ArrayList<String>();
	
	class Holder{
		TextView nameTV;
		TextView numTV;
		RelativeLayout checkAllTV;
		FxdGridView showGV;
		PhotosGridAdapter adapter;
	}
	
	@Override
	public View getView(int position ,View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView == null){
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_photos_allcolm_item_layout, null);
			holder.nameTV = (TextView)convertView.findViewById(R.id.photos_allcolms_name_tv);
			holder.numTV = (TextView)convertView.findViewById(R.id.photos_allcolms_num_tv);
			holder.checkAllTV = (RelativeLayout)convertView.findViewById(R.id.photos_allcolms_checkall_layout);
			holder.showGV = (FxdGridView)convertView.findViewById(R.id.photos_allcolms_gridview);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		final AlbumFolder folder = getData(position);
		
		holder.nameTV.setText(folder.getAlbunName());
		holder.numTV.setText(folder.getPicNum() + "");
		// A new grid adapter is built on every bind, because a recycled row may now show a
		// different folder.
		holder.adapter = new PhotosGridAdapter(mContext, folder.getPhotos());
		holder.adapter.setImageFetcher(getImageFetcher());
		holder.showGV.setAdapter(holder.adapter);
		// Listeners are set again on each bind so they capture this row's folder and position.
		holder.showGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A folder with a null or empty photo list posts nothing.
				if(folder.getPhotos()!=null && !folder.getPhotos().isEmpty()){
					// 先添加部分数据到大图浏览
					urls.clear();
					for (int i = 0; i < folder.getPhotos().size(); i++) {
						urls.add(folder.getPhotos().get(i).getBigUrl());
					}
					
					Bundle bundle = new Bundle();
					bundle.putString("mofang", "论坛-帖子文章插图大图模式");
					bundle.putInt("pos", position);
					bundle.putStringArrayList("images", urls);
					bundle.putString("channelAdvert", Config.COUNTER_POSTS + "");
					BusProvider.getEventBusInstance().post(new PhotoAllCLoumPhotoEvent(bundle));
				}
			}
		});
		
		holder.checkAllTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posts the row index, not a photo index.
				BusProvider.getEventBusInstance().post(new PhotoCheckAllEvent(position));
			}
		});
		return convertView;
	}

}
