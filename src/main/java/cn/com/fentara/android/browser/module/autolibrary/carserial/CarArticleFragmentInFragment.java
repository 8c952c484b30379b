/*
 * One page of the car article pager: a list of articles fetched as JSON from the url in its
 * arguments and shown through InforAdapter. The parent pager supplies url and position. Position 0
 * starts loading as soon as its view is built, and other pages wait until the parent calls
 * loadData when they are selected. Position 3 also gets a header showing the selected city. A
 * failed request reveals a reload area whose clicks call loadData again, and tapping an article
 * opens the article screen with its id.
 */
package cn.com.fentara.android.browser.module.autolibrary.carserial;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.ArticlListItem;
import cn.com.zalmelia.android.browser.BaseMultiImgFragment;
import cn.com.fentara.android.browser.module.information.CitySwitchWithAutoActivity;
import cn.com.fentara.android.browser.module.information.InforAdapter;
import cn.com.fentara.android.browser.module.information.InformatioinArticleActivity;
import cn.com.fentara.android.browser.module.information.InformationApiService;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.ChannelUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.fentara.android.framework.http.client.CacheParams;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 
 * @ClassName: CarArticleFragmentInFragment
 * @Description: 车系终端车界面
 * 
 */
public class CarArticleFragmentInFragment extends BaseMultiImgFragment {
	private ListView listView;
	private String url;// 请求地址
	private ProgressBar progressBar;// 加载progressBar
	private TextView location;
	private LinearLayout reLoadLayout;// 重新加载布局
	private ImageView reLoad;
	private InforAdapter adapter;
	private boolean toast;
	private int viewPagerPos;// viewpager的位置
	private ChannelUtils.SelectedCity selectedCity;

	/**
	 * Result callback shared by every loadData call of this page. A successful response fills the
	 * list, and a failure shows the reload layout. The base handler's own failure handling runs
	 * only while toast is false.
	 */
	private AsyncDownloadUtils.JsonHttpHandler jsonHttoHandler = new AsyncDownloadUtils.JsonHttpHandler() {

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			if (response != null) {
				progressBar.setVisibility(View.GONE);
				if (response != null) {
					Map<?, ?> map = InformationApiService
							.getItemInforMap(response);
					// The map from InformationApiService holds the parsed list under articleList.
					// Setting the adapter here, after onCreateView has added any header, keeps the
					// header-before-adapter order that older ListView versions require.
					ArrayList<ArticlListItem> arlicleList = (ArrayList<ArticlListItem>) map
							.get("articleList");
					adapter.setArticleList(arlicleList);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		public void onFailure(Context context, Throwable error, String content) {
			reLoadLayout.setVisibility(View.VISIBLE);
			if (!toast) {
				super.onFailure(context, error, content);
			}
		}
	};

	/**
	 * 添加头布局
	 */
	private void addHeaderView(LayoutInflater inflater) {
		View view = inflater.inflate(
				R.layout.car_article_fragment_in_fragment_market_listview_headerview,
				null);
		// 初始化控件
		location = (TextView) view
				.findViewById(R.id.car_article_fragment_in_fragment_market_listview_headerview);
		setLocationCityName();
		// isSelectable false keeps the header out of onItemClick, so the article index lookup
		// there never sees it; taps on the header go to its own click listener from setClick.
		listView.addHeaderView(view, null, false);
	}

	/**
	 * 
	 * @Description: 初始化view
	 * @param view
	 **/
	private void initView(View view) {
		listView = (ListView) view
				.findViewById(R.id.car_article_fragment_in_fragment_listView);
		progressBar = (ProgressBar) view
				.findViewById(R.id.car_article_fragment_in_fragment_progress);
		reLoadLayout = (LinearLayout) view
				.findViewById(R.id.car_article_fragment_in_fragment_no_data);
		reLoad = (ImageView) view.findViewById(R.id.app_exception_reload);
		// Starts with no articles; the list arrives with the first successful response, and
		// imageFetcher comes from the base class.
		adapter = new InforAdapter(getActivity(), null, imageFetcher);
	}

	/**
	 * Hides the error area before retrying; if the retry fails, onFailure shows it again.
	 */
	private void reLoadData() {
		reLoadLayout.setVisibility(View.GONE);
		loadData();
	}

	/**
	 * 
	 * @Description: 初始化点击
	 **/
	private void setClick() {
		CarArticleFragmentInFragmentClick click = new CarArticleFragmentInFragmentClick();
		reLoadLayout.setOnClickListener(click);
		reLoad.setOnClickListener(click);
		// location exists only on the page at position 3, the one that adds the header.
		if (location != null) {
			location.setOnClickListener(click);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 文章页按 "id" 取文章; getItemAtPosition 去掉了头布局, 得到文章在列表中的序号
				Bundle bundle = new Bundle();
				bundle.putString("id", adapter.getArticleList().get((Integer) parent.getItemAtPosition(position)).getId());
				IntentUtils.startActivity(getActivity(),
						InformatioinArticleActivity.class, bundle);
			}
		});
	}

	/**
	 * 初始化城市名
	 * 
	 */
	private void setLocationCityName() {
		// Reads the city stored for the information channel. This runs when the header is created
		// and again in onResume, so the header follows changes made in the city switch screen.
		selectedCity = ChannelUtils.getSelectedCity(getActivity(),
				"information");
		location.setText(selectedCity.getName());
	}

	/**
	 * Needs onCreateView to have run first: the url is read from the arguments there, and the
	 * handler writes to the views found in initView. Each call starts a new request.
	 */
	public void loadData() {
		CacheParams params = new CacheParams(2, 3600, true);// 设置参数
		AsyncDownloadUtils.getJson(getActivity(), url, params, jsonHttoHandler);// 传递参数，网络请求
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.car_article_fragment_in_fragment,
				null);
		url = getArguments().getString("url");
		viewPagerPos = getArguments().getInt("position");
		initView(view);
		// Same value as viewPagerPos. Only the page at position 3 gets the city header, and it is
		// added here, before any adapter is set on the list.
		if (getArguments().getInt("position", -1) == 3) {
			addHeaderView(inflater);
		}
		// Only the first page loads here, because the parent's page-change listener is not told
		// about the initial page.
		if (viewPagerPos == 0) {
			loadData();
		}
		setClick();
		return view;
	}

	/**
	 * 
	 * @ClassName: CarArticleFragmentInFragmentClick
	 * @Description: 控件点击
	 * 
	 */
	private class CarArticleFragmentInFragmentClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.app_exception_reload) {
				reLoadData();
			} else if (id == R.id.car_article_fragment_in_fragment_no_data) {
				// Clicks on the error area are forwarded to the reload icon, so both end in
				// reLoadData.
				reLoad.performClick();
			} else if (id == R.id.car_article_fragment_in_fragment_market_listview_headerview) {
				Bundle bundle = new Bundle();
				// Opens the city switch screen; the chosen city appears when onResume refreshes
				// the header.
				IntentUtils.startActivity(getActivity(),
						CitySwitchWithAutoActivity.class, bundle);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getArguments().getInt("position", -1) == 3) {
			setLocationCityName();
		}

	}
}
