/*
 * Shows a car price page with two lists. The left list holds price ranges read from the local
 * price.config file. The right list holds the car series for the chosen range, grouped by letter,
 * with a pinned header and a letter index. onCreateView runs initView, which fills the left list,
 * starts the first price request and hooks row clicks, and then setClick hooks the reload
 * controls. Every request goes through loadRightData, which remembers its range; the JSON handler
 * either rebuilds the right list through setDisplay or shows the reload layout, and a reload
 * clears the shown rows and repeats the remembered range.
 */
package cn.com.fentara.android.browser.module.autolibrary.carprice;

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

import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.browser.model.CarPrice;
import cn.com.fentara.android.browser.model.CarPriceRange;
import cn.com.zalmelia.android.browser.BaseMultiImgFragment;
import cn.com.fentara.android.browser.module.autolibrary.CarService;
import cn.com.fentara.android.browser.module.autolibrary.carserial.CarSerialActivity;
import cn.com.fentara.android.browser.module.autolibrary.carserial.MainTabActivity;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.browser.utils.InternalConfigUtil;
import cn.com.zalmelia.android.common.widget.sectionlist.AlphabetListView;
import cn.com.zalmelia.android.common.widget.sectionlist.PinnedHeaderListView;
import cn.com.fentara.android.framework.http.client.CacheParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * 车价首页
 */
public class CarPriceFragment extends BaseMultiImgFragment {

    /**
     * Rows of all letter groups flattened into one list. The section adapter holds this same list,
     * so clearing it empties the shown rows.
     */
    private ArrayList<CarPrice.CarPriceB> dataList;

    private PinnedHeaderListView pinnedHeaderListView;
    private CarPriceSectionListAdapter sectionListAdapter;

    private ListView listView;
    private CarPriceFragmentLeftListViewAdapter leftAdapter;

    private AlphabetListView alphabetListView;

    private LinearLayout reLoadLayout;
    private ImageView reLoad;
    private ProgressBar progressBar;

    private int currentLeftPos;

    /**
     * Range of the most recent request, written by loadRightData and reused by reLoadData.
     */
    private int lastMin;
    private int lastMax;

    /**
     * Set to true by the first reload and never reset; after that, failures only show the reload
     * layout and skip the handler's default failure handling.
     */
    private boolean toast;

    /**
     * Last parsed reply, which is null after a reply that could not be parsed.
     */
    private CarPrice carPrice;

    private ArrayList<CarPriceRange> leftList;
    private LayoutInflater inflater;

    /**
     * Collects the letter of each group and passes them through a TreeSet, which drops repeats and
     * sorts them, so groups B, A, B give A, B. A null carPrice gives an empty list.
     */
    private ArrayList<String> getAlphabet(CarPrice carPrice) {
        ArrayList<String> list = new ArrayList<String>();
        if (carPrice != null) {
            ArrayList<CarPrice.CarPriceA> listA = carPrice.getCarPriceAList();
            int size = listA.size();
            for (int i = 0; i < size; i++) {
                list.add(listA.get(i).getLetter());
            }
            TreeSet<String> treeSet = new TreeSet<String>(list);
            list.clear();
            list.addAll(treeSet);
        }
        return list;
    }

    /**
     * Flattens the groups into one list, keeping the group order and the row order inside each
     * group. carPrice must not be null, which setDisplay checks before calling it.
     */
    private ArrayList<CarPrice.CarPriceB> getDataList(CarPrice carPrice) {
        ArrayList<CarPrice.CarPriceB> list = new ArrayList<CarPrice.CarPriceB>();
        ArrayList<CarPrice.CarPriceA> listA = carPrice.getCarPriceAList();
        int size = listA.size();
        for (int i = 0; i < size; i++) {
            ArrayList<CarPrice.CarPriceB> listB = listA.get(i).getCarPriceBList();
            int sizeB = listB.size();
            for (int j = 0; j < sizeB; j++) {
                list.add(listB.get(j));
            }
        }
        return list;
    }

    private void initView(LayoutInflater inflater, View view) {
        listView = (ListView) view.findViewById(R.id.car_price_fragment_listview);
        alphabetListView = (AlphabetListView) view.findViewById(R.id.car_price_fragment_alphabetlistview);
        alphabetListView.setTextSize(10);
        pinnedHeaderListView = (PinnedHeaderListView) view.findViewById(R.id.car_price_fragment_pinnedheaderlistview);
        reLoadLayout = (LinearLayout) view.findViewById(R.id.car_price_fragment_pinnedheaderlistview_no_data);
        reLoad = (ImageView) view.findViewById(R.id.app_exception_reload);
        progressBar = (ProgressBar) view.findViewById(R.id.car_price_fragment_progressbar);

        // The first price request uses the fixed range 10 to 15, not a row of leftList.
        // A reload repeats the range of the last request, so before any click it uses 10 to 15.
        loadLeftData();
        loadRightData(10, 15);
        listView.setOnItemClickListener(new LeftListViewItemClickListener());
        pinnedHeaderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Bundle params = new Bundle();
                Bundle summary = new Bundle();
                summary.putInt("CarSummaryFragment", 1);
                Bundle dealer = new Bundle();
                dealer.putInt("CarDealerFragment", 2);
                Bundle article = new Bundle();
                article.putInt("CarArticleFragment", 3);
                params.putBundle("0", summary);
                params.putBundle("1", dealer);
                params.putBundle("2", article);

                MainTabActivity.setParams(params);
                IntentUtils.startActivity(getActivity(), CarSerialActivity.class, params);

            }
        });
    }

    private void loadLeftData() {
        try {
            // If an IOException is thrown or no ranges come back, the left list gets no adapter
            // and stays empty.
            leftList=CarService.getCarPriceRangeJsonData(InternalConfigUtil.getJsonObjectByFile(getActivity(), "price.config"));
            if (leftList!=null) {
                leftAdapter = new CarPriceFragmentLeftListViewAdapter(getActivity());
                listView.setAdapter(leftAdapter);
                leftAdapter.setDataList(leftList);
                leftAdapter.setSelectPosition(3);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void loadRightData(int min, int max) {
        lastMin = min;
        lastMax = max;
        // Builds the URL from the two bounds, so min 10 and max 15 give ?minPrice=10&maxPrice=15;
        // the reply arrives at jsonHttoHandler.
        CacheParams params = new CacheParams(2, 3600, true);
        AsyncDownloadUtils.getJson(getActivity(), "http://api.carprice.example/v3/price/getSerialListByPrice" + "?minPrice=" + min + "&maxPrice=" + max, params, jsonHttoHandler);
    }

    private void reLoadData() {
        toast = true;
        ArrayList<String> alphabets = getAlphabet(carPrice);
        // dataList and sectionListAdapter are both set only after a parsed reply, so before that
        // there is nothing to clear. Clearing the list and then notifying makes the adapter
        // recount its sections, which come to none for an empty list.
        if (dataList != null) {
            dataList.clear();
            sectionListAdapter.setDataList(dataList).notifyDataSetChanged();

        }
        // Passes an emptied letter list so the index shows no letters while the request runs.
        if (alphabets != null) {
            alphabets.clear();
            alphabetListView.setDataList(alphabets);
        }
        reLoadLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Retries the range of the last request.
        loadRightData(lastMin, lastMax);
    }

    private void setClick() {
        CarPriceFragmentClick carPriceFragmentClick = new CarPriceFragmentClick();
        reLoad.setOnClickListener(carPriceFragmentClick);
        reLoadLayout.setOnClickListener(carPriceFragmentClick);
    }

    private void setDisplay(CarPrice carPrice) {
        // Each parsed reply builds a new section adapter and hands the pinned list, the adapter,
        // the letter lookup listener and the sorted letters to alphabetListView.setAdapter. The
        // adapter also becomes the scroll listener, so it can update the pinned header while the
        // list scrolls.
        if (carPrice != null) {
            dataList = getDataList(carPrice);
            sectionListAdapter = new CarPriceSectionListAdapter(inflater, dataList);
            sectionListAdapter.setDataList(dataList);
            alphabetListView.setAdapter(pinnedHeaderListView, sectionListAdapter, listener, getAlphabet(carPrice));
            imageFetcher.setLoadingImage(R.drawable.app_thumb_default_80_60);
            sectionListAdapter.setImageFetcher(imageFetcher);
            pinnedHeaderListView.setOnScrollListener(sectionListAdapter);
            pinnedHeaderListView.setPinnedHeaderView(inflater.inflate(R.layout.car_price_fragment_pinnedheaderlistview_header, pinnedHeaderListView, false));
        }
    }

    private AsyncDownloadUtils.JsonHttpHandler jsonHttoHandler = new AsyncDownloadUtils.JsonHttpHandler() {

        @Override
        public void onFailure(Context context, Throwable e, String result) {
            reLoadLayout.setVisibility(View.VISIBLE);

            if (!toast) {
                super.onFailure(context, e, result);
            }
        }


        @Override
        public void onSuccess(int statusCode, JSONObject response) {
            // If parsing gives null, the previous list is left as it is and the reload layout is shown.
            carPrice = CarService.getCarPriceJsonData(response);
            if (carPrice != null) {
                setDisplay(carPrice);
                sectionListAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                reLoadLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Maps a letter from the index to a row through getPositionbySection. It reads
     * sectionListAdapter, which exists only after the first parsed reply.
     */
    AlphabetListView.AlphabetPositionListener listener = new AlphabetListView.AlphabetPositionListener() {
        @Override
        public int getPosition(String s) {
            return sectionListAdapter.getPositionbySection(s);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for setDisplay, which inflates rows and the pinned header later, when a reply
        // arrives.
        this.inflater = inflater;
        View contentView = inflater.inflate(R.layout.car_price_fragment, null);
        initView(inflater, contentView);
        setClick();

        return contentView;
    }

    private class LeftListViewItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * Shows the progress bar, hides the reload layout, requests the clicked range and moves
         * the left highlight to the clicked row. The request also records the range for a later
         * reload.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int postion, long l) {
            currentLeftPos = postion;
            progressBar.setVisibility(View.VISIBLE);
            reLoadLayout.setVisibility(View.GONE);
            loadRightData(leftList.get(postion).getMin(), leftList.get(postion).getMax());
            leftAdapter.setSelectPosition(postion);
            leftAdapter.notifyDataSetChanged();
        }
    }

    private class CarPriceFragmentClick implements View.OnClickListener {

        /**
         * A click on the empty-data layout goes through the reload icon's performClick, so both
         * controls run reLoadData.
         */
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.app_exception_reload) {
                reLoadData();
            } else if (id == R.id.car_price_fragment_pinnedheaderlistview_no_data) {
                reLoad.performClick();
            }

        }
    }

}
