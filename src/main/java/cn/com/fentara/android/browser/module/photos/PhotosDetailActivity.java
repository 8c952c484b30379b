/*
 * Shows a photo set full screen. The Intent supplies the JSON url, the expected photo count, and
 * the catalog name and id. The JSON is fetched asynchronously and parsed into listSecond, which
 * feeds both the swipe pager and a side thumbnail list. Touch gestures on the pager are sorted by
 * direction: horizontal swipes at either end show a toast, vertical swipes show or hide the bar of
 * share, download and list buttons, and a short tap acts as back. Those buttons only act once
 * loadSuccess is set by a successful load; a failed load shows a reload panel that reruns the
 * request.
 */
package cn.com.fentara.android.browser.module.photos;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.fentara.android.bitmap.util.ImageFetcherUtils;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.PhotosItem;
import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.android.framework.http.client.CacheParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 组图页面实现类
 */
public class PhotosDetailActivity extends BaseMultiImgActivity {

	// 数据的url
	private String url = null;
	// 详情的viewPager
	private PhotosDetailViewPager viewPager = null;
	// viewPager的adapter
	private PhotosPagerAdapter pagerAdapter = null;
	// 背景图片布局
	private FrameLayout imageBackground = null;
	// 列表listView的adapter
	private PhotosListViewAdapter listViewAdapter = null;
	// 组图数据
	private List<PhotosItem.PhotosItemA> listSecond = null;
	// 小插件布局
	private LinearLayout smallWidgetLayout = null;
	// 分享按钮
	private ImageView share = null;
	// 下载按钮
	private ImageView download = null;
	// 组图列表按钮
	private ImageView imagesAll = null;
	// 列表listView的顶层帧布局
	private FrameLayout listViewLayout = null;
	// 列表listView
	private ListView listView = null;

	// 组图数量
	private int photosCount = 0;
	// 组图的类别
	private String catalogName = null;

	// 区分向左滑动和向上滑动的手势
	private int startX = 0;
	private int startY = 0;
	private int endX = 0;
	private int endY = 0;
	private LinearLayout reLoadLayout;
	private ImageView reLoad;
	/**
	 * Set only in onSuccess when parsing yields a non-null list; share, download and the list
	 * toggle do nothing while it is false.
	 */
	private boolean loadSuccess;
	private String catalogId;
	/**
	 * False for the first request, so a first failure only shows the reload panel; reLoadData sets
	 * it, so failures after a manual reload also run the handler's inherited failure handling.
	 */
	private boolean toast;

	@Override
	public void onBackPressed() {
		// While the thumbnail panel is open, back closes the panel instead of leaving the
		// activity.
		if (listViewLayout.getVisibility() == View.VISIBLE) {
			listViewOut();
			imagesAll.setImageResource(R.drawable.photos_detail_image_all);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		int orientation = getResources().getConfiguration().orientation;
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView, so both window calls come
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photos_gridview_detail);

		// 初始化动画
		PhotosService.initAnim(this);

		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		// Defaults to 0 when the extra is absent; the pager page count and the last-page toast
		// both use this value rather than the loaded list size.
		photosCount = intent.getIntExtra("photosCount", 0);
		catalogName = intent.getStringExtra("catalogName");
		catalogId = intent.getStringExtra("id");
		// 初始化view
		initView();
		loadData();

		listViewAdapter = new PhotosListViewAdapter(getApplicationContext());
		listViewAdapter.setImageFetcher(imageFetcher);
		listView.setAdapter(listViewAdapter);
		listView.setOnItemClickListener(new ListViewOnItemClickListener());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	// ******************* 自定义方法 **************************

	/**
	 * 初始化view对象
	 */
	private void initView() {
		// Besides finding views, initView wires touch handling, the panel layout, the click
		// listeners and the pager adapter, so it must run before loadData and before any callback
		// touches these fields.
		viewPager = (PhotosDetailViewPager) findViewById(R.id.photos_viewpager);
		smallWidgetLayout = (LinearLayout) findViewById(R.id.photos_detail_small_widget_layout);
		imageBackground = (FrameLayout) findViewById(R.id.photos_detail_image_background);
		share = (ImageView) findViewById(R.id.photos_detail_image_share);
		download = (ImageView) findViewById(R.id.photos_detail_image_download);
		imagesAll = (ImageView) findViewById(R.id.photos_detail_image_all);
		listViewLayout = (FrameLayout) findViewById(R.id.photos_detail_listview_layout);
		listView = (ListView) findViewById(R.id.photos_detail_listview);
		reLoadLayout = (LinearLayout) findViewById(R.id.photos_detail_image_no_data);
		reLoad = (ImageView) findViewById(R.id.app_exception_reload);
		setViewPagerTouch();
		setListViewLayout();
		setOnClick();
	}
	/**
	 * 加载数据
	 */
	private void loadData() {
		// A new empty list replaces the old one before every request; onSuccess later swaps in the
		// parsed list.
		listSecond = new ArrayList<PhotosItem.PhotosItemA>();
		CacheParams cacheParams = new CacheParams(2, 3600, false);
		AsyncDownloadUtils.getJson(getApplicationContext(), url, cacheParams, jsonHttoHandler);
	}
	
	private AsyncDownloadUtils.JsonHttpHandler jsonHttoHandler = new AsyncDownloadUtils.JsonHttpHandler() {
		@Override
		public void onFailure(Context context, Throwable e, String response) {
			// The reload panel is the only visible sign of failure; tapping it or its button calls
			// reLoadData.
			reLoadLayout.setVisibility(View.VISIBLE);
			
			if (toast) {
				super.onFailure(context, e, response);
			}
		}
		
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			// If the parsed list is null nothing changes: the background placeholder stays,
			// loadSuccess keeps its value and the adapters keep their old data.
			PhotosItem photosItemData = PhotosService.getPhotosItemData(response);
			listSecond = photosItemData.getPhotosItemAList();
			if (null != listSecond) {
				imageBackground.setVisibility(View.GONE);
				listViewAdapter.setList(listSecond);
				pagerAdapter.setListSecond(listSecond);
				pagerAdapter.notifyDataSetChanged();
				listViewAdapter.notifyDataSetChanged();
				loadSuccess = true;
			}
		}
	};
	/**
	 * Empties the shown list and refreshes the pager so stale pages disappear, hides the reload
	 * panel, then fetches again.
	 */
	private void reLoadData() {
		toast = true;
		if (null != listSecond) {
			listSecond.clear();
			pagerAdapter.setListSecond(listSecond).notifyDataSetChanged();
		}
		reLoadLayout.setVisibility(View.GONE);
		loadData();
	}
	/**
	 * @category 设置响应的监听事件
	 */
	private void setOnClick() {
		// A single listener serves every button and dispatches on the view id.
		ViewOnClickListener myOnClickListener = new ViewOnClickListener();
		share.setOnClickListener(myOnClickListener);
		download.setOnClickListener(myOnClickListener);
		imagesAll.setOnClickListener(myOnClickListener);
		imageBackground.setOnClickListener(myOnClickListener);
		reLoadLayout.setOnClickListener(myOnClickListener);
		reLoad.setOnClickListener(myOnClickListener);
		ListViewOnScrollLostener myOnScrollLostener = new ListViewOnScrollLostener();
		listView.setOnScrollListener(myOnScrollLostener );
		
		pagerAdapter = new PhotosPagerAdapter(this);
		
		// listSecond is still null here because loadData runs after initView; the real list
		// reaches the adapter in onSuccess.
		pagerAdapter.setImageViewNum(photosCount).setListSecond(listSecond).setImageFetcher(imageFetcher);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
	}

	/**
	 * @category 设置viewPager的触屏事件
	 */
	private void setViewPagerTouch() {
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Offsets are start minus end, so a positive offectX means the finger moved left.
				// Example: down at (300,200), up at (200,210) gives offectX 100 and offectY -10,
				// which is horizontal and over 50, so viewPagerLeft runs. Equal offsets over 50,
				// such as (60,60), match no branch and do nothing.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX = (int) event.getX();
					startY = (int) event.getY();
					break;
				case MotionEvent.ACTION_UP:
					endX = (int) event.getX();
					endY = (int) event.getY();
					int offectX = startX - endX;
					int offectY = startY - endY;
					if (Math.abs(offectX) > Math.abs(offectY) && offectX > 50) {
						// 向左滑动
						viewPagerLeft();
					} else if (Math.abs(offectX) > Math.abs(offectY)
							&& offectX < -50) {
						setViewPagerFirst();
					} else if (Math.abs(offectX) < Math.abs(offectY)
							&& offectY > 50) {
						// 向上滑动fade动画
						viewPagerUp();
					} else if (Math.abs(offectX) < Math.abs(offectY)
							&& offectY < -50) {
						// 向下滑动fade动画
						viewPagerDown();
					} else if(Math.abs(offectX) < 50 && Math.abs(offectY) < 50){
						// A movement under 50 px on both axes counts as a tap and behaves like the
						// back key.
						onBackPressed();
					}
					break;
				}
				// Returning false leaves the event for the pager, so its own paging still happens
				// alongside these checks.
				return false;
			}
		});
	}
	
	/**
	 * 设置listView布局
	 */
	private void setListViewLayout() {
		// The panel is one third of the screen wide, full height and pinned right; for example a
		// 720 px screen gives 240 px.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Env.screenWidth/3, Env.screenHeight);
		params.gravity = Gravity.RIGHT;
		listViewLayout.setLayoutParams(params);
		// The panel starts hidden; listViewIn and listViewOut switch it between VISIBLE and GONE.
		listViewLayout.setVisibility(View.GONE);
		listViewLayout.startAnimation(PhotosService.animRightOut);
	}

	/**
	 * 设置listView的属性
	 * @param visibility
	 */
	private void setListViewVisible(int visibility) {
		listViewLayout.setVisibility(visibility);
		listView.setVisibility(visibility);
	}
	/**
	 * @category 设置listView布局的出入动画效果
	 * @param anim
	 */
	private void setListViewAnim(Animation anim) {
		listViewLayout.startAnimation(anim);
		listView.startAnimation(anim);
	}

	/**
	 * @category 显示listView
	 */
	private void listViewIn() {
		// The pager is disabled while the panel is open, and the list highlights and scrolls to
		// the current page.
		viewPager.setEnabled(false);
		listViewAdapter.notifyDataSetChanged();
		
		setListViewVisible(View.VISIBLE);
		// With fill-after off, the view does not keep the animation's final transform once the
		// animation ends.
		PhotosService.animRightIn.setFillAfter(false);
		setListViewAnim(PhotosService.animRightIn);
		imagesAll.setImageResource(R.drawable.photos_gallery_listview_cancel);
		listViewAdapter.setClickdPosition(viewPager.getCurrentItem());
		listView.setSelection(viewPager.getCurrentItem());
	}

	/**
	 * @category 移除listView
	 */
	private void listViewOut() {
		// Re-enables the pager and records the current page as the highlighted row before hiding
		// the panel.
		viewPager.setEnabled(true);
		listViewAdapter.notifyDataSetChanged();
	
		PhotosService.animRightOut.setFillAfter(false);
		setListViewAnim(PhotosService.animRightOut);
		setListViewVisible(View.GONE);
		imagesAll.setImageResource(R.drawable.photos_detail_image_all);
		listViewAdapter.setClickdPosition(viewPager.getCurrentItem());
	}

	/**
	 * 设置小插件的布局效果
	 * 
	 * @param visibility
	 */
	private void setSmallWidgetVisIble(int visibility) {
		smallWidgetLayout.setVisibility(visibility);
		share.setVisibility(visibility);
		download.setVisibility(visibility);
		imagesAll.setVisibility(visibility);
	}

	private void setDetailImageDownload(int position) {
		if (loadSuccess) {
			final PhotosItem.PhotosItemA item = listSecond.get(position);
			String url = item.getUrl();
			// 保存的文件名
			final String name = item.getName() + "_"
					+ (((position + 1) < 10) ? "0" + (position + 1) : (position + 1))
					+ ".jpg";
			// The result is reported by toast on either outcome, with the file name and, on
			// success, the download directory.
			ImageFetcherUtils.saveImageToDisk(url, new File(Env.downloadDir, name), new ImageFetcherUtils.SaveImageListener(){
				@Override
				public void onFailure(int statusCode) {
					super.onFailure(statusCode);
					SimpleToast.show(getApplicationContext(), name + "保存失败", Toast.LENGTH_SHORT);
				}
				@Override
				public void onSuccess() {
					SimpleToast.show(getApplicationContext(), name+"已保存在" + Env.downloadDir, Toast.LENGTH_SHORT);
				}
			});
		}
	}

	/**
	 * 显示组图列表
	 */
	private void setDetailImageAllClick() {
		if (loadSuccess) {
			// The panel only ever switches between VISIBLE and GONE, so one of these branches
			// matches.
			if(listViewLayout.getVisibility() == View.GONE) {
				listViewIn();
			} else if(listViewLayout.getVisibility() == View.VISIBLE) {
				listViewOut();
			}
		}
	}

	private void share(int position) {
		if (loadSuccess) {
			PhotosItem.PhotosItemA item = listSecond.get(position);
			// The share parameters carry the current item, its position, the list size and the
			// catalog name and id, all set through chained setters.
			PhotosService.PhotosShareParams params = new PhotosService.PhotosShareParams();
			params.setContext(this).setPosition(position)
					.setItem(item)
					.setSize(listSecond.size())
					.setCatalogName(catalogName).setCatalogId(catalogId);
			PhotosService.photosShare(params);
		}
	}
	
	/**
	 * 图片向左滑动后，触发的事件
	 */
	private void viewPagerLeft() {
		// The toast only appears on the last page by the Intent count; the pager itself handles
		// the actual paging.
		if (viewPager.getCurrentItem() == photosCount - 1) {
			SimpleToast.show(this, "亲，已经是最后一页了", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 图片向上滑动后,弹出小插件布局
	 */
	private void viewPagerUp() {
		// This guard stops repeated upward swipes from replaying the slide-in animation;
		// viewPagerDown has the matching check.
		if (smallWidgetLayout.getVisibility() == View.GONE) {
			setSmallWidgetVisIble(View.VISIBLE);
			smallWidgetLayout.startAnimation(PhotosService.animBottomIn);
		}
	}

	/**
	 * 图片向下滑动后,移除小插件布局
	 */
	private void viewPagerDown() {
		if (smallWidgetLayout.getVisibility() == View.VISIBLE) {
			setSmallWidgetVisIble(View.GONE);
			smallWidgetLayout.startAnimation(PhotosService.animBottomOut);
		}
	}

	/**
	 * 提示已经是第一页的toast
	 */
	private void setViewPagerFirst() {
		// A right swipe only gives feedback on the first page; otherwise the pager pages back on
		// its own.
		if (viewPager.getCurrentItem() == 0) {
			SimpleToast.show(this, "亲，已经是第一页了", Toast.LENGTH_SHORT);
		}
	}

	private class ListViewOnScrollLostener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Image loading pauses during a fling and resumes for any other state.
			if (scrollState == SCROLL_STATE_FLING) {//滑动中
				imageFetcher.setPauseWork(true);
			} else {
				imageFetcher.setPauseWork(false);
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {}
	}
	
	private class ViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Every click first logs the current page, then branches on the clicked view's id.
			System.out.println("viewPager.getCurrentItem() = " + viewPager.getCurrentItem());
			int id = v.getId();
			if (id == R.id.photos_detail_image_share) {
				share(viewPager.getCurrentItem());
			} else if (id == R.id.photos_detail_image_download) {
				setDetailImageDownload(viewPager.getCurrentItem());
			} else if (id == R.id.photos_detail_image_all) {
				setDetailImageAllClick();
			} else if (id == R.id.photos_detail_image_background) {
				onBackPressed();
			} else if (id == R.id.app_exception_reload) {
				reLoadData();
			} else if (id == R.id.photos_detail_image_no_data) {
				// A tap anywhere on the reload panel is forwarded to the reload button and so
				// reaches the reLoadData branch.
				reLoad.performClick();
			}
		}
	}
	
	class ListViewOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Jumps the pager to the chosen thumbnail, then closes the panel, which re-enables the
			// pager.
			viewPager.setCurrentItem(position);
			listViewOut();
		}
	}
}
