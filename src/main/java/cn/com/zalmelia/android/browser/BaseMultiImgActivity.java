/*
 * Sets up an image fetcher for screens that show many remote images. onCreate builds the fetcher
 * from buildParams, and onResume passes it to ImageFetcherUtils.onResume. The order of calls
 * matters: size params only reach the fetcher's construction if they are set before
 * super.onCreate.
 */
package cn.com.zalmelia.android.browser;

import android.os.Bundle;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.ImageFetcherUtils;

/**
 * 有多张网络图片的界面基类: onCreate 里建好 imageFetcher(不设置布局).
 * setLoadedImgSize 要在 super.onCreate 之前调用, setLoadingImgSize 在之后.
 */
public class BaseMultiImgActivity extends BaseFragmentActivity {
	protected ImageFetcher imageFetcher;
	/**
	 * Stays null unless setLoadedImgSize ran before onCreate, in which case the fetcher is built
	 * with a null config.
	 */
	private ImageFetcherUtils.BuildParams buildParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageFetcher = ImageFetcherUtils.instanceImageFecher(this, getSupportFragmentManager(), buildParams);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ImageFetcherUtils.onResume(imageFetcher);
	}

	/** 解码后图片的宽高(像素) */
	protected void setLoadedImgSize(int width, int height) {
		buildParams = new ImageFetcherUtils.BuildParams().setImgSize(width, height);
		// After onCreate the stored params are no longer read, so the live fetcher has to be
		// resized directly.
		if (imageFetcher != null) {
			imageFetcher.setImageSize(width, height);
		}
	}

	/** 加载中显示 resId 的图, 大小为 width x height */
	protected void setLoadingImgSize(int width, int height, int resId) {
		// Needs the fetcher that onCreate builds. A width or height of zero or less uses the
		// drawable's own size (see LoadingImages).
		imageFetcher.setLoadingImage(LoadingImages.create(getResources(), width, height, resId));
	}
}
