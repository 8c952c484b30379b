/*
 * Shows a pull-to-refresh list of car clubs through CarClubListAdapter, filled with one locally
 * built sample club. newInstance stores the type string in the fragment arguments. onCreateView
 * inflates the layout and then calls initView before initDate, because initDate sets the adapter
 * on the list view that initView looks up.
 */
package cn.com.zalmelia.android.browser.module.discovery;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.zalmelia.android.browser.BaseMultiImgFragment;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.AutoClub;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.fentara.android.framework.http.client.CacheParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CarSeriesFragment extends BaseMultiImgFragment {
    private CarClubListAdapter adapter;
    private PullToRefreshListView listView;
    private List<AutoClub> list = new ArrayList<AutoClub>();

    /**
     * The type goes into the argument bundle, which the system keeps and restores when it
     * re-creates the fragment.
     */
    public static CarSeriesFragment newInstance(String defaultType) {
        CarSeriesFragment fragment = new CarSeriesFragment();
        Bundle args = new Bundle();
        args.putString("type", defaultType);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.public_fresh_listview_layout, null);

        initView(view);
        initDate();

        return view;
    }

    /**
     * 初始化view
     * 
     * @param view
     */
    public void initView(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);

        listView.setTimeTag("CarSeriesFragment");
    }

    /**
     * 初始化数据
     */
    public void initDate() {
        // One AutoClub is filled and that same instance is added ten times. All ten rows therefore
        // show the same name, 128 members and 123456L of oil, and differ only in their ranks 1 to
        // 10 and their badges, dark for ranks 1 to 3.
        AutoClub autoClub = new AutoClub();
        autoClub.setLatestActiveName("1月11日的提车认证作业");
        autoClub.setClubName("广州小福车友会");
        autoClub.setMemberNum(128);
        autoClub.setTotalOilPoint(123456L);
        for (int i = 0; i < 10; i++) {
            list.add(autoClub);
        }
        // imageFetcher comes from the base fragment. The adapter keeps this same list object, so
        // later changes to list appear after notifyDataSetChanged.
        adapter = new CarClubListAdapter(getActivity(), imageFetcher, list);
        listView.setAdapter(adapter);

        new CacheParams(1, false);

        new AsyncDownloadUtils.JsonHttpHandler() {
            @Override
            public void onSuccess(int statusCode, JSONArray response) {
                super.onSuccess(statusCode, response);

            }

            @Override
            public void onFailure(Context context, Throwable error, String content) {
                super.onFailure(context, error, content);
            }
        };
    }
}
