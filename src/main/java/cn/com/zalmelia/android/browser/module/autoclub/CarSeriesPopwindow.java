/*
 * Shows a full-screen popup with a pinned-header list of car brands and an alphabet index, and
 * slides in a second list of a brand's series when a brand is tapped. The constructor builds the
 * brand list and its index letters once. Tapping a brand opens, switches or closes the sliding
 * layer, depending on whether it is open and whether the same row was tapped last. Series rows
 * come from the tapped brand's children, and tapping one hands that Forum to the registered
 * listener. The click handler and the empty-series message share currentPosition and lastPosition.
 */
package cn.com.zalmelia.android.browser.module.autoclub;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.Forum;
import cn.com.zalmelia.android.browser.module.bbs.BBSPosthelper;
import cn.com.zalmelia.android.browser.module.bbs.adapter.BBSCarSerialListSectionListViewAdapter;
import cn.com.zalmelia.android.browser.module.bbs.adapter.BBSCarSeriesBrandSectionListAdapter;
import cn.com.zalmelia.android.browser.module.bbs.event.BBSCarSeriesCloseLayerEvent;
import cn.com.zalmelia.android.common.widget.LoadView;
import cn.com.zalmelia.android.common.widget.sectionlist.AlphabetListView;
import cn.com.zalmelia.android.common.widget.sectionlist.PinnedHeaderListView;
import cn.com.zalmelia.android.common.widget.sectionlist.SlidingLayer;
import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.common.android.utils.DisplayUtils;
import cn.com.fentara.common.android.utils.Logs;

import java.util.ArrayList;
import java.util.List;

public class CarSeriesPopwindow {
	private Activity context;
	private PopupWindow popupWindow; // 构造PopupWindow
	private PinnedHeaderListView carBrandListView;
	private  PinnedHeaderListView carSerialListView ;
	private AlphabetListView alphabet;
	private List<Forum> carBrandList ;
	private List<String> alphabetList;
	private 	ImageView carSerialBack;
	private BBSCarSeriesBrandSectionListAdapter carBrandAdapter ;
	private BBSCarSerialListSectionListViewAdapter carSerialAdapter;
	private  ArrayList<Forum> carSerialListB ;
	private OnCarserisePopWindowFloatingLayerItemClickListener  onPopWindowFloatingLayerItemClickListener;
	private  SlidingLayer carSerialLayout;
	private static final String TAG =   CarSeriesPopwindow.class.getSimpleName();
	private LoadView  carSerialLoadView;
	/**
	 * Row index of the brand tapped most recently; the no-data message reads it to name the brand.
	 */
	private int currentPosition = -1;
	/**
	 * Starts at -2 so that it cannot match any row index until a brand has been tapped once.
	 */
	private int lastPosition = -2;
	private ImageFetcher logoImgFetcher;
	
	/**
	 * The Activity must also be a FragmentActivity because of the cast below. initView must run
	 * before setDisplayCarBrandData, which uses the list and alphabet views it looks up.
	 */
	public CarSeriesPopwindow(Activity context,List<Forum> carBrandList){
		this.context = context;
		this.carBrandList = carBrandList;
		logoImgFetcher = BBSPosthelper.getLogoImageFetcher(context,
				((FragmentActivity) context).getSupportFragmentManager(), 96, 96);
		View view = LayoutInflater.from(context).inflate(R.layout.popwindow_exact_seek, null);
		
		initView(view);
		setDisplayCarBrandData();
	
		popupWindow = new PopupWindow(view,android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		
		popupWindow.setAnimationStyle(R.style.ExactSeekOutAndIn);
		// A background is given so that the outside-touchable setting can take effect on older
		// platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	public OnCarserisePopWindowFloatingLayerItemClickListener getOnPopWindowFloatingLayerItemClickListener() {
		return onPopWindowFloatingLayerItemClickListener;
	}
	public void setOnPopWindowFloatingLayerItemClickListener(
			OnCarserisePopWindowFloatingLayerItemClickListener onPopWindowFloatingLayerItemClickListener) {
		this.onPopWindowFloatingLayerItemClickListener = onPopWindowFloatingLayerItemClickListener;
	}
	public interface OnCarserisePopWindowFloatingLayerItemClickListener{
		public void onItemClick(Object mForumListItem);
	}
	
	/**
	 * Focus and outside touch are set after the window is shown, so update() is called to apply
	 * them to the window already on screen.
	 */
	public void showAsDropDown(View anchor){
		popupWindow.showAsDropDown(anchor ,0,0);
	
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}
	public void dismiss(){
		popupWindow.dismiss();
	}
	
	
	
	/**
	 * Finds the brand and series views and wires the layer callbacks and click listeners. It also
	 * sizes the series layer to the width BBSPosthelper reports.
	 */
	private void initView(View view) {
		alphabet = (AlphabetListView) view.findViewById(R.id.bbs_carseries_brand_alphabetlistview);
		carBrandListView = (PinnedHeaderListView) view.findViewById(R.id.bbs_carseries_brand_pinnedheaderlistview);
		carBrandListView.setPinnedHeaderView(context.getLayoutInflater().inflate(
				R.layout.car_pinnedheaderlistview_header_layout_padding15, 
				carBrandListView, 
				false));
		alphabet.setTextSize(10);
		carSerialBack = (ImageView) view.findViewById(R.id.bbs_carseries_serial_back);
		carSerialLoadView = (LoadView) view.findViewById(R.id.bbs_carseries_serial_loadView);
		carSerialListView = (PinnedHeaderListView) view.findViewById(R.id.bbs_carseries_serial_pinnedheaderlistview);
		carSerialLayout = (SlidingLayer) view.findViewById(R.id.bbs_carseries_serial_list_layout);
		carSerialLayout.setOnInteractListener(new SlidingLayer.OnInteractListener() {
			
			@Override
			public void onOpened() {
				Logs.d(TAG, "onOpened");
			}
			
			@Override
			public void onOpen() {
				// onOpen and onClose fire when the layer starts moving, so the brand adapter
				// learns the new state before the animation ends.
				layerOpened(true);
			}
			
			@Override
			public void onClosed() {
				Logs.d(TAG, "onClosed");
				
			}
			
			@Override
			public void onClose() {
				layerOpened(false);
			}
		});
		if(carSerialLoadView != null){
			carSerialLoadView.setClickReLoadListener(new LoadView.LoadViewReloadListener() {
				
				@Override
				public void reLoad() {
					// 车系数据来自品牌的子列表，无需重新加载
				}
			});
	}
		setRelativeLayoutParams(BBSPosthelper.getInstance(context).getCarSerialLayoutWidth(context), carSerialLayout);
		// The series list and its load view are 5dp narrower than the layer and right-aligned
		// inside it.
		setFrameLayoutParams(BBSPosthelper.getInstance(context).getCarSerialLayoutWidth(context)-DisplayUtils.convertDIP2PX(context, 5), carSerialListView);
		setFrameLayoutParams(BBSPosthelper.getInstance(context).getCarSerialLayoutWidth(context)-DisplayUtils.convertDIP2PX(context, 5), carSerialLoadView);
		carSerialBack.setOnClickListener(onClickListener);
		carBrandListView.setOnItemClickListener(listViewItemClick);
		carSerialListView.setOnItemClickListener(listViewItemClick);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bbs_carseries_serial_back:
				if(carSerialLayout != null&&carSerialLayout.isOpened()){
					carSerialLayout.closeLayer(true);
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Closes an open series layer when a close-layer event arrives; null events and an already
	 * closed layer change nothing.
	 */
	public void onEvent (BBSCarSeriesCloseLayerEvent event){
		if(event != null){
			if(carSerialLayout != null && carSerialLayout.isOpened()){
				carSerialLayout.closeLayer(true);
			}
		}
	}

	private AdapterView.OnItemClickListener listViewItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Example: the layer is closed and row 3 is tapped, so the layer opens with brand 3's
			// children. Row 5 is tapped next, which differs from lastPosition 3, so the list
			// switches. Row 5 is tapped again, which equals lastPosition, so the layer closes.
			if(parent == carBrandListView ){
				currentPosition = position;
				if(!carSerialLayout.isOpened()){//打开二级列表
					if(carBrandList != null && position < carBrandList.size()){	
						loadCarSerialData(carBrandList.get(position), carBrandList.get(position).getChildren());
					}
				}else{
					if(carSerialLayout.isOpened()&&currentPosition != lastPosition){//切换二级列表
						if(carBrandList != null && position < carBrandList.size()){	
							loadCarSerialData(carBrandList.get(position), carBrandList.get(position).getChildren());
						}
					}else if(carSerialLayout.isOpened()&&currentPosition == lastPosition){//关闭二级列表
						carSerialLayout.closeLayer(true);
					}
				}
				// The tapped brand is highlighted in every branch, and lastPosition is updated
				// afterwards so the next tap compares against it.
				carBrandAdapter.setSelectItemPosition(position).notifyDataSetChanged();
				lastPosition = currentPosition;
			}else if(parent == carSerialListView ){
				if(onPopWindowFloatingLayerItemClickListener != null){
					// The click position is used directly as the index into the list last given to
					// the series adapter. Nothing happens when no listener is set.
					Forum forumListItem = carSerialListB.get(position);
					onPopWindowFloatingLayerItemClickListener.onItemClick(carSerialListB.get(position));
					carSerialAdapter.refreshData(forumListItem.getPid());
				}
			}
		}
	};
	
	/**
	 * Lets the alphabet index jump to a letter by asking the brand adapter for that section's
	 * first row.
	 */
	AlphabetListView.AlphabetPositionListener listener =  new AlphabetListView.AlphabetPositionListener() {
		@Override
		public int getPosition(String str) {
			return carBrandAdapter.getPositionbySection(str);
		}
	};
	
	/**
	 * Shows the progress state and opens the layer before filling it. The fill then replaces the
	 * progress state with either the list or the no-data view.
	 */
	protected void loadCarSerialData(Forum brand,List<Forum> carSerial) {
		setLoadViewVisible(true, false, false);
		carSerialLayout.openLayer(true);
		setDisplayCarSerialData(brand,carSerial);
	}
	
	private void setLoadViewVisible(boolean isProgressVisible,boolean isExceptionVisible,boolean isNoDataVisible){
		if(carSerialLoadView != null){
			carSerialLoadView.setVisible(isProgressVisible, isExceptionVisible, isNoDataVisible);
		}
	}
	
	/**
	 * 设置车系品牌listview数据
	 */
	private void setDisplayCarBrandData() {
		// A null or empty list becomes an empty list, so the block below runs only for a non-empty
		// input. Otherwise no brand adapter is created, and layerOpened skips its update.
		if (carBrandList == null || carBrandList.isEmpty()) {
			carBrandList = new ArrayList<Forum>();
		}
		if (carBrandList != null && !carBrandList.isEmpty()) {
			alphabetList = getAlphatbetList(carBrandList);
			Logs.d(TAG, "alphabetList: "+alphabetList);
			Logs.d(TAG, "carBrandList: "+carBrandList);
			carBrandAdapter = new BBSCarSeriesBrandSectionListAdapter(context.getLayoutInflater(), carBrandList,context);
			// Scrolling the brand list closes an open series layer.
			carBrandAdapter.setOnScrollListener(new BBSCarSeriesBrandSectionListAdapter.CarBrandSectionAdapterOnScrollListener() {
				@Override
				public void onScroll() {
					if(carSerialLayout != null&&carSerialLayout.isOpened()){
						carSerialLayout.closeLayer(true);
					}
				}
			});
			carBrandAdapter.notifyDataSetChanged();
			alphabet.setAdapter(carBrandListView,carBrandAdapter, listener,alphabetList);
			carBrandAdapter.setImageFetcher(this.logoImgFetcher);
			carBrandListView.setAdapter(carBrandAdapter);
			carBrandListView.setOnScrollListener(carBrandAdapter);
			carBrandAdapter.setDataList(carBrandList).notifyDataSetChanged();
			alphabet.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置车系listview数据
	 */
	private void setDisplayCarSerialData(Forum brand,List<Forum> carSerial) {
		
		try {
			if (carSerial == null || carSerial.isEmpty()) {
				carSerial = new ArrayList<Forum>();
			}
			// The children list must be an ArrayList. Any exception in this method is caught and
			// printed, which leaves the series display as it was.
			carSerialListB = (ArrayList<Forum>) carSerial;
			StringBuilder sb =  new StringBuilder();
			for (int i = 0; i < carSerial.size(); i++) {
				sb.append(carSerial.get(i).getPname()+"\n");
			}
			// An empty series list clears any existing adapter and shows the no-data view. The
			// view's message names the brand at currentPosition.
			if (carSerialListB == null || carSerialListB.isEmpty()) {
				if(carSerialAdapter != null){
					carSerialAdapter.setDataList(carSerialListB);
					carSerialAdapter.notifyDataSetChanged();
				}
				setLoadViewVisible(false, false, true);//暂无数据
				if(carBrandList != null&&currentPosition < carBrandList.size()){
					if(carSerialLoadView != null){
						carSerialLoadView.setNoDataContent("暂无\""+carBrandList.get(currentPosition).getName()+"\"相关车系");
					}
				}
			}else{
				 setLoadViewVisible(false, false, false);
				 if(context != null){
					 // A new adapter is built for each non-empty brand, replacing the previous
					 // one.
					 carSerialAdapter = new BBSCarSerialListSectionListViewAdapter(context.getLayoutInflater(), carSerialListB,context);
					 carSerialListView.setAdapter(carSerialAdapter);
					 carSerialListView.setOnScrollListener(carSerialAdapter);
					 carSerialAdapter.notifyDataSetChanged();
				 }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Gives the view the given width and full height, pinned to the parent's right edge and
	 * aligned with the top of car_brand_alphabetlistview. The view's parent must be a
	 * RelativeLayout.
	 */
	public static void setRelativeLayoutParams(int width,View v){
		RelativeLayout.LayoutParams carSerialLayoutParams = new RelativeLayout.LayoutParams(width,android.view.ViewGroup.LayoutParams.FILL_PARENT);
		carSerialLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		carSerialLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.car_brand_alphabetlistview);
		v.setLayoutParams(carSerialLayoutParams);
	}
	
	/**
	 * Right-aligns the view at the given width and full height inside a FrameLayout parent; a null
	 * view is ignored.
	 */
	public static void setFrameLayoutParams(int width,View v){
		if(v != null){
			FrameLayout.LayoutParams carSerialListParams = new FrameLayout.LayoutParams(width, android.view.ViewGroup.LayoutParams.FILL_PARENT);
			carSerialListParams.gravity = Gravity.RIGHT;
			v.setLayoutParams(carSerialListParams);
		}
	}
	
	
	/**
	 * Passes the layer state to the brand adapter and redraws it; it does nothing before the
	 * adapter exists.
	 */
	private void layerOpened(boolean isOpened){
		if(carBrandAdapter != null){
			carBrandAdapter.setLayerIsOpened(isOpened).notifyDataSetChanged();
		}
	}

	/**
	 * Index letters are the first space-separated token of each brand's pname, de-duplicated in
	 * first-seen order. For example, pnames "A x", "A y" and "B z" give [A, B]. An exception ends
	 * the loop but keeps the letters collected so far.
	 */
	private List<String> getAlphatbetList(List<Forum> carBrandList) {
		List<String> list = new ArrayList<String>();
		try {
			for(int i=0;i<carBrandList.size();i++){
				String temp = carBrandList.get(i).getPname().split(" ")[0];
				if(!list.contains(temp)){
					list.add(temp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	public PopupWindow getPopupWindow() {
		return popupWindow;
	}
	/**
	 * show and dismiss act on whichever window was set last.
	 */
	public void setPopupWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}
	
}
