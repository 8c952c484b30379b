/*
 * Shows one car club's header data and a paged list of its news topics, and offers check-in, join
 * and share actions. The club arrives as an intent extra and fills the header and mClubId first.
 * The header is then re-fetched from the server on every resume, while news pages are requested by
 * page number and appended to the adapter's list. The isLoading, isLoadCompleted and mPageNum
 * fields coordinate pull-to-refresh and load-more. Event-bus events raised by list rows open an
 * image viewer, a forum list or a user's home page.
 */
package cn.com.zalmelia.android.browser.module.autoclub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.databases.InfoJoinedClubManager;
import cn.com.zalmelia.android.browser.model.AutoClub;
import cn.com.zalmelia.android.browser.model.CheckInResult;
import cn.com.zalmelia.android.browser.model.ClubNews;
import cn.com.zalmelia.android.browser.model.event.ClubInfoNewsListPicEvent;
import cn.com.zalmelia.android.browser.model.event.ClubInfoNewsToForumEvent;
import cn.com.zalmelia.android.browser.model.event.ClubInfoNewsToOthersHomeEvent;
import cn.com.zalmelia.android.browser.model.event.LoginSuccessEvent;
import cn.com.zalmelia.android.browser.module.autoclub.active.ActiveListActivity;
import cn.com.zalmelia.android.browser.module.autoclub.album.PhotosAllColumnsActivity;
import cn.com.zalmelia.android.browser.module.autoclub.member.ClubChiefMembersActivity;
import cn.com.zalmelia.android.browser.module.autoclub.member.ClubNormalMembersActivity;
import cn.com.zalmelia.android.browser.module.bbs.BBSPostListActivity;
import cn.com.zalmelia.android.browser.module.bbs.PostsActivity;
import cn.com.zalmelia.android.browser.module.common.ImageShowActivity;
import cn.com.zalmelia.android.browser.module.personal.OthersHomeActivity;
import cn.com.zalmelia.android.browser.module.personal.setting.LoginActivity;
import cn.com.zalmelia.android.browser.parser.InfoClubNewsListParser;
import cn.com.zalmelia.android.browser.parser.InfoClubParser;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.browser.utils.ShareUtil;
import cn.com.zalmelia.android.browser.utils.StringUtils;
import cn.com.zalmelia.android.browser.utils.TimeUtils;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.zalmelia.android.common.config.BusProvider;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.ImageFetcherUtils;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.RequestParams;
import cn.com.fentara.common.android.utils.Logs;
import cn.com.fentara.common.android.utils.PreferencesUtils;

import com.imofan.android.basic.Mofang;
import com.imofan.android.develop.sns.MFSnsShareContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车友会信息&信息页面主页
 */
public class ClubInfoAndNewsActivity extends BaseMultiImgActivity implements View.OnClickListener,
                                                                             PullToRefreshListView.PullAndRefreshListViewListener,
                                                                             AdapterView.OnItemClickListener{
    private static final String TAG = ClubInfoAndNewsActivity.class.getSimpleName();
    
    private RelativeLayout mTopbanerlayout = null;
    private TextView mTopTitleTV = null;
    private TextView mTopShareBtn = null;
    private TextView mTopJoinBtn = null;
    private TextView mTopSignInBtn = null;
    private ImageView mTopBackIV = null;
    private TextView mTopClubNameTV = null;
    private ImageView mClubLogoIV = null;
    private TextView mOilPoitTV = null;
    private TextView mRankTV = null;
    private RatingBar mStarRB = null;
    private RelativeLayout mClubInfoLayout = null;
    private RelativeLayout mMessageCountLayout = null;
    private TextView mMessageCountTV = null;
    private TextView mAreaTV = null;
    private TextView mCarSeriesTV = null;

    private RelativeLayout mMemberLayout = null;
    private RelativeLayout mAlbumLayout = null;
    private RelativeLayout mActivesLayout = null;
    private TextView mMemberNumTV = null;
    private TextView mAlbumNumTV = null;
    private TextView mActiveNumTV = null;

    private TextView mNewsCountTV = null;
    private View mClubNewsCountLayout = null;

    private PullToRefreshListView mListView = null;
    private ProgressBar mProgressBar = null;
    private ClubInfoNewsListAdapter mAdapter = null;
    /**
     * Backing list for the adapter: page 1 replaces its contents and every later page is appended
     * to it.
     */
    private List<ClubNews> mDatas = new ArrayList<ClubNews>();
    /**
     * Holds only the most recently parsed page, which refreshListViewUI merges into mDatas.
     */
    private List<ClubNews> tempList = new ArrayList<ClubNews>();

    private AutoClub mClub = null;
    /**
     * -1 means no club id is known yet; requestNetData does nothing while it stays -1.
     */
    private long mClubId = -1;
    private ImageFetcher mTopImageFetcher = null;
    private ImageFetcher mAvatarLoader = null;

    /**
     * Set when a news request starts and cleared in every callback path; while true, onRefresh and
     * onLoadMore ignore gestures.
     */
    private boolean isLoading = false;
    /**
     * Blocks a second check-in post until signUpCallback reports success or failure.
     */
    private boolean isSigning = false;
    /**
     * True once the accumulated list reaches the server's total size; onLoadMore stays idle until
     * a new page reports more data.
     */
    private boolean isLoadCompleted = false;
    /**
     * One-based page number sent as pageNo; it is rolled back by one when a request for a later
     * page fails.
     */
    private int mPageNum = 1;

    private List<AutoClub> clubInfoList = null;
    private InfoClubParser mClubInfoParser = null;

    private InfoClubNewsListParser mParser = null;

    /**
     * Becomes true after the first pull gesture, so later requests skip the full-screen progress
     * bar and rely on the list's own indicators.
     */
    private boolean isRefreshOrLoadMore = false;

    /**
     * Total topic count reported by the parser, shown in the list header as "(n)".
     */
    private int mNewsTotalCount = 0;
    /**
     * Page size sent as pageSize; the URL for page 3 carries pageSize=20&pageNo=3.
     */
    private static final int PAGE_COUNT = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The loaded-image size is set before super.onCreate and the loading size and placeholder
        // after it. The inherited imageFetcher that initData hands to the adapter comes from the
        // base class.
        setLoadedImgSize((int) getResources().getDimension(R.dimen.small_image_pixel_170),
                (int) getResources().getDimension(R.dimen.small_image_pixel_170));
        super.onCreate(savedInstanceState);
        setLoadingImgSize((int) getResources().getDimension(R.dimen.small_image_pixel_170),
                (int) getResources().getDimension(R.dimen.small_image_pixel_170),
                R.drawable.app_thumb_default_80_60);
        setContentView(R.layout.activity_clubinfo_news_layout);
        // Registers the onEvent methods below with the event bus; onDestroy unregisters them.
        BusProvider.getEventBusInstance().register(this);

        ImageFetcherUtils.BuildParams buildParams = new ImageFetcherUtils.BuildParams();
        buildParams.setImgSize((int) getResources().getDimension(R.dimen.small_img_list_w),
                (int) getResources().getDimension(R.dimen.small_img_list_h));
        // This fetcher is sized by the list-image dimensions and is used for the club logo in the
        // header.
        mTopImageFetcher = ImageFetcherUtils
                .instanceImageFecher(getApplicationContext(), getSupportFragmentManager(), buildParams);
        ImageFetcherUtils.BuildParams avatarParams = new ImageFetcherUtils.BuildParams();
        avatarParams.setImgSize((int) getResources().getDimension(R.dimen.small_image_pixel_100),
                (int) getResources().getDimension(R.dimen.small_image_pixel_100));
        // A separate fetcher at the 100-pixel dimension is given to the adapter for author
        // avatars.
        mAvatarLoader = ImageFetcherUtils
                .instanceImageFecher(getApplicationContext(), getSupportFragmentManager(), avatarParams);

        // findView must come before initData, because setClubInfoUI sets mClubId and creates the
        // list that initData attaches the adapter to and requests data for.
        findView();
        initData();
        Mofang.onEvent(this, "club_detail", "车友会详情页访问量");
    }

    private void findView() {
        // The launching intent must carry an AutoClub under "club"; the next line dereferences it
        // without a null check.
        mClub = (AutoClub) getIntent().getSerializableExtra("club");
        Logs.d(TAG, "getIntent getMemberId : " + mClub.getMemberId());

        mTopbanerlayout = (RelativeLayout) findViewById(R.id.top_bannder_root_bg);
        mTopbanerlayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        mTopTitleTV = (TextView) findViewById(R.id.top_banner_center_title);
        mTopBackIV = (ImageView) findViewById(R.id.top_banner_left_iv);
        mTopShareBtn = (TextView) findViewById(R.id.top_banner_right_share_btn);
        mTopJoinBtn = (TextView) findViewById(R.id.top_banner_right_join_btn);
        mTopSignInBtn = (TextView) findViewById(R.id.top_banner_right_sign_btn);
        mTopClubNameTV = (TextView) findViewById(R.id.top_banner_left_txt);

        mClubLogoIV = (ImageView) findViewById(R.id.club_infonews_logoiv);
        mStarRB = (RatingBar) findViewById(R.id.club_infonews_rating);
        mOilPoitTV = (TextView) findViewById(R.id.club_infonews_oilpoint);
        mRankTV = (TextView) findViewById(R.id.club_infonews_member_rank);

        mClubInfoLayout = (RelativeLayout) findViewById(R.id.club_infonews_info_layout);
        mMessageCountLayout = (RelativeLayout) findViewById(R.id.latest_message_count_layout);
        mMessageCountTV = (TextView) findViewById(R.id.latest_message_count_tv);
        mMemberLayout = (RelativeLayout) findViewById(R.id.tab_member_txt_layout);
        mAlbumLayout = (RelativeLayout) findViewById(R.id.tab_album_txt_layout);
        mActivesLayout = (RelativeLayout) findViewById(R.id.tab_active_txt_layout);

        mAreaTV = (TextView) findViewById(R.id.club_infonews_area_tv);
        mCarSeriesTV = (TextView) findViewById(R.id.club_infonews_carseried_tv);

        mMemberNumTV = (TextView) findViewById(R.id.tab_member_count_tv);
        mAlbumNumTV = (TextView) findViewById(R.id.tab_album_count_tv);
        mActiveNumTV = (TextView) findViewById(R.id.tab_active_count_tv);

        // The header row holding the topic count sits above the news rows, so list positions are
        // offset by the header count in onItemClick.
        mClubNewsCountLayout = getLayoutInflater().inflate(R.layout.header_club_infonews_clubnews_layout,
                null);
        mNewsCountTV = (TextView) mClubNewsCountLayout.findViewById(R.id.club_member_msgcount_tv);

        mListView = (PullToRefreshListView) findViewById(R.id.clubsinfo_news_listview);

        mListView.addHeaderView(mClubNewsCountLayout);
        mListView.setOnItemClickListener(this);
        mListView.setPullAndRefreshListViewListener(this);

        mProgressBar = (ProgressBar) findViewById(R.id.app_progressbar);

        // Fills the header from the intent's club; the clubInfoCallback later calls it again with
        // server data.
        setClubInfoUI();

        mTopTitleTV.setVisibility(View.GONE);
        mTopShareBtn.setVisibility(View.VISIBLE);
        mTopBackIV.setVisibility(View.VISIBLE);
        mTopClubNameTV.setVisibility(View.VISIBLE);

        mClubInfoLayout.setOnClickListener(this);
        mMessageCountLayout.setOnClickListener(this);
        mTopBackIV.setOnClickListener(this);
        mTopShareBtn.setOnClickListener(this);
        mTopSignInBtn.setOnClickListener(this);
        mTopJoinBtn.setOnClickListener(this);

        mMemberLayout.setOnClickListener(this);
        mAlbumLayout.setOnClickListener(this);
        mActivesLayout.setOnClickListener(this);

        // Returning false leaves the long press unconsumed, so the view's ordinary click handling
        // can still run on release.
        mMemberLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(ClubInfoAndNewsActivity.this, ClubChiefMembersActivity.class);
                customStartActivity(intent);
                return false;
            }
        });

        // Both gestures start enabled; load-more is turned off once every topic is loaded and
        // turned back on by onRefresh.
        setPullAndLoadMoreFeature(true, true);
    }

    /**
     * Does nothing when mClub is null; otherwise it also sets mClubId, which every later request
     * depends on.
     */
    private void setClubInfoUI() {
        if (mClub != null) {
            mClubId = mClub.getClubId();
            mTopImageFetcher.loadImage(mClub.getLogoUrl(), mClubLogoIV);
            mTopClubNameTV.setText(mClub.getClubName());

            setJoinBtnAndSignBtn();

            // The resource strings contain the placeholder "xxx": with a total oil point of 120,
            // "xxx" becomes "120".
            String point = getResources().getString(R.string.newshome_oil_point_tag).replace(
                    "xxx", mClub.getTotalOilPoint() + "");
            mOilPoitTV.setText(point);
            String rank = getResources().getString(R.string.rank_tag).replace("xxx",
                    mClub.getRegionRank() + "");
            mRankTV.setText(rank);
            mAreaTV.setText(mClub.getProvinceName() + " " + mClub.getCityName());
            mCarSeriesTV.setText(mClub.getBrandName() + " " + mClub.getSeriesName());
            mStarRB.setRating(mClub.getLevel());
            mMessageCountTV.setText(StringUtils.getNumStr(mClub.getCommentSum()));
            mMemberNumTV.setText(mClub.getMemberNum() + "");
            mAlbumNumTV.setText(mClub.getPhotoSum() + "");
            mActiveNumTV.setText(mClub.getActiveSum() + "");
            
            // The refresh time tag is keyed per club, such as ClubInfoNewsActivity42 for club 42.
            mListView.setTimeTag("ClubInfoNewsActivity" + mClubId);
        }
    }
    
    /**
     * The check-in button appears only when the user is logged in and the club id is in the local
     * joined-club list; in every other case the join button is shown.
     */
    private void setJoinBtnAndSignBtn(){
        if (hasLogin()) {
            if (hasJoinedClub()) {
                Logs.d(TAG, "已经加入，显示签到按钮");
                mTopJoinBtn.setVisibility(View.GONE);
                mTopSignInBtn.setVisibility(View.VISIBLE);

                setSignStatus();
            }else {
                Logs.d(TAG, "未加入，显示加入按钮");
                mTopJoinBtn.setVisibility(View.VISIBLE);
                mTopSignInBtn.setVisibility(View.GONE);
            }
        }else {
            Logs.d(TAG, "未登录，显示加入按钮");
            mTopJoinBtn.setVisibility(View.VISIBLE);
            mTopSignInBtn.setVisibility(View.GONE);
        }
    }
    
    /**
     * Compares the formatted stored last check-in time (0 when none is stored) with the formatted
     * current time. Equal strings disable the button; any exception is logged and leaves the
     * button as it was.
     */
    private void setSignStatus(){
        try {
            // This preference key is the same one handleSignResponse writes after a successful or
            // repeated check-in.
            long lastSignTime = PreferencesUtils.getPreference(getApplicationContext(), "app_sharePreference", "last_signUp_time_" + mClubId, 0l);
            String lastSt = TimeUtils.getTimeFromStamp(lastSignTime);
            String curSt = TimeUtils.getTimeFromStamp(System.currentTimeMillis());
            Logs.d(TAG, lastSt + " / " + curSt);
            if (lastSt.equals(curSt)) {
                Logs.d(TAG, "签到关闭，上次签到和现在是同一天内");
                setSighUpBtnEnable(false);
            }else {
                Logs.d(TAG, "签到打开");
                setSighUpBtnEnable(true);
            }
        } catch (Exception e) {
            Logs.e(TAG, "setSignStatus exception " + e.toString());
            e.printStackTrace();
        }
    }
    
    private void setSighUpBtnEnable(boolean enable){
        if (enable) {
            mTopSignInBtn.setText(R.string.checkin_txt);
            mTopSignInBtn.setEnabled(true);
        }else {
            mTopSignInBtn.setText(R.string.checkedin_txt);
            mTopSignInBtn.setEnabled(false);
        }
    }

    /**
     * Builds the parser and adapter around a fresh mDatas, then asks for page 1, because mPageNum
     * starts at 1.
     */
    private void initData() {
        mParser = new InfoClubNewsListParser();
        mDatas = new ArrayList<ClubNews>();

        mAdapter = new ClubInfoNewsListAdapter(getApplication(), mDatas);
        mAdapter.setImageFetcher(imageFetcher);
        mAdapter.setAvatarLoader(mAvatarLoader);
        mListView.setAdapter(mAdapter);

        requestNetData();

    }

    /**
     * Called from onResume, so the header, buttons and counts are reloaded each time the screen
     * returns to the foreground.
     */
    private void requestClubInfo() {
        String url = "http://club.example/club/getClubByCityOrRegionId.do" + "?clubId=" + mClubId;
        Logs.d(TAG, "clubInfo url = " + url);
        CacheParams cacheParams = new CacheParams(1, false);
        // The session tells the server whose memberId to return (the details screen quits with it).
        String sessionId = hasLogin() ? AccountUtils.getLoginAccount(getApplicationContext()).getSessionId() : "";
        AsyncDownloadUtils.getJson(getApplicationContext(), url, sessionId, cacheParams, clubInfoCallback);
    }

    /**
     * Takes the first club in the parsed list as the new mClub and redraws the header. A null or
     * empty list keeps the current header.
     */
    AsyncDownloadUtils.JsonHttpHandler clubInfoCallback = new AsyncDownloadUtils.JsonHttpHandler() {
        public void onSuccess(int statusCode, org.json.JSONObject response) {
            Logs.d(TAG, "clubInfo onSuccess " + response);

            if (mClubInfoParser == null) {
                mClubInfoParser = InfoClubParser.getInstance(getApplicationContext());
            }
            clubInfoList = mClubInfoParser.parseClubList(response);
            if (clubInfoList != null && !clubInfoList.isEmpty()) {
                mClub = clubInfoList.get(0);
                Logs.d(TAG, "clubInfo onSuccess club = " + mClub);
                setClubInfoUI();
            }
        };

        public void onFailure(android.content.Context context, Throwable error, String content) {
            super.onFailure(context, error, content);
            Logs.e(TAG, "clubInfo onFailure");
        };
    };

    /**
     * Requests one page of topics for the current mPageNum. The isLoading flag it sets is what
     * keeps overlapping refresh and load-more gestures out.
     */
    private void requestNetData() {
        if (mClubId != -1) {
            CacheParams cacheParams = new CacheParams(1, false);

            String url = "http://club.example/topic/listTopicByClubId.do" + "?clubId=" + mClubId + "&pageSize=" + PAGE_COUNT
                    + "&pageNo=" + mPageNum;
            Logs.d(TAG, "clubNews url = " + url);
            AsyncDownloadUtils.getJson(getApplicationContext(), url, cacheParams, clubNewsCallback);
            isLoading = true;
            // The progress bar is shown only for the first load made from initData, before any
            // pull gesture.
            if (!isRefreshOrLoadMore) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    AsyncDownloadUtils.JsonHttpHandler clubNewsCallback = new AsyncDownloadUtils.JsonHttpHandler() {
        @Override
        public void onSuccess(int statusCode, JSONArray response) {
            Logs.d(TAG, "车友动态 onSuccess JSONArray");
            mProgressBar.setVisibility(View.GONE);
            isLoading = false;
            if (mPageNum > 1) {
                mPageNum--;
            }
            stopLoadMoreOrRefresh(true);
        }

        @Override
        public void onSuccess(int statusCode, JSONObject response) {
            Logs.d(TAG, "车友动态 onSuccess JSONObject");
            mProgressBar.setVisibility(View.GONE);
            isLoading = false;

            stopLoadMoreOrRefresh(true);

            if (tempList == null) {
                tempList = new ArrayList<ClubNews>();
            }
            tempList.clear();
            // The parser's returned list replaces tempList; refreshListViewUI reads it next.
            tempList = mParser.parseClubNewsList(response);
            mNewsTotalCount = mParser.getTotalSize();
            refreshListViewUI();
            Logs.d(TAG,
                    "mDatas : " + ((mDatas == null) ? "0" : mDatas.size()));
            
            // With a total of 45, two pages give 40 items and keep load-more open. A third page
            // brings the list to 45, which disables load-more and sets isLoadCompleted.
            if (mParser.getTotalSize() > mDatas.size()) {
                Logs.d(TAG, "还没结束，还有数据~");
                isLoadCompleted = false;
            } else {
                Logs.d(TAG, "加载全部完成，没有更多数据~");
                setPullAndLoadMoreFeature(true, false);
                isLoadCompleted = true;
            }
        }

        @Override
        public void onFailure(Context context, Throwable error, String content) {
            super.onFailure(context, error, content);
            mProgressBar.setVisibility(View.GONE);
            isLoading = false;
            stopLoadMoreOrRefresh(false);
            if (mPageNum > 1) {
                mPageNum--;
            }
            Logs.e(TAG, "车友动态 onFailure content = " + content);
        }

    };

    /**
     * 假数据
     */
    private void prepareTestData() {
        // Appends eight blank entries to mDatas without notifying the adapter.
        for (int i = 0; i < 8; i++) {
            mDatas.add(new ClubNews());
        }
    }
    
    /**
     * Returns false when mClub is null; otherwise it looks up mClubId in the locally stored
     * joined-club list.
     */
    private boolean hasJoinedClub(){
        boolean hasJoind = false;
        if (mClub != null) {
            hasJoind = InfoJoinedClubManager.getInstance(getApplicationContext()).isClubExistInJoinedList(mClubId);
        }
        return hasJoind;
    }

    /**
     * Does nothing if any of the three lists or the adapter is null. On page 1 the old rows are
     * dropped first, so a refresh replaces the list instead of duplicating it.
     */
    private synchronized void refreshListViewUI() {
        if (mDatas != null && mAdapter != null && tempList != null) {
            if (mPageNum == 1) {
                mDatas.clear();
            }
            mDatas.addAll(tempList);
            mAdapter.resetData(mDatas);
            mAdapter.notifyDataSetChanged();
            // Shows the server's total rather than the number of loaded rows: 45 topics with 20
            // loaded reads "(45)".
            mNewsCountTV.setText("(" + mNewsTotalCount + ")");
        }
    }

    /**
     * Both indicators are stopped whichever gesture started the request; the result flag is passed
     * only to the refresh indicator.
     */
    private void stopLoadMoreOrRefresh(boolean result) {
        mListView.stopRefresh(result);
        mListView.stopLoadMore();
    }

    private void setPullAndLoadMoreFeature(boolean canRefresh, boolean canLoadMore) {
        mListView.setPullRefreshEnable(canRefresh);
        mListView.setPullLoadEnable(canLoadMore);
    }

    /**
     * The clubId extra is added only when mClubId is known.
     */
    private void JoinClub() {
        Logs.d(TAG, "JoinClub");
        Intent intent = new Intent(this, JoinClubActivity.class);
        if (mClubId != -1) {
            intent.putExtra("clubId", mClubId);
        }
        customStartActivity(intent);
    }

    private void share() {
        gotoShareActivity();
    }
    
    /**
     * Posts a check-in for mClubId with the login account's session cookie and user id. Both stay
     * empty strings when there is no login account, and isSigning blocks repeat taps until a
     * callback runs.
     */
    private void signUp(){
        if (!isSigning) {
            Logs.d(TAG, "signUp");
            String userId = "";
            String sessionId = "";
            if (AccountUtils.getLoginAccount(getApplicationContext()) != null) {
                sessionId = AccountUtils.getLoginAccount(getApplicationContext()).getSessionId();
                userId = AccountUtils.getLoginAccount(getApplicationContext()).getUserId();
            }
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Cookie", "common_session_id=" + sessionId);
            RequestParams params = new RequestParams();
            params.put("clubId", mClubId + "");
            params.put("agent", "1");
            params.put("userId", userId);
            params.put("resp_enc", "utf-8");
            
            // The 20-second timeout is set on the client instance returned by
            // getHttpClientInstance before the post is made.
            AsyncHttpClient.getHttpClientInstance().setTimeout(20*1000);
            AsyncHttpClient.getHttpClientInstance().post("https://club.example/checkIn.do", headers, params, null, signUpCallback);
            isSigning = true;
        }
    }
    
    /**
     * Both paths clear isSigning. A successful response is parsed into a CheckInResult and passed
     * to handleSignResponse.
     */
    JsonHttpResponseHandler signUpCallback = new JsonHttpResponseHandler(){
        public void onSuccess(int statusCode, org.json.JSONObject response) {
            Logs.i(TAG, "signUpCallback onSuccess " + response);
            isSigning = false;

            CheckInResult result = InfoClubParser.getInstance(getApplicationContext()).parseCheckInResult(response);
            handleSignResponse(result);
            
        };
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            isSigning = false;
            Logs.e(TAG, "signUpCallback onFailure" );
        };
    };
    
    /**
     * A null result changes nothing. Code 0 shows the oil gained (5 becomes "5L"), stores the
     * current time as the last check-in and disables the button. Code 3 stores the time, disables
     * the button and shows the repeat message. Code 1 re-enables the button, and any other code
     * shows the failure toast.
     */
    protected void handleSignResponse(CheckInResult result){
        if (result != null) {
            Logs.d(TAG, "签到请求回调 ： " + result.getCode());
            if (result.getCode() == 0) {
                result.getContinuousCheckNum();
                int petorl = result.getPlusOilPoitPerCheck();
                ToastUtils.showSignUpPetrol(getApplicationContext(), mClub.getClubName(), (petorl + "L"));
                PreferencesUtils.setPreferences(getApplicationContext(), "app_sharePreference", "last_signUp_time_" + mClubId, System.currentTimeMillis());
                setSighUpBtnEnable(false);
            }else if (result.getCode() == 3) {
                PreferencesUtils.setPreferences(getApplicationContext(), "app_sharePreference", "last_signUp_time_" + mClubId, System.currentTimeMillis());
                setSighUpBtnEnable(false);
                ToastUtils.show(getApplicationContext(), getResources().getString(R.string.checkin_repeat_txt));
            }else if (result.getCode() == 1) {
                setSighUpBtnEnable(true);
            }else {
                ToastUtils.show(getApplicationContext(), getString(R.string.checkin_fail_txt));
            }
        }
    }

    /**
     * After a login, the join and check-in buttons are recomputed from the new login and
     * joined-club state.
     */
    public void onEvent(LoginSuccessEvent event){
        if (event != null) {
            setJoinBtnAndSignBtn();
        }
    }
    /**
     * Collects the row's non-empty image URLs in order and opens the image viewer at the event's
     * index. A row with only images 1 and 3 gives a list of two.
     */
    public void onEvent(ClubInfoNewsListPicEvent event) {
        if (event != null) {
            int position = event.getPos();
            ClubNews news = mAdapter.getData(position);
            ArrayList<String> urls = new ArrayList<String>();
            if (!TextUtils.isEmpty(news.getImg1Url())) {
                urls.add(news.getImg1Url());
            }
            if (!TextUtils.isEmpty(news.getImg2Url())) {
                urls.add(news.getImg2Url());
            }
            if (!TextUtils.isEmpty(news.getImg3Url())) {
                urls.add(news.getImg3Url());
            }
            Bundle bundle = new Bundle();
            bundle.putString("mofang", "车友会主页车友动态大图模式");
            bundle.putInt("pos", event.getIndex());
            bundle.putStringArrayList("images", urls);
            Intent intent = new Intent(ClubInfoAndNewsActivity.this, ImageShowActivity.class);
            intent.putExtras(bundle);
            customStartActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }
    
    

    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, "车友会详情页");
        // Reloading here lets the header and buttons catch up after returning from the join, login
        // or detail screens.
        requestClubInfo();
    }

    @Override
    public void onClick(View v) {
        // Each clickable area is routed by its view id; ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.club_infonews_info_layout:
                Intent clubDetailIntent = new Intent(ClubInfoAndNewsActivity.this, ClubDetailInfoActivity.class);
                if (mClub != null) {
                    clubDetailIntent.putExtra("club_bean", mClub);
                    Logs.d(TAG, "getMemberId : " + mClub.getMemberId());
                }
                // CLEAR_TOP closes any activities above an existing ClubDetailInfoActivity in the
                // task instead of stacking a second copy.
                clubDetailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                customStartActivity(clubDetailIntent);
                break;
            case R.id.tab_member_txt_layout:
                //  非会长
                Logs.d(TAG, "非会长");
                Intent memberIntent = new Intent(ClubInfoAndNewsActivity.this,
                        ClubNormalMembersActivity.class);
                if (mClub != null) {
                    memberIntent.putExtra("club_bean", mClub);
                }
                customStartActivity(memberIntent);
                break;
            case R.id.tab_album_txt_layout:
                Intent albumIntent = new Intent(ClubInfoAndNewsActivity.this, PhotosAllColumnsActivity.class);
                // The album and activity screens receive clubId only when it is non-zero.
                if (mClubId != 0) {
                    albumIntent.putExtra("clubId", mClubId);
                }
                customStartActivity(albumIntent);
                break;
            case R.id.tab_active_txt_layout:
                Intent activeIntent = new Intent(ClubInfoAndNewsActivity.this, ActiveListActivity.class);
                if (mClubId != 0) {
                    activeIntent.putExtra("clubId", mClubId);
                }
                customStartActivity(activeIntent);
                break;
            case R.id.latest_message_count_layout:
                Intent messageIntent = new Intent(ClubInfoAndNewsActivity.this, ClubMessageActivity.class);
                if (mClub != null) {
                    messageIntent.putExtra("club_bean", mClub);
                }
                customStartActivity(messageIntent);
                break;
            case R.id.top_banner_left_iv:
                customFinish();
                break;
            case R.id.top_banner_right_sign_btn:
                signUp();
                break;
            case R.id.top_banner_right_join_btn:
                // Without a login the join tap opens the login screen; a later LoginSuccessEvent
                // then refreshes the buttons here.
                if (hasLogin()) {
                    JoinClub();
                }else {
                    Intent login = new Intent(ClubInfoAndNewsActivity.this, LoginActivity.class);
                    customStartActivity(login);
                }
                break;
            case R.id.top_banner_right_share_btn:
                share();
                break;
        }
    }
    
    private boolean hasLogin(){
        return AccountUtils.isLogin(getApplicationContext());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // List positions include the header row, so position 1 maps to mDatas index 0. A tap
            // on the header gives -1, and the resulting exception is caught below.
            int index = position - mListView.getHeaderViewsCount();
            Logs.i(TAG, "index : " + index);
            Logs.i(TAG, "mPostDatas.get(index).getId() : " + mDatas.get(index).getTopicId());
            Intent intent = new Intent(ClubInfoAndNewsActivity.this, PostsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("id",
                    mDatas.get(position - mListView.getHeaderViewsCount()).getTopicId() + "");
            bundle.putString("bbsName",
                    mDatas.get(position - mListView.getHeaderViewsCount()).getForumName());
            intent.putExtras(bundle);
            IntentUtils.startActivity(this, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Event positions index mDatas directly with no header offset, and a position of -1 is
     * ignored.
     */
    public void onEvent(ClubInfoNewsToForumEvent event) {
        if (event != null) {
            int pos = event.getPos();
            if (pos != -1) {
                ClubNews news = mDatas.get(pos);
                Intent intent = new Intent(this, BBSPostListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", news.getForumId() + "");
                bundle.putString("bbsName", news.getForumName());
                intent.putExtras(bundle);
                customStartActivity(intent);
            }
        }
    }

    /**
     * Opens the home page of the topic's author, passing the author id as a string under "userId".
     */
    public void onEvent(ClubInfoNewsToOthersHomeEvent event) {
        if (event != null) {
            int pos = event.getPos();
            if (pos != -1) {
                ClubNews news = mDatas.get(pos);
                
                String id = news.getAuthorId() + "";
                Bundle bundle = new Bundle();
                bundle.putString("userId", id);
                IntentUtils.startActivity4OtherCenter(this, OthersHomeActivity.class, bundle);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering matches the register call in onCreate, so bus events stop reaching this
        // activity once it is destroyed.
        BusProvider.getEventBusInstance().unregister(this);
    }

    @Override
    public void onRefresh() {
        Logs.d(TAG, "onRefresh");
        if (!isLoading) {
            isRefreshOrLoadMore = true;
            mPageNum = 1;
            requestNetData();
            setPullAndLoadMoreFeature(true, true);
        }
    }

    @Override
    public void onLoadMore() {
        Logs.d(TAG, "onLoadMore");
        if (!isLoadCompleted
                && !isLoading) {
            isRefreshOrLoadMore = true;
            mPageNum++;
            requestNetData();
        }
    }
    
    /**
     * Shares the club's name, logo and web URL, and only does so when the club name and URL are
     * non-null; mClub itself must already be set.
     */
    private void gotoShareActivity(){
        String clubUrl = createClubUrl();
        Logs.d(TAG, clubUrl);

        if (mClub.getClubName() != null && clubUrl != null) {
            MFSnsShareContent content = new MFSnsShareContent();
            content.setTitle(mClub.getClubName());
            content.setUrl(clubUrl);
            content.setWapUrl(clubUrl);
            content.setContent("《" + mClub.getClubName() + "》");
            content.setHideContent(clubUrl + " #中国车友会客户端#");
            content.setImage(mClub.getLogoUrl());
            ShareUtil.shareCallback(this, content);
        }
    }
    
    public String createClubUrl(){
        String clubDomain = mClub.getClubDomain();
        String clubId = mClub.getClubId() + "";
        return "http://club.example/" + clubDomain + "?action=autoclubapp://club-detail/" + clubId;
    }
    

}
