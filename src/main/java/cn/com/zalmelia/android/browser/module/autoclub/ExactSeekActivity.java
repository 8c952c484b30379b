/*
 * Shows a filter screen where the user picks a city from one drop-down popup and a car series from
 * another, then fetches the matching club list and shows it with loading, empty and error states.
 * onCreate runs findView, initData and setListener in that order: initData needs the list view
 * that findView finds, and setListener needs the two popups that initData builds. The city and
 * series ids picked in the popups are kept in fields and read by loadData, so each pick
 * re-requests with both current ids. Row clicks arrive as bus events and open a club page or its
 * messages.
 */
package cn.com.zalmelia.android.browser.module.autoclub;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.databases.CityDBManager;
import cn.com.zalmelia.android.browser.model.AutoClub;
import cn.com.zalmelia.android.browser.model.City;
import cn.com.zalmelia.android.browser.model.Forum;
import cn.com.zalmelia.android.browser.model.Province;
import cn.com.zalmelia.android.browser.model.event.BackToHomeCauseSeekEvent;
import cn.com.zalmelia.android.browser.model.event.ClubFilterClubClickEvent;
import cn.com.zalmelia.android.browser.model.event.ClubFilterMsgClickEvent;
import cn.com.zalmelia.android.browser.module.bbs.BBSPosthelper;
import cn.com.zalmelia.android.browser.parser.ForumRelatedClubListParser;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.InternalConfigUtil;
import cn.com.zalmelia.android.common.config.BusProvider;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.Logs;

import com.imofan.android.basic.Mofang;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The accurate search page of AutoClub module.
 */
public class ExactSeekActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Log tag, also used to log the request URL in loadData.
	 */
	private static final String TAG = ExactSeekActivity.class.getSimpleName();

	private TextView mTitleTV = null;
	private Button mCreateClubBtn = null;
	private ImageView mTopBackIV = null;
	private PullToRefreshListView mListViewClub;
	private NewsHomeListAdapter adapter;
	/**
	 * List passed to the adapter when it is built; loadData clears it before handing fresh results
	 * to the adapter.
	 */
	private List<AutoClub> ClubList = new ArrayList<AutoClub>();
	private ForumRelatedClubListParser mParser = null;
	private ProgressBar progressbar;
	private LinearLayout exceptionView;
	private TextView textviewNote;// 提示
	private Button buttonCreateClub;
	private RelativeLayout dataLayout; // 有数据Layout
	private LinearLayout nodataLayout;// 无数据Layout
	private AreaPopwindow areaPopwindow;
	private CarSeriesPopwindow carSerisePopwindow;
	private List<Province> provinces = null;
	private List<Forum> carBrandList = null;
	/**
	 * City and series ids are written only by the popup item listeners and read when loadData
	 * builds its URL.
	 */
	private String cityId;
	private String seriesId;
	private RelativeLayout areaToggleLayout;
	private RelativeLayout carserToggleLayout;
	private TextView textviewArea;
	private TextView textviewCarSeries;
	private TextView textviewAreaLineBottom;
	private TextView textviewCarseriesLineBottom;
	/**
	 * Both arrow drawables are loaded once in initData and swapped onto the two labels to show
	 * whether a popup is open.
	 */
	private Drawable drawableArrowBlack;
	private Drawable drawableArrowBlue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs first because initData and setListener use the views found here.
		findView();
		initData();
		setListener();

		// 注册事件
		BusProvider.getEventBusInstance().register(this);

	}

	private void findView() {
		setContentView(R.layout.activity_exactseek);

		mTitleTV = (TextView) findViewById(R.id.top_banner_center_title);
		mTopBackIV = (ImageView) findViewById(R.id.top_banner_left_iv);
		mCreateClubBtn = (Button) findViewById(R.id.top_banner_right_bt);
		progressbar = (ProgressBar) this.findViewById(R.id.app_progressbar);
		exceptionView = (LinearLayout) this.findViewById(R.id.exceptionView);
		textviewNote = (TextView) this.findViewById(R.id.textview_note);
		dataLayout = (RelativeLayout) this.findViewById(R.id.data_layout);
		nodataLayout = (LinearLayout) this.findViewById(R.id.nodata_layout);
		buttonCreateClub = (Button) this.findViewById(R.id.button_create_club);
		mListViewClub = (PullToRefreshListView) this
				.findViewById(R.id.exactseek_listview);
		areaToggleLayout = (RelativeLayout) this
				.findViewById(R.id.area_toggle_layout);
		carserToggleLayout = (RelativeLayout) this
				.findViewById(R.id.carser_toggle_layout);
		textviewArea = (TextView) this.findViewById(R.id.textview_area);
		textviewCarSeries = (TextView) this
				.findViewById(R.id.textview_car_series);
		textviewAreaLineBottom = (TextView) this
				.findViewById(R.id.textview_area_line_bottom);
		textviewCarseriesLineBottom = (TextView) this
				.findViewById(R.id.textview_carseries_line_bottom);

		// The title bar is shared layout, so its text and visibility are set here for this screen.
		mTitleTV.setText(R.string.exact_search_txt);
		mCreateClubBtn.setText(R.string.create_txt);

		// 标题等设置显示或不显示
		mTitleTV.setVisibility(View.VISIBLE);
		mTopBackIV.setVisibility(View.VISIBLE);
		mCreateClubBtn.setVisibility(View.VISIBLE);
	}

	public void setListener() {
		mCreateClubBtn.setOnClickListener(this);
		mTopBackIV.setOnClickListener(this);
		buttonCreateClub.setOnClickListener(this);
		areaToggleLayout.setOnClickListener(this);
		carserToggleLayout.setOnClickListener(this);
		// The popups exist only after initData has run, which is why onCreate calls setListener
		// last.
		carSerisePopwindow
				.setOnPopWindowFloatingLayerItemClickListener(onCarserisePopWindowFloatingLayerItemClickListener);
		areaPopwindow
				.setOnPopWindowFloatingLayerItemClickListener(onAreaPopWindowFloatingLayerItemClickListener);
		// Both popups share one dismiss listener, which resets both filter labels no matter which
		// popup closed.
		carSerisePopwindow.getPopupWindow().setOnDismissListener(
				onDismissListener);
		areaPopwindow.getPopupWindow().setOnDismissListener(onDismissListener);
	}

	private void initData() {
		try {
			drawableArrowBlack = getResources().getDrawable(
					R.drawable.exact_seek_arrow_down_black);
			drawableArrowBlue = getResources().getDrawable(
					R.drawable.exact_seek_arrow_down_blue);
			mParser = new ForumRelatedClubListParser();
			adapter = new NewsHomeListAdapter(getApplicationContext(),
					ClubList, 2);
			mListViewClub.setAdapter(adapter);
			// Pull-to-refresh is turned off; the list reloads only when a filter is picked.
			mListViewClub.setPullRefreshEnable(false);
			provinces = CityDBManager.getInstance(getApplicationContext())
					.getProvince();
			
			// Builds the forum tree from the bundled config and takes the children of the root's
			// first child as the brand list for the series popup.
			JSONObject json = InternalConfigUtil.getJsonObjectByFile(
					getApplicationContext(), "bbs.config");
			Forum mRootForum = BBSPosthelper.readForumJson(json, new Forum(),
					BBSPosthelper.ROOT_LEVEL, null);
			carBrandList = mRootForum.getChildren().get(0).getChildren();
			carSerisePopwindow = new CarSeriesPopwindow(this, carBrandList);
			areaPopwindow = new AreaPopwindow(this, provinces);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finishes this screen whenever a back-to-home event is posted on the bus.
	 */
	public void onEvent(BackToHomeCauseSeekEvent backToHomeEvent) {
		if (backToHomeEvent != null) {
			customFinish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The in-page create button and the title-bar button both open the create-club screen with
		// fromType 0.
		case R.id.button_create_club:
			Intent createClubIntent = new Intent(ExactSeekActivity.this,
					CreateClubActivity.class);
			createClubIntent.putExtra("fromType", 0);
			customStartActivity(createClubIntent);
			break;
		case R.id.area_toggle_layout:
			// Opening a popup turns its label blue with a blue arrow and shows its underline; the
			// dismiss listener undoes this.
			areaPopwindow.showAsDropDown(v);
			textviewArea.setTextColor(Color.parseColor("#2a96e9"));
			textviewArea.setCompoundDrawablesWithIntrinsicBounds(null, null,
					drawableArrowBlue, null);
			textviewAreaLineBottom.setVisibility(View.VISIBLE);
			break;
		case R.id.carser_toggle_layout:
			carSerisePopwindow.showAsDropDown(v);
			textviewCarSeries.setTextColor(Color.parseColor("#2a96e9"));
			textviewCarSeries.setCompoundDrawablesWithIntrinsicBounds(null,
					null, drawableArrowBlue, null);
			textviewCarseriesLineBottom.setVisibility(View.VISIBLE);
			break;
		case R.id.top_banner_left_iv:
			onBackPressed();
			break;
		case R.id.top_banner_right_bt:
			Intent intent = new Intent(ExactSeekActivity.this,
					CreateClubActivity.class);
			intent.putExtra("fromType", 0);
			customStartActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 加载车友会数据
	 * 
	 * @param IsRefreshAndLoadMore
	 *            false：加载数据前的状态 true：加载数据后的状态
	 */
	public void loadData(boolean IsRefreshAndLoadMore) {
		// With false, the page shows the spinner and the data layout and hides the note, error and
		// no-data views. Every call in this class passes false.
		if (!IsRefreshAndLoadMore) {
			progressbar.setVisibility(View.VISIBLE);
			textviewNote.setVisibility(View.GONE);
			exceptionView.setVisibility(View.GONE);
			nodataLayout.setVisibility(View.GONE);
			dataLayout.setVisibility(View.VISIBLE);// 先显示有数据page，加载到无数据进行数据处理
		}

		// Cache settings handed to AsyncDownloadUtils along with the request.
		CacheParams cacheParams = new CacheParams(1, false);
		AsyncDownloadUtils.JsonHttpHandler jsonResponseHandler = new AsyncDownloadUtils.JsonHttpHandler() {

			@Override
			public void onSuccess(int status, JSONObject response) {
				// 若能解析到数据，才刷新
				List<AutoClub> tempList = mParser
						.parseForumRelatedClubList(response);
				// A null or empty parse result counts as no data: the list is left as it was and
				// the no-data layout replaces the data layout.
				if (tempList != null && tempList.size() > 0) {
					ClubList.clear();
					adapter.resetData(tempList);
					adapter.notifyDataSetChanged();
				} else {
					// 若为无数据，则显示nodata界面
					dataLayout.setVisibility(View.GONE);
					nodataLayout.setVisibility(View.VISIBLE);
				}
				// The spinner is hidden after both branches, so it never stays up after a
				// successful reply.
				progressbar.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(Context context, Throwable e, String errorMsg) {
				super.onFailure(context, e, errorMsg);
				// The error view is shown only for a first load (false); with true a failure
				// changes no views.
				if (!IsRefreshAndLoadMore) {
					progressbar.setVisibility(View.GONE);
					exceptionView.setVisibility(View.VISIBLE);
				}
			}
		};

		// Only page 1 is requested, with both the current city and series ids, so one filter
		// change replaces the whole list.
		String url = "http://club.example/club/getClubByCityOrRegionId.do?cityId=" + cityId
				+ "&seriesId=" + seriesId + "&pageNo=1";
		Logs.d(TAG, url);
		AsyncDownloadUtils.getJson(getApplicationContext(), url, cacheParams,
				jsonResponseHandler);
	}

	/**
	 * pos is the row index sent with the event; the club is looked up from the adapter, and if
	 * none is found the detail screen opens with no club extra.
	 */
	public void onEvent(ClubFilterClubClickEvent clickEvent) {
		if (clickEvent != null) {
			int pos = clickEvent.getPos();
			Logs.d(TAG, "onEvent click club pos: " + pos);
			Intent intent = new Intent(this, ClubInfoAndNewsActivity.class);
			AutoClub club = adapter.getData(pos);
			if (club != null)
				intent.putExtra("club", club);
			customStartActivity(intent);
			Logs.d(TAG, "club = " + club);
		}
	}

	/** 点击信息 */
	public void onEvent(ClubFilterMsgClickEvent clickEvent) {
		if (clickEvent != null) {
			int pos = clickEvent.getPos();
			Logs.d(TAG, "onEvent click msg pos: " + pos);
			Intent intent = new Intent(this, ClubMessageActivity.class);
			AutoClub club = adapter.getData(pos);
			if (club != null)
				intent.putExtra("club_bean", club);
			customStartActivity(intent);
			Logs.d(TAG, "club = " + club);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with Mofang.onPause in onPause so the analytics call brackets the time this page
		// is in the foreground.
		Mofang.onResume(this, "车友会筛选页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	/** 地区popwindow item点击事件 */
	AreaPopwindow.OnAreaPopWindowFloatingLayerItemClickListener onAreaPopWindowFloatingLayerItemClickListener = new AreaPopwindow.OnAreaPopWindowFloatingLayerItemClickListener() {
		@Override
		public void onItemClick(Object obj) {
			// The popup hands back a plain Object, which is cast to City here; a null pick skips
			// the update but still closes the popup.
			City city = (City) obj;
			if (city != null) {
				textviewArea.setText(city.getCityName());
				textviewArea.setTextColor(Color.parseColor("#333333"));
				textviewArea.setCompoundDrawablesWithIntrinsicBounds(null, null,
						drawableArrowBlack, null);
				// Saving the id before loadData means the new request uses this city together with
				// whatever series is already chosen.
				cityId = city.getCityId();
				loadData(false);// 加载数据
			}
			areaPopwindow.dismiss();
		}
	};

	/** 车系popwindow item点击事件 */
	CarSeriesPopwindow.OnCarserisePopWindowFloatingLayerItemClickListener onCarserisePopWindowFloatingLayerItemClickListener = new CarSeriesPopwindow.OnCarserisePopWindowFloatingLayerItemClickListener() {
		@Override
		public void onItemClick(Object obj) {
			// Series items are Forum nodes: the label shows getPname and the request uses getPid
			// as seriesId.
			Forum child = (Forum) obj;
			if (child != null) {
				textviewCarSeries.setText(child.getPname());
				textviewCarSeries.setTextColor(Color.parseColor("#333333"));
				textviewCarSeries.setCompoundDrawablesWithIntrinsicBounds(null,
						null, drawableArrowBlack, null);
				seriesId = child.getPid();
				loadData(false);// 加载数据
			}
			carSerisePopwindow.dismiss();
		}
	};

	/** popwindow消失监听事件 */
	PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			// Both labels go back to black with black arrows and hidden underlines, since one
			// listener serves both popups.
			textviewArea.setTextColor(android.graphics.Color.BLACK);
			textviewArea.setCompoundDrawablesWithIntrinsicBounds(null, null,
					drawableArrowBlack, null);
			textviewAreaLineBottom.setVisibility(View.GONE);
			textviewCarSeries.setTextColor(android.graphics.Color.BLACK);
			textviewCarSeries.setCompoundDrawablesWithIntrinsicBounds(null,
					null, drawableArrowBlack, null);
			textviewCarseriesLineBottom.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onDestroy() {
		// Unregisters from the bus so events posted after this screen is destroyed no longer reach
		// it.
		super.onDestroy();
		// 注销事件
		BusProvider.getEventBusInstance().unregister(this);
	}

}
