/*
 * Shows the photo albums of one car club as a pull-to-refresh list and starts the screens reached
 * from it. The club id comes from the launching intent's "clubId" extra, and -1 means none was
 * given. Each JSON object reply is parsed into tempList and copied into mDatas, which is the list
 * the adapter renders. Event-bus events from list rows open an album grid or the image viewer. The
 * upload button is enabled only after a successful reply, and it sends the user to login, to
 * joining the club, or to uploading.
 */
package cn.com.zalmelia.android.browser.module.autoclub.album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.databases.InfoJoinedClubManager;
import cn.com.zalmelia.android.browser.model.AlbumFolder;
import cn.com.zalmelia.android.browser.model.event.PhotoAllCLoumPhotoEvent;
import cn.com.zalmelia.android.browser.model.event.PhotoCheckAllEvent;
import cn.com.zalmelia.android.browser.module.autoclub.JoinClubActivity;
import cn.com.zalmelia.android.browser.module.common.ImageShowActivity;
import cn.com.zalmelia.android.browser.parser.InfoClubParser;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.common.config.BusProvider;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.Logs;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 相册列表页
 */
public class PhotosAllColumnsActivity extends BaseMultiImgActivity implements View.OnClickListener,PullToRefreshListView.PullAndRefreshListViewListener{
	private static final String TAG = PhotosAllColumnsActivity.class.getSimpleName();
	private ImageView mTopBackIV = null;
	private TextView mTopTitleTV = null;
	private Button mTopUploadBtn = null;
	private LinearLayout mExceptionView = null;
	private ProgressBar mProgressBar = null;
	private PullToRefreshListView mListView = null;
	private PhotosAllColmListAdapter mAdapter = null;
	/**
	 * Backing list shared with the adapter and passed to the upload screen; refreshList refills it
	 * in place, so the adapter keeps the same list instance.
	 */
	private List<AlbumFolder> mDatas = new ArrayList<AlbumFolder>();
	/**
	 * Holds the most recently parsed folders; each successful reply replaces it with the parser's
	 * result.
	 */
	private List<AlbumFolder> tempList = new ArrayList<AlbumFolder>();
	/**
	 * -1 marks a missing club id; requestNetData then sends nothing, and hasJoined returns false.
	 */
	private long mClubId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sizes come from the small_img_list dimens, which are the same ones PhotosGridAdapter
		// uses for its placeholder bitmap.
		setLoadedImgSize((int)this.getResources().getDimension(R.dimen.small_img_list_w),
				(int)this.getResources().getDimension(R.dimen.small_img_list_h));
		super.onCreate(savedInstanceState);
		setLoadingImgSize((int)this.getResources().getDimension(R.dimen.small_img_list_w),
				(int)this.getResources().getDimension(R.dimen.small_img_list_h),R.drawable.app_thumb_default_80_60);
		setContentView(R.layout.activity_photos_allcolumns_layout);
		// Registration lets the two onEvent methods receive row events; onDestroy removes it.
		BusProvider.getEventBusInstance().register(this);
		// findView must run first, because initData uses mListView and requestNetData reads the
		// mClubId set there.
		findView();
		initData();
	}

	private void findView(){
		Intent intent = getIntent();
		if(intent != null){
			mClubId = intent.getLongExtra("clubId", -1);
		}
		mTopBackIV = (ImageView)findViewById(R.id.top_banner_left_iv);
		mTopTitleTV = (TextView)findViewById(R.id.top_banner_center_title);
		mTopUploadBtn = (Button)findViewById(R.id.top_banner_right_bt);

		mTopBackIV.setVisibility(View.VISIBLE);

		mTopTitleTV.setText(R.string.album_txt);

		mTopUploadBtn.setVisibility(View.VISIBLE);
		mTopUploadBtn.setText(R.string.upload_txt);
		// Stays disabled until the first successful object reply, so upload cannot start before
		// the folder list is loaded.
		mTopUploadBtn.setEnabled(false);
		mTopUploadBtn.setTextColor(this.getResources().getColor(R.color.txt_light_blue));

		mListView = (PullToRefreshListView)findViewById(R.id.photos_allcolumns_listview);
		// The tag includes the club id, so each club keeps its own last-refresh time stamp.
		mListView.setTimeTag("PhotosAllColumsActivity/" + mClubId);
		mListView.setPullAndRefreshListViewListener(this);

		mExceptionView = (LinearLayout)findViewById(R.id.exceptionView);
		mProgressBar = (ProgressBar)findViewById(R.id.app_progressbar);

		mExceptionView.setOnClickListener(this);
		mTopBackIV.setOnClickListener(this);
		mTopUploadBtn.setOnClickListener(this);
		mListView.setPullRefreshEnable(true);
		// Load more is turned off, because one request returns the whole folder list.
		mListView.setPullLoadEnable(false);
	}


	private boolean hasJoined(){
		boolean hasJoind = false;
		if(mClubId != -1){
			hasJoind = InfoJoinedClubManager.getInstance(getApplicationContext()).isClubExistInJoinedList(mClubId);
		}
		return hasJoind;
	}

	private boolean hasLogin(){
		return AccountUtils.isLogin(getApplicationContext());
	}

	/**
	 * Showing the progress bar also hides the error view, so a retry clears the error screen
	 * before the new request runs.
	 */
	private void setProgressBarVisible(int code){
		if(mProgressBar != null){
			mProgressBar.setVisibility(code);
		}

		if(code == View.VISIBLE){
			setErrorViewVisible(View.GONE);
		}
	}

	private void setErrorViewVisible(int code){
		if(mExceptionView != null){
			mExceptionView.setVisibility(code);
		}
	}

	private void initData(){
		mAdapter = new PhotosAllColmListAdapter(getApplicationContext(), mDatas);
		mAdapter.setImageFetcher(imageFetcher);
		mListView.setAdapter(mAdapter);
		requestNetData();
	}

	private void requestNetData(){
		if(mClubId != -1){
			// Only the first load or a retry from the error view shows the full-screen progress
			// bar; a pull refresh leaves the current list on screen.
			if(!isRefreshOrLoadMore)setProgressBarVisible(View.VISIBLE);
			CacheParams cacheParams = new CacheParams(1, false);

			String url = "http://club.autoclub.example/album/getAlbumByClubId.do?clubId=" + mClubId;
			Logs.d(TAG, "url = " + url);
			AsyncDownloadUtils.getJson(getApplicationContext(), url, cacheParams, callback);
		}
	}

	/**
	 * Set by onRefresh and cleared only by a retry tap, so after the first pull refresh, later
	 * failures no longer show the error view.
	 */
	private boolean isRefreshOrLoadMore = false;
	AsyncDownloadUtils.JsonHttpHandler callback = new AsyncDownloadUtils.JsonHttpHandler() {
		@Override
		public void onSuccess(int statusCode, JSONArray response) {
			Logs.d(TAG, "onSuccess JSONArray");
			setProgressBarVisible(View.GONE);
		}

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			Logs.d(TAG, "onSuccess JSONObject");
			setProgressBarVisible(View.GONE);
			// Passing true lets the list record a refresh time only when the request succeeds.
			stopLoadMoreOrRefresh(true);
			tempList.clear();
			tempList = InfoClubParser.getInstance(getApplicationContext()).parseAlbumFolderList(response);
			refreshList();

			//上传按钮据可用状态
			mTopUploadBtn.setEnabled(true);
			mTopUploadBtn.setTextColor(getResources().getColor(R.color.white));
		}

		@Override
		public void onFailure(Context mContext, Throwable error, String content) {
			super.onFailure(mContext, error, content);
			Logs.e(TAG, "onFailure");
			stopLoadMoreOrRefresh(false);
			// A failed pull refresh keeps the current list visible. A failed first load or retry
			// swaps the progress bar for the tappable error view.
			if(!isRefreshOrLoadMore){
				setProgressBarVisible(View.GONE);
				setErrorViewVisible(View.VISIBLE);
			}
		}
	};

	private void stopLoadMoreOrRefresh(boolean setTimeStamp){
		mListView.stopRefresh(setTimeStamp);
		mListView.stopLoadMore();
	}

	/**
	 * Copies tempList into mDatas instead of reassigning mDatas, so the adapter and later intents
	 * keep referring to the same list object.
	 */
	protected void refreshList(){
		if(mDatas != null && mAdapter != null && tempList != null){
			mDatas.clear();
			mDatas.addAll(tempList);
			mAdapter.resetData(mDatas);
			mAdapter.notifyDataSetChanged();
			Logs.d(TAG, "mDatas.size = " + mDatas.size());
		}
	}

	@SuppressWarnings("unused")
	private void prepareTestData(){
		for(int i = 0;i < 7;i++){
			AlbumFolder photoAlbum = new AlbumFolder();
			mDatas.add(photoAlbum);
		}

		mAdapter.resetData(mDatas);
		mAdapter.notifyDataSetChanged();
	}


	/*
	 * 相册封面点的查看全部
	 */
	public void onEvent(PhotoCheckAllEvent event){
		if(event != null){
			// pos is used as an index into mDatas, which is the list the adapter is showing.
			int pos = event.getPos();
			Logs.d(TAG, "onEvent checkAll pos = " + pos);
			AlbumFolder albumFolder = mDatas.get(pos);

			Intent intent = new Intent(PhotosAllColumnsActivity.this,PhotoListGridActivity.class);
			if(albumFolder != null){
				intent.putExtra("album_bean",albumFolder);
			}
			customStartActivity(intent);
		}
	}

	/*
	 * 相册封面下显示图片中的点击
	 */
	public void onEvent(PhotoAllCLoumPhotoEvent event){
		if(event != null){
			// The event's bundle is forwarded unchanged as the extras of ImageShowActivity.
			IntentUtils.startActivity(PhotosAllColumnsActivity.this, ImageShowActivity.class, event.getBundle());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		//模范统计
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(PhotosAllColumnsActivity.this, "车友会相册页");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.exceptionView:{
				// A retry counts as a first load, so the progress bar and error view are used
				// again.
				isRefreshOrLoadMore = false;
				requestNetData();
				break;
			}

			case R.id.top_banner_left_iv:{
				customFinish();
				break;
			}

			case R.id.top_banner_right_bt:{
				// The checks run in order: not logged in goes to login; logged in but not a member
				// goes to JoinClubActivity with the club id; a member goes to UploadPhotoActivity
				// with the folders and the club id.
				if(!hasLogin()){
					//未登录
					IntentUtils.startLogingActivity(this, null);
				}else if(!hasJoined()){
					//未加入车友会
					Intent intent = new Intent(PhotosAllColumnsActivity.this,JoinClubActivity.class);
					intent.putExtra("clubId", mClubId);
					customStartActivity(intent);
				}else{
					//已加入车友会
					Intent intent = new Intent(PhotosAllColumnsActivity.this,UploadPhotoActivity.class);
					if(mDatas != null){
						// The cast works because mDatas is created as an ArrayList and only
						// refilled in place, never reassigned.
						intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) mDatas);
					}
					intent.putExtra("clubId", mClubId);
					customStartActivity(intent);
				}
				break;
			}

			default:{
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from the bus so that events are no longer delivered after the activity is
		// destroyed.
		BusProvider.getEventBusInstance().unregister(this);
	}

	@Override
	public void onRefresh() {
		isRefreshOrLoadMore = true;
		requestNetData();
	}

	@Override
	public void onLoadMore() {
		// Load more is turned off in findView, so this only sets the flag and sends no request.
		isRefreshOrLoadMore = true;
	}
}
