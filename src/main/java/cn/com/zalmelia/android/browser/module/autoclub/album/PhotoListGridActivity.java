/*
 * Shows the photos of one album, passed in the intent as "album_bean", in a grid placed in the
 * header of a pull-to-refresh list, so the list's refresh and load-more gestures page through the
 * album 20 photos at a time. onRefresh and onLoadMore set the page number and call requestNetData,
 * which fetches JSON asynchronously. The callback parses the page, merges it into mDatas through
 * refreshUI, and compares the loaded count with the parser's total to decide whether load-more
 * stays enabled. isLoading, isLoadCompleted and mPageNum are the shared state that stop a second
 * request from starting while one is pending. Tapping a cell opens ImageShowActivity with the
 * big-image URLs of every loaded photo.
 */
package cn.com.zalmelia.android.browser.module.autoclub.album;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.AlbumFolder;
import cn.com.zalmelia.android.browser.model.PhotoGraph;
import cn.com.zalmelia.android.browser.module.autoclub.member.ClubMemberJudgeAdapter;
import cn.com.zalmelia.android.browser.module.common.ImageShowActivity;
import cn.com.zalmelia.android.browser.parser.AlbumPhotosParser;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.zalmelia.android.common.config.Config;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.Logs;
import cn.com.fentara.common.android.utils.NetworkUtils;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoListGridActivity extends BaseMultiImgActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshListView.PullAndRefreshListViewListener{
	private static final String TAG = PhotoListGridActivity.class.getSimpleName();
	private ImageView mTopBackIV = null;
	private TextView mTopTitleTV = null;
	private PullToRefreshListView mListView = null;
	private GridView mGridView = null;
	private PhotosGridAdapter mAdapter = null;
	/**
	 * Every photo loaded so far, in grid order. The grid adapter is reset from it after each page.
	 */
	private List<PhotoGraph> mDatas = new ArrayList<PhotoGraph>();
	/**
	 * Holds only the page parsed by the last successful response.
	 */
	private List<PhotoGraph> tempList = new ArrayList<PhotoGraph>();
	/**
	 * Kept parallel to mDatas, so index i is the big image of grid cell i.
	 */
	private ArrayList<String> urls = new ArrayList<String>(); // 所有大图URl
	private AlbumFolder mFolder = null;
	/**
	 * Stays -1 when the intent carries no folder. In that case requestNetData sends nothing.
	 */
	private long mAlbumId = -1;
	private AlbumPhotosParser mParser = null;
	private boolean isRefreshOrLoadMore = false;
	private boolean isLoading = false;
	private boolean isLoadCompleted = false;
	/**
	 * 1-based page number sent as pageNo.
	 */
	private int mPageNum = 1;
	private static final int PAGE_COUNT = 20;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logs.d(TAG, "onCreate");
		setLoadedImgSize((int)getResources().getDimension(R.dimen.small_img_list_w), (int)getResources().getDimension(R.dimen.small_img_list_h));
		super.onCreate(savedInstanceState);
		setLoadingImgSize((int)getResources().getDimension(R.dimen.small_img_list_w), (int)getResources().getDimension(R.dimen.small_img_list_h), R.drawable.app_thumb_default_80_60);

		setContentView(R.layout.activity_photos_layout);
		findView();
		initData();
		// Must follow findView and initData, because the list, its listener and the grid adapter
		// are set up there.
		mListView.refresh();
	}
	
	private void findView(){
		Logs.d(TAG, "findView");
		mTopBackIV = (ImageView)findViewById(R.id.top_banner_left_iv);
		mTopBackIV.setVisibility(View.VISIBLE);
		mTopTitleTV = (TextView)findViewById(R.id.top_banner_center_title);
		mListView = (PullToRefreshListView) findViewById(R.id.photos_list);
		mListView.setPullAndRefreshListViewListener(this);
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.header_photos_grid_layout, null);
		mGridView = (GridView) view.findViewById(R.id.photos_gridview);
		mListView.addHeaderView(view);
		// A ListView shows its header views only once an adapter is set. The photos live in the
		// header grid, not in this adapter.
		mListView.setAdapter(new ClubMemberJudgeAdapter(getApplicationContext()));
		if(getIntent() != null){
			mFolder = (AlbumFolder) getIntent().getParcelableExtra("album_bean");
			if(mFolder != null){
				mAlbumId = mFolder.getAlbumId();
				mTopTitleTV.setText(mFolder.getAlbunName());
			}
		}
		mListView.setTimeTag("PhotoCheckAll_" + mAlbumId);
		mGridView.setOnItemClickListener(this);
		mTopBackIV.setOnClickListener(this);
		//设置可以加载更多，刷新
		setPullAndLoadMoreFeature(true, true);
	}
	
	private void initData(){
		mParser = new AlbumPhotosParser();
		mDatas = new ArrayList<PhotoGraph>();
		mAdapter = new PhotosGridAdapter(getApplicationContext());
		mAdapter.setImageFetcher(imageFetcher);
		mGridView.setAdapter(mAdapter);
	}
	
	/**
	 * 网络请求数据
	 */
	private void requestNetData(){
		if(mAlbumId != -1){
			CacheParams cacheParams = new CacheParams(1, false);
			// pageSize is fixed at PAGE_COUNT. Page 3, for example, asks for photos 41 to 60.
			String url = "http://photos.example/album/getPhotoByAlbumId.do?albumId=" + mAlbumId + "&pageSize=" + PAGE_COUNT + "&pageNo=" + mPageNum;
			Logs.d(TAG, "url = " + url);
			AsyncDownloadUtils.getJson(getApplicationContext(), url, cacheParams, callback);
			// Set after the request is handed off. Each callback path clears it again.
			isLoading = true;
		}
	}
	// 刷新停止
	private void stopLoadMoreOrRefresh(boolean b){
		// Both indicators are stopped whichever gesture started the load. Every call in this class
		// passes false.
		mListView.stopRefresh(b);
		mListView.stopLoadMore();
	}
	
	private void setPullAndLoadMoreFeature(boolean canRefresh , boolean canLoadMore){
		mListView.setPullRefreshEnable(canRefresh);
		mListView.setPullLoadEnable(canLoadMore);
	}
	
	@Override
	public void onRefresh() {
		// Refresh restarts at page 1. Both pulls are ignored while a request is pending; load-more
		// is also ignored after everything has loaded.
		if(!isLoading){
			this.isRefreshOrLoadMore = true;
			mPageNum = 1;
			requestNetData();
		}
	}

	@Override
	public void onLoadMore() {
		if(!isLoadCompleted && !isLoading){
			this.isRefreshOrLoadMore = true;
			// The page number is advanced before the request; onFailure steps it back when a
			// load-more fails.
			mPageNum++;
			requestNetData();
		}
	}
	
	AsyncDownloadUtils.JsonHttpHandler callback = new AsyncDownloadUtils.JsonHttpHandler() {

		@Override
		public void onSuccess(int statusCode, JSONArray ja) {
			Logs.d(TAG, "onSuccess ja = " + ja );
			isLoading = false;

		}

		@Override
		public void onSuccess(int statusCode, JSONObject jObject) {

			Logs.d(TAG, "onSuccess : " + jObject);
			isLoading = false;
			tempList.clear();
			tempList = mParser.parseAlbumPhotos(jObject);
			Logs.d(TAG,"onSuccess : " + tempList);
			refreshUI();

			// Example with a total of 45: after page 1 there are 20 photos (20 < 45) and after
			// page 2 there are 40, so load-more stays on. After page 3 there are 45, so
			// isLoadCompleted becomes true and only refresh remains enabled.
			if (mDatas.size() < mParser.getTotalSize()) {
				Logs.d(TAG, "还没结束，还有数据~");
				setPullAndLoadMoreFeature(true, true);
				isLoadCompleted = false;
			} else {
				Logs.d(TAG, "加载结束~");
				isLoadCompleted = true;
				setPullAndLoadMoreFeature(true, false);
			}

			stopLoadMoreOrRefresh(false);
			
		}

		@Override
		public void onFailure(Context context, Throwable error, String content) {
			super.onFailure(context, error, content);
			isLoading = false;
			// A failed refresh leaves the page at 1. A failed load of page 3 returns to 2, so the
			// next load-more asks for page 3 again.
			if (mPageNum > 1) {
				mPageNum--;
			}
			stopLoadMoreOrRefresh(false);
			Logs.e(TAG, "onFailure");
		}
	};
	
	/**
	 * 刷新UI
	 */
	private void refreshUI() {

		// Page 1 replaces mDatas and later pages append to it. A null parse result keeps the
		// previous contents.
		if (tempList != null) {
			if (mPageNum == 1) {
				mDatas.clear();
			}
			mDatas.addAll(tempList);
		}

		if (mDatas != null && mAdapter != null) {
			mAdapter.resetData(mDatas);
			mAdapter.notifyDataSetChanged();
		}
		
		// Rebuilt in full after every page so positions keep matching the grid after page 1
		// replaces the list.
		urls.clear();
		for (int i = 0; i < mDatas.size(); i++) {
			urls.add(mDatas.get(i).getBigUrl());
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 魔方统计
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Mofang.onResume(this, "相册详情页");

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_banner_left_iv:
			customFinish();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Without a network a toast is shown instead of opening the viewer.
		if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
			Bundle bundle = new Bundle();
			bundle.putString("mofang", "论坛-帖子文章插图大图模式");
			bundle.putInt("pos", position);
			// The grid's position indexes urls directly, because the grid shows mDatas in the same
			// order.
			bundle.putStringArrayList("images", urls);
			bundle.putString("channelAdvert", Config.COUNTER_POSTS + "");
			IntentUtils.startActivity(PhotoListGridActivity.this, ImageShowActivity.class, bundle);
		
		}else {
			ToastUtils.show(getApplicationContext(), "网络不给力", Toast.LENGTH_SHORT);
		}
	}

}
