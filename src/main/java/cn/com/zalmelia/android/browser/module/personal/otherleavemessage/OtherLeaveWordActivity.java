/*
 * Shows the leave words a given user posted in the clubs they joined, and lets the viewer reply to
 * one of them. onCreate reads the "userId" extra and requests that user's account. On success,
 * getClubList fetches the joined clubs, puts the first two in the left and right tabs, and calls
 * loadData for the selected tab (currPosition). httpHanler takes that response, fills the adapter
 * and switches between the list and the exception view. A reply starts from an
 * OtherLeaveWordReplyEvent on the event bus, which opens the bottom edit bar; sendReply posts the
 * text and mHandler coordinates the keyboard, expression panel and bar buttons.
 */
package cn.com.zalmelia.android.browser.module.personal.otherleavemessage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.Account;
import cn.com.zalmelia.android.browser.model.AutoClub;
import cn.com.zalmelia.android.browser.model.ResultMessage;
import cn.com.zalmelia.android.browser.model.event.OtherLeaveWordReplyEvent;
import cn.com.zalmelia.android.browser.module.autoclub.ExactSeekActivity;
import cn.com.zalmelia.android.browser.module.personal.myleavemessage.LeaveWord;
import cn.com.zalmelia.android.browser.module.personal.myleavemessage.LeaveWordListAdapter;
import cn.com.zalmelia.android.browser.module.personal.myprivatemessage.OtherAccountUtil;
import cn.com.zalmelia.android.browser.parser.InfoClubParser;
import cn.com.zalmelia.android.browser.parser.LeaveWordListParser;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.DialogUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.browser.utils.SmileyParser;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.zalmelia.android.common.config.BusProvider;
import cn.com.zalmelia.android.common.widget.ResizeLayout;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.RequestParams;
import cn.com.fentara.common.android.utils.Logs;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * TA的留言页
 */
public class OtherLeaveWordActivity extends BaseMultiImgActivity implements View.OnClickListener,
        ResizeLayout.OnResizeListener {

    private static final String TAG = OtherLeaveWordActivity.class.getSimpleName();
    private ResizeLayout mRootLayout = null;
    private ImageView leftIv;
    private String uid;
    private String activityName;
    private PullToRefreshListView listView;
    private LeaveWordListAdapter adapter;
    /**
     * Rows of the current response; each successful load replaces it, a failed load sets it to
     * null (the error state for showOrHideExceptionView), and onEvent indexes it by the event's
     * position.
     */
    private List<LeaveWord> list = new ArrayList<LeaveWord>();
    /**
     * Clubs from getClubList; index 0 backs the left tab and index 1 the right, and currPosition
     * picks which one loadData and sendReply use.
     */
    private List<AutoClub> clubList = new ArrayList<AutoClub>();
    private TextView clubLeft, clubRight;
    private LinearLayout exceptionView = null;
    /**
     * Written by every loadData call and read when the response arrives, so only the mode of the
     * most recent request is remembered.
     */
    private boolean isAddMore = false;
    /**
     * Page numbers start at 1; refresh, tab switches and taps on the exception view reset it to 1,
     * and load-more increments it before requesting.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    private int total;
    private int pageCount;
    /**
     * Selected tab, 0 for the left club and 1 for the right; it only becomes 1 when clubList has
     * at least two entries.
     */
    private int currPosition = 0;
    private LeaveWordListParser mParser = null;
    private Account account;
    private RelativeLayout nodataView;
    private LinearLayout dataView;
    private ProgressBar loadingProgressBar;

    private LinearLayout mEditLayout = null;
    /**
     * Leave-word id sent as replyId; set in click2AllReplyAuthor, -1 before any reply is opened,
     * and not cleared when the edit bar closes.
     */
    private long mReplyMsgId = -1;
    private boolean isKeyBoardOpened = false;
    /**
     * Message codes for mHandler: EDITBAR_RESET recomputes the send and expression button
     * visibility, and the others show or hide the expression panel.
     */
    private static final int EDITBAR_RESET = 0;
    private static final int SHOW_EXPRESSION = 1;
    private static final int HIDE_EXPRESSION = 2;
    private static final int SHOW_PHOTO_BOARD = 3;
    private static final int OTHER_GONE = 5;
    /**
     * Absolute height change from the last OnResize; it is reused as the expression panel height
     * so the panel takes the keyboard's place, and while it is 0 the panel keeps its layout
     * height.
     */
    private int keyBoardHeigh = 0;
    private TextView mCommentCoverLayout = null;
    private EditText mContentET = null;
    private TextView mSendBtn = null;
    private CheckedTextView mExpressionCV = null;
    private LinearLayout mExpressionLayout = null;
    private GridView mExpressionGv = null;
    /**
     * Expression drawables in grid order; entry i is paired with default_txt_smiley_values[i] in
     * emotionMap, so that array needs at least this many entries.
     */
    int[] expressions = {
            R.drawable.face201, R.drawable.face202, R.drawable.face203,
            R.drawable.face204, R.drawable.face205, R.drawable.face206,
            R.drawable.face207, R.drawable.face208, R.drawable.face209,
            R.drawable.face210
    };

    /**
     * Backs the expression grid with one cell per drawable in expressions; item and id are the
     * array value and position.
     */
    private BaseAdapter mExpressionAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return expressions.length;
        }

        @Override
        public Object getItem(int position) {
            return expressions[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh cell is inflated on every call and convertView is ignored, so each cell
            // holds just one ImageView set from expressions[position].
            View view = LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.bbs_post_expression_item, null);

            ImageView iv = (ImageView) view.findViewById(R.id.expressionIv);
            iv.setImageResource(expressions[position]);

            return view;
        }
    };

    /**
     * Posting through this handler lets visibility changes run later, which the delayed messages
     * use to wait for the soft keyboard to finish closing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EDITBAR_RESET:
                    setEditBarElementsStateUI();
                    break;

                // Same sizing as showExpressionLayout, but run after the 300 ms delay posted by
                // showExpressionLayoutDelay.
                case SHOW_EXPRESSION:
                    // 显示表情
                    if (mExpressionLayout != null && keyBoardHeigh > 0) {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, keyBoardHeigh);
                        mExpressionLayout.setLayoutParams(lp);
                    }
                    mExpressionLayout.setVisibility(View.VISIBLE);
                    break;

                case HIDE_EXPRESSION:
                    // 隐藏表情
                    mExpressionLayout.setVisibility(View.GONE);
                    break;

                // Posted 300 ms after any touch on the edit text, so returning to typing closes
                // the panel and unchecks the expression toggle.
                case OTHER_GONE:
                    // 隐藏表情并取消选中
                    mExpressionLayout.setVisibility(View.GONE);
                    mExpressionCV.setChecked(false);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_leave_word);
        // The intent must carry extras; the viewed user's id comes from the "userId" key.
        uid = getIntent().getExtras().getString("userId");
        // The club list, and therefore every leave-word request, is started only from this success
        // callback, so nothing loads if the user-info request does not succeed.
        OtherAccountUtil.getUserInfor(this, uid, new OtherAccountUtil.GetInforHandler() {
            
            @Override
            public void onSuccess(int statusCode, Account mAccount) {
                Logs.i("123", "comment account=======" + OtherAccountUtil.account.toString());
                account = mAccount;
                ((TextView)findViewById(R.id.top_banner_center_title)).setText(R.string.infor_center_others_leave_message);
                getClubList();
            }
        });

        // The club-list callback later writes to nodataView, clubLeft and clubRight, so these
        // views have to be bound here before that callback runs.
        initView();
        setListener();
        // Parser shared by every leave-word response in httpHanler; it also supplies the total
        // size.
        mParser = new LeaveWordListParser();

        // 表情
        initExpression();
        
        // 注册事件总线
        BusProvider.getEventBusInstance().register(this);
    }

    /**
     * 初始化表情选择项
     */
    private void initExpression() {
        mExpressionCV = (CheckedTextView) findViewById(R.id.other_leaveword_bottom_express);
        // 初始化表情图标按钮
        mExpressionCV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click toggles the checked state by hand and then acts on the new state:
                // checked shows the panel, unchecked hides it.
                mExpressionCV.toggle();
                CheckedTextView ctv = (CheckedTextView) v;
                boolean isChecked = ctv.isChecked();
                if (isChecked) {
                    // With the keyboard up, the keyboard is closed first and the panel appears at
                    // 300 ms; the bar recompute at 302 ms then sees the panel visible and keeps
                    // the buttons shown.
                    if (isKeyBoardOpened) {
                        // 键盘收起后再显示表情
                        showExpressionLayoutDelay();
                        setEditBarElementsStateDelay();
                    } else {
                        showExpressionLayout();
                        setEditBarElementsState();
                    }
                } else {
                    // The recompute is only posted here, so it runs after hideExpressionLayout and
                    // sees the panel gone.
                    setEditBarElementsState();
                    hideExpressionLayout();
                }
                Logs.d(TAG, "mExpressionBtn.onClick");
            }
        });

        
        // 初始化表情页面
        initExpressionSelectViews();
    }
    
    /**
     * Closes the keyboard now and shows the panel 300 ms later, so the two are never on screen
     * together.
     */
    protected void showExpressionLayoutDelay() {
        //先关闭键盘， 再显示表情页面  避免同时出现
        closeSoftInput();
        mHandler.sendEmptyMessageDelayed(SHOW_EXPRESSION, 300);
    }

    protected void hideExpressionLayout() {
        mExpressionLayout.setVisibility(View.GONE);
    }

    /**
     * Immediate variant used when the keyboard is already closed; it sizes the panel to the last
     * keyboard height when one is known.
     */
    private void showExpressionLayout() {
        //先关闭键盘， 再显示表情页面  避免同时出现
        closeSoftInput();
        if (mExpressionLayout != null && keyBoardHeigh > 0) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, keyBoardHeigh);
            mExpressionLayout.setLayoutParams(lp);
        }
        mExpressionLayout.setVisibility(View.VISIBLE);
    }

    
    String[] expressionNames;
    String[] expressionValues;
    /**
     * Maps a drawable id to the text token inserted for it; it is static and rebuilt on every call
     * to initExpressionSelectViews.
     */
    private static HashMap<Integer, String> emotionMap;

    private void initExpressionSelectViews() {
        mExpressionLayout = (LinearLayout) findViewById(R.id.expressionLayout);
        mExpressionLayout.setVisibility(View.GONE);
        mExpressionGv = (GridView) findViewById(R.id.expressionGv);
        mExpressionGv.setAdapter(mExpressionAdapter);

        expressionNames = getResources().getStringArray(
                R.array.default_txt_smiley_texts);
        expressionValues = getResources().getStringArray(
                R.array.default_txt_smiley_values);
        int len = expressions.length;
        emotionMap = new HashMap<Integer, String>(len);
        // Pairs by index, so entry 0 of expressions maps to entry 0 of the values array.
        for (int i = 0; i < len; i++) {
            emotionMap.put(expressions[i], expressionValues[i]);
        }

        mExpressionGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The token goes in at the cursor, and the whole text is then replaced by
                // SmileyParser output. The cursor is moved past the token, e.g. cursor 5 and a
                // 4-character token gives selection 9.
                int index = mContentET.getSelectionStart();
                Editable edit = mContentET.getEditableText();
                edit.insert(index, emotionMap.get(expressions[position]));

                SmileyParser smileyParser = new SmileyParser(
                        getApplicationContext());
                mContentET.setText(smileyParser.replace(mContentET.getText()));
                mContentET.setSelection(index
                        + emotionMap.get(expressions[position]).length());
            }
        });
    }

    /**
     * Requests the viewed user's joined clubs, fills the tab titles and starts the first
     * leave-word load; failures fall through to the base handler only.
     */
    private void getClubList() {
        CacheParams cache = new CacheParams(1, true);
        String clubUrl = "http://forum.example/club/getJoinedClubList.do?uid=" + uid;
        AsyncDownloadUtils.getJson(this, clubUrl, cache, new AsyncDownloadUtils.JsonHttpHandler() {
            public void onSuccess(int statusCode, JSONObject response) {
                Logs.d(TAG, "getClubList response : " + response);
                clubList = InfoClubParser.getInstance(
                        getApplicationContext()).parseJoinedClubList(response);

                Logs.d(TAG, "getClubList : " + String.valueOf(clubList));
                // With no clubs, only the no-data view is shown and no leave-word request is made.
                if (clubList == null || clubList.size() == 0) {
                    nodataView.setVisibility(View.VISIBLE);
                    return;
                }
                // Only sizes 1 and 2 set the tab text; with one club the right tab becomes an add
                // prompt, and with three or more both tabs keep their layout text while loading
                // still uses currPosition.
                switch (clubList.size()) {
                    case 1: {
                        clubLeft.setText(clubList.get(0).getClubName());
                        clubRight.setText("点击添加＋");
                }
                break;
                    case 2: {
                        clubLeft.setText(clubList.get(0).getClubName());
                        clubRight.setText(clubList.get(1).getClubName());
                    }
                break;
                }
                // Loads the page for the selected tab; pageNo is whatever it currently holds.
                loadData(false, currPosition);
                nodataView.setVisibility(View.GONE);
            }

            public void onFailure(Context context, Throwable error, String content) {
                super.onFailure(context, error, content);
            }
        });
    }

    /**
     * 初始化View
     */
    public void initView() {
        // ResizeLayout reports size changes to OnResize, which is how keyboard open and close are
        // detected.
        mRootLayout = (ResizeLayout) findViewById(R.id.root_layout);
        mRootLayout.setOnResizeListener(this);
        
        // 初始化通用回复布局
        mCommentCoverLayout = (TextView) findViewById(R.id.other_leaveword_comment_cover_layout);
        mCommentCoverLayout.setOnClickListener(this);
        mEditLayout = (LinearLayout) findViewById(R.id.other_leaveword_bottom_layout);
        mContentET = (EditText) findViewById(R.id.other_leaveword_bottom_edit);
        mContentET.setOnClickListener(this);
        mSendBtn = (TextView) findViewById(R.id.other_leaveword_bottom_send);
        mSendBtn.setOnClickListener(this);
        // Only the send button background follows whether the trimmed text is non-empty; sendReply
        // itself does not check the length.
        mContentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                final int size = mContentET.getText().toString().trim().length();
                if (size > 0) {
                    // 可以发送
                    mSendBtn.setBackgroundResource(R.drawable.edit_send_confirm_enable_bg);
                } else {
                    mSendBtn.setBackgroundResource(R.drawable.edit_send_confirm_unable_bg);
                }
            }
        });
        // Returns false so the touch still reaches the EditText for focus and cursor placement;
        // the panel is closed 300 ms later through OTHER_GONE.
        mContentET.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mHandler.sendEmptyMessageDelayed(OTHER_GONE, 300);
                return false;
            }
        });

        leftIv = (ImageView) findViewById(R.id.top_banner_left_iv);
        leftIv.setVisibility(View.VISIBLE);
        activityName = getResources().getString(R.string.my_leave_message);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        exceptionView = (LinearLayout) findViewById(R.id.exceptionView);
        dataView = (LinearLayout)findViewById(R.id.leavemsg_data_layout);
        nodataView = (RelativeLayout)findViewById(R.id.leavemsg_nodata_layout);
        clubLeft = (TextView) findViewById(R.id.autoclub_left);
        clubRight = (TextView) findViewById(R.id.autoclub_right);
        dataView = (LinearLayout)findViewById(R.id.leavemsg_data_layout);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // Adapter that the leave-word list shares with the other leave-word screens; the image
        // fetcher comes from the base activity.
        adapter = new LeaveWordListAdapter(this, 2);
        adapter.setImageFetcher(imageFetcher);
        listView.setAdapter(adapter);
        setSubTabTxtColor();
        clubLeft.setOnClickListener(this);
        clubRight.setOnClickListener(this);
        listView.setPullAndRefreshListViewListener(new PullToRefreshListView.PullAndRefreshListViewListener() {

            // Pull-to-refresh reloads page 1 of the selected club and replaces the adapter data.
            @Override
            public void onRefresh() {
                pageNo = 1;
                loadData(false, currPosition);
            }

            // The page number is incremented first, so the request asks for the next page in
            // add-more mode.
            @Override
            public void onLoadMore() {
                pageNo++;
                loadData(true, currPosition);
            }
        });
        exceptionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pageNo = 1;
                loadData(false, currPosition);
            }

        });

    }
    
    // 软键盘弹起或收起时更新回复框状态
    @Override
    public void OnResize(int w, int h, int oldw, int oldh) {
        // A shrink of more than 200 px counts as the keyboard opening, e.g. oldh 1800 and h 1100
        // gives 700 and opens. A growth of more than 200 counts as closing; smaller changes update
        // keyBoardHeigh but leave the flag alone.
        keyBoardHeigh = Math.abs(h - oldh);
        if (oldh - h > 200) {
            // openKeyBoard
            isKeyBoardOpened = true;
            Logs.d(TAG, "OnResize openKeyBoard");
            setEditBarElementsState();
        } else if (h - oldh > 200) {
            // closekeyBoard
            isKeyBoardOpened = false;
            Logs.d(TAG, "OnResize closekeyBoard");
            setEditBarElementsState();
        }
    }
    
    /**
     * 302 ms puts this recompute just after the 300 ms SHOW_EXPRESSION message, so it sees the
     * panel's new visibility.
     */
    private void setEditBarElementsStateDelay() {
        mHandler.sendEmptyMessageDelayed(EDITBAR_RESET, 302);
    }

    private void setEditBarElementsState() {
        mHandler.sendEmptyMessage(EDITBAR_RESET);
    }
    
    /**
     * When neither the keyboard nor the panel is open, the bar sits at the bottom and the send and
     * expression buttons are hidden; otherwise both are shown.
     */
    private void setEditBarElementsStateUI() {
        if (whetherEditBarAtBottom()) {
            // 沉在底部
            Logs.v(TAG, "沉在底部");
            mSendBtn.setVisibility(View.GONE);
            mExpressionCV.setVisibility(View.GONE);
        } else {
            // 浮在中部
            Logs.v(TAG, "浮在中部");
            mSendBtn.setVisibility(View.VISIBLE);
            mExpressionCV.setVisibility(View.VISIBLE);
        }
    }

    private boolean whetherEditBarAtBottom() {
        boolean keyBoardIsClosed = !isKeyBoardOpened;
        boolean expressionIsClosed = mExpressionLayout.getVisibility() != View.VISIBLE;
        return keyBoardIsClosed && expressionIsClosed;
    }

    /**
     * Despite its name this only requests showing the keyboard for mContentET; it never hides it.
     */
    protected void toggleSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && mContentET != null) {
            imm.showSoftInput(mContentET, 0);
        }
    }
    
    /**
     * Does nothing while the edit text has no window token, i.e. before it is attached to a
     * window.
     */
    private void closeSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && mContentET.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(mContentET.getWindowToken(), 0);
        }
    }

    /**
     * The right tab is highlighted only when two clubs exist; otherwise a non-zero position leaves
     * the colors unchanged.
     */
    private void setSubTabTxtColor() {
        if (currPosition == 0) {
            clubLeft.setTextColor(getResources().getColor(R.color.txt_blue));
            clubRight.setTextColor(getResources().getColor(R.color.txt_black1));
        } else {
            if (clubList.size() == 2) {
                clubLeft.setTextColor(getResources().getColor(R.color.txt_black1));
                clubRight.setTextColor(getResources().getColor(R.color.txt_blue));
            }
        }

    }

    /**
     * 设置监听
     */
    public void setListener() {
        leftIv.setOnClickListener(this);
    }

    /**
     * 加载指定车友会的留言数据
     * 
     * @param AddMore
     */
    private void loadData(boolean AddMore,int position) {
        // The local account is the logged-in user's account, not the viewed user's account field,
        // and its session id goes both into the query and to getJson. A position outside clubList
        // sends no request.
        isAddMore = AddMore;
        Account account = AccountUtils.getLoginAccount(this);
        if (null != clubList && clubList.size() > position) {
            long clubId = clubList.get(position).getClubId();
            String url = "http://forum.example/comment/listCommentByUserClubId.do?" + "pageSize=" + pageSize + "&pageNo=" + pageNo + "&"
                    + "common_session_id=" + account.getSessionId() + "&" + "clubId=" + clubId;
            CacheParams cache = new CacheParams(1, false);
            AsyncDownloadUtils.getJson(this, url, account.getSessionId(), cache, httpHanler);
        }

    }

    /**
     * 留言列表请求回调
     */
    private AsyncDownloadUtils.JsonHttpHandler httpHanler = new AsyncDownloadUtils.JsonHttpHandler() {
        // A full reload clears and then replaces list with the parsed page and passes it to the
        // adapter through resetData; in add-more mode only notifyDataSetChanged is called here.
        public void onSuccess(int statusCode, org.json.JSONObject response) {
            if (isAddMore == false && list != null) {
                list.clear();
            }
            listView.stopRefresh(true);
            listView.stopLoadMore();
            list = mParser.parseCommentList(response);
            total = mParser.getTotalSize();
            if (!isAddMore) {
                adapter.resetData(list);
            }
            adapter.notifyDataSetChanged();

            showOrHideExceptionView();

        };

        public void onFailure(Context context, Throwable error, String content) {
            super.onFailure(context, error, content);
            // Setting list to null is what makes showOrHideExceptionView show the exception view
            // and hide the data views.
            list = null;
            listView.stopRefresh(false);
            listView.stopLoadMore();
            ToastUtils.showNetworkException(OtherLeaveWordActivity.this);
            showOrHideExceptionView();
        };

    };

    /**
     * A null list shows the exception view and a non-empty list shows the data. An empty, non-null
     * list leaves every visibility as it was.
     */
    private void showOrHideExceptionView() {
        if (list == null) {
            listView.setVisibility(View.INVISIBLE);
            exceptionView.setVisibility(View.VISIBLE);
            dataView.setVisibility(View.INVISIBLE);
        } else if (list != null && list.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            exceptionView.setVisibility(View.INVISIBLE);
            dataView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        listView.stopLoadMore();
        if(!isAddMore){
            //只有全部加载时刷新, 以防止用户自行删除留言时误滚回页首
            listView.stopRefresh(true);
        }
    }
    
    /**
     * The event's position indexes list directly, so it must be valid for the rows currently held.
     */
    public void onEvent(OtherLeaveWordReplyEvent event) {
        if(event != null) {
            int pos = event.getPos();
            LeaveWord bean = list.get(pos);
            Logs.d(TAG, "全部 回复 作者 pos = " + pos);
            click2AllReplyAuthor(bean);
            
        }
    }
    
    /**
     * Logged-out users are sent to login; logged-in users get the edit bar and cover, the target
     * id is recorded and the keyboard is requested for the edit text.
     */
    private void click2AllReplyAuthor(LeaveWord bean) {
        // 1、未登陆  进入登陆页面
        // 2、已登陆  开始回复
           boolean isUserLogin = AccountUtils.isLogin(getApplicationContext());
           if (!isUserLogin) {
               Logs.d(TAG, "not login");
               IntentUtils.startLogingActivityForBBSReply(this);
           } else {
               mEditLayout.setVisibility(View.VISIBLE);
               Logs.d(TAG, "has login");
               //打开回复  
               // 记录当前回复的留言
               mCommentCoverLayout.setVisibility(View.VISIBLE);
               mReplyMsgId = bean.getLeaveWordId();
               Logs.d(TAG, "进入，全部留言，点击回复按钮");
               mContentET.requestFocus();
               toggleSoftInput();
           }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.autoclub_left:
                currPosition = 0;
                pageNo = 1;
                loadData(false, currPosition);
                setSubTabTxtColor();
                break;
            case R.id.autoclub_right:
                // With fewer than two clubs the right tab opens ExactSeekActivity instead, and
                // currPosition stays as it was.
                if (clubList.size()<2) {
                    IntentUtils.startActivity(this, ExactSeekActivity.class, null);
                }else {
                currPosition = 1;
                pageNo = 1;
                loadData(false, currPosition);
                }
                setSubTabTxtColor();
                break;
            case R.id.other_leaveword_comment_cover_layout:
                // 点击通用回复的背景  弹回
                clearReplyMessageData();
                // If the keyboard was open, closing it fires OnResize, which recomputes the bar
                // itself; otherwise the recompute is posted here.
                if (!isKeyBoardOpened) {
                    setEditBarElementsState();
                }
                break;
                
            case R.id.other_leaveword_bottom_edit:
                // 点击输入框  收起表情
                mExpressionLayout.setVisibility(View.GONE);
                mExpressionCV.setChecked(false);
                break;
                
            case R.id.other_leaveword_bottom_send:
                Logs.d(TAG, "回复 留言");
                sendReply();
                break;
                
            case R.id.top_banner_left_iv:
                 customFinish();
                 break;
            default:
                break;
        }
    }
    
    /**
     * Hides the cover and fully resets the edit bar; mReplyMsgId keeps its value.
     */
    private void clearReplyMessageData() {
        mCommentCoverLayout.setVisibility(View.GONE);
        Logs.d(TAG, "放弃 全部留言，回复作者");
        resetEditBarToDefaultStatus();
    }
    
    /**
     * 回复框恢复默认样式
     */
    private void resetEditBarToDefaultStatus() {
        mEditLayout.setVisibility(View.GONE);// 设置通用评论的布局
        mContentET.setText(""); // 设置评论内容
        mContentET.setHint(""); // 设置评论hint
        mExpressionCV.setChecked(false);
        mExpressionLayout.setVisibility(View.GONE);
        closeSoftInput();
    }
    
    /**
     * Posts the reply for the club on the selected tab with replyId mReplyMsgId. The text is read
     * before the cover click clears the edit box, so this order must be kept.
     */
    private void sendReply() {
        long clubId = clubList.get(currPosition).getClubId();
        String msgContent = mContentET.getText().toString().trim();
        
        // This query string is only logged; the request actually sent is the POST below with the
        // same values as form parameters.
        String url = "http://forum.example/comment/addComment.do" + "?clubId=" + clubId + "&content=" + msgContent + "&" + "replyId=" + mReplyMsgId;
        Logs.d(TAG, "it's already post, just for log, url = " + url);
        
        Map<String, String> headers = new HashMap<String, String>();
        String sessionId = "";
        boolean isUserLogin = AccountUtils.isLogin(getApplicationContext());
        if (isUserLogin) {
            sessionId = AccountUtils.getLoginAccount(getApplicationContext()).getSessionId();
        }
        // The session goes in a Cookie header; when logged out the cookie value is empty.
        headers.put("Cookie", "common_session_id" + "=" + sessionId);
        
        RequestParams params = new RequestParams();
        params.put("clubId", clubId + "");
        params.put("content", mContentET.getText().toString().trim());
        params.put("replyId", mReplyMsgId + "");
        AsyncHttpClient.getHttpClientInstance().post("http://forum.example/comment/addComment.do", headers, params, null, msgReplyCallback);
        // Clicking the cover runs clearReplyMessageData, which closes the bar and keyboard while
        // the progress dialog waits for the response.
        mCommentCoverLayout.performClick(); // 弹回，关闭键盘
        DialogUtils.getInstance(this).showProgressDialog();
    }
    
    /**
     * Result code 0 from parseCodeMessage means success and triggers a reload of the selected club
     * at the current pageNo; other codes only show a failure toast.
     */
    JsonHttpResponseHandler msgReplyCallback = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, JSONObject response) {
            Logs.d(TAG, "msgReplyCallback onSuccess");
            DialogUtils.getInstance(OtherLeaveWordActivity.this).hideProgressDialog();
            InfoClubParser parser = InfoClubParser.getInstance(getApplicationContext());
            ResultMessage msg = parser.parseCodeMessage(response);
            if (msg.getCode() == 0) {
                Logs.d(TAG, "回复成功 " + msg.getDesc());
                ToastUtils.show(getApplicationContext(), getString(R.string.reply_message_success));
                loadData(false, currPosition); // 刷新
            } else {
                Logs.d(TAG, "回复失败 " + msg.getDesc());
                ToastUtils.show(getApplicationContext(), getString(R.string.reply_message_failure));
            }
        };
        
        @Override
        public void onFailure(Throwable error, String content) {
            // Network failure only hides the progress dialog and logs; no toast is shown and the
            // list is not reloaded.
            super.onFailure(error, content);
            DialogUtils.getInstance(OtherLeaveWordActivity.this).hideProgressDialog();
            Logs.e(TAG, "msgReplyCallback onFailure");
        };
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this page under a fixed page name on resume, paired with onPause below.
        Mofang.onResume(this, "TA的留言页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销事件总线
        BusProvider.getEventBusInstance().unregister(this);
    }
}
