/*
 * Fragment counterpart of the multi-image activity base. It builds an image fetcher in onCreate,
 * passes it to ImageFetcherUtils.onResume on resume, and offers a list scroll listener that pauses
 * loading while a list flings. Size params must be set before super.onCreate to take part in
 * building the fetcher. setBundle is an empty hook for subclasses.
 */
package cn.com.zalmelia.android.browser;

import android.os.Bundle;
import android.widget.AbsListView;

import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.ImageFetcherUtils;

/**
 * 有多张网络图片的 Fragment 基类: onCreate 里建好 imageFetcher; 列表快速滑动(fling)时 scrollListener 暂停取图.
 * setLoadedImgSize 要在 super.onCreate 之前调用, setLoadingImgSize 在之后.
 */
public class BaseMultiImgFragment extends BaseFragment {
	protected ImageFetcher imageFetcher;
	private ImageFetcherUtils.BuildParams buildParams;

	/**
	 * Work pauses only during a fling. Any other state, idle or finger scrolling, resumes it.
	 * Subclasses attach this listener to their own lists.
	 */
	protected AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (imageFetcher != null) {
				imageFetcher.setPauseWork(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the fragment's own manager, not the activity's support manager that the activity
		// base uses.
		imageFetcher = ImageFetcherUtils.instanceImageFecher(getActivity(), getFragmentManager(), buildParams);
	}

	@Override
	public void onResume() {
		super.onResume();
		ImageFetcherUtils.onResume(imageFetcher);
	}

	/** 页签宿主把本页的参数交给 Fragment; 要用参数的子类重写 */
	public void setBundle(Bundle bundle) {
	}

	/** 解码后图片的宽高(像素) */
	protected void setLoadedImgSize(int width, int height) {
		buildParams = new ImageFetcherUtils.BuildParams().setImgSize(width, height);
		// Once created, the fetcher no longer reads buildParams, so it is resized directly.
		if (imageFetcher != null) {
			imageFetcher.setImageSize(width, height);
		}
	}

	/** 加载中显示 resId 的图, 大小为 width x height */
	protected void setLoadingImgSize(int width, int height, int resId) {
		imageFetcher.setLoadingImage(LoadingImages.create(getResources(), width, height, resId));
	}
}
