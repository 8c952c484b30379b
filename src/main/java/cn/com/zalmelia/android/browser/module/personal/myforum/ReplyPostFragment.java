/*
 * Lists the signed-in user's topics in a pull-to-refresh list, posting the paged request with a
 * "filter" of "post", and opens PostsActivity for a tapped row. onCreateView picks the night or
 * day layout from Env.isNightMode, and initView wires the views and starts the first load.
 * initData records whether the request is a load-more and sends it through the single jsonHandler.
 * On success getDataFromJson parses the page and decides load-more, and setData then merges the
 * rows into data, which the adapter displays. Refresh and the exception view restart from page 1,
 * and load-more advances pageNo.
 */
package cn.com.zalmelia.android.browser.module.personal.myforum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.com.zalmelia.android.browser.BaseMultiImgFragment;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.Account;
import cn.com.zalmelia.android.browser.model.PostResult;
import cn.com.zalmelia.android.browser.model.Posts;
import cn.com.zalmelia.android.browser.module.bbs.PostsActivity;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.bitmap.util.ImageFetcherUtils;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyPostFragment extends BaseMultiImgFragment{

    public final static int MESSAGE_LISTVIEW_GET_DATA = 0;
    /**
     * Final and shared with the adapter, so setData changes it in place rather than replacing it.
     */
    private final ArrayList<Posts> data = new ArrayList<Posts>();
    private PullToRefreshListView listView;
    private MainPostListAdapter adapter;
    private ProgressBar progressbar;
    private LinearLayout exception;
    private RelativeLayout post_nodata;
    private ImageFetcher fetcher;
    /**
     * Written by initData for each request and read when the reply arrives, by both
     * getDataFromJson and setData.
     */
    private boolean isLoadMore = false;
    /**
     * Static, so every instance of this class shares one value; getDataFromJson and setData each
     * overwrite it from the response.
     */
    private static int total;
    /**
     * Set in setData as total / pageSize + 1; for example, a total of 45 with pages of 20 gives 2
     * + 1 = 3.
     */
    private int pageCount;
    private int pageNo = 1;
    private int pageSize = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        if (Env.isNightMode) {
            v = inflater.inflate(R.layout.app_post_mypost_night, null);
        } else {
            v = inflater.inflate(R.layout.app_post_mypost, null);
        }
        initView(v);
        return v;
    }

    /**
     * The spinner appears only while data is empty, so a refresh over existing rows shows no
     * spinner.
     */
    private void initData(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
        if (data != null && data.size() <= 0) {
            progressbar.setVisibility(View.VISIBLE);
        }
        // A new first-page load turns load-more back on after an earlier response turned it off.
        if (isLoadMore == false) {
            listView.setPullLoadEnable(true);
        }
        Account account = AccountUtils.getLoginAccount(getActivity());
        if (account != null) {
            String userId = account.getUserId();
            String sessionId = account.getSessionId();
            // Both ids are needed here; without them no request is sent.
            if(userId != null && sessionId != null){
                String url = "http://api.forum.example/v3/bbs/myTopics/" + userId + "?resp_enc=utf-8" + "&pageNo=" + pageNo + "&pageSize="+ pageSize + "&maxLength=50";
                RequestParams params = new RequestParams();
                params.put("filter", "post");
                // Every request shares one handler, which tells refresh and load-more apart
                // through the isLoadMore field.
                AsyncHttpClient.getHttpClientInstance().post(getActivity(), url, params, jsonHandler);
            }
        }
    }

    private void initView(View v) {
        exception = (LinearLayout) v.findViewById(R.id.exceptionView);
        post_nodata = (RelativeLayout) v.findViewById(R.id.post_nodata);
        progressbar = (ProgressBar) v.findViewById(R.id.app_progressbar);
        // Starts hidden; initData shows it when there are no rows yet.
        progressbar.setVisibility(View.GONE);
        // The fetcher is handed to the adapter below so that list rows can load images.
        fetcher = ImageFetcherUtils.instanceImageFecher(getActivity(),getChildFragmentManager(),null);
        listView = (PullToRefreshListView) v.findViewById(R.id.listView_post);
        listView.setPullAndRefreshListViewListener(pullAndRefreshListViewListener);

        /**
         * 设置上拉或下拉检查是否可以下拉加载
         */
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);

        adapter = new MainPostListAdapter(getActivity(), data);
        adapter.setImageFetcher(fetcher);
        listView.setAdapter(adapter);
        listView.setTimeTag("MyReplyPostFragment");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long rowId) {
                Bundle extra = new Bundle();
                // the list has a header row, so positions are shifted by one
                String id = data.get(position - 1).getId();
                // An empty id still opens PostsActivity, but without an "id" extra.
                if (id != null && !"".equals(id)) {
                    extra.putString("id", id);
                }
                IntentUtils.startActivity(getActivity(),PostsActivity.class, extra);
            }
        });

        // Tapping the error view retries from page 1 as a fresh load.
        exception.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageNo = 1;
                initData(false);
            }
        });
        // Each view creation triggers a new first-page load.
        initData(false);
    }

    private JsonHttpResponseHandler jsonHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, JSONObject response) {
            // A null response changes no content, but the pull indicators are still stopped.
            if (response != null) {
                progressbar.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // Parsing must come before setData, because the load-more check reads data before
                // the new rows are merged.
                PostResult result = getDataFromJson(response);
                if (result != null) {
                    setData(result);
                }
                exception.setVisibility(View.GONE);
            }
            listView.stopRefresh(true);
            listView.stopLoadMore();
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // On failure the list is hidden and the error view shown; pageNo keeps its advanced
            // value.
            listView.setVisibility(View.GONE);
            listView.stopRefresh(false);
            listView.stopLoadMore();
            progressbar.setVisibility(View.GONE);
            exception.setVisibility(View.VISIBLE);
            ToastUtils.showNetworkException(getActivity());
        }
    };

    /**
     * Turns the total string back into a number; getNumber maps null or empty to "0" so
     * Integer.valueOf gets a value.
     */
    private void setData(PostResult result) {
        if (result != null) {
            total = Integer.valueOf(getNumber(result.getTotal()));
            pageCount = total / pageSize + 1;
            ArrayList<Posts> list = result.getPostList();
            if (list != null && list.size() > 0) {
                // A refresh replaces every row with the new page, and a load-more appends the new
                // page to the rows already shown.
                if (isLoadMore == false) {
                    data.clear();
                    data.addAll(list);
                } else {
                    data.addAll(list);
                }
                adapter.notifyDataSetChanged();
            } else {
                // An empty load-more page stops load-more when rows already exist; otherwise the
                // rows are cleared and the no-data view replaces the list.
                if (isLoadMore && data != null && data.size() > 0) {
                    listView.setPullLoadEnable(false);// 没有更多数据时，不加载更多
                } else {
                    data.clear();
                    adapter.notifyDataSetChanged();
                    post_nodata.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Returns "0" for null or empty input and the input unchanged otherwise.
     */
    private String getNumber(String num) {
        if (num == null || "".equals(num)) {
            return "0";
        }
        return num;
    }

    PullToRefreshListView.PullAndRefreshListViewListener pullAndRefreshListViewListener = new PullToRefreshListView.PullAndRefreshListViewListener() {
        @Override
        public void onRefresh() {
            // Resets to the first page; setData then replaces the rows instead of appending.
            pageNo = 1;
            initData(false);
        }
        @Override
        public void onLoadMore() {
            // Advances the page before sending, so the URL asks for the next page.
            pageNo++;
            initData(true);
        }
    };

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
        // A missing "topicList" gives a length of 0, so the page is empty and setData takes its
        // no-rows branch.
        int length = result == null ? 0 : result.length();
        for (int i = 0; i < length; i++) {
            Posts post = new Posts();
            try {
                JSONObject obj = (JSONObject) result.get(i);
                if (obj != null) {
                    Long updateAt = obj.optLong("updateAt");
                    // String.valueOf of an int is never null or empty, so setId runs for every
                    // entry, with "0" when topicId is missing.
                    String topicId = String.valueOf(obj.optInt("topicId"));
                    String title = obj.optString("title");
                    String topicAuthorId = obj.optString("topicAuthorId");
                    String message = obj.optString("content");
                    String topicAuthorNickName = obj.optString("topicAuthorNickName");
                    if (topicId != null && !"".equals(topicId)) {
                        post.setId(topicId);
                    }
                    // optString gives an empty string for a missing title, which leaves the title
                    // unset.
                    if (title != null && !"".equals(title)) {
                        post.setTitle(title);
                    }
                    // content becomes the message, the nickname becomes the author, and the author
                    // id is stored as the moderator id.
                    post.setMessage(message);
                    post.setAuthor(topicAuthorNickName);
                    post.setModeratorId(topicAuthorId);
                    post.setCreateAt(updateAt);
                    posts.add(post);
                }
            } catch (JSONException e) {
                // A failing entry is printed and skipped, so the page can hold fewer rows than
                // length.
                e.printStackTrace();
            }
        }
        postResult.setPostList(posts);
        // setData has not run yet, so data holds only the rows from before this page, which a
        // refresh replaces. For example, 20 rows plus a page of 20 against a total of 45 leaves
        // load-more on.
        if ((isLoadMore ? data.size() : 0) + length >= total) {
            listView.setPullLoadEnable(false);// 已加载全部数据时，不加载更多
        } else {
            listView.setPullLoadEnable(true);
        }
        return postResult;
    }
}
