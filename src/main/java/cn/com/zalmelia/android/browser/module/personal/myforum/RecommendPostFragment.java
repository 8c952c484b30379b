/*
 * Loads the signed-in user's topics page by page into a pull-to-refresh list, keeping either all
 * of them or only those flagged "精", chosen by the "type" argument. onCreate reads the type,
 * onCreateView inflates the layout, and initView binds an adapter to the shared list. initData
 * then reads the account and calls loadData. loadData requests the page named by pageNo; on
 * success getDataFromJson parses it and toggles load-more, and the handler merges the rows into
 * the list. Pull-to-refresh resets pageNo to 1, load-more advances it, and a failed request steps
 * it back.
 */
package cn.com.zalmelia.android.browser.module.personal.myforum;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.com.zalmelia.android.browser.BaseMultiImgFragment;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.Account;
import cn.com.zalmelia.android.browser.model.PostResult;
import cn.com.zalmelia.android.browser.model.Posts;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.Logs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendPostFragment extends BaseMultiImgFragment {
    private ProgressBar progressbar;
    private LinearLayout exceptionView;
    private PullToRefreshListView listView;
    /**
     * Shared with the adapter built in initView; rows are changed in place and then announced with
     * notifyDataSetChanged.
     */
    private List<Posts> list = new ArrayList<Posts>();
    private MainPostListAdapter adapter;
    /**
     * Set in onCreate; getDataFromJson matches it against "post" and "excellent" and produces an
     * empty page for any other value.
     */
    private String type;//post  excellent
    /**
     * Static, so every instance of this class shares one value; each parsed response overwrites it
     * before the load-more check reads it.
     */
    private static int total;
    private int pageCount;
    private boolean isLoadMore = false;
    /**
     * One-based page number that is read when the URL is built and again when the response is
     * handled.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    private String userId;
    private String sessionId;

    /**
     * Stores the type in the arguments bundle, which onCreate reads back; a fragment created
     * without this factory has no arguments and fails in onCreate.
     */
    public static RecommendPostFragment newInstance(String type) {
        RecommendPostFragment newFragment = new RecommendPostFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getString("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must exist before initData runs, because loadData changes the progress bar and the
        // exception view.
        View view = inflater.inflate(R.layout.public_fresh_listview_layout, null);
        initView(view);
        initData();
        return view;
    }

    public void initView(View view) {
        progressbar = (ProgressBar) view.findViewById(R.id.app_progressbar);
        exceptionView = (LinearLayout) view.findViewById(R.id.exceptionView);
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        listView.setTimeTag("RecommendPostFragment");
        listView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);
        adapter = new MainPostListAdapter(getActivity(), list);
        listView.setAdapter(adapter);
    }

    public void initData() {
        // With no logged-in account, userId and sessionId stay null and loadData sends no request.
        Account account = AccountUtils.getLoginAccount(getActivity());
        if (account != null) {
            userId = account.getUserId();
            sessionId = account.getSessionId();
        }
        loadData(false);
    }

    /**
     * The flag is false for the first load and true for refresh or load-more gestures, which leave
     * the progress bar and the exception view unchanged.
     */
    public void loadData(final boolean IsRefreshAndLoadMore) {
        // A request is sent when either value is set; only userId goes into the URL.
        if (userId != null || sessionId != null) {
            if (!IsRefreshAndLoadMore) {
                progressbar.setVisibility(View.VISIBLE);
                exceptionView.setVisibility(View.GONE);
            }

            // pageNo is read at this moment, so the listener must change it before calling
            // loadData.
            String url = "http://api.forum.example/v3/bbs/myTopics/" + userId + "?pageNo=" + pageNo + "&pageSize=" + pageSize + "&maxLength=20";
            CacheParams cacheParams = new CacheParams(1, false);
            AsyncDownloadUtils.JsonHttpHandler handler = new AsyncDownloadUtils.JsonHttpHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    // Parsing also switches load-more on or off, based on this page's raw entry
                    // count and the total.
                    PostResult result = getDataFromJson(response);
                    List<Posts> tempList = result.getPostList();
                    // Page 1 replaces the rows, even when it is empty; later pages are appended.
                    if (pageNo == 1){
                        list.clear();
                    }
                    if (tempList != null && tempList.size() > 0) {
                        list.addAll(tempList);
                    }
                    adapter.notifyDataSetChanged();
                    progressbar.setVisibility(View.GONE);
                    listView.stopRefresh(true);
                }

                @Override
                public void onFailure(Context context, Throwable error, String content) {
                    super.onFailure(context, error, content);
                    // After a gesture, a failure keeps the rows already shown instead of swapping
                    // in the exception view.
                    if (!IsRefreshAndLoadMore) {
                        progressbar.setVisibility(View.GONE);
                        exceptionView.setVisibility(View.VISIBLE);
                    }
                    // Steps the page back so the next load-more asks again for the page that
                    // failed; for example, a failed move from 2 to 3 returns pageNo to 2, and the
                    // next gesture requests 3 again. Page 1 is never lowered.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    listView.stopRefresh(true);
                }
            };

            AsyncDownloadUtils.getJson(getActivity(), url, cacheParams, handler);
        }
    }

    PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener = new PullToRefreshListView.PullAndRefreshListViewListener() {
        @Override
        public void onRefresh() {
            // Resetting to 1 makes onSuccess clear the old rows before adding the new ones.
            pageNo = 1;
            loadData(true);
        }

        @Override
        public void onLoadMore() {
            pageNo++;
            loadData(true);
        }
    };

    /**
     * Copies the paging fields as strings; optInt yields 0 for a missing key, so a response
     * without "total" gives 0.
     */
    private PostResult getDataFromJson(JSONObject response) {
        PostResult postResult = new PostResult();
        postResult.setPageNo(String.valueOf(response.optInt("pageNo")));
        postResult.setPageSize(String.valueOf(response.optInt("pageSize")));
        postResult.setTotal(String.valueOf(response.optInt("total")));
        total = response.optInt("total");

        ArrayList<Posts> posts = new ArrayList<Posts>();
        JSONArray result = null;
        if (response != null && !"".equals(response)) {
            result = response.optJSONArray("topicList");
        }
        // A missing "topicList" becomes an empty array, so the loops are skipped and length is 0.
        if (result == null) {
            result = new JSONArray();
        }
        // Counts raw entries before any filtering, so in "excellent" mode the entries that are
        // skipped still advance the load-more check.
        int length = result.length();
        if (type.compareTo("post") == 0) {
            for (int i = 0; i < result.length(); i++) {
                Posts post = new Posts();
                try {
                    JSONObject obj = (JSONObject) result.get(i);
                    if (obj != null) {
                        // optInt turns a missing topicId into "0" rather than null.
                        String topicId = String.valueOf(obj.optInt("topicId"));
                        String title = obj.optString("title");
                        Long updateAt = obj.optLong("updateAt");
                        String flag = obj.optString("flag");
                        int replyCount = obj.optInt("replyCount");
                        int view = obj.optInt("view");
                        String forumName = obj.optString("forumName");
                        post.setId(topicId);
                        post.setTitle(title);
                        post.setCreateAt(updateAt);
                        post.setFlag(flag);
                        post.setReplyNum(replyCount);
                        post.setViewNum(view);
                        Logs.i("123",post.toString());
                        // optString returns an empty string for a missing key, so an absent forum
                        // name leaves the field unset.
                        if (forumName != null && !"".equals(forumName)) {
                            post.setForumName(forumName);
                        }
                        posts.add(post);
                    }
                } catch (JSONException e) {
                    // A failing entry is printed and skipped, and the loop goes on with the next
                    // one.
                    e.printStackTrace();
                }
            }
        } else if (type.compareTo("excellent") == 0) {
            for (int i = 0; i < result.length(); i++) {
                Posts post = new Posts();
                try {
                    JSONObject obj = (JSONObject) result.get(i);
                    if (obj != null) {
                        // Only entries whose flag equals "精" become rows; the others are dropped
                        // from this page.
                        if ("精".equals(obj.optString("flag"))) {
                            String topicId = String.valueOf(obj.optInt("topicId"));
                            String title = obj.optString("title");
                            Long updateAt = obj.optLong("updateAt");
                            String flag = obj.optString("flag");
                            int replyCount = obj.optInt("replyCount");
                            int view = obj.optInt("view");
                            String forumName = obj.optString("forumName");
                            post.setId(topicId);
                            post.setTitle(title);
                            post.setCreateAt(updateAt);
                            post.setFlag(flag);
                            post.setReplyNum(replyCount);
                            post.setViewNum(view);
                            Logs.i("123",post.toString());
                            if (forumName != null && !"".equals(forumName)) {
                                post.setForumName(forumName);
                            }
                            posts.add(post);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        postResult.setPostList(posts);
        // Rows read from the server before this page are (pageNo - 1) * pageSize. For example, with
        // a page size of 20 and a total of 45, page 2 gives 20 + 20 = 40 < 45 and keeps load-more
        // on; page 3 with 5 rows gives 45 >= 45 and turns it off.
        if ((pageNo - 1) * pageSize + length >= total) {
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }
        return postResult;
    }
}
