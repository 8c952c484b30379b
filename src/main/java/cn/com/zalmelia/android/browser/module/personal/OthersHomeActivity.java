/*
 * Shows another user's profile page. onCreate reads the "userId" extra, picks the day or night
 * layout and wires the views, then loadData fetches the profile through OtherAccountUtil. When the
 * profile arrives, the header is filled, the user's newsfeed page loads into the web view, and
 * getFriendList pages through the logged-in user's follow list to decide the follow button's
 * state. Tapping follow flips isFriend and the button label at once, posts add or delete to the
 * focus endpoint, and calls revertFocusState if the server or network rejects it. oAccount is null
 * until loadData succeeds, and most click handlers read it.
 */
package cn.com.zalmelia.android.browser.module.personal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.cropphoto.SquareImage;
import cn.com.zalmelia.android.browser.model.Account;
import cn.com.zalmelia.android.browser.module.personal.myprivatemessage.OtherAccountUtil;
import cn.com.zalmelia.android.browser.module.personal.myprivatemessage.ReplyMsgActivity;
import cn.com.zalmelia.android.browser.module.personal.otherleavemessage.OtherLeaveWordActivity;
import cn.com.zalmelia.android.browser.module.personal.othersactive.OthersActivity;
import cn.com.zalmelia.android.browser.module.personal.othersforum.OtherPostMainActivity;
import cn.com.zalmelia.android.browser.module.personal.othersfriends.OtherFriendMainActivity;
import cn.com.zalmelia.android.browser.module.personal.setting.LoginActivity;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.zalmelia.android.browser.utils.URIUtils;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.zalmelia.android.common.widget.webview.FentaRaWebView;
import cn.com.zalmelia.android.common.widget.webview.FentaRaWebViewLayout;
import cn.com.fentara.android.bitmap.util.ImageFetcher;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.AsyncHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.android.framework.http.client.RequestParams;
import cn.com.fentara.common.android.utils.Logs;

import com.imofan.android.basic.Mofang;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 他人中心
 */
@SuppressLint("SetJavaScriptEnabled")
public class OthersHomeActivity extends BaseMultiImgActivity {

    /**
     * Tag for the URL log written by the web view client.
     */
    private final static String TAG = OthersHomeActivity.class.getSimpleName();
    /**
     * Login account taken at creation; null when nobody is logged in, in which case getFriendList
     * sends no request and setFocus looks the account up again.
     */
    private Account userAccount;   //我的账号
    /**
     * Set only in loadData's success callback; the send-message and section click handlers
     * dereference it, so they rely on the profile having loaded.
     */
    private Account oAccount;     //被查看的用户的账号
    private Button sendMsgBtn;
    private Button attentionBtn;
    private LinearLayout exceptionView;
    private ProgressBar progressBar;
    private RelativeLayout noDataLayout;
    private LinearLayout mainLayout;
    private FentaRaWebView visitWeb;
    private FrameLayout returnLayout;
    private SquareImage avatar;
    private TextView name;
    private TextView avatarName;
    private TextView describeTv;
    private ImageView vipTag;              //会员标示
    private ImageView approveTag;        //是否品牌认证车家号
    private RelativeLayout rlayoutOthersForum;//他人论坛中心
    private RelativeLayout rlayoutOthersLeaveMessage; //他人留言板
    private RelativeLayout rlayoutOthersActive;
    private RelativeLayout rlayoutOthersFriends;
    /**
     * Read from the "userId" extra; used both for the profile request and in the newsfeed URL.
     */
    private String uid;              //被查看的用户id
    /**
     * Paging state for getFriendList: total is re-read from each response, while count adds up the
     * items received across all pages so far.
     */
    private int total;         //关注总个数
    private int count = 0;       //已加载的关注个数
    private int pageSize = 20;   //每页条数
    /**
     * Starts at 1 and is incremented before each follow-up page request.
     */
    private int pageNo = 1;      //页码号
    /**
     * Drives both the attention button label and which act setFocus sends.
     */
    private boolean isFriend = false;   //是否为好友关系
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mofang.onEvent(this,"other_personal_center","进入页面");
        if (Env.isNightMode) {
            setContentView(R.layout.infor_center_other_main_night);
        } else {
            setContentView(R.layout.infor_center_other_main);
        }
        // Assumes extras are present; the "userId" key matches the one the web view client writes
        // when it opens another profile.
        uid = getIntent().getExtras().getString("userId");
        Logs.i("123",uid);
        userAccount = AccountUtils.getLoginAccount(this);
        // Views must be bound before loadData, because its callbacks change view visibility and
        // text.
        initView();
        loadData();
    }

    /**
     * 获取关注列表
     */
    private void getFriendList() {
        // Without a login account nothing is requested, so the attention button keeps whatever
        // text the layout gives it.
        if(userAccount!=null){
            String accountId = userAccount.getUserId();
            String sessionId = userAccount.getSessionId();
            if (accountId != null && sessionId != null) {
                // The URL is built from the logged-in account id plus the current pageNo and
                // pageSize, and the session id is passed separately to getJson.
                String url = "http://my.carforum.example/intf/app/focus.jsp?accountId=" + accountId
                        + "&act=findFocus" + "&pageNo=" + pageNo + "&pageSize="
                        + pageSize;
                CacheParams cacheParams = new CacheParams(1, true);
                AsyncDownloadUtils.getJson(this, url, sessionId,cacheParams, new AsyncDownloadUtils.JsonHttpHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        JSONArray eventsTools = null;
                        if (response != null) {
                            total = response.optInt("total");
                            if (response != null && !"".equals(response)) {
                                eventsTools = response.optJSONArray("resultList");
                            }
                            // A missing resultList counts as an empty page, so count does not
                            // advance.
                            int length = eventsTools != null ? eventsTools.length() : 0;
                            count += length;
                            JSONObject object;
                            for (int i = 0; i < length; i++) {
                                try {
                                    object = (JSONObject) eventsTools.get(i);
                                    if (object != null) {
                                        // The id arrives as an int and is turned into a string so
                                        // it can be compared with the viewed user's string id.
                                        String id = String.valueOf(object.optInt("accountId"));
                                        // oAccount is non-null here, because getFriendList is
                                        // first called from loadData's success callback after
                                        // oAccount is assigned.
                                        if(id.equals(oAccount.getUserId())){
                                            isFriend = true;
                                            attentionBtn.setText("取消关注");
                                            // A match ends the scan early; count has already been
                                            // increased by the whole page length.
                                            break;
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                        // Requests the next page only while items remain and no match has been
                        // found. Example: total 45 with pageSize 20 loads page 1 (count 20), then
                        // page 2 (count 40), then page 3 (count 45), and stops.
                        if (count < total) {
                            if (!isFriend) {
                                pageNo++;
                                getFriendList();
                            }

                        }
                        // The label is set after every page, so once the last request finishes it
                        // shows whether any page contained the viewed user.
                        if(isFriend){
                            attentionBtn.setText("取消关注");
                        }else{
                            attentionBtn.setText("加关注");
                        }

                    }

                    @Override
                    public void onFailure(Context context, Throwable e, String errorResponse) {
                        super.onFailure(context, e, errorResponse);
                    }
                });
            }
        }
    }

    /** 获取用户信息 */
    private void loadData() {
        // Fetches the profile for uid; everything else on the page waits for this result.
        OtherAccountUtil.getUserInfor(OthersHomeActivity.this, uid , new OtherAccountUtil.GetInforHandler() {
            @Override
            public void onSuccess(int statusCode, Account mAccount) {
                // Hides the spinner and the error view and reveals the main content.
                progressBar.setVisibility(View.GONE);
                exceptionView.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                oAccount = mAccount;
                // Also stores the profile in OtherAccountUtil's static account field, so it is
                // shared beyond this activity instance.
                OtherAccountUtil.account = oAccount;
                /**设置用户名称*/
                if (!oAccount.getDisplayName().equals("")) {
                    name.setText(oAccount.getDisplayName());
                    avatarName.setText(oAccount.getDisplayName());
                }
                Log.i("czb", oAccount.toString());
                /**设置用户头像等信息*/
                setHeadInfo(avatar, name, describeTv, imageFetcher);
                // In night mode the newsfeed URL gets an added "?night" query.
                if (Env.isNightMode) {
                    visitWeb.loadUrl("http://mrobot.carforum.example/v3/bbs/newsfeed/"+ uid +  "?night");
                }else {
                    visitWeb.loadUrl("http://mrobot.carforum.example/v3/bbs/newsfeed/"+uid);
                }
                // The follow check starts only here, because it compares ids against oAccount.
                getFriendList();
            }

            @Override
            public void onFailure(Context context, Throwable e, String response) {
                super.onFailure(context, e, response);
                // On failure the error view is shown; it is clickable, and clickListener calls
                // loadData again to retry.
                progressBar.setVisibility(View.GONE);
                exceptionView.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.GONE);
                ToastUtils.show(context, "获取用户信息失败", Toast.LENGTH_SHORT);
            }
        });
    }

    /** 加载界面初始化 */
    private void initView() {
        // Both the day and night layouts are looked up with the same ids, so each must define all
        // of them.
        mainLayout = (LinearLayout) findViewById(R.id.other_center_main);
        progressBar = (ProgressBar) findViewById(R.id.app_progressbar);
        exceptionView = (LinearLayout) findViewById(R.id.exceptionView);
        name = (TextView) findViewById(R.id.app_name);
        avatarName = (TextView) findViewById(R.id.textView_name);
        sendMsgBtn = (Button) findViewById(R.id.send_msg_btn);
        returnLayout = (FrameLayout) findViewById(R.id.app_back_layout);
        attentionBtn = (Button) findViewById(R.id.attention_btn);
        rlayoutOthersForum = (RelativeLayout) findViewById(R.id.rlayout_others_forum);
        rlayoutOthersLeaveMessage = (RelativeLayout) findViewById(R.id.rlayout_others_leave_message);
        rlayoutOthersActive = (RelativeLayout) findViewById(R.id.rlayout_others_active);
        rlayoutOthersFriends = (RelativeLayout) findViewById(R.id.rlayout_others_friends);
        avatar = (SquareImage) findViewById(R.id.app_user_avatar);
        describeTv = (TextView) findViewById(R.id.textView_describe);
        vipTag = (ImageView) findViewById(R.id.vip_tag);
        approveTag = (ImageView) findViewById(R.id.approve_tag);
        FentaRaWebViewLayout visitWebLayout = (FentaRaWebViewLayout) findViewById(R.id.visit_webview);
        // The actual WebView comes from the custom wrapper layout.
        visitWeb = visitWebLayout.getWebView();
        /**网络获取失败跳转*/
        exceptionView.setOnClickListener(clickListener);
        WebSettings webSettings = visitWeb.getSettings();
        // Enables JavaScript, WebView database storage in the app-private "database" directory,
        // and DOM storage for the newsfeed page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        String dir = this.getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(dir);
        webSettings.setDomStorageEnabled(true);
        visitWeb.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String uri = URIUtils.replaceInvalidSchema(url, "pcautobrowser");
                boolean ret = false;
                Logs.d(TAG, uri);
                // A user-center link opens a fresh instance of this activity, taking the user id
                // from everything after the prefix; for example, prefix plus "123" gives uid
                // "123". Returning true stops the web view from loading it.
                if (uri.startsWith(Env.schema + "://user-center/")) {
                    String uid = uri.replace(Env.schema + "://user-center/", "");
                    Logs.i("czb","id====="+uid);
                    Bundle extras = new Bundle();
                    extras.putString("userId", uid);
                    IntentUtils.startActivity4OtherCenter(OthersHomeActivity.this, OthersHomeActivity.class, extras);
                    return true;
                } else {
                    // All other URLs go to URIUtils.dispatchByUrl, and its return value tells the
                    // web view whether the URL has been handled.
                    ret = URIUtils.dispatchByUrl(OthersHomeActivity.this, visitWeb, uri);
                }
                return ret;
            }
        });
        sendMsgBtn.setOnClickListener(clickListener);
        returnLayout.setOnClickListener(clickListener);
        attentionBtn.setOnClickListener(clickListener);
        rlayoutOthersForum.setOnClickListener(clickListener);
        rlayoutOthersLeaveMessage.setOnClickListener(clickListener);
        rlayoutOthersActive.setOnClickListener(clickListener);
        rlayoutOthersFriends.setOnClickListener(clickListener);
    }

    /**
     * One listener serves every clickable view and branches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.app_back_layout) {
                onBackPressed();
            } else if (id == R.id.send_msg_btn) {
                Mofang.onEvent(OthersHomeActivity.this,"personal_letter","发私信");
                Bundle extras = new Bundle();
                extras.putString("nickName", oAccount.getDisplayName());
                extras.putString("userId", oAccount.getUserId());
                extras.putString("from", "other");
                Intent intent = new Intent(OthersHomeActivity.this,
                        ReplyMsgActivity.class);
                intent.putExtra("bundle", extras);
                // When not logged in, the same extras are sent through the login flow, with
                // ReplyMsgActivity as the destination.
                if (AccountUtils.isLogin(OthersHomeActivity.this)) {
                    IntentUtils.startActivity(OthersHomeActivity.this, intent);
                } else {
                    IntentUtils.startLogingActivity(OthersHomeActivity.this, ReplyMsgActivity.class, extras);
                }

            } else if (id == R.id.attention_btn) {
                // Following needs a login; otherwise LoginActivity opens and nothing is sent.
                if (AccountUtils.isLogin(OthersHomeActivity.this)) {
                    setFocus();
                } else {
                    Intent intent = new Intent(OthersHomeActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            } else if (id == R.id.rlayout_others_leave_message) {
                // The leave-message screen gets the id under "userId", while the friends, active
                // and forum screens get it under "id".
                Bundle extras = new Bundle();
                Logs.i("123", oAccount.getUserId());
                extras.putString("userId", oAccount.getUserId());
                IntentUtils.startActivity(OthersHomeActivity.this,
                        OtherLeaveWordActivity.class, extras);
            } else if (id == R.id.rlayout_others_friends) {
                Bundle extras = new Bundle();
                Logs.i("123", oAccount.getUserId());
                // The friends screen also receives the display name under "name".
                extras.putString("id", oAccount.getUserId());
                extras.putString("name", oAccount.getDisplayName());
                IntentUtils.startActivity(OthersHomeActivity.this,
                        OtherFriendMainActivity.class, extras );

            } else if (id == R.id.rlayout_others_active) {
                Bundle extras = new Bundle();
                Logs.i("123", oAccount.getUserId());
                extras.putString("id", oAccount.getUserId());

                IntentUtils.startActivity(OthersHomeActivity.this,
                        OthersActivity.class, extras);

            } else if (id == R.id.rlayout_others_forum) {
                Bundle extras = new Bundle();
                Logs.i("123", oAccount.getUserId());
                extras.putString("id", oAccount.getUserId());

                IntentUtils.startActivity(OthersHomeActivity.this,
                        OtherPostMainActivity.class, extras);

            }else if (id == R.id.exceptionView) {
                // Retry after a failed profile load.
                loadData();
            }
        }

        // Updates the button before the request returns; the response callbacks then either
        // confirm the change with a toast or undo it.
        private void setFocus() {
            // 页面打开后才登录时，重新获取登录账号
            if (userAccount == null) {
                // Covers a login that happened after this page opened, since userAccount was read
                // in onCreate.
                userAccount = AccountUtils.getLoginAccount(OthersHomeActivity.this);
            }
            String bbsFocusURI = "https://m.carforum.example/bip/intf/focus.jsp" +
                    "?resp_enc=utf-8&req_enc=utf-8";
            RequestParams params = new RequestParams();
            params.put("accountId", userAccount.getUserId());
            params.put("friendId", oAccount.getUserId());
            Map<String, String> headers = new HashMap<String, String>();
            // The session is sent as the common_session_id cookie rather than as a parameter.
            headers.put("Cookie",
                    "common_session_id=" + userAccount.getSessionId());
            // isFriend describes the state before the tap: true sends delete, false sends add, and
            // the flag is then flipped.
            if (isFriend) {
                params.put("act", "delete");
                isFriend = false;
                attentionBtn.setText("加关注");
            } else {
                params.put("act", "add");
                isFriend = true;
                attentionBtn.setText("取消关注");
            }

            AsyncHttpClient.getHttpClientInstance().post(OthersHomeActivity.this
                    ,bbsFocusURI, headers, params, null, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, String response) {
                    // optInt returns 0 when "code" is missing, so a JSON reply without a code
                    // counts as success.
                    int code = 0;
                    String message = "";
                    try {
                        JSONObject json = new JSONObject(response);
                        code = json.optInt("code");
                        message = json.optString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unparseable replies are forced to -1 so that the optimistic change is
                        // undone.
                        code = -1;
                        message = "操作失败，请重试";
                    }

                    if (code == 0) {
                        // isFriend already holds the new state, so the toast describes what was
                        // just done.
                        if (isFriend) {
                            ToastUtils.show(OthersHomeActivity.this, "关注成功", Toast.LENGTH_SHORT);
                        } else {
                            ToastUtils.show(OthersHomeActivity.this, "已取消关注", Toast.LENGTH_SHORT);
                        }
                        Mofang.onEvent(OthersHomeActivity.this,"other_personal_center","关注按钮点击");
                    } else {
                        // The server rejected the change: roll back and show the server's message.
                        revertFocusState();
                        ToastUtils.show(OthersHomeActivity.this, message, Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // Network or HTTP failure also rolls back the optimistic toggle.
                    revertFocusState();
                    ToastUtils.show(OthersHomeActivity.this, "操作失败，请重试", Toast.LENGTH_SHORT);
                }
            });
        }
    };

    /**
     * Inverts isFriend and relabels the button, undoing exactly one flip made by setFocus.
     */
    private void revertFocusState() {
        isFriend = !isFriend;
        attentionBtn.setText(isFriend ? "取消关注" : "加关注");
    }

    /**设置用户头像和昵称*/
    private void setHeadInfo(final SquareImage squareImageView, final TextView nameTextView,
                             final TextView descriptionTextView, ImageFetcher imageFetcher) {
        // Makes the avatar visible, then sets the name and the serial name from oAccount, this
        // time even when the display name is empty.
        squareImageView.setVisibility(View.VISIBLE);
        setHeadImage(squareImageView, imageFetcher);
        nameTextView.setText(oAccount.getDisplayName());
        descriptionTextView.setText(oAccount.getSerialName());
    }

    /**加载用户头像和认证图标*/
    private void setHeadImage(SquareImage squareImageView, ImageFetcher imageFetcher) {
        // The avatar is fetched only when the photo URL is non-empty; the URL is stored as the
        // view's tag before loading starts.
        if (oAccount != null && oAccount.getPhotoUrl() != null) {
            String photoUrl = oAccount.getPhotoUrl();
            if (photoUrl != null && !"".equals(photoUrl)) {
                squareImageView.setTag(photoUrl);
                squareImageView.setVisibility(View.VISIBLE);
                imageFetcher.loadImage(photoUrl, squareImageView);
            }

        }
        // INVISIBLE rather than GONE keeps the badge's space in the layout.
        if (oAccount.isVip()) {   //是否是会员
            vipTag.setVisibility(View.VISIBLE);
        } else {
            vipTag.setVisibility(View.INVISIBLE);
        }
        //是否为品牌认证车家号
        if (!oAccount.getSerialId().equals("0") && !oAccount.getSerialId().equals("")) {
            // The approve badge shows only when the serial id is neither "0" nor empty.
            approveTag.setVisibility(View.VISIBLE);
        } else {
            approveTag.setVisibility(View.INVISIBLE);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Mofang page tracking starts here under the page name and is paired with Mofang.onPause
        // in onPause.
        Mofang.onResume(this,"TA的主页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }
}
