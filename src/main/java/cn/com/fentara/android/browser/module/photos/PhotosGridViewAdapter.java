/*
 * Binds a list of photo sets to grid cells, each showing a cover image, a name and a photo count
 * with a "张" suffix. The cover height is computed once in the constructor from the background
 * drawable's aspect ratio scaled to screen width minus 20dp. The list, image fetcher and progress
 * bar arrive through chained setters; until a list is set the count is 0 and cells are left
 * unfilled.
 */
package cn.com.fentara.android.browser.module.photos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.Photos;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.common.android.utils.DisplayUtils;

import java.util.List;

/**
 * 组图适配器
 */
public class PhotosGridViewAdapter extends BaseAdapter {
	public Context context;
	private List<Photos.PhotosA> list;
	private ImageFetcher imageFetcher;
	private int imageH;

	// 正在加载
	private ProgressBar progressBar;

	public PhotosGridViewAdapter(Context context) {
		super();
		this.context = context;
		int imageBackgroundHeight = context.getResources()
				.getDrawable(R.drawable.photos_gridview_background)
				.getIntrinsicHeight();
		int imageBackgroundWidth = context.getResources()
				.getDrawable(R.drawable.photos_gridview_background)
				.getIntrinsicWidth();
		int w = Env.screenWidth - DisplayUtils.convertDIP2PX(context, 20.0f);
		// Multiplying before dividing keeps integer precision. Example: a 300x200 drawable and a
		// 720 px screen at density 1.5 give w = 720 - 30 = 690 and imageH = 200*690/300 = 460.
		imageH = imageBackgroundHeight * w / imageBackgroundWidth;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CacheView cacheView;
		// Standard view-holder reuse: a new cell is inflated once and its child views are cached
		// in the tag for recycled rows.
		if (convertView == null) {
			convertView = ((LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.photos_gridview_item, null);
			cacheView = new CacheView();
			cacheView.image = (ImageView) convertView.findViewById(R.id.photos_gridview_image);
			cacheView.imageName = (TextView) convertView	.findViewById(R.id.photos_gridview_image_name);
			cacheView.imageNumber = (TextView) convertView	.findViewById(R.id.photos_gridview_image_number);
			convertView.setTag(cacheView);
		} else {
			cacheView = (CacheView) convertView.getTag();
		}

		return waitLoader(convertView, cacheView, position);
	}

	// *************** 自定义方法 ****************

	/**
	 * 等待加载
	 * @param convertView
	 * @param holder
	 * @param position
	 * @return
	 */
	private View waitLoader(View convertView, CacheView holder, final int position) {
		// Each bind resets the image height, so a recycled cell always gets the computed imageH.
		RelativeLayout.LayoutParams imageBackgroundP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, imageH);
		holder.image.setLayoutParams(imageBackgroundP);
		if (list != null) {
			// Once data is present, the shared loading indicator is hidden on each bind.
			progressBar.setVisibility(View.GONE);
			Photos.PhotosA data = (Photos.PhotosA) getItem(position);
			holder.imageName.setText(data.getName());
			holder.imageNumber.setText(data.getPhotoCount() + "张");
			String cover = data.getCover();
			if (null != cover && !"".equals(cover)) {
				imageFetcher.loadImage(cover, holder.image, new ImageFetcher.LoadImageFailureListener() {
					@Override
					public void onFailure(String imageUri) {
					}
				});
			} else {
				// A null or empty cover clears the image, so a recycled cell does not keep the
				// previous set's cover.
				holder.image.setImageDrawable(null);
			}
		}
		return convertView;
	}

	/**
	 * This setter and the other two return the adapter so they can be chained.
	 */
	public PhotosGridViewAdapter setImageFetcher(ImageFetcher imageFetcher) {
		this.imageFetcher = imageFetcher;
		return this;
	}

	public PhotosGridViewAdapter setList(List<Photos.PhotosA> list) {
		this.list = list;
		return this;
	}

	public PhotosGridViewAdapter setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
		return this;
	}

// ************************* 内部类 ********************************
	class CacheView {
		ImageView image;
		TextView imageName;
		TextView imageNumber;
		LinearLayout layout;
	}
}
