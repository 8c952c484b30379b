/*
 * Shows a paged list of club activities for the user whose id arrives in the "id" intent extra.
 * onCreate binds the views, attaches the listeners, then calls initData, which makes the first
 * loadData request. Each loadData pre-increments pageNo into the URL. The handler passes the JSON
 * to refreshUI, which takes the parser's current page and then extends or replaces the list it
 * shares with the adapter. Pull-to-refresh resets pageNo so the next response replaces the list,
 * and a failed request steps pageNo back so a retry asks for the same page.
 */
package cn.com.zalmelia.android.browser.module.personal.othersactive;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.ClubActive;
import cn.com.zalmelia.android.browser.module.personal.ClubActivityListAdapter;
import cn.com.zalmelia.android.browser.parser.ActiveListParser;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.Logs;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * @描述： TA的活动列表
 *
 */
public class OthersActivity extends BaseMultiImgActivity {

	private final static String TAG = OthersActivity.class.getSimpleName();

	private ImageView leftIv;
	private ProgressBar progressbar;
	private LinearLayout exceptionView;// 异常界面
	private PullToRefreshListView listview;
	private ClubActivityListAdapter adapter;
	private List<ClubActive> list = new ArrayList<ClubActive>();
	/**
	 * Stays true until the first non-empty page arrives. While true, loads show the full-screen
	 * progress bar and failures show the exception view. After that, a failure only stops the
	 * list's refresh animation.
	 */
	private boolean IsShowProgressbar = true;
	private RelativeLayout dataLayout;
	private LinearLayout nodataLayout;
	/**
	 * Total item count from the parser. It is taken from the first response that reports a
	 * non-zero total and then kept, even across pull-to-refresh.
	 */
	private int totalSize = 0;
	/**
	 * Last page requested or reported. 0 means nothing is loaded yet, so the next loadData asks
	 * for page 1.
	 */
	private int pageNo = 0;
	private ActiveListParser mParser = null;
	private String userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		initData();
	}

	public void initView() {
		setContentView(R.layout.activity_others_layout);
		leftIv = (ImageView) findViewById(R.id.top_banner_left_iv);
		leftIv.setVisibility(View.VISIBLE);

		TextView title = (TextView) findViewById(R.id.top_banner_center_title);
		title.setText(R.string.infor_center_others_active);

		progressbar = (ProgressBar) findViewById(R.id.app_progressbar);
		exceptionView = (LinearLayout) findViewById(R.id.exceptionView);
		dataLayout = (RelativeLayout) findViewById(R.id.data_layout);
		nodataLayout = (LinearLayout) findViewById(R.id.nodata_layout);
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		adapter = new ClubActivityListAdapter(this, list);
		listview.setAdapter(adapter);
		listview.setTimeTag("OthersActivity");// 保存更新时间
		// Both pull gestures stay off until data arrives; refreshUI turns them on.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(false);
	}

	public void setListener() {
		leftIv.setOnClickListener(onClickListener);
		exceptionView.setOnClickListener(onClickListener);
		listview.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
	}

	public void initData() {
		mParser = new ActiveListParser();
		userId = getIntent().getStringExtra("id");

		loadData();
	}

	/**
	 * 加载数据
	 */
	public void loadData() {
		if (IsShowProgressbar) {
			progressbar.setVisibility(View.VISIBLE);
			exceptionView.setVisibility(View.GONE);
		}
		CacheParams params = new CacheParams(1, false);
		String url = "http://club.carsite.example/activity/listActivityByUserId.do?userId="
				+ userId + "&pageNo=" + ++pageNo;
		Logs.d(TAG, url);
		AsyncDownloadUtils.getJson(getApplicationContext(), url, params,
				handler);
	}

	/**
	 * 刷新界面
	 */
	public void refreshUI(JSONObject json) {
		if (json != null) {
			List<ClubActive> datas = mParser.parseClubActiveList(json);
			// The page number in the response overrides the local counter. It then decides whether
			// rows replace the list or extend it.
			pageNo = mParser.getCurPage();
			if (totalSize == 0) {
				totalSize = mParser.getTotalSize();
			}
			if (datas != null && datas.size() > 0) {
				// Page 1 replaces the rows, which is how a pull-to-refresh discards old data.
				if (pageNo == 1) {
					list.clear();
				}
				list.addAll(datas);
				adapter.notifyDataSetChanged();
				listview.setPullRefreshEnable(true);
				IsShowProgressbar = false;
			} else if (pageNo <= 1 || list.isEmpty()) {
				dataLayout.setVisibility(View.GONE);
				nodataLayout.setVisibility(View.VISIBLE);
			}
			// Load-more stays available while rows remain unfetched. With totalSize 25, 20 rows
			// turn it on and 25 rows turn it off.
			if (list.size() > 0 && list.size() < totalSize) {
				listview.setPullLoadEnable(true);
			} else {
				listview.setPullLoadEnable(false);
			}
			listview.stopRefresh(true);

			progressbar.setVisibility(View.GONE);
		}
	}

	/** 点击消息监听器 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_banner_left_iv:
				onBackPressed();
				break;
			case R.id.exceptionView:
				// Retries with the current pageNo, which the failure handler has already rolled
				// back, so the same page is requested again.
				loadData();
				break;
			default:
				break;
			}
		}
	};

	/** 下拉刷新、加载更多监听器 */
	PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener = new PullToRefreshListView.PullAndRefreshListViewListener() {
		@Override
		public void onRefresh() {
			// Resetting to 0 makes loadData request page 1, and refreshUI clears the list when
			// that response arrives.
			pageNo = 0;
			loadData();
		};

		@Override
		public void onLoadMore() {
			loadData();
		};
	};

	/** 异步加载数据处理 */
	AsyncDownloadUtils.JsonHttpHandler handler = new AsyncDownloadUtils.JsonHttpHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			refreshUI(response);
		};

		@Override
		public void onFailure(Context context, Throwable error, String content) {
			super.onFailure(context, error, content);
			// Undoes the increment made in loadData so the next attempt asks for the same page.
			// The guard keeps pageNo from going below 0.
			if (pageNo > 0) {
				pageNo--;
			}

			if (IsShowProgressbar) {
				progressbar.setVisibility(View.GONE);
				exceptionView.setVisibility(View.VISIBLE);
			}
			listview.stopRefresh(true);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the page to Mofang analytics under a fixed label; paired with the onPause call
		// below.
		Mofang.onResume(this, "TA的活动页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

}
