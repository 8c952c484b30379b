/*
 * Shows a two-level car forum picker: a brand list with an alphabet sidebar, and a sliding layer
 * that opens over it to list the series under a tapped brand. updateFragment takes brands from the
 * inherited mRootForum and builds the brand adapter and letter index. Tapping a brand calls
 * loadCarSerialData, which opens the layer and fills the series list from that brand's children or
 * shows a no-data message; tapping a series opens that forum. The layer's open state is copied
 * into Env.isBBSCarListLayerOpened and turns the parent BBSHomeFragment's paging off and on, and a
 * bus event, the back button or a brand-list scroll closes it. Day or night styling is reapplied
 * on every resume.
 */
package cn.com.zalmelia.android.browser.module.bbs;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.Forum;
import cn.com.zalmelia.android.browser.module.bbs.adapter.BBSCarSerialListSectionListViewAdapter;
import cn.com.zalmelia.android.browser.module.bbs.adapter.BBSCarSeriesBrandSectionListAdapter;
import cn.com.zalmelia.android.browser.module.bbs.event.BBSCarSeriesCloseLayerEvent;
import cn.com.zalmelia.android.common.config.BusProvider;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.zalmelia.android.common.widget.LoadView;
import cn.com.zalmelia.android.common.widget.sectionlist.AlphabetListView;
import cn.com.zalmelia.android.common.widget.sectionlist.PinnedHeaderListView;
import cn.com.zalmelia.android.common.widget.sectionlist.SlidingLayer;
import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.ImageFetcherUtils;
import cn.com.fentara.common.android.utils.DisplayUtils;
import cn.com.fentara.common.android.utils.Logs;

import java.util.ArrayList;
import java.util.List;

public class BBSCarSeriesFragment extends BBSBaseFragment {
	private static final String TAG = BBSCarSeriesFragment.class.getSimpleName();
	private BBSCarSeriesBrandSectionListAdapter carBrandAdapter;
	private BBSCarSerialListSectionListViewAdapter carSerialAdapter;
	private AlphabetListView alphabet;
	private PinnedHeaderListView carBrandListView;
	private PinnedHeaderListView carSerialListView;
	private ArrayList<Forum> carBrandList;
	/**
	 * Series list now shown in the layer; the series click handler maps a tapped position to a
	 * forum through it.
	 */
	private ArrayList<Forum> carSerialListB;
	private SlidingLayer carSerialLayout;
	private ImageView carSerialBack;
	private LoadView carSerialLoadView;
	/**
	 * The two start values differ (-1 and -2), so the first brand tap never counts as a repeat of
	 * the last one. A currentPosition of -1 also keeps the reload listener from loading anything
	 * before a brand is tapped.
	 */
	private int currentPosition = -1;
	private int lastPosition = -2;
	private ArrayList<String> alphabetList;
	private ImageFetcher logoImgFetcher;
	private BBSPosthelper mBbsPosthelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logs.d(TAG, "onCreateView");
		// mBbsPosthelper must be set before super.onCreateView, because initView(View) reads it
		// for the layer widths. If the activity is missing, the NullPointerException returns null
		// with no view, and bus registration is skipped.
		try {
			mBbsPosthelper = BBSPosthelper.getInstance(getActivity());
			logoImgFetcher = BBSPosthelper.getLogoImageFetcher(getActivity(),
					getChildFragmentManager(), 96, 96);
			BusProvider.getEventBusInstance().register(this);
		} catch (NullPointerException e) {
			Logs.d(TAG, "Can`t init bbsPostHelper Because of no context!");
			return null;
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		Logs.d(TAG, "initView");
		// Own views are bound first, then the base class's shared exception and progress views;
		// initOver is set only after all of them are bound.
		View view = inflater.inflate(R.layout.bbs_carseries_fragment, null);
		// 初始化View
		initView(view);

		// 初始化全局 : 异常View & ProgressBar & 异常按钮
		mExceptionView = (LinearLayout) view.findViewById(R.id.exceptionView);
		mProgressBar = (ProgressBar) view.findViewById(R.id.app_progressbar_1);
		mExceptionButton = (ImageView) view
				.findViewById(R.id.app_exception_reload);
		mExceptionText = (ImageView) view.findViewById(R.id.app_exception_text);

		initOver = true;
		return view;
	}

	@Override
	protected void initData() {
		Logs.d(TAG, "initData");
		super.initData();
	}

	@Override
	protected void updateFragment() {
		Logs.d(TAG, "updateFragment");
		try {
			// Brands are grandchildren of the root: the children of its first child. A missing
			// first child throws, and the catch below leaves the brand list unbuilt.
			if (this.mRootForum != null) {
				carBrandList = (ArrayList<Forum>) mRootForum.getChildren()
						.get(0).getChildren();
				setDisplayCarBrandData();
			} else {
				Logs.d(TAG, "mRootForum == null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logs.d(TAG, "dispaly View finish");
	}

	/**
	 * Bus callback; closes the series layer only if it exists and is open.
	 */
	public void onEvent(BBSCarSeriesCloseLayerEvent event) {
		if (event != null) {
			if (null != carSerialLayout) {
				if (carSerialLayout.isOpened()) {
					carSerialLayout.closeLayer(true);
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the global flag so the layer is not reported open once this view is gone.
		Env.isBBSCarListLayerOpened = false;
		BusProvider.getEventBusInstance().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		ImageFetcherUtils.onResume(logoImgFetcher);
		// Runs on every resume, so a day/night switch made elsewhere shows on return; it
		// dereferences the views bound in initView, so it needs a created view.
		initMode();
	}

	private void initMode() {
		if (Env.isNightMode) {
			setNightModel();
			if (carSerialLoadView != null) {
				carSerialLoadView.setNightModel(getActivity());
			}
		} else {
			setDayModel();
			if (carSerialLoadView != null) {
				carSerialLoadView.setDayModel(getActivity());
			}
		}
		notifyDataSetChanged();
	}

	private void setDayModel() {
		// The pinned header view is inflated anew on each mode change, so the header layout
		// matches the current mode.
		carBrandListView
				.setPinnedHeaderView(getActivity()
						.getLayoutInflater()
						.inflate(
								R.layout.car_pinnedheaderlistview_header_layout_padding15,
								carBrandListView, false));

		carSerialListView.setBackgroundColor(getActivity().getResources()
				.getColor(R.color.white));
		carBrandListView.setBackgroundColor(getActivity().getResources()
				.getColor(R.color.white));

		carSerialListView.setDivider(getActivity().getResources().getDrawable(
				R.drawable.app_listview_item_divider));
		carBrandListView.setDivider(getActivity().getResources().getDrawable(
				R.drawable.app_listview_item_divider));

		carSerialBack.setImageResource(R.drawable.car_slip);
		mExceptionButton.setImageResource(R.drawable.app_reload_button);
		mExceptionText.setImageResource(R.drawable.app_reload_text);
		mExceptionView.setBackgroundResource(R.drawable.app_exception_bg);
	}

	private void setNightModel() {
		carBrandListView
				.setPinnedHeaderView(getActivity().getLayoutInflater().inflate(
						R.layout.car_pinnedheaderlistview_header_layout_padding15_night,
						carBrandListView, false));

		carSerialListView.setBackgroundColor(getActivity().getResources()
				.getColor(R.color.app_night_mode));
		carBrandListView.setBackgroundColor(getActivity().getResources()
				.getColor(R.color.app_night_mode));

		carSerialListView.setDivider(getActivity().getResources().getDrawable(
				R.drawable.app_listview_item_divider_night));
		carBrandListView.setDivider(getActivity().getResources().getDrawable(
				R.drawable.app_listview_item_divider_night));

		carSerialBack.setImageResource(R.drawable.car_slip_night);
		mExceptionView.setBackgroundResource(R.drawable.app_exception_bg_night);
		mExceptionButton.setImageResource(R.drawable.app_reload_button_night);
		mExceptionText.setImageResource(R.drawable.app_reload_text_night);
	}

	private void notifyDataSetChanged() {
		// Either adapter may still be null: the brand adapter is built only for a non-empty brand
		// list, and the series adapter only once a non-empty series list is shown.
		if (carBrandAdapter != null) {
			carBrandAdapter.notifyDataSetChanged();
		}
		if (carSerialAdapter != null) {
			carSerialAdapter.notifyDataSetChanged();
		}
	}

	private void setDisplayCarBrandData() {
		// A null or empty list becomes an empty list, so the check below fails and nothing is
		// built; the alphabet keeps its old visibility.
		if (carBrandList == null || carBrandList.isEmpty()) {
			carBrandList = new ArrayList<Forum>();
		}
		Logs.d(TAG, "setDisplayCarBrandData -- carBrandList.size = "
				+ carBrandList.size());
		if (carBrandList != null && !carBrandList.isEmpty()) {
			alphabetList = getAlphatbetList(carBrandList);
			carBrandAdapter = new BBSCarSeriesBrandSectionListAdapter(
					getActivity().getLayoutInflater(), carBrandList,
					getActivity());
			// Scrolling the brand list closes an open series layer.
			carBrandAdapter.setOnScrollListener(new BBSCarSeriesBrandSectionListAdapter.CarBrandSectionAdapterOnScrollListener() {
				@Override
				public void onScroll() {
					if (null != carSerialLayout) {
						if (carSerialLayout.isOpened()) {
							carSerialLayout.closeLayer(true);
						}
					}
				}
			});
			carBrandAdapter.notifyDataSetChanged();
			// The alphabet needs the adapter, the list view and the letters from getAlphatbetList;
			// its listener looks up positions through carBrandAdapter.
			alphabet.setAdapter(carBrandListView, carBrandAdapter, listener,
					alphabetList);
			carBrandAdapter.setImageFetcher(logoImgFetcher);
			carBrandListView.setAdapter(carBrandAdapter);
			carBrandListView.setOnScrollListener(carBrandAdapter);
			carBrandAdapter.setDataList(carBrandList).notifyDataSetChanged();
			alphabet.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Letters are the first space-separated token of each brand's pname, deduplicated in
	 * first-seen order. For pnames "A x", "A y", "B z", the list is [A, B]. If an element throws
	 * (such as a null pname), the letters gathered so far are returned.
	 */
	private ArrayList<String> getAlphatbetList(ArrayList<Forum> carBrandList) {
		ArrayList<String> list = new ArrayList<String>();
		try {
			for (int i = 0; i < carBrandList.size(); i++) {
				String temp = carBrandList.get(i).getPname().split(" ")[0];
				if (!list.contains(temp)) {
					list.add(temp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private void initView(View view) {
		Logs.d(TAG, "initView");
		alphabet = (AlphabetListView) view
				.findViewById(R.id.bbs_carseries_brand_alphabetlistview);
		carBrandListView = (PinnedHeaderListView) view
				.findViewById(R.id.bbs_carseries_brand_pinnedheaderlistview);
		alphabet.setTextSize(10);

		carSerialListView = (PinnedHeaderListView) view
				.findViewById(R.id.bbs_carseries_serial_pinnedheaderlistview);
		carSerialLayout = (SlidingLayer) view
				.findViewById(R.id.bbs_carseries_serial_list_layout);
		carSerialBack = (ImageView) view
				.findViewById(R.id.bbs_carseries_serial_back);
		carSerialLoadView = (LoadView) view
				.findViewById(R.id.bbs_carseries_serial_loadView);
		if (null != carSerialLoadView) {
			carSerialLoadView.setClickReLoadListener(new LoadView.LoadViewReloadListener() {
				@Override
				public void reLoad() {
					// Retries the series load for the brand last tapped, bounded by the current
					// list size.
					if (null != carBrandList && currentPosition >= 0
							&& currentPosition < carBrandList.size()) {
						loadCarSerialData(carBrandList.get(currentPosition),
								carBrandList.get(currentPosition).getChildren());
					}
				}
			});
		}

		// The layer width comes from the helper. The series list and load view inside it are 5 dip
		// narrower and right-aligned; at a density of 2, a 600 px layer gives 590 px children.
		setRelativeLayoutParams(
				mBbsPosthelper.getCarSerialLayoutWidth(getActivity()),
				carSerialLayout);
		setFrameLayoutParams(mBbsPosthelper.getCarSerialLayoutWidth(getActivity())
				- DisplayUtils.convertDIP2PX(getActivity(), 5), carSerialListView);
		setFrameLayoutParams(
				mBbsPosthelper.getCarSerialLayoutWidth(getActivity())
						- DisplayUtils.convertDIP2PX(getActivity(), 5),
				carSerialLoadView);
		carSerialBack.setOnClickListener(onClickListener);
		carBrandListView.setOnItemClickListener(listViewItemClick);
		carSerialListView.setOnItemClickListener(listViewItemClick);
		// The flag is set at both the start and end of each transition. Only onOpen and onClose
		// also mark the brand adapter and disable or re-enable the parent BBSHomeFragment's
		// ViewPager swiping.
		carSerialLayout.setOnInteractListener(new SlidingLayer.OnInteractListener() {

			@Override
			public void onOpened() {
				Env.isBBSCarListLayerOpened = true;
			}

			@Override
			public void onOpen() {
				Env.isBBSCarListLayerOpened = true;
				layerOpened(true);
				if (getParentFragment() instanceof BBSHomeFragment) {
					((BBSHomeFragment) getParentFragment()).setViewPagerSlide(false);
				}
			}

			@Override
			public void onClosed() {
				Env.isBBSCarListLayerOpened = false;
			}

			@Override
			public void onClose() {
				Env.isBBSCarListLayerOpened = false;
				layerOpened(false);
				if (getParentFragment() instanceof BBSHomeFragment) {
					((BBSHomeFragment) getParentFragment()).setViewPagerSlide(true);
				}
			}
		});
	}

	/**
	 * Full-height params that pin the view to the parent's right edge and align its top with the
	 * view R.id.car_brand_alphabetlistview.
	 */
	public static void setRelativeLayoutParams(int w, View v) {
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(w,
				RelativeLayout.LayoutParams.FILL_PARENT);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		param.addRule(RelativeLayout.ALIGN_TOP, R.id.car_brand_alphabetlistview);
		v.setLayoutParams(param);
	}

	/**
	 * Does nothing for a null view; the gravity right-aligns the view inside its frame.
	 */
	public static void setFrameLayoutParams(int w, View v) {
		if (v != null) {
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(w,
					FrameLayout.LayoutParams.FILL_PARENT);
			param.gravity = Gravity.RIGHT;
			v.setLayoutParams(param);
		}
	}

	/**
	 * Back button on the layer; closes it only if it is open.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bbs_carseries_serial_back:
				if (null != carSerialLayout && carSerialLayout.isOpened()) {
					carSerialLayout.closeLayer(true);
				}
				break;
			}
		}
	};

	/**
	 * Passes the layer's state to the brand adapter and redraws the brand rows.
	 */
	private void layerOpened(boolean isOpened) {
		if (null != carBrandAdapter) {
			carBrandAdapter.setLayerIsOpened(isOpened).notifyDataSetChanged();
		}
	}

	private AdapterView.OnItemClickListener listViewItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Three cases. Layer closed: load and open the tapped brand. Open on another brand:
			// reload the series in place. Open on the same brand: close it. Example: tap 3 opens
			// brand 3, tap 3 again closes it, tap 5 loads brand 5. Each tap then updates the
			// highlight and lastPosition.
			if (parent == carBrandListView) {
				currentPosition = position;
				if (!carSerialLayout.isOpened()) {
					if (null != carBrandList
							&& position < carBrandList.size()) {
						loadCarSerialData(carBrandList.get(position), carBrandList
								.get(position).getChildren());
					}
				} else if (carSerialLayout.isOpened()
						&& currentPosition != lastPosition) {
					if (null != carBrandList
							&& position < carBrandList.size()) {
						loadCarSerialData(carBrandList.get(position), carBrandList
								.get(position).getChildren());
					}
				} else if (carSerialLayout.isOpened()
						&& currentPosition == lastPosition) {
					carSerialLayout.closeLayer(true);
				}
				carBrandAdapter.setSelectItemPosition(position)
						.notifyDataSetChanged();
				lastPosition = currentPosition;
			} else if (parent == carSerialListView) {
				// The position indexes carSerialListB, which must match the adapter set on
				// carSerialListView.
				BBSPosthelper.startForumActivity(getActivity(),
						String.valueOf(carSerialListB.get(position).getPid()),
						carSerialListB.get(position).getPname(), true);
			}
		}
	};

	/**
	 * Maps a sidebar letter to a brand-list position; used only after setDisplayCarBrandData has
	 * built carBrandAdapter.
	 */
	AlphabetListView.AlphabetPositionListener listener = new AlphabetListView.AlphabetPositionListener() {
		@Override
		public int getPosition(String alphabet) {
			return carBrandAdapter.getPositionbySection(alphabet);
		}
	};

	/**
	 * The flags are, in order: progress, exception and no-data; the call is skipped when the
	 * layout has no load view.
	 */
	private void setLoadViewVisible(boolean progressVisible,
			boolean exceptionVisible, boolean noDataVisible) {
		if (null != carSerialLoadView) {
			carSerialLoadView.setVisible(progressVisible, exceptionVisible,
					noDataVisible);
		}
	}

	/**
	 * Series data is already in the brand's children, so the progress state is replaced at once,
	 * in the same call, by the list or the no-data state.
	 */
	protected void loadCarSerialData(Forum brand, List<Forum> children) {
		setLoadViewVisible(true, false, false);
		carSerialLayout.openLayer(true);
		Logs.d(TAG, "loadCarSerialData() size = "
				+ (null != children ? children.size() : 0));
		setDisplayCarSerialData(brand, children);
	}

	private void setDisplayCarSerialData(Forum carBrand, List<Forum> carSerialList) {
		Logs.d(TAG, "setDisplayCarSerialData");
		try {
			// A null series list becomes an empty list so that the cast and the loop below cannot
			// fail on null.
			if (carSerialList == null || carSerialList.isEmpty()) {
				carSerialList = new ArrayList<Forum>();
			}
			carSerialListB = (ArrayList<Forum>) carSerialList;
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < carSerialList.size(); i++) {
				sb.append(carSerialList.get(i).getPname() + "\n");
			}
			Logs.d(TAG, sb.toString());

			if (carSerialListB == null || carSerialListB.isEmpty()) {
				// An existing adapter gets the empty list, so rows left from the previous brand
				// are cleared.
				if (null != carSerialAdapter) {
					carSerialAdapter.setDataList(carSerialListB);
					carSerialAdapter.notifyDataSetChanged();
				}
				setLoadViewVisible(false, false, true);
				// Shows a message ("no series related to" the brand's name) for the brand at
				// currentPosition, which the tap handler sets before loading.
				if (null != carBrandList && currentPosition < carBrandList.size()) {
					if (null != carSerialLoadView) {
						carSerialLoadView.setNoDataContent("暂无\""
								+ carBrandList.get(currentPosition).getName()
								+ "\"相关车系");
					}
				}
			} else {
				setLoadViewVisible(false, false, false);
				if (getActivity() != null) {
					// A new adapter is built for every non-empty list and attached as both adapter
					// and scroll listener; without an activity, the list keeps its previous
					// contents.
					carSerialAdapter = new BBSCarSerialListSectionListViewAdapter(
							getActivity().getLayoutInflater(), carSerialListB,
							getActivity());
					carSerialListView.setAdapter(carSerialAdapter);
					carSerialListView.setOnScrollListener(carSerialAdapter);
					carSerialAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			Logs.e(TAG, "setDisplayCarSerialData Exception: " + e.toString());
			e.printStackTrace();
		}
	}
}
