/*
 * Shows a full-screen drop-down popup with a two-level picker: a pinned-header list of provinces
 * with an alphabet index, and a sliding layer on the right that lists the cities of the tapped
 * province. The constructor inflates the layout, wires the views in initView and fills the
 * province list before it creates the PopupWindow, so callers only need showAsDropDown and
 * dismiss. Tapping a province stores its index in currentPosition, opens the layer and rebuilds
 * the city list, while tapping the same province again with the layer open closes it. Tapping a
 * city passes the City to the registered listener and refreshes the city adapter with its id. The
 * back button, a scroll of the province list and onEvent each close an open layer.
 */
package cn.com.zalmelia.android.browser.module.autoclub;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.City;
import cn.com.zalmelia.android.browser.model.Province;
import cn.com.zalmelia.android.browser.module.bbs.BBSPosthelper;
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

/**
 * 同城俱乐部菜单
 */
public class AreaPopwindow {

    private static final String TAG = AreaPopwindow.class.getSimpleName();
    private Activity context;
    private PopupWindow popupWindow;
    /**
     * Rows of the left list. setDisplayCarBrandData replaces this with an empty list when it is
     * null or empty, and currentPosition indexes it for reloads and for the no-data message.
     */
    private List<Province> provinces;
    private AlphabetListView alphabet;
    /**
     * Section letters given to the alphabet index; setDisplayCarBrandData sets this to a new empty
     * list.
     */
    private List<String> alphabetList;
    private PinnedHeaderListView carBrandListView;
    private ClubAreaBrandSectionListAdapter carBrandAdapter;
    private ClubAreaListSectionListViewAdapter carSerialAdapter;
    private LoadView carSerialLoadView;
    private PinnedHeaderListView carSerialListView;
    /**
     * Cities now shown in the sliding layer. A city tap reads the City from this list by position,
     * so it has to match the rows of the adapter on carSerialListView.
     */
    private List<City> carSerialListB;
    private SlidingLayer carSerialLayout;
    private ImageView carSerialBack;
    private BBSPosthelper bbsPosthelper;
    /**
     * Index of the most recently tapped province, -1 before any tap; the reload listener and the
     * no-data message read it.
     */
    private int currentPosition = -1;
    /**
     * Index of the previous province tap. It starts at -2, which differs from currentPosition's
     * -1, so the first tap is never taken as a repeat of the same province.
     */
    private int lastPosition = -2;
    private ImageFetcher logoImgFetcher;
    /**
     * Receives city selections; while it is null, a city tap does nothing, and the adapter is not
     * refreshed either.
     */
    private OnAreaPopWindowFloatingLayerItemClickListener onPopWindowFloatingLayerItemClickListener;


    /**
     * Order matters here: initView has to run before setDisplayCarBrandData, which uses the
     * alphabet and list views that initView looks up, and both run before the PopupWindow wraps
     * the inflated view at full width and height.
     */
    public AreaPopwindow(Activity context, List<Province>  provinces) {
        this.context = context;
        this.provinces = provinces;
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.popwindow_exact_seek, null);
        initView(contentView);
        setDisplayCarBrandData();

        popupWindow = new PopupWindow(contentView, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);

        // 设置弹窗外进场动画
        popupWindow.setAnimationStyle(R.style.ExactSeekOutAndIn);

        // 点击窗口外后消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    public OnAreaPopWindowFloatingLayerItemClickListener getOnPopWindowFloatingLayerItemClickListener() {
        return onPopWindowFloatingLayerItemClickListener;
    }

    public void setOnPopWindowFloatingLayerItemClickListener(
            OnAreaPopWindowFloatingLayerItemClickListener onPopWindowFloatingLayerItemClickListener) {
        this.onPopWindowFloatingLayerItemClickListener = onPopWindowFloatingLayerItemClickListener;
    }

    /**
     * 弹出
     *
     * @param parent
     */
    public void showAsDropDown(View parent) {
        popupWindow.showAsDropDown(parent, 0, 0);
        // Focus and outside touch are set after the window is already showing, so update() is
        // called to apply them to the window on screen.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    /**
     * 隐藏
     */
    public void dismiss() {
        popupWindow.dismiss();
    }
    /**
     * 初始化控件及控件监听事件
     *
     * @param view view
     */
    private void initView(View view) {
        bbsPosthelper = BBSPosthelper.getInstance(context);
        alphabet = (AlphabetListView) view.findViewById(R.id.bbs_carseries_brand_alphabetlistview);
        carBrandListView = (PinnedHeaderListView) view.findViewById(R.id.bbs_carseries_brand_pinnedheaderlistview);
        alphabet.setTextSize(10);
        carSerialBack = (ImageView) view.findViewById(R.id.bbs_carseries_serial_back);
        carSerialLoadView = (LoadView) view.findViewById(R.id.bbs_carseries_serial_loadView);
        carSerialListView = (PinnedHeaderListView) view.findViewById(R.id.bbs_carseries_serial_pinnedheaderlistview);
        carSerialLayout = (SlidingLayer) view.findViewById(R.id.bbs_carseries_serial_list_layout);
        // onOpen and onClose pass the new layer state to the province adapter through layerOpened;
        // onOpened and onClosed only log.
        carSerialLayout.setOnInteractListener(new SlidingLayer.OnInteractListener() {
            public void onOpen() {
                layerOpened(true);
            }

            public void onOpened() {
                Logs.d(TAG, "onOpened");
            }

            public void onClose() {
                layerOpened(false);
            }

            public void onClosed() {
                Logs.d(TAG, "onClosed");
            }
        });
        if (carSerialLoadView != null)
            carSerialLoadView.setClickReLoadListener(new LoadView.LoadViewReloadListener() {
                @Override
                public void reLoad() {
                    // A retry happens only when currentPosition is a valid index, so a reload
                    // request before any province tap, while the index is still -1, does nothing.
                    if (provinces != null && currentPosition >= 0 && currentPosition < provinces.size()) {
                        loadCarSerialData(provinces.get(currentPosition), provinces.get(currentPosition).getCitys());
                    }
                }
            });
        // The layer takes the helper's width and hugs the right edge; the city list and load view
        // inside it are 5dp narrower and right-aligned within it.
        setRelativeLayoutParams(bbsPosthelper.getCarSerialLayoutWidth(context), carSerialLayout);// 车系浮动层大小，对齐方式
        setFrameLayoutParams(
                bbsPosthelper.getCarSerialLayoutWidth(context) - DisplayUtils.convertDIP2PX(context, 5),
                carSerialListView);// 列表
        setFrameLayoutParams(
                bbsPosthelper.getCarSerialLayoutWidth(context) - DisplayUtils.convertDIP2PX(context, 5), carSerialLoadView);
        carSerialBack.setOnClickListener(onClickListener);
        // One listener serves both lists and tells them apart by the parent view it is given.
        carBrandListView.setOnItemClickListener(listViewItemClick);
        carSerialListView.setOnItemClickListener(listViewItemClick);
    }

    /**
     * 浮动层返回
     */
    public void onEvent(BBSCarSeriesCloseLayerEvent event) {
        // A null event, or a layer that is already closed, is ignored.
        if (event != null) {
            if (carSerialLayout != null && carSerialLayout.isOpened())
                carSerialLayout.closeLayer(true);
        }
    }
    /**
     * onlick listenner
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bbs_carseries_serial_back:
                    if (carSerialLayout != null && carSerialLayout.isOpened())
                        carSerialLayout.closeLayer(true);
                    break;
            }
        }
    };

    /**
     * listview item click listenner
     */
    private AdapterView.OnItemClickListener listViewItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // For a province tap, three cases choose between loading and closing. For example,
            // tapping 3 with the layer closed loads province 3's cities, tapping 5 while it is
            // open reloads the layer for 5, and tapping 5 again closes it.
            if (parent == carBrandListView) {
                currentPosition = position;
                if (!carSerialLayout.isOpened()) {
                    // If the layer was closed by the back button or a scroll, tapping the same
                    // province again reaches this branch and loads it once more.
                    if (provinces != null && position < provinces.size()) {
                        loadCarSerialData(provinces.get(position), provinces.get(position).getCitys());
                    }
                } else if (carSerialLayout.isOpened()
                        && currentPosition != lastPosition) {
                    if (provinces != null && position < provinces.size()) {
                            loadCarSerialData(provinces.get(position), provinces.get(position).getCitys());
                    }
                } else if (carSerialLayout.isOpened()
                        && currentPosition == lastPosition) {
                    // Tapping the same province with the layer open acts as a toggle and closes
                    // the layer without reloading.
                    carSerialLayout.closeLayer(true);
                }
                // The selection highlight follows the tap in every branch, even when the tap just
                // closed the layer.
                carBrandAdapter.setSelectItemPosition(position)
                        .notifyDataSetChanged();
                // This is saved after the branch, so the next tap is compared against this one.
                lastPosition = currentPosition;
            } else if (parent == carSerialListView) {
                if (onPopWindowFloatingLayerItemClickListener != null) {
                    City city = carSerialListB.get(position);
                    onPopWindowFloatingLayerItemClickListener.onItemClick(city);
                    // After the listener is told about the City, the city adapter is refreshed
                    // with that city's id.
                    carSerialAdapter.refreshData(city.getCityId());
                }
            }
        }
    };

    /**
     * Maps a letter from the alphabet index to the province row where that section starts, by
     * asking carBrandAdapter, so it depends on the adapter built in setDisplayCarBrandData.
     */
    AlphabetListView.AlphabetPositionListener listener = new AlphabetListView.AlphabetPositionListener() {

        @Override
        public int getPosition(String sectionName) {
            return carBrandAdapter.getPositionbySection(sectionName);
        }
    };

    /**
     * 加载汽车车系浮动层（车系和车型数据）
     *
     */
    protected void loadCarSerialData(Province brand, List<City> children) {
        // Progress shows first; setDisplayCarSerialData then replaces it with either the no-data
        // state or a hidden load view. The province argument is passed along but only the city
        // list is displayed.
        setLoadViewVisible(true, false, false);
        carSerialLayout.openLayer(true);
        setDisplayCarSerialData(brand, children);
    }


    private void setLoadViewVisible(boolean isShowLoadProgress, boolean isShowLoadException, boolean isShowNoDataContent) {
        if (carSerialLoadView != null) {
            carSerialLoadView.setVisible(isShowLoadProgress, isShowLoadException, isShowNoDataContent);
        }
    }

    /**
     * With no provinces, the list becomes empty and the second check fails, so no adapter is built
     * and carBrandAdapter stays null; layerOpened checks for that case.
     */
    private void setDisplayCarBrandData() {
        if (provinces == null || provinces.isEmpty()) {
            provinces = new ArrayList<Province>();
        }
        if (provinces != null && !provinces.isEmpty()) {
            alphabetList = new ArrayList<String>();
            Logs.d(TAG, "alphabetList: " + alphabetList);
            Logs.d(TAG, "carBrandList: " + provinces);
            carBrandAdapter = new ClubAreaBrandSectionListAdapter(
                    context.getLayoutInflater(), provinces, context);
            // Any scroll of the province list reported by the adapter closes an open city layer.
            carBrandAdapter.setOnScrollListener(new ClubAreaBrandSectionListAdapter.CarBrandSectionAdapterOnScrollListener() {
                @Override
                public void onScroll() {
                    if(carSerialLayout != null && carSerialLayout.isOpened())
                        carSerialLayout.closeLayer(true);
                }
            });
            carBrandAdapter.notifyDataSetChanged();
            // The alphabet index is bound to the list and adapter before the list receives the
            // adapter; alphabetList is still empty at this point.
            alphabet.setAdapter(carBrandListView, carBrandAdapter,
                    listener, alphabetList);
            carBrandAdapter.setImageFetcher(logoImgFetcher);
            carBrandListView.setAdapter(carBrandAdapter);
            // The adapter also serves as the list's scroll listener.
            carBrandListView.setOnScrollListener(carBrandAdapter);
            carBrandAdapter.setDataList(provinces).notifyDataSetChanged();
            alphabet.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null or empty city list shows the no-data state and empties any adapter that already
     * exists; otherwise a fresh adapter is built for the new list. Exceptions are printed and
     * swallowed, which leaves the load view in whatever state it was last given.
     */
    private void setDisplayCarSerialData(Province province,List<City> citys) {
        try {
            if (citys == null || citys.isEmpty()) {
                citys = new ArrayList<City>();
            }
            // This cast needs the caller's list to be an ArrayList when it is non-empty; any other
            // List type throws and ends up in the catch block below.
            carSerialListB = (ArrayList<City>) citys;
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < citys.size(); i++) {
                    builder.append(citys.get(i).getCityName() + "\n");
            }
            if (carSerialListB == null || carSerialListB.isEmpty()) {
                // 车系无“数据”显示
                if (carSerialAdapter != null) {
                    carSerialAdapter.setDataList(carSerialListB);
                    carSerialAdapter.notifyDataSetChanged();
                }
                setLoadViewVisible(false, false, true);
                // The message names the province at currentPosition, which the item click sets
                // before it loads.
                if (provinces != null && currentPosition < provinces.size() && carSerialLoadView != null)
                    carSerialLoadView.setNoDataContent("暂无\"" + provinces.get(currentPosition).getProvName() + "\"相关车系");
                return;
            }
            setLoadViewVisible(false, false, false);
            // 车系秀listview adapter
            if(context!=null) {
                carSerialAdapter = new ClubAreaListSectionListViewAdapter(
                        context.getLayoutInflater(), carSerialListB, context);
                carSerialListView.setAdapter(carSerialAdapter);
                carSerialListView.setOnScrollListener(carSerialAdapter);
                carSerialAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 设置相对布局大小
     */
    public static void setRelativeLayoutParams(int width, View view) {
        // The view gets the given width and full height, is right-aligned, and is top-aligned to
        // the view with id car_brand_alphabetlistview; its parent has to be a RelativeLayout for
        // these rules to apply.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                width, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.car_brand_alphabetlistview);
        view.setLayoutParams(layoutParams);
    }

    /**
     * 设置帧布局大小
     */
    public static void setFrameLayoutParams(int width, View view) {
        // A null view is skipped, because the load view lookup in initView may come back without a
        // view.
        if(view != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    width, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.RIGHT;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Passes the layer state to the province adapter and redraws it; this does nothing before the
     * adapter exists.
     */
    private void layerOpened(boolean isOpened) {
        if (carBrandAdapter != null)
            carBrandAdapter.setLayerIsOpened(isOpened).notifyDataSetChanged();
    }

    /**
     * 通过品牌数据，获取A-Z的列表
     *
     * @param carBrandList
     * @return
     */
    private List<String> getAlphatbetList(List<Province> carBrandList) {
        // Takes the first space-separated token of each province name and keeps the tokens in
        // first-seen order without duplicates; for example, names "A x", "A y" and "B z" give [A,
        // B]. If an exception occurs, the loop stops and whatever was collected so far is
        // returned.
        List<String> list = new ArrayList<String>();
        try {
            for (int i = 0; i < carBrandList.size(); i++) {
                String letter = carBrandList.get(i).getProvName().split(" ")[0];
                if (!list.contains(letter)) {
                    list.add(letter);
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
     * Replacing the window means showAsDropDown, dismiss and getPopupWindow act on the new one
     * from then on.
     */
    public void setPopupWindow(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }


    /**
     * In this class, onItemClick receives the tapped City as an Object.
     */
    public interface OnAreaPopWindowFloatingLayerItemClickListener {
        void onItemClick(Object object);
    }
}
