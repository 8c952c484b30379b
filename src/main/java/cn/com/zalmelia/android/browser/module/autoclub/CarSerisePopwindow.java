/*
 * A full-screen popup that lists car brands under an alphabet index bar and slides open a side
 * layer listing the series of a tapped brand. The constructor wires the views in initView and
 * fills the brand list, then wraps the inflated view in a PopupWindow. A brand tap goes through
 * loadCarSerialData, which shows a progress state, opens the layer and fills the series list from
 * that brand's children. A series tap passes its Forum to the registered listener. The layer's
 * open state is pushed to the brand adapter, and scrolling the brands, the back button or a close
 * event shut the layer.
 */
package cn.com.zalmelia.android.browser.module.autoclub;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class CarSerisePopwindow{
	
	/**
	 * Must be a FragmentActivity, since the constructor casts it to reach the support fragment
	 * manager for the logo image fetcher.
	 */
	private Activity context;
	/**
	 * Positions in this list match brand list rows, so click positions and currentPosition index
	 * it directly.
	 */
	private List<Forum> carBrandList;
	private PopupWindow popupWindow;
	private OnCarserisePopWindowFloatingLayerItemClickListener onPopWindowFloatingLayerItemClickListener;

	private AlphabetListView alphabet; // 汽车品牌列表筛选器
	private PinnedHeaderListView carBrandListView; // 汽车品牌对象
	private ImageView carSerialBack; // 汽车款式浮动层里的返回键
	private PinnedHeaderListView carSerialListView; // 汽车款式对象
	private LoadView carSerialLoadView;
	private BBSCarSerialListSectionListViewAdapter carSerialAdapter;
	/**
	 * The series list currently shown; series clicks read from it by the clicked position.
	 */
	private ArrayList<Forum> carSerialListB;
	private SlidingLayer carSerialLayout; // 汽车款式浮动层
	private BBSCarSeriesBrandSectionListAdapter carBrandAdapter; // 汽车品牌适配器
	private BBSPosthelper mBBSPosthelper;
	private List<String> alphabetList; // 字母表列表
	private ImageFetcher logoImgFetcher;
	private static final String TAG = CarSerisePopwindow.class.getSimpleName();// 调试用
	// 记录当前与上一次点击的品牌位置
	private int currentPosition = -1;
	/**
	 * Starting at -2 rather than -1 keeps it unequal to currentPosition before any tap, so the
	 * same-brand test cannot match until one brand has been tapped twice in a row.
	 */
	private int lastPosition = -2;

	/**
	 * initView must run before setDisplayCarBrandData, which uses the alphabet bar and brand list
	 * view it looks up.
	 */
	public CarSerisePopwindow(Activity context, List<Forum> carBrandList) {
		this.context = context;
		this.carBrandList = carBrandList;
		logoImgFetcher = BBSPosthelper.getLogoImageFetcher(context,
				((FragmentActivity) context).getSupportFragmentManager(), 96, 96);
		View view = LayoutInflater.from(context).inflate(
				R.layout.popwindow_exact_seek, null);
		initView(view);// 初始化界面
		setDisplayCarBrandData();// 汽车品牌显示
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.ExactSeekOutAndIn);
		// Giving the window a background lets it act on outside touches and the back key on older
		// platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	public OnCarserisePopWindowFloatingLayerItemClickListener getOnPopWindowFloatingLayerItemClickListener()
	{
		return onPopWindowFloatingLayerItemClickListener;
	}

	public void setOnPopWindowFloatingLayerItemClickListener(OnCarserisePopWindowFloatingLayerItemClickListener onPopWindowFloatingLayerItemClickListener)
	{
		this.onPopWindowFloatingLayerItemClickListener = onPopWindowFloatingLayerItemClickListener;
	}

	/**
     * 显示PopWindow 
     */
    public void showAsDropDown(View parent){
    	// Focus and outside touch are set after the window is shown, so update() is needed to
    	// apply them to the visible window.
    	popupWindow.showAsDropDown(parent, 0, 0);
    	popupWindow.setFocusable(true);// 使其聚集
    	popupWindow.setOutsideTouchable(true);// 设置允许在外点击消失
    	//刷新状态  
    	popupWindow.update();
    }
	
	/**
	 *  隐藏popwindow
	 */
	public void dismiss() {
		popupWindow.dismiss();
	}
	
	/**
	 * Looks up the views, ties the sliding layer's open and close callbacks to the brand adapter,
	 * and sizes the series layer from the helper's width.
	 */
	private void initView(View view){
		mBBSPosthelper = BBSPosthelper.getInstance(context);
		alphabet = (AlphabetListView)view.findViewById(R.id.bbs_carseries_brand_alphabetlistview);
		carBrandListView = (PinnedHeaderListView)view.findViewById(R.id.bbs_carseries_brand_pinnedheaderlistview);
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
				// onOpen and onClose drive the brand adapter's layer state; onOpened and onClosed
				// only log.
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
		if(carSerialLoadView != null)
			carSerialLoadView.setClickReLoadListener(new LoadView.LoadViewReloadListener() {
				@Override
				public void reLoad() {
					// Retries the last tapped brand; the bounds check skips the reload while
					// currentPosition is still -1 or outside the list.
					if(carBrandList != null && currentPosition >= 0 && currentPosition < carBrandList.size()) {
						loadCarSerialData(carBrandList.get(currentPosition),carBrandList.get(currentPosition).getChildren());
					}
				}
			});
		
		setRelativeLayoutParams(mBBSPosthelper.getCarSerialLayoutWidth(context), carSerialLayout);
		// The series list and load view are 5dp narrower than their layer and right-aligned within
		// it.
		setFrameLayoutParams(mBBSPosthelper.getCarSerialLayoutWidth(context) - DisplayUtils.convertDIP2PX(context, 5.0f), carSerialListView);
		setFrameLayoutParams(mBBSPosthelper.getCarSerialLayoutWidth(context) - DisplayUtils.convertDIP2PX(context, 5.0f), carSerialLoadView);
		carSerialBack.setOnClickListener(onClickListener);
		carBrandListView.setOnItemClickListener(listViewItemClick);
		carSerialListView.setOnItemClickListener(listViewItemClick);
	}
	
	/**
	 * Closes the series layer, with animation, when a close event arrives and the layer is open;
	 * otherwise nothing happens.
	 */
	public void onEvent(BBSCarSeriesCloseLayerEvent event) {
		if(event != null) {
			if (carSerialLayout!=null && carSerialLayout.isOpened()) {
				carSerialLayout.closeLayer(true);
	        }
		}
    }
	
	// 将浮动层的打开状态通知给品牌适配器
    private void layerOpened(boolean isOpened){
        if (carBrandAdapter!=null) carBrandAdapter.setLayerIsOpened(isOpened).notifyDataSetChanged();
    }
	
    /**
     * Progress is shown before the layer opens; setDisplayCarBrandData's series counterpart then
     * swaps it for the list or the no-data state.
     */
    protected void loadCarSerialData(Forum brand,List<Forum> children) {
        setLoadViewVisible(true, false, false); //开始显示圆形进度条
        carSerialLayout.openLayer(true);// 打开二级浮动层
        setDisplayCarSerialData(brand,children); // 显示二级级联数据
    }
	
	// 设置加载框状态
	private void setLoadViewVisible(boolean progressVisible, boolean exceptionVisible, boolean noDataVisible) {
		if(carSerialLoadView != null)
			carSerialLoadView.setVisible(progressVisible, exceptionVisible, noDataVisible);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v)
		{
			switch (v.getId()) {
			// 点击二级浮动层中的返回键，关闭二级界面
			case R.id.bbs_carseries_serial_back:
				if(carSerialLayout != null && carSerialLayout.isOpened())
					carSerialLayout.closeLayer(true);
				break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener listViewItemClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Brand taps follow three cases. With the layer closed, tapping brand 3 opens it with
			// brand 3's series. While open, tapping brand 5 reloads with brand 5. Tapping 5 again
			// finds current equal to last and closes the layer.
			if(parent == carBrandListView) {
				currentPosition = position;
				if(!carSerialLayout.isOpened()) {
					// 首次加载时正常工作
					if(carBrandList != null && position < carBrandList.size()) {
						loadCarSerialData(carBrandList.get(position),carBrandList.get(position).getChildren());
					}
				} else if(carSerialLayout.isOpened() && currentPosition != lastPosition) {
					// 滑动过程中点击其他brand时工作
					if(carBrandList != null && position < carBrandList.size()) {
						loadCarSerialData(carBrandList.get(position),carBrandList.get(position).getChildren());
					}
				} else if(carSerialLayout.isOpened() && currentPosition == lastPosition) {
					// 滑动过程中点击同一个brand时工作
					carSerialLayout.closeLayer(true);
				}
				// The highlight moves on every brand tap, closing taps included, and lastPosition
				// is recorded only afterwards so the next tap can compare against it.
				carBrandAdapter.setSelectItemPosition(position).notifyDataSetChanged();
				lastPosition = currentPosition;
			} else if(parent == carSerialListView) {
				if(onPopWindowFloatingLayerItemClickListener !=null) {
					// The clicked position is used as an index into carSerialListB as given.
					onPopWindowFloatingLayerItemClickListener.onItemClick(carSerialListB.get(position));
				}
			}
		}
	};
	
	/**
	 * Lets the alphabet bar turn a tapped letter into a brand list position through the adapter's
	 * sections.
	 */
	AlphabetListView.AlphabetPositionListener listener = new AlphabetListView.AlphabetPositionListener()
	{
		@Override
		public int getPosition(String letter)
		{
			return carBrandAdapter.getPositionbySection(letter);
		}
	};
	
	//获取品牌
	private void setDisplayCarBrandData() {
		// With no brands the list becomes empty, the next check fails, the adapter is never
		// created and the alphabet bar is not made visible; layerOpened's null check covers that
		// case.
		if(carBrandList == null || carBrandList.isEmpty())
			carBrandList = new ArrayList<Forum>();
		if(carBrandList != null && !carBrandList.isEmpty()) {
			// Letters come from the first space-separated word of each pname, kept in first-seen
			// order without duplicates.
			alphabetList = getAlphatbetList(carBrandList);
			Logs.d(TAG, "alphabetList: " + alphabetList);
			Logs.d(TAG, "carBrandList: " + carBrandList);
			carBrandAdapter = new BBSCarSeriesBrandSectionListAdapter(context.getLayoutInflater(), carBrandList, context);
			// Scrolling the brand list closes an open series layer.
			carBrandAdapter.setOnScrollListener(new BBSCarSeriesBrandSectionListAdapter.CarBrandSectionAdapterOnScrollListener() {
				@Override
				public void onScroll() {
					if (carSerialLayout!=null && carSerialLayout.isOpened())
						carSerialLayout.closeLayer(true);
				}
			});
			carBrandAdapter.notifyDataSetChanged();
			alphabet.setAdapter(carBrandListView, carBrandAdapter, listener,alphabetList);
			carBrandAdapter.setImageFetcher(logoImgFetcher);
			carBrandListView.setAdapter(carBrandAdapter);
			carBrandListView.setOnScrollListener(carBrandAdapter);
			// The adapter is given the list again after attachment, and a refresh is requested.
			carBrandAdapter.setDataList(carBrandList).notifyDataSetChanged();
			alphabet.setVisibility(View.VISIBLE);
		}
	}
	
	private void setDisplayCarSerialData(Forum brand,List<Forum> children) {
		try {
	        // Null or empty children become an empty list, so the no-data branch below handles
	        // both.
	        if (children == null || children.isEmpty()) children = new ArrayList<Forum>();
	        carSerialListB = (ArrayList<Forum>) children;
	        StringBuilder sb = new StringBuilder();
	        for (int i = 0; i < children.size(); i++) {
	            sb.append(children.get(i).getPname() + "\n");
	        }
	        // An existing series adapter is emptied so old series vanish, then the no-data state
	        // shows a message naming the brand at currentPosition.
	        if (carSerialListB == null || carSerialListB.isEmpty()) {
	            if (carSerialAdapter!=null) {
	                carSerialAdapter.setDataList(carSerialListB);
	                carSerialAdapter.notifyDataSetChanged();
	            }
	            setLoadViewVisible(false, false, true);
	            if(carBrandList != null && currentPosition < carBrandList.size()) {
	            	if(carSerialLoadView != null)
	                	carSerialLoadView.setNoDataContent("暂无\"" + carBrandList.get(currentPosition).getName() + "\"相关车系");
	            }
	        }
            else
            {
                setLoadViewVisible(false, false, false);
                if(context != null) {
                    // Each non-empty load builds a new adapter and replaces the previous one on
                    // the list view.
                    carSerialAdapter = new BBSCarSerialListSectionListViewAdapter(context.getLayoutInflater(), carSerialListB, context);
                    carSerialListView.setAdapter(carSerialAdapter);
                    carSerialListView.setOnScrollListener(carSerialAdapter);
                    carSerialAdapter.notifyDataSetChanged();
                }
	        }
        } catch (Exception e) {
		    // Any exception is printed and swallowed; if it occurs before a state switch, the load
		    // view keeps the progress state set by loadCarSerialData.
		    e.printStackTrace();
		}
	}
	
	/**
	 * Sizes a view to width w and full height, right-aligned in its RelativeLayout parent, with
	 * its top aligned to the car_brand_alphabetlistview view.
	 */
	public static void setRelativeLayoutParams(int w,View v){
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.MATCH_PARENT);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		param.addRule(RelativeLayout.ALIGN_TOP,R.id.car_brand_alphabetlistview);
		v.setLayoutParams(param);
	}
	
	/**
	 * A null view is ignored; otherwise it gets width w, full height and right gravity in its
	 * FrameLayout parent.
	 */
	public static void setFrameLayoutParams(int w, View v) {
		if(v != null) {
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(w, FrameLayout.LayoutParams.MATCH_PARENT);
			param.gravity = Gravity.RIGHT;
			v.setLayoutParams(param);
		}
	}
	
	/**
	 * Builds the index letters; if any entry throws, for example a null pname, the letters
	 * gathered so far are returned.
	 */
	private List<String> getAlphatbetList(List<Forum> carBrandList) {
		List<String> list = new ArrayList<String>();
		try {
			for (int i = 0; i < carBrandList.size(); i++) {
				String temp = carBrandList.get(i).getPname().split(" ")[0];
				if(!list.contains(temp))
					list.add(temp);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	public void setPopupWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}

	/**
	 * Receives the tapped series entry, passed as its Forum object.
	 */
	public interface OnCarserisePopWindowFloatingLayerItemClickListener
	{
		public void onItemClick(Object data);
	}
}
