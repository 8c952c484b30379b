/*
 * Discovery home screen with three entry rows, which open the local city club, scan and ranking
 * screens. The inflated root view is kept in a field and returned again on later onCreateView
 * calls, so the views are looked up and the listeners attached only once. onResume and onPause
 * report this page to Mofang.
 */
package cn.com.zalmelia.android.browser.module.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseFragment;
import cn.com.zalmelia.android.browser.R;

import com.imofan.android.basic.Mofang;

/**
 * 发现home.
 * 
 */
public class DiscoverHomeFragment extends BaseFragment {
    private String fragmentName;
    private View rootView = null;
    private RelativeLayout relativelayoutCityClub, relativelayoutScan, relativelayoutRanking;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate because the fragment lifecycle runs onCreate before onCreateView, where
        // findView writes this title into the top banner.
        fragmentName = getActivity().getResources().getString(R.string.discover);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on the first creation only. findView must run before setListener, because
        // setListener uses the three layouts that findView assigns.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_discoverhome, null);
            findView(rootView);
            setListener();
        } else {
            // 缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootView已经有parent的错误。
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
        }
        return rootView;
    }

    private void findView(View view) {
        ((TextView) view.findViewById(R.id.top_banner_center_title)).setText(fragmentName);
        relativelayoutCityClub = (RelativeLayout) view.findViewById(R.id.relativelayout_city_club);
        relativelayoutScan = (RelativeLayout) view.findViewById(R.id.relativelayout_scan);
        relativelayoutRanking = (RelativeLayout) view.findViewById(R.id.relativelayout_ranking);
    }

    public void setListener() {
        relativelayoutCityClub.setOnClickListener(onClickListener);
        relativelayoutScan.setOnClickListener(onClickListener);
        relativelayoutRanking.setOnClickListener(onClickListener);
    }

    /**
     * This field initializer runs when the fragment is constructed, so the listener already exists
     * when setListener attaches it. One listener serves all three rows by switching on the clicked
     * view's id, and it ignores any other id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.relativelayout_city_club:
                customStartActivity(new Intent(getActivity(),LocalCityClubActivity.class));
                break;
            case R.id.relativelayout_scan:
                customStartActivity(new Intent(getActivity(),CaptureActivity.class));
                break;
            case R.id.relativelayout_ranking:
                customStartActivity(new Intent(getActivity(),RankingActivity.class));
                break;
            default:
                break;
            }
        }
    };
    @Override
    public void onResume() {
        super.onResume();
        // Reports the page under the name 发现页, and onPause reports the matching pause.
        Mofang.onResume(getActivity(), "发现页");
    }

    @Override
    public void onPause() {
        super.onPause();
        Mofang.onPause(getActivity());
    }
}
