/*
 * Shows a club's message board and lets the user post a new message or reply to one. loadData
 * builds the list URL from the page and club id; listHandler parses the result, replaces or
 * appends to the shared list, and enables load-more while fewer rows are loaded than the parser's
 * total. A reply tap arrives over the event bus and sets mReplyMsgId; send then either uploads a
 * new message with the chosen photos through ClubMessageSender or posts a reply with the session
 * cookie. Both success paths end in onSent, which clears the draft and reloads page one.
 */
package cn.com.zalmelia.android.browser.module.autoclub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.AutoClub;
import cn.com.zalmelia.android.browser.model.ResultMessage;
import cn.com.zalmelia.android.browser.model.event.LeaveMessageAllReplyAuthorEvent;
import cn.com.zalmelia.android.browser.module.common.PhotoListActivity;
import cn.com.zalmelia.android.browser.module.personal.myleavemessage.LeaveWord;
import cn.com.zalmelia.android.browser.module.provider.ClubMessageSender;
import cn.com.zalmelia.android.browser.module.provider.UploadListener;
import cn.com.zalmelia.android.browser.parser.InfoClubParser;
import cn.com.zalmelia.android.browser.parser.LeaveWordListParser;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.DialogUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.zalmelia.android.common.config.BusProvider;
import cn.com.zalmelia.android.common.config.HttpURLs;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.RequestParams;

import com.imofan.android.basic.Mofang;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 车友会留言板：以"club_bean"传入车友会。列出留言及回复，可发新留言（最多两张图片）或回复某条留言
 */
public class ClubMessageActivity extends BaseMultiImgActivity implements View.OnClickListener {
	/**
	 * Rows asked for per request; whether load-more stays on is decided by comparing loaded rows
	 * with the parser's total, not by this size.
	 */
	private static final int PAGE_SIZE = 20;
	private static final int REQUEST_PHOTO = 0;
	private AutoClub mClub;
	private PullToRefreshListView listView;
	private ClubMessageListAdapter adapter;
	private List<LeaveWord> list = new ArrayList<LeaveWord>();
	private LeaveWordListParser mParser = new LeaveWordListParser();
	private View exceptionView;
	private TextView nodataTV;
	private TextView photoBtn;
	private EditText contentET;
	/**
	 * Highest page merged into list; it changes only after a successful parse, so a failed
	 * load-more asks for the same next page again.
	 */
	private int pageNo = 1;
	/**
	 * Written by loadData and read by listHandler to choose between replacing and appending; a
	 * second request started before the first answers overwrites it.
	 */
	private boolean isAddMore = false;
	/** 被回复的留言，-1为发新留言 */
	private long mReplyMsgId = -1;
	/**
	 * Image paths shared with the picker and the sender; replaced whole when the picker returns
	 * and cleared after a successful send.
	 */
	private List<String> photoList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_club_message);
		// The activity needs the "club_bean" extra: mClub is read on the next line and in every
		// request.
		mClub = (AutoClub) getIntent().getSerializableExtra("club_bean");
		((TextView) findViewById(R.id.top_banner_center_title)).setText(mClub.getClubName());
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		exceptionView = findViewById(R.id.exceptionView);
		nodataTV = (TextView) findViewById(R.id.textview_tag);
		photoBtn = (TextView) findViewById(R.id.club_message_photo_btn);
		contentET = (EditText) findViewById(R.id.club_message_edit);
		adapter = new ClubMessageListAdapter(this);
		adapter.setImageFetcher(imageFetcher);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		// Load-more stays off until a successful page shows the server has more rows than are
		// loaded.
		listView.setPullLoadEnable(false);
		listView.setPullAndRefreshListViewListener(new PullToRefreshListView.PullAndRefreshListViewListener() {
			@Override
			public void onRefresh() {
				loadData(false);
			}

			@Override
			public void onLoadMore() {
				loadData(true);
			}
		});
		findViewById(R.id.top_banner_left_iv).setOnClickListener(this);
		findViewById(R.id.club_message_send).setOnClickListener(this);
		photoBtn.setOnClickListener(this);
		exceptionView.setOnClickListener(this);
		// Registered before the first load so reply taps reach onEvent; onDestroy unregisters.
		BusProvider.getEventBusInstance().register(this);
		loadData(false);
	}

	private void loadData(boolean addMore) {
		isAddMore = addMore;
		// Refresh always asks for page 1, load-more for pageNo + 1; after two loaded pages, for
		// example, it requests page 3.
		int page = addMore ? pageNo + 1 : 1;
		String url = HttpURLs.URL_CLUB_MESSAGE_LIST + "?pageSize=" + PAGE_SIZE + "&pageNo=" + page
				+ "&clubId=" + mClub.getClubId();
		// A logged-out user sends an empty session id.
		String sessionId = AccountUtils.isLogin(this) ? AccountUtils.getLoginAccount(this).getSessionId() : "";
		AsyncDownloadUtils.getJson(this, url, sessionId, new CacheParams(1, false), listHandler);
	}

	private AsyncDownloadUtils.JsonHttpHandler listHandler = new AsyncDownloadUtils.JsonHttpHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			// Stops both indicators, whichever one started the request.
			listView.stopRefresh(true);
			listView.stopLoadMore();
			List<LeaveWord> page = mParser.parseCommentList(response);
			// A page the parser cannot read is handled like a network failure.
			if (page == null) {
				showException();
				return;
			}
			// Recomputes the same page number loadData requested, now that the page has really
			// arrived.
			pageNo = isAddMore ? pageNo + 1 : 1;
			if (!isAddMore) {
				list.clear();
			}
			list.addAll(page);
			adapter.resetData(list);
			adapter.notifyDataSetChanged();
			// Example: a total of 45 with 40 rows loaded keeps load-more on; once the next page
			// brings the count to 45 it turns off.
			listView.setPullLoadEnable(list.size() < mParser.getTotalSize());
			exceptionView.setVisibility(View.GONE);
			// The empty-list text shows only after a successful load that returned no rows at all.
			nodataTV.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onFailure(Context context, Throwable error, String content) {
			super.onFailure(context, error, content);
			listView.stopRefresh(false);
			listView.stopLoadMore();
			showException();
		}
	};

	private void showException() {
		// The error view appears only when no rows are shown; a failed refresh over existing rows
		// leaves them on screen.
		if (list.isEmpty()) {
			exceptionView.setVisibility(View.VISIBLE);
		}
	}

	/** 留言行上的"回复" */
	public void onEvent(LeaveMessageAllReplyAuthorEvent event) {
		// Looks the row up in the adapter by the event's position and ignores a null row; a
		// logged-out user is sent to login instead of entering reply mode.
		LeaveWord bean = (LeaveWord) adapter.getItem(event.getPos());
		if (bean == null) {
			return;
		}
		if (!AccountUtils.isLogin(this)) {
			IntentUtils.startLogingActivityForBBSReply(this);
			return;
		}
		// From here on send posts a reply to this message, until onSent sets mReplyMsgId back to
		// -1.
		mReplyMsgId = bean.getLeaveWordId();
		contentET.setHint("回复 " + bean.getUserName());
		contentET.requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_banner_left_iv:
			customFinish();
			break;
		case R.id.exceptionView:
			exceptionView.setVisibility(View.GONE);
			loadData(false);
			break;
		case R.id.club_message_photo_btn:
			Intent intent = new Intent(this, PhotoListActivity.class);
			// Passes the current selection so the picker can show it, with a cap of two images.
			intent.putExtra("photoList", (Serializable) photoList);
			intent.putExtra("max_count", 2);
			startActivityForResult(intent, REQUEST_PHOTO);
			break;
		case R.id.club_message_send:
			send();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选图页确认时以RESULT_CANCELED带回"photoList"
		if (requestCode == REQUEST_PHOTO && data != null && data.getSerializableExtra("photoList") != null) {
			// resultCode is not checked, so any return that carries a list replaces the selection;
			// the copy keeps photoList a mutable ArrayList that onSent can clear.
			photoList = new ArrayList<String>((List<String>) data.getSerializableExtra("photoList"));
			// Example: two images give the label "图片(2)", none gives "图片".
			photoBtn.setText(photoList.isEmpty() ? "图片" : "图片(" + photoList.size() + ")");
		}
	}

	private void send() {
		String content = contentET.getText().toString().trim();
		// Blank or whitespace-only text sends nothing, even when photos are chosen.
		if (TextUtils.isEmpty(content)) {
			return;
		}
		if (!AccountUtils.isLogin(this)) {
			IntentUtils.startLogingActivityForBBSReply(this);
			return;
		}
		// Every result path hides this dialog: onSent, the reply failure branches and
		// sendListener.onFail.
		DialogUtils.getInstance(this).showProgressDialog();
		// -1 means a new message, which goes through ClubMessageSender with the photos; otherwise
		// the reply is posted as form fields with clubId, content and replyId, and no photos.
		if (mReplyMsgId == -1) {
			new ClubMessageSender().send(HttpURLs.URL_LEAVE_MESSGE_OR_REPLY, mClub.getClubId(), photoList, content, sendListener);
			return;
		}
		Map<String, String> headers = new HashMap<String, String>();
		// The reply request carries the login session as a cookie header.
		headers.put("Cookie", "common_session_id=" + AccountUtils.getLoginAccount(this).getSessionId());
		RequestParams params = new RequestParams();
		params.put("clubId", mClub.getClubId() + "");
		params.put("content", content);
		params.put("replyId", mReplyMsgId + "");
		AsyncHttpClient.getHttpClientInstance().post(HttpURLs.URL_LEAVE_MESSGE_OR_REPLY, headers, params, null, replyHandler);
	}

	private JsonHttpResponseHandler replyHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			ResultMessage msg = InfoClubParser.getInstance(getApplicationContext()).parseCodeMessage(response);
			// Code 0 counts as success; any other code shows the failure toast and keeps the text
			// and reply target so the user can retry.
			if (msg.getCode() == 0) {
				onSent(getString(R.string.reply_message_success));
			} else {
				DialogUtils.getInstance(ClubMessageActivity.this).hideProgressDialog();
				ToastUtils.show(getApplicationContext(), getString(R.string.reply_message_failure));
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			DialogUtils.getInstance(ClubMessageActivity.this).hideProgressDialog();
			ToastUtils.show(getApplicationContext(), getString(R.string.reply_message_failure));
		}
	};

	private UploadListener sendListener = new UploadListener() {
		@Override
		public void onFail(int sendState) {
			DialogUtils.getInstance(ClubMessageActivity.this).hideProgressDialog();
			ToastUtils.show(getApplicationContext(), "留言失败");
		}

		// Upload progress and total are not shown on this page.
		@Override
		public void onProgress(int progress) {
		}

		@Override
		public void onTotal(int total) {
		}

		@Override
		public void onSuccess() {
			onSent("留言成功");
		}
	};

	/** 发送成功：清空输入和图片，回到发新留言，重新加载第一页 */
	private void onSent(String toast) {
		DialogUtils.getInstance(this).hideProgressDialog();
		ToastUtils.show(getApplicationContext(), toast);
		contentET.setText("");
		contentET.setHint("留言");
		mReplyMsgId = -1;
		photoList.clear();
		photoBtn.setText("图片");
		loadData(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "车友会留言板页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate.
		BusProvider.getEventBusInstance().unregister(this);
	}
}
