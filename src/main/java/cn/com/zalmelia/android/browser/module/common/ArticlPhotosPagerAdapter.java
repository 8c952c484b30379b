/*
 * Pages through a list of image addresses, showing one zoomable PhotoView per page. When a root
 * directory is given, each image is decoded from a local file under it; otherwise the image
 * fetcher loads it by address. Tapping an image calls the activity's back handling. Every page is
 * reported as changed, so notifyDataSetChanged rebuilds them all.
 */
package cn.com.zalmelia.android.browser.module.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.common.widget.photoview.PhotoView;
import cn.com.zalmelia.android.common.widget.photoview.PhotoViewAttacher;
import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.common.android.utils.BitmapDecoder;

import java.util.List;

public class ArticlPhotosPagerAdapter extends PagerAdapter {
	private Activity context;
	private List<String> imagesUrl;
	private ImageFetcher imageFetcher;
	/**
	 * Null or empty selects loading through the fetcher; otherwise each address is treated as a
	 * path relative to this directory.
	 */
	private String articleRootDir;

	public ArticlPhotosPagerAdapter(Activity context, List<String> imagesUrl,
			ImageFetcher imageFetcher, String articleRootDir) {
		this.context = context;
		this.imagesUrl = imagesUrl;
		this.imageFetcher = imageFetcher;
		this.articleRootDir = articleRootDir;
	}

	@Override
	public int getCount() {
		return null != imagesUrl ? imagesUrl.size() : 0;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		FrameLayout layout = null;

		// An empty list or an out-of-range position returns null, and nothing is added to the
		// container.
		if (null == imagesUrl || imagesUrl.isEmpty()
				|| position >= imagesUrl.size()) {
			return layout;
		}
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (FrameLayout) inflater.inflate(R.layout.article_big_image_item,
				null);
		final PhotoView imageView = (PhotoView) layout
				.findViewById(R.id.photos_gridview_detail_big_image);
		((ViewPager) container).addView(layout);
		String imageUrl = imagesUrl.get(position);
		if (null != imageUrl && !"".equals(imageUrl)) {
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			lp.gravity = Gravity.CENTER;
			imageView.setLayoutParams(lp);

			if (articleRootDir != null && !articleRootDir.equals("")) {
				// For root "/data/art" and address "img/1.jpg", the file read is
				// "/data/art/img/1.jpg". The decoder gets the width and height from the big image
				// dimen resources, and a null result leaves the view empty.
				String local = articleRootDir + "/" + imageUrl;
				Bitmap bm = BitmapDecoder.getBitmapByFilePath(local,
						(int) context.getResources().getDimension(
								R.dimen.big_img_list_bg_w), (int) context
								.getResources().getDimension(
										R.dimen.big_img_list_bg_h));
				if (bm != null) {
					imageView.setImageBitmap(bm);
				}
			} else {
				imageFetcher.loadImage(imageUrl, imageView);
			}
		}
		 // onBackPressed needs the Activity type of the context field; a tap anywhere on the image
		 // triggers the activity's back handling.
		 imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
	        @Override
	        public void onViewTap(View view, float x, float y) {
	        	context.onBackPressed();
	        	
	        }
	    });
		return layout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object is the FrameLayout itself, so an identity comparison matches a view to
		// its page.
		return view == (FrameLayout) object;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE marks every page as gone on notifyDataSetChanged, so all pages are
		// destroyed and instantiated again.
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((FrameLayout) object);
	}

}
