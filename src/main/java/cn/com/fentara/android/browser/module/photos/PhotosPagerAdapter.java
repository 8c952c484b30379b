/*
 * Supplies full-size photo pages to a ViewPager. The page count comes from setImageViewNum,
 * separately from the photo list, so pages can exist before setListSecond supplies URLs, and those
 * pages stay blank. Every page is reported as gone, so after notifyDataSetChanged the pager
 * rebuilds its pages and loads the newly set images.
 */
package cn.com.fentara.android.browser.module.photos;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.browser.model.PhotosItem;

import java.util.List;

/**
 * 组图大图翻页：页数为组图张数，数据到达前的页面为空白，数据到达后重建
 */
public class PhotosPagerAdapter extends PagerAdapter {

	private final Context context;
	private int imageViewNum;
	private List<PhotosItem.PhotosItemA> listSecond;
	private ImageFetcher imageFetcher;

	public PhotosPagerAdapter(Context context) {
		this.context = context;
	}

	public PhotosPagerAdapter setImageViewNum(int imageViewNum) {
		this.imageViewNum = imageViewNum;
		return this;
	}

	public PhotosPagerAdapter setListSecond(List<PhotosItem.PhotosItemA> listSecond) {
		this.listSecond = listSecond;
		return this;
	}

	public void setImageFetcher(ImageFetcher imageFetcher) {
		this.imageFetcher = imageFetcher;
	}

	@Override
	public int getCount() {
		// Not tied to the size of listSecond. With a count of 10 and 4 photos, pages 4 to 9 are
		// blank.
		return imageViewNum;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The bounds check stops a page count larger than the list from indexing past its end.
		if (listSecond != null && position < listSecond.size()) {
			imageFetcher.loadImage(listSecond.get(position).getUrl(), image);
		}
		// The page view is both added to the container and returned as the page key, which is why
		// isViewFromObject can compare by identity.
		container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem returned, so pages the pager drops are
		// detached from the container.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// 数据变化后重建所有页面
		return POSITION_NONE;
	}
}
