/*
 * Shows the car series of one brand in a list with pinned section headers, loads them over HTTP,
 * and handles failure with a reload panel. The host supplies the brand list with setDtat, the
 * selected index with setCurrentId and the sliding panel with setDetailLayout, then calls loadData
 * with the brand URL. The view must already exist, because setCurrentId and loadData touch views
 * created in onCreateView. A successful response is parsed by CarService and flattened across
 * manufacturers into one list, which is shown through a new section adapter. An empty result shows
 * a no-data message naming the brand.
 */
package cn.com.fentara.android.browser.module.autolibrary.carbrand;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CarBrand;
import cn.com.fentara.android.browser.model.CarBrandDetail;
import cn.com.fentara.android.browser.model.CarBrandDetail.CarBrandDetailA;
import cn.com.fentara.android.browser.model.CarBrandDetail.CarBrandDetailB;
import cn.com.zalmelia.android.browser.BaseMultiImgFragment;
import cn.com.fentara.android.browser.module.autolibrary.CarService;
import cn.com.fentara.android.browser.module.autolibrary.carserial.CarSerialActivity;
import cn.com.fentara.android.browser.module.autolibrary.carserial.MainTabActivity;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils.JsonHttpHandler;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.common.widget.sectionlist.SlidingLayer;
import cn.com.zalmelia.android.common.widget.sectionlist.AlphabetListView;
import cn.com.zalmelia.android.common.widget.sectionlist.PinnedHeaderListView;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.DisplayUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class CarBrandDetailFragment extends BaseMultiImgFragment {

	private PinnedHeaderListView pinnedHeaderListView;

	private CarBrandDetailSectionListViewAdapter sectionListAdapter;

	private TextView noData;

	/**
	 * Brands as supplied by the host. The position field indexes into this list for the id in the
	 * reload URL and the name in the no-data text.
	 */
	private ArrayList<CarBrand.CarBrandB> dataGetId;

	private ArrayList<CarBrandDetail.CarBrandDetailB> dataList;

	private CarBrandDetail carBrandDetail;

	/**
	 * Stays -1 until setCurrentId is called. reLoadData and the empty-data message both index
	 * dataGetId with it, so it must be set before either runs.
	 */
	private int position = -1;

	/**
	 * Set once the user asks for a reload. From then on, a failed request skips the handler's
	 * default failure behaviour and only shows the reload panel.
	 */
	private boolean toast;

	private ProgressBar progressBar;

	private ImageView detailBack;

	private SlidingLayer detailLayout;

	private LinearLayout reLoadLayout;

	private ImageView reLoad;

	private JsonHttpHandler jsonHttoHandler = new JsonHttpHandler() {

		@Override
		public void onFailure(Context context, Throwable error, String content) {

			loadFailure();

			if (!toast) {

				super.onFailure(context, error, content);
			}
		}

		@Override
		public void onSuccess(int statue, JSONObject json) {

			loadSuccess(json);
		}

	};

	/**
	 * Maps an alphabet index letter to a list position through the adapter. Because the field is
	 * read at call time, the lookup uses whichever adapter the latest successful load created.
	 */
	AlphabetListView.AlphabetPositionListener listener = new AlphabetListView.AlphabetPositionListener() {

		@Override
		public int getPosition(String s) {

			return sectionListAdapter.getPositionbySection(s);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getFragmentManager().saveFragmentInstanceState(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.car_brand_detail_fragment, null);
		initView(view);
		setClick();
		return view;
	}

	private class CarBrandDetailFragmentClick implements OnClickListener {

		@Override
		public void onClick(View v) {

			int id = v.getId();

			switch (id) {

			case R.id.car_brand_detail_fragment_back:

				ckickDetailBack();
				break;

			case R.id.app_exception_reload:

				reLoadData();
				break;

			case R.id.car_brand_detail_fragment_no_data:

				// Tapping the no-data panel behaves like tapping the reload button.
				reLoad.performClick();
				break;

			default:
				break;
			}

		}
	}

	private void ckickDetailBack() {

		if (detailLayout != null) {

			detailLayout.closeLayer(true);
		}

	}

	/**
	 * Clears the old rows and hides the panels, then refetches the same brand by its id. When
	 * dataGetId is set, position must be a valid index into it.
	 */
	private void reLoadData() {

		toast = true;

		reLoadLayout.setVisibility(View.GONE);

		progressBar.setVisibility(View.VISIBLE);

		if (dataList != null) {

			dataList.clear();
		}

		noData.setVisibility(View.GONE);

		if (dataGetId != null) {

			loadData(CarService.CAR_BRAND_DETAIL_URL + dataGetId.get(position).getId());
		}
	}

	/**
	 * Parsing, flattening and building the new adapter all happen in setDisplay, before the
	 * progress bar is hidden.
	 */
	private void loadSuccess(JSONObject json) {

		carBrandDetail = CarService.getCarBrandDetailJsonData(json);
		setDisplay(carBrandDetail);
		sectionListAdapter.notifyDataSetChanged();
		progressBar.setVisibility(View.GONE);

	}

	private void loadFailure() {

		if (dataList != null) {

			dataList.clear();

			// Pushes the emptied list into the adapter, so no stale rows remain behind the reload
			// panel.
			sectionListAdapter.setDataList(dataList).notifyDataSetChanged();
		}

		reLoadLayout.setVisibility(View.VISIBLE);

		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Shows the progress bar and starts an asynchronous fetch; the result arrives in
	 * jsonHttoHandler. It returns this so the call can be chained after the setters.
	 */
	public CarBrandDetailFragment loadData(String url) {

		progressBar.setVisibility(View.VISIBLE);

		CacheParams params = new CacheParams(2, 3600, true);

		AsyncDownloadUtils.getJson(getActivity(), url, params, jsonHttoHandler);

		return this;
	}

	public CarBrandDetailFragment setDtat(ArrayList<CarBrand.CarBrandB> data) {

		this.dataGetId = data;
		return this;
	}

	/**
	 * Hides any reload panel left from an earlier failed load; this needs the views created in
	 * onCreateView.
	 */
	public CarBrandDetailFragment setCurrentId(int position) {

		this.position = position;
		reLoadLayout.setVisibility(View.GONE);
		return this;
	}

	public CarBrandDetailFragment setDetailLayout(SlidingLayer detailLayout) {

		this.detailLayout = detailLayout;

		return this;
	}

	private void setDisplay(CarBrandDetail carBrandDetail) {

		if (carBrandDetail != null) {

			dataList = getDataList(carBrandDetail);

			// A new adapter is made for each load. The list view's adapter, scroll listener and
			// pinned header are then all attached to it again.
			sectionListAdapter = new CarBrandDetailSectionListViewAdapter(getActivity().getLayoutInflater(), dataList);

			imageFetcher.setLoadingImage(R.drawable.app_thumb_default_80_60);

			sectionListAdapter.setImageFetcher(imageFetcher);

			setDisplayContent();

			pinnedHeaderListView.setAdapter(sectionListAdapter);

			pinnedHeaderListView.setOnScrollListener(sectionListAdapter);

			pinnedHeaderListView
					.setPinnedHeaderView(getActivity().getLayoutInflater().inflate(R.layout.car_brand_detail_fragment_pinnedheaderlistview_header, pinnedHeaderListView, false));

		}

	}

	private void setDisplayContent() {

		if (dataList != null && dataList.size() != 0) {

			noData.setVisibility(View.GONE);

			sectionListAdapter.setDataList(dataList).notifyDataSetChanged();

		} else {

			noData.setVisibility(View.VISIBLE);

			// With no rows, the message names the selected brand, taken from dataGetId at
			// position.
			noData.setText("暂无\"" + dataGetId.get(position).getName() + "\"相关数据");
		}

	}

	/**
	 * Flattens the two-level detail into one list in manufacturer order. Each entry already
	 * carries its manufacturer name as its section. For example, manufacturers with 2 and 3
	 * serials give a 5-row list.
	 */
	private ArrayList<CarBrandDetailB> getDataList(CarBrandDetail carBrandDetail) {

		ArrayList<CarBrandDetailB> dataList = new ArrayList<CarBrandDetail.CarBrandDetailB>();
		ArrayList<CarBrandDetailA> carBrandDetailAList = carBrandDetail.getCarBrandDetailAList();
		int size = carBrandDetailAList.size();

		for (int i = 0; i < size; i++) {

			ArrayList<CarBrandDetailB> carBrandDetailBList = carBrandDetailAList.get(i).getCarBrandDetailBList();
			int len = carBrandDetailBList.size();

			for (int j = 0; j < len; j++) {

				dataList.add(carBrandDetailBList.get(j));
			}
		}

		return dataList;
	}

	private void initView(View rootView) {

		pinnedHeaderListView = (PinnedHeaderListView) rootView.findViewById(R.id.car_brand_detail_fragment_listview);
		noData = (TextView) rootView.findViewById(R.id.car_brand_detail_fragment_no_data_display);
		detailBack = (ImageView) rootView.findViewById(R.id.car_brand_detail_fragment_back);
		progressBar = (ProgressBar) rootView.findViewById(R.id.car_brand_detail_fragment_progressbar);
		reLoadLayout = (LinearLayout) rootView.findViewById(R.id.car_brand_detail_fragment_no_data);
		reLoad = (ImageView) rootView.findViewById(R.id.app_exception_reload);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// The reload panel fills its parent but is inset 5dp from the left, converted to pixels
		// for the current screen.
		params.leftMargin = DisplayUtils.convertDIP2PX(getActivity(), 5.0F);
		reLoadLayout.setLayoutParams(params);
		pinnedHeaderListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Builds three nested bundles keyed "0" to "2", each mapping a tab fragment name
				// to 1, 2 or 3. The same bundle goes to MainTabActivity and to the launch intent.
				Bundle Params = new Bundle();
				Bundle params1 = new Bundle();
				params1.putInt("CarSummaryFragment", 1);
				Bundle params2 = new Bundle();
				params2.putInt("CarDealerFragment", 2);
				Bundle params3 = new Bundle();
				params3.putInt("CarArticleFragment", 3);
				Params.putBundle("0", params1);
				Params.putBundle("1", params2);
				Params.putBundle("2", params3);
				MainTabActivity.setParams(Params);
				IntentUtils.startActivity(getActivity(), CarSerialActivity.class, Params);
			}
		});
	}

	private void setClick() {

		CarBrandDetailFragmentClick CarBrandDetailFragmentClick = new CarBrandDetailFragmentClick();
		detailBack.setOnClickListener(CarBrandDetailFragmentClick);
		reLoadLayout.setOnClickListener(CarBrandDetailFragmentClick);
		reLoad.setOnClickListener(CarBrandDetailFragmentClick);
	}

}
