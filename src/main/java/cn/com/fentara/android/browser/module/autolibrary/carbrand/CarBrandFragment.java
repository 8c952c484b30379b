/*
 * Shows the car brand list as an alphabet-indexed, pinned-header list and slides in a detail panel
 * for the tapped brand. onCreateView builds the views, then reads brand groups from the
 * "brand.config" file through CarService. The groups are flattened into one brand list plus one
 * index label per group, and both are passed to CarBrandSectionListAdapter and AlphabetListView. A
 * new CarBrandDetailFragment is created per view and placed into the SlidingLayer once at onStart.
 * Row clicks load that brand into the detail fragment and open or close the layer. The layer's
 * open and close callbacks push the visibility state into static fields that
 * AutoLibraryMainFragment and MainSlidingActivity read.
 */
package cn.com.fentara.android.browser.module.autolibrary.carbrand;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ProgressBar;

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CarBrand;
import cn.com.fentara.android.browser.model.CarBrand.CarBrandA;
import cn.com.fentara.android.browser.model.CarBrand.CarBrandB;
import cn.com.zalmelia.android.browser.BaseMultiImgFragment;
import cn.com.fentara.android.browser.module.autolibrary.AutoLibraryMainFragment;
import cn.com.fentara.android.browser.module.autolibrary.CarService;
import cn.com.fentara.android.browser.module.main.MainSlidingActivity;
import cn.com.zalmelia.android.browser.utils.InternalConfigUtil;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.zalmelia.android.common.widget.sectionlist.SlidingLayer;
import cn.com.zalmelia.android.common.widget.sectionlist.SlidingLayer.OnInteractListener;
import cn.com.zalmelia.android.common.widget.sectionlist.AlphabetListView;
import cn.com.zalmelia.android.common.widget.sectionlist.AlphabetListView.AlphabetPositionListener;
import cn.com.zalmelia.android.common.widget.sectionlist.PinnedHeaderListView;
import cn.com.fentara.common.android.utils.DisplayUtils;

import java.io.IOException;
import java.util.ArrayList;


public class CarBrandFragment extends BaseMultiImgFragment {

	/**
	 * Static, so it is shared by every instance; setState writes it from the layer's open and
	 * close callbacks.
	 */
	public static boolean CAR_DETAIL_FRAGMENT_VISABLE = false;
	/**
	 * Detail panel width in pixels, computed in onCreate and reused whenever the layer's layout
	 * params are set.
	 */
	public static int datilLayoutW;
	private AlphabetListView alphabetListView;
	private ProgressBar progressBar;
	private CarBrand carBrand;
	private PinnedHeaderListView pinnedHeaderListView;
	private CarBrandSectionListAdapter sectionListAdapter;
	private ArrayList<String> alphabetList;
	private ArrayList<CarBrandB> dataList;
	private SlidingLayer detailLayout;
	private CarBrandDetailFragment detailFragment;
	/**
	 * Row clicked now and on the previous click; a second click on the same row while the panel is
	 * open closes it.
	 */
	private int currentPos=-1,lastPos=-1;
	/**
	 * Set by loadData so that the next onStart commits the newly created detail fragment exactly
	 * once.
	 */
	private boolean CAR_BRAND_REPLACE_FRAGMENT = true;
	
	AlphabetPositionListener listener = new AlphabetPositionListener(){

		@Override
		public int getPosition(String key) {
			return sectionListAdapter.getPositionbySection(key);
		}
		
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDatilLayoutWidth();
	}

	/**
	 * Produces one label per group, in group order, so the labels line up with the sections of the
	 * flattened list from getDataList.
	 */
	private ArrayList<String> getAlphabet(CarBrand carBrand) {
		ArrayList<String> alphabets = new ArrayList<String>();
		ArrayList<CarBrandA> carBrandAs = carBrand.getCarBrandAList();
		int length = carBrandAs.size();

		for (int i = 0; i < length; i++) {
			alphabets.add(carBrandAs.get(i).getIndex());
		}

		return alphabets;
	}

	private ArrayList<CarBrandB> getDataList(CarBrand carBrand) {
		ArrayList<CarBrandB> result = new ArrayList<CarBrandB>();
		ArrayList<CarBrandA> carBrandAs = carBrand.getCarBrandAList();
		int length = carBrandAs.size();

		for (int i = 0; i < length; i++) {
			ArrayList<CarBrandB> carBrandBs = carBrandAs.get(i).getCarBrandBList();
			int count = carBrandBs.size();
			for (int index = 0; index < count; index++) {
				result.add(carBrandBs.get(index));
			}
		}

		return result;
	}
	
	@SuppressWarnings("deprecation")
	private void getDatilLayoutWidth(){
		int boundaryRWidth = getActivity().getResources().getDrawable(R.drawable.car_listview_right_boundary).getIntrinsicWidth();
		datilLayoutW = Env.screenWidth - DisplayUtils.convertDIP2PX(getActivity(), 70) - boundaryRWidth;
	}

	private void initView(View view) {
		alphabetListView = (AlphabetListView) view.findViewById(R.id.car_brand_fragment_alphabetlistview);
		alphabetListView.setTextSize(10);
		progressBar = (ProgressBar) view.findViewById(R.id.car_brand_fragment_progressbar);
		pinnedHeaderListView = (PinnedHeaderListView) view.findViewById(R.id.car_brand_fragment_pinnedheaderlistview);
		detailLayout = (SlidingLayer) view.findViewById(R.id.car_brand_detail_layout);
		setItemClick();
		loadData();
		
		detailLayout.setOnInteractListener(new OnInteractListener(){

			@Override
			public void onOpen() {
				setState(true, 1);
			}

			@Override
			public void onClose() {
				setState(false, 0);
			}

			@Override
			public void onOpened() {
				
			}

			@Override
			public void onClosed() {
				
			}
			
		});

	}
	
	private void loadData(){
		detailFragment = new CarBrandDetailFragment();
		detailFragment.setDetailLayout(detailLayout);
		CAR_BRAND_REPLACE_FRAGMENT = true; // the new detail fragment goes into this view at onStart
		try {
			// Can throw IOException, which is only printed; in that case, or when the result is
			// null, the list stays empty and the progress bar stays visible.
			carBrand = CarService.getCarBrandJsonData(InternalConfigUtil.getJsonObjectByFile(getActivity(), "brand.config"));
			if(carBrand!=null){
				setDisplay();
				// dataList is filled by setDisplay, so this must come after it.
				detailFragment.setDtat(dataList);
				progressBar.setVisibility(View.GONE);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void setItemClick(){
		pinnedHeaderListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				currentPos = position;
				// Reloads the detail fragment for the tapped brand. When the panel is already open
				// and a different row is tapped, the panel stays open and only its content
				// changes.
				detailFragment.loadData("http://api.example/v3/price/getSerialListByBrandId/"+dataList.get(position).getId())
				    .setCurrentId(position);
				setDetailFragmentLayoutParams(datilLayoutW);
				if(!CAR_DETAIL_FRAGMENT_VISABLE){
					detailLayout.openLayer(true);
				}else{
					if(CAR_DETAIL_FRAGMENT_VISABLE && currentPos == lastPos)
						detailLayout.closeLayer(true);
				}
				// The adapter redraws so the tapped row is marked as selected.
				sectionListAdapter.setSelectItemPosition(position)
				                  .notifyDataSetChanged();
				lastPos = currentPos;
			}
		});
	}
	
	private void replaceDetailFragment(){
		// Runs once per built view, even though onStart can run again.
		if(CAR_BRAND_REPLACE_FRAGMENT){
			CAR_BRAND_REPLACE_FRAGMENT = false;
			setReplaceDetailFragment();
			setDetailFragmentLayoutParams(datilLayoutW);
			// Opening and then closing with a scroll duration of 1 moves the layer to its closed
			// position almost at once. The normal 600 duration is restored for user-driven slides.
			detailLayout.setMaxScrollDuration(1);
			detailLayout.openLayer(true);
			detailLayout.closeLayer(true);
			detailLayout.setMaxScrollDuration(600);
		}
	}
	
	private void setDetailFragmentLayoutParams(int width){
		LayoutParams params = new LayoutParams(width,LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		detailLayout.setLayoutParams(params);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; initView then wires the views and loads the data
		// synchronously, before the view is returned.
		View view = inflater.inflate(R.layout.car_brand_fragment, null);
		initView(view);
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		replaceDetailFragment();
	}
	
	private void setReplaceDetailFragment(){
		FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.car_brand_detail_layout, detailFragment);
		// The transaction goes on the child back stack, so a back press can pop the detail
		// fragment out of the layer.
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	private void setDisplay(){
		if(carBrand!=null){
			alphabetList = getAlphabet(carBrand);
			dataList = getDataList(carBrand);
			// Shares the same list instance with AutoLibraryMainFragment, not a copy.
			AutoLibraryMainFragment.searchList = dataList;
			sectionListAdapter = new CarBrandSectionListAdapter(getActivity().getLayoutInflater(), dataList)
			                           .setContext(getActivity());
			// The alphabet bar is bound to the list, the adapter and listener before the image
			// fetcher, scroll listener and pinned header view are attached.
			alphabetListView.setAdapter(pinnedHeaderListView, sectionListAdapter, listener, alphabetList);
			sectionListAdapter.setImageFetcher(imageFetcher);
			pinnedHeaderListView.setOnScrollListener(sectionListAdapter);
			// Inflating with the list as parent but not attached gives the header layout params
			// resolved against the list.
			pinnedHeaderListView.setPinnedHeaderView(getActivity().getLayoutInflater().inflate(
					R.layout.car_brand_fragment_pinnedheaderlistview_header, pinnedHeaderListView, false));
		}
	}
	
	/**
	 * Called on layer open with (true, 1) and on close with (false, 0). It disables ViewPager
	 * swiping while the panel is visible and passes the menu state on to MainSlidingActivity.
	 */
	private void setState(boolean visable,int slidinState){
		CAR_DETAIL_FRAGMENT_VISABLE = visable;
		AutoLibraryMainFragment.CAR_VIEWPAGER.setCanSilde(!visable);
		AutoLibraryMainFragment.SLIDE_MENU_STATE = slidinState;
		MainSlidingActivity.changeSlidingMenuState(AutoLibraryMainFragment.SLIDE_MENU_STATE);
		if(sectionListAdapter!=null)
			sectionListAdapter.notifyDataSetChanged();
	}
}
