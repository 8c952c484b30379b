/*
 * Adapter for a grid of PhotoGraph thumbnails. Cell size is computed from screen width once, in
 * the constructor. Each cell loads the photo's small URL through the image fetcher. When that is
 * not possible, it falls back to a placeholder bitmap decoded in the constructor, and then to a
 * drawable background.
 */
package cn.com.zalmelia.android.browser.module.autoclub.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.com.zalmelia.android.browser.BaseDataAdapter;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.PhotoGraph;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.bitmap.util.RecyclingImageView;
import cn.com.fentara.common.android.utils.BitmapDecoder;
import cn.com.fentara.common.android.utils.DisplayUtils;
import cn.com.fentara.common.android.utils.Logs;

import java.util.List;

/**
 * 相册图片网格adapter
 */
public class PhotosGridAdapter extends BaseDataAdapter<PhotoGraph> {
	private static final String TAG = PhotosGridAdapter.class.getSimpleName();
	private Bitmap bitmap;
	/**
	 * Both values start from screen width minus 40dip. Width is one third and height one quarter,
	 * so cells are 4:3; for example, 1080px minus 120px at density 3 gives 960, so the cell is 320
	 * by 240.
	 */
	private int imageLayoutW, imageLayoutH;

	public PhotosGridAdapter(Context context) {
		super(context);
		imageLayoutW = (Env.screenWidth - DisplayUtils.convertDIP2PX(context,
				40)) / 3;
		imageLayoutH = (Env.screenWidth - DisplayUtils.convertDIP2PX(context,
				40)) / 4;
		// With a null context the placeholder bitmap stays null, and getView falls back to the
		// background resource.
		if (context != null) {
			bitmap = BitmapDecoder.decodeBitmapFromResource(context
							.getResources(), R.drawable.app_thumb_default_80_60,
					(int) context.getResources().getDimension(
							R.dimen.small_img_list_w), (int) context
							.getResources().getDimension(
							R.dimen.small_img_list_h));
		}

	}

	public PhotosGridAdapter(Context context, List<PhotoGraph> list) {
		super(context, list);
		imageLayoutW = (Env.screenWidth - DisplayUtils.convertDIP2PX(context,
				40)) / 3;
		imageLayoutH = (Env.screenWidth - DisplayUtils.convertDIP2PX(context,
				40)) / 4;
		if (context != null) {
			bitmap = BitmapDecoder.decodeBitmapFromResource(context
							.getResources(), R.drawable.app_thumb_default_80_60,
					(int) context.getResources().getDimension(
							R.dimen.small_img_list_w), (int) context
							.getResources().getDimension(
							R.dimen.small_img_list_h));
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cache cache;
		// New rows inflate the layout and store a Cache in the view tag; recycled rows read it
		// back, so findViewById runs once per row view.
		if (convertView == null) {
			cache = new Cache();
			// one item layout for day and night
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.adapter_photo_grid_item_layout, null);
			cache.image = (RecyclingImageView) convertView
					.findViewById(R.id.photo_grid_item_image);
			convertView.setTag(cache);
		} else {
			cache = (Cache) convertView.getTag();
		}
		// Fresh params are set on every bind, so recycled views always get the computed size and a
		// 10dip top margin.
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
				imageLayoutW, imageLayoutH);
		para.topMargin = DisplayUtils.convertDIP2PX(mContext, 10);
		cache.image.setLayoutParams(para);
		// In night mode no placeholder background is set here.
		if (!Env.isNightMode) {
			cache.image.setBackgroundResource(R.drawable.app_thumb_default_80_60);
		}

		PhotoGraph photoGraph = (PhotoGraph) getItem(position);
		String url = photoGraph != null ? photoGraph.getSmallUrl() : null;
		// Fallback order: fetch a non-empty small URL when a fetcher is set, otherwise the decoded
		// placeholder bitmap, otherwise the placeholder drawable.
		if (photoGraph != null && url != null && !url.equals("")
				&& mImageFetcher != null) {
			mImageFetcher.loadImage(url, cache.image);
		} else if (bitmap != null) {
			cache.image.setImageBitmap(bitmap);
		} else {
			cache.image.setBackgroundResource(R.drawable.app_thumb_default_80_60);
		}
		Logs.d(TAG, position + ", url = " + url);
		return convertView;
	}

	private class Cache {
		private RecyclingImageView image;

	}

}
