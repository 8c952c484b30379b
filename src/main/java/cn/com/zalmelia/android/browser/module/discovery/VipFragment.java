/*
 * Lists clubs in a pull-to-refresh list topped by a header showing a time range from CalendarUtil.
 * onCreateView sets the thumbnail loading size, inflates the layout, builds the views and an
 * adapter over the shared list, starts the first load and then sets listeners. loadData fetches
 * JSON through AsyncDownloadUtils, parses it with ForumRelatedClubListParser and refills the list
 * in place so the adapter sees the change; tapping a row opens ClubInfoAndNewsActivity with that
 * club. The first load and retries from the error view drive the progress bar and error view,
 * while pull-to-refresh loads only stop the refresh animation.
 */
package cn.com.zalmelia.android.browser.module.discovery;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseMultiImgFragment;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.AutoClub;
import cn.com.zalmelia.android.browser.module.autoclub.ClubInfoAndNewsActivity;
import cn.com.zalmelia.android.browser.parser.ForumRelatedClubListParser;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.CalendarUtil;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.Logs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VipFragment extends BaseMultiImgFragment {
	private final static String TAG = VipFragment.class.getSimpleName();
	private PullToRefreshListView listView;
    private CarClubListAdapter adapter;
    private LinearLayout exceptionView;
    private ProgressBar progressbar;
    /**
     * The adapter holds this same list instance, so the list is cleared and refilled rather than
     * reassigned.
     */
    private List<AutoClub> list = new ArrayList<AutoClub>();
    private ForumRelatedClubListParser mParser = null;

    /**
     * The type argument is stored under "type"; nothing shown here reads it back.
     */
    public static VipFragment newInstance(String type) {
        final VipFragment newFragment = new VipFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("type", type);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // Placeholder size and drawable are set before the adapter is created and any thumbnails
        // are fetched.
        setLoadingImgSize((int)getResources().getDimension(R.dimen.small_img_list_bg_w), (int)getResources().getDimension(R.dimen.small_img_list_bg_h), R.drawable.app_thumb_default_80_60);
        View view = inflater.inflate(R.layout.public_fresh_listview_layout,null);
		initView(view);
        loadData(false);
        setListener();
		return view;
	}
	public void initView(View view) {
        // The parser must exist before loadData runs, since the success callback uses it.
        mParser = new ForumRelatedClubListParser();

		TextView headerView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.discovery_header_layout, null);

		progressbar = (ProgressBar)view.findViewById(R.id.app_progressbar);
        exceptionView = (LinearLayout)view.findViewById(R.id.exceptionView);
		listView = ((PullToRefreshListView) view.findViewById(R.id.listView));

        headerView.setText(new CalendarUtil().initTimeRange());
        listView.setTimeTag("PetrolFragment");
		listView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
        // The header is a plain text row above the clubs, showing the time range from
        // CalendarUtil.
        listView.addHeaderView(headerView);

        adapter = new CarClubListAdapter(getActivity(), imageFetcher, list);
		listView.setAdapter(adapter);
	}


    public void setListener(){
        exceptionView.setOnClickListener(onClickListener);
        listView.setOnItemClickListener(onItemClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.exceptionView:
                    // A retry from the error view is a full load, so the progress bar shows again
                    // and the error view hides.
                    loadData(false);
                    break;
                default:
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // position counts the list's header rows; the list view maps it to the club
            AutoClub club = (AutoClub) parent.getItemAtPosition(position);
            // A tap on the header row yields no club, so nothing is opened.
            if(club != null){
                Bundle bundle = new Bundle();
                bundle.putSerializable("club", club);
                IntentUtils.startActivity(getActivity(), ClubInfoAndNewsActivity.class, bundle);
            }
        }
    };
	PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener = new PullToRefreshListView.PullAndRefreshListViewListener() {

		@Override
		public void onRefresh() {
			// Pull-to-refresh passes true so the progress bar and error view are left untouched.
			loadData(true);
		}

		@Override
		public void onLoadMore() {
			
		}
	};

    /**
     * IsRefreshAndLoadMore is false for the first load or a retry, and true for a pull refresh.
     */
    public void loadData(final boolean IsRefreshAndLoadMore) {
        if (!IsRefreshAndLoadMore) {
            progressbar.setVisibility(View.VISIBLE);
            exceptionView.setVisibility(View.GONE);
        }
        CacheParams cacheParams = new CacheParams(1, false);

        AsyncDownloadUtils.JsonHttpHandler handler = new AsyncDownloadUtils.JsonHttpHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (response != null) {
                    Logs.d(TAG, response.toString());
                    List<AutoClub> tempList = mParser.parseForumRelatedClubList(response);
                    // An empty or null parse result keeps the previous rows instead of clearing
                    // the list.
                    if (tempList != null && tempList.size() > 0) {
                        list.clear();
                        list.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    }
					// The progress bar is hidden for any non-null response, even when the rows
					// were left unchanged.
					progressbar.setVisibility(View.GONE);
					listView.stopRefresh(true);
                }
            }

			@Override
			public void onFailure(Context context, Throwable e, String errMsg) {
				super.onFailure(context, e, errMsg);
				// Only a non-refresh load swaps the progress bar for the tappable error view; a
				// failed pull refresh keeps the current rows and just ends the animation.
				if (!IsRefreshAndLoadMore) {
					progressbar.setVisibility(View.GONE);
					exceptionView.setVisibility(View.VISIBLE);
				}
				listView.stopRefresh(true);
			}
		};

		// The request runs asynchronously; the handler above updates the views when it completes.
		AsyncDownloadUtils.getJson(getActivity(), "http://club.autoclub.example/club/listTopClubWeekly.do?type=0", cacheParams, handler);
	}
}
