/*
 * Shows a club's member list in a pull-to-refresh grid, loaded page by page from a JSON endpoint,
 * and lets a user whose local admin type for the club is 2 change other members' roles. onCreate
 * reads the club from the intent and wires the views, then initData starts the first request. The
 * response callback parses each page, merges it into mDatas and toggles load-more against the
 * server's total. The flags isLoading, isLoadCompleted and mPageNum are shared by onRefresh,
 * onLoadMore and the callbacks to keep one request in flight and track the page. Role changes go
 * out as separate POSTs whose results are only toasted.
 */
package cn.com.zalmelia.android.browser.module.autoclub.member;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.databases.InfoClubDBManager;
import cn.com.zalmelia.android.browser.model.AutoClub;
import cn.com.zalmelia.android.browser.model.MemberInfo;
import cn.com.zalmelia.android.browser.model.ResultMessage;
import cn.com.zalmelia.android.browser.module.personal.OthersHomeActivity;
import cn.com.zalmelia.android.browser.parser.ClubMemberListParser;
import cn.com.zalmelia.android.browser.parser.InfoClubParser;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.DialogUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.zalmelia.android.common.widget.pulltorefreshgridview.PullToRefreshBase;
import cn.com.zalmelia.android.common.widget.pulltorefreshgridview.PullToRefreshGridView;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车友会成员页面<br/>
 */
public class ClubNormalMembersActivity_old extends BaseMultiImgActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		PullToRefreshBase.OnRefreshListener {
	private static final String TAG = ClubNormalMembersActivity_old.class
			.getSimpleName();
	/**
	 * Page size sent with every list request; with 20 per page and a total of 45, pages 1, 2 and 3
	 * bring mDatas to 20, 40 and 45.
	 */
	private static int PAGE_COUNT = 20;

	private ImageView mTopBackIV = null;
	private TextView mTopTitleTV = null;
	private RelativeLayout mApplyLayout = null;
	private LinearLayout mMembCountLayout = null;
	private TextView mMembCountTV = null;
	private PullToRefreshGridView mPullContair = null;
	private GridView mGridView = null;
	private LinearLayout mExceptionView = null;
	private ProgressBar mProgressBar = null;
	private MemberGridAdapter mAdapter = null;

	/**
	 * Every member loaded so far, across pages, in display order; the adapter is reset from this
	 * list after each page.
	 */
	private List<MemberInfo> mDatas = new ArrayList<MemberInfo>();
	/**
	 * Buffer for the current page only: admins then members from the latest response, cleared
	 * before each parse.
	 */
	private List<MemberInfo> tempList = new ArrayList<MemberInfo>();
	/**
	 * Applicant list from the first response that had one; later responses do not replace it once
	 * set. It is handed to the judge screen.
	 */
	private List<MemberInfo> mApplyers = null;
	private AutoClub mClub = null;
	/**
	 * Stays -1 when the intent has no club, and requestNetData then sends nothing.
	 */
	private long mClubId = -1;

	private ClubMemberListParser mParser = null;

	/**
	 * 1-based page number; onRefresh resets it to 1 and onLoadMore increments it before
	 * requesting.
	 */
	private int mPageNum = 1;
	private boolean isRefreshOrLoadMore = false; // 是否由下拉刷新或加载更多触发的请求

	/**
	 * Set only after a request is dispatched and cleared in each callback; onRefresh and
	 * onLoadMore skip while it is true.
	 */
	private boolean isLoading = false; // 是否正在加载，保证同时只有一次加载请求
	/**
	 * Set by handleResponse when the loaded count reaches the server total; onLoadMore does
	 * nothing while it is true.
	 */
	private boolean isLoadCompleted = false; // 判断是否加载结束

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_members_layout);
		findView();
		initData();
	}

	@SuppressWarnings("deprecation")
	private void findView() {
		Intent intent = getIntent();
		if (intent != null) {
			mClub = (AutoClub) intent.getSerializableExtra("club_bean");
			if (mClub != null) {
				mClubId = mClub.getClubId();
			}
		}

		mTopBackIV = (ImageView) findViewById(R.id.top_banner_left_iv);
		mTopTitleTV = (TextView) findViewById(R.id.top_banner_center_title);
		mTopBackIV.setVisibility(View.VISIBLE);
		mTopTitleTV.setText(R.string.member_txt);

		mApplyLayout = (RelativeLayout) findViewById(R.id.members_apply_layout);
		mMembCountLayout = (LinearLayout) findViewById(R.id.members_all_count_layout);
		mMembCountTV = (TextView) findViewById(R.id.members_all_count_tv);

		// Only a user whose stored admin type for this club is 2 sees the applicant entry.
		if (isChief()) {
			Logs.d(TAG, "is Chief");
			mApplyLayout.setVisibility(View.VISIBLE);
		} else {
			Logs.d(TAG, "not chief");
			mApplyLayout.setVisibility(View.GONE);
		}

		mPullContair = (PullToRefreshGridView) findViewById(R.id.members_members_grid);
		mPullContair
				.setTimeTag("ClubNormalMembersActivity_" + mClubId);
		mGridView = mPullContair.getRefreshableView();
		mExceptionView = (LinearLayout) findViewById(R.id.exceptionView);
		mProgressBar = (ProgressBar) findViewById(R.id.app_progressbar);

		mExceptionView.setOnClickListener(this);
		mPullContair.setOnRefreshListener(this);
		mGridView.setOnItemLongClickListener(this);
		mApplyLayout.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);
		mTopBackIV.setOnClickListener(this);
	}

	/**
	 * Queried from the local club database on every call, so item clicks use the value stored at
	 * that moment.
	 */
	private boolean isChief() {
		return InfoClubDBManager.getInstance(getApplicationContext())
				.getAdminType(mClubId) == 2;
	}

	/**
	 * The adapter starts empty and is filled by refreshUI once the first page arrives.
	 */
	private void initData() {
		mParser = new ClubMemberListParser();
		mDatas = new ArrayList<MemberInfo>();
		mAdapter = new MemberGridAdapter(getApplicationContext(), 0);
		mGridView.setAdapter(mAdapter);

		requestNetData();
	}

	private void requestNetData() {
		if (mClubId == -1) {
			return;
		}
		// The full-screen progress bar is only for the first load or a retry from the error view;
		// pull gestures show their own indicator.
		if (!isRefreshOrLoadMore) {
			setProgressBarVisible(View.VISIBLE);
		}
		// With no logged-in account the request still goes out, with an empty session id.
		String sessionId = "";
		if (AccountUtils.getLoginAccount(getApplicationContext()) != null) {
			sessionId = AccountUtils.getLoginAccount(getApplicationContext())
					.getSessionId();
		}
		CacheParams cacheParams = new CacheParams(1, false);
		String url = "https://forum.example/member/getMemberByClubId.do?clubId=" + mClubId + "&isShowAdmin=0"
				+ "&pageNo=" + mPageNum + "&pageSize=" + PAGE_COUNT;
		Logs.d(TAG, "url = " + url);
		AsyncDownloadUtils.getJson(
				getApplicationContext(),
				url,
				sessionId, cacheParams,callback);

		// Set after the request is handed off, which blocks overlapping refresh and load-more
		// calls until a callback clears it.
		isLoading = true;
	}

	private void setProgressBarVisible(int code) {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(code);
		}
		// Showing the progress bar always hides the error view, so a retry from the error view
		// replaces it with the spinner.
		if (code == View.VISIBLE) {
			setErrorViewVisible(View.GONE);
		}
	}

	private void setErrorViewVisible(int code) {
		if (mExceptionView != null) {
			mExceptionView.setVisibility(code);
		}
	}

	AsyncDownloadUtils.JsonHttpHandler callback = new AsyncDownloadUtils.JsonHttpHandler() {
		@Override
		public void onSuccess(int statusCode, JSONArray response) {
			Logs.d(TAG, "onSuccess JSONArray");
			setProgressBarVisible(View.GONE);
			isLoading = false;
		}

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			Logs.d(TAG, "onSuccess JSONObject response " + response);
			isLoading = false;
			setProgressBarVisible(View.GONE);
			// 停止刷新和加载更多
			stopRefreshAndLoadMore(true);
			handleResponse(response);
		}

		@Override
		public void onFailure(Context context, Throwable error, String content) {
			super.onFailure(context, error, content);
			Logs.e(TAG, "onFailure content = " + content);
			isLoading = false;
			// A failed later page is requested again on the next load-more.
			if (mPageNum > 1) {
				mPageNum--;
			}
			// 停止刷新和加载更多
			stopRefreshAndLoadMore(false);

			// The error view appears only when the failure was not caused by a pull gesture; after
			// a failed refresh or load-more the existing grid stays visible.
			if (!isRefreshOrLoadMore) {
				setProgressBarVisible(View.GONE);

				setErrorViewVisible(View.VISIBLE);
			}
		}
	};

	private void stopRefreshAndLoadMore(boolean canModifyHeaderTimeStamp) {
		mPullContair.onLoadComplete();
		mPullContair.onRefreshComplete();
	}

	/**
	 * Parses one page, appends or replaces the grid data, then decides whether load-more stays
	 * available by comparing the accumulated count with the server total.
	 */
	protected void handleResponse(JSONObject response) {
		Logs.d(TAG, "handleResponse");
		mParser.parseIgnoreAdminType(response);
		if (tempList == null) {
			tempList = new ArrayList<MemberInfo>();
		}
		tempList.clear();
		// Admins are added before members, so each page shows its admins first.
		if (mParser.getAdmins() != null) {
			tempList.addAll(mParser.getAdmins());
		}

		if (mParser.getMembers() != null) {
			tempList.addAll(mParser.getMembers());
		}

		refreshUI();
		Logs.d(TAG,
				"allmem:  "
						+ (mParser.getAllMember() == null ? "0" : mParser
								.getAllMember().size()));
		Logs.d(TAG,
				"admins:  "
						+ (mParser.getAdmins() == null ? "0" : mParser
								.getAdmins().size()));
		Logs.d(TAG,
				"members: "
						+ (mParser.getMembers() == null ? "0" : mParser
								.getMembers().size()));
		Logs.d(TAG,
				"applys:  "
						+ (mParser.getApplys() == null ? "0" : mParser
								.getApplys().size()));

		// Only the first non-null applicant list is kept; if a response has none, the next
		// response can still set it.
		if (mApplyers == null) {
			mApplyers = mParser.getApplys();
		}

		Logs.d(TAG, "Total = " + mParser.getTotalSize());
		// mDatas already holds this page at this point, because refreshUI ran above; for example,
		// a total of 45 with 40 loaded keeps load-more on.
		if (mParser.getTotalSize() > mDatas.size()) {
			Logs.d(TAG, "with sessionId onSuccess 还有数据");
			setPullAndLoadMoreFeature(true, true);
			isLoadCompleted = false;
		} else {
			Logs.i(TAG, "with sessionId onSuccess 没有更多数据了~");
			setPullAndLoadMoreFeature(true, false);
			isLoadCompleted = true;
		}

		mMembCountLayout.setVisibility(View.VISIBLE);
		// Shows the server-reported total, not the number of members loaded so far.
		mMembCountTV.setText("" + mParser.getTotalSize());
	}

	private void setPullAndLoadMoreFeature(boolean canRefresh,
			boolean canLoadMore) {
		mPullContair.setPullToRefreshEnabled(canRefresh);
		mPullContair.setPullToLoadMoreEnabled(canLoadMore);
	}

	/**
	 * Page 1 replaces the list, so a pull refresh discards older pages; any later page is
	 * appended.
	 */
	private void refreshUI() {
		if (tempList != null) {
			if (mPageNum == 1) {
				mDatas.clear();
			}
			mDatas.addAll(tempList);
		}

		Logs.d(TAG, "mDatas : " + mDatas.size());

		if (mDatas != null && mAdapter != null) {
			mAdapter.resetData(mDatas);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Handles the result of a role change: a code of 0 toasts success and any other code toasts
	 * failure. The member grid is not reloaded afterwards.
	 */
	JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			Logs.d(TAG, "onSuccess");
			ResultMessage msg = InfoClubParser.getInstance(
					getApplicationContext()).parseCodeMessage(response);
			if (msg.getCode() == 0) {
				ToastUtils.show(getApplicationContext(), getResources()
						.getString(R.string.excute_success));
			} else {
				ToastUtils.show(getApplicationContext(), getResources()
						.getString(R.string.excute_failure));
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			Logs.e(TAG, "onFailure");
		}

	};

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fixed page label is passed on resume, paired with the onPause call above.
		Mofang.onResume(this, "车友会成员页");
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.members_apply_layout:
			Intent intent = new Intent(this, ClubMembersJudgeActivity.class);
			if (mApplyers != null) {
				// The applicant list is passed only if a response has already supplied it.
				intent.putParcelableArrayListExtra("applyList",
						(ArrayList<MemberInfo>) mApplyers);
			}
			if (mClub != null) {
				intent.putExtra("club_bean", mClub);
			}
			customStartActivity(intent);
			break;
		case R.id.exceptionView:
			// Retrying from the error view requests the current page number again.
			requestNetData();
			break;

		case R.id.top_banner_left_iv:
			customFinish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		Logs.d(TAG, "onItemLongClick pos = " + position);
		if (isChief() && mDatas != null && position < mDatas.size()) {
			showAuthorityDialog(position);
		}
		// Returning true consumes the long press, so the plain item click does not also run.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		Logs.d(TAG, "onItemClick pos =" + position);
		// A user with admin type 2 gets the management dialog on a plain tap too; others go
		// straight to the member's profile.
		if (isChief()) {
			if (mDatas != null && position < mDatas.size()) {
				showAuthorityDialog(position);
			}
		} else {

			if (mDatas != null && position < mDatas.size()) {
				MemberInfo news = (MemberInfo) mDatas.get(position);

				// The user id is passed to the profile screen as a string.
				String uid = "" + news.getUserId();

				Bundle bundle = new Bundle();
				bundle.putString("userId", uid);
				IntentUtils.startActivity4OtherCenter(this,
						OthersHomeActivity.class, bundle);
			}
		}
	}

	/**
	 * Posts one role change for targetId. The session goes in a Cookie header, and the logged-in
	 * user id goes in the body as userId. type takes the codes used by the dialog below: 1
	 * transfers the chief role, 2 sets a vice chief, 3 sets an ordinary member, 4 removes the
	 * member from the club.
	 */
	private void editMemberPermission(String targetId, int type) {
		String sessionId = "";
		String userId = "";
		if (AccountUtils.getLoginAccount(getApplicationContext()) != null) {
			sessionId = AccountUtils.getLoginAccount(getApplicationContext())
					.getSessionId();
			userId = AccountUtils.getLoginAccount(getApplicationContext())
					.getUserId();
		}
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Referer", "appAutoClub");
		headers.put("Cookie", "common_session_id=" + sessionId);
		RequestParams params = new RequestParams();
		params.put("clubId", "" + mClubId);
		params.put("userId", userId);
		params.put("targetId", "" + targetId);
		params.put("type", "" + type);
		AsyncHttpClient
				.getHttpClientInstance()
				.post("https://forum.example/member/operation.do", headers,
						params, null, responseHandler);
	}

	/**
	 * Callers check the position against mDatas first; this method indexes mDatas directly.
	 */
	public void showAuthorityDialog(final int position) {
		View manageAuthorityView = getLayoutInflater().inflate(
				R.layout.dialog_manage_authority_layout, null);
		final Dialog dialog = DialogUtils.showCustomDialogNoTitle(
				ClubNormalMembersActivity_old.this, manageAuthorityView);
		TextView textviwOtherCenter = (TextView) manageAuthorityView
				.findViewById(R.id.textview_view_infocenter);
		TextView textviewViewMember = (TextView) manageAuthorityView
				.findViewById(R.id.textview_view_member);
		TextView textviewMakeOverChair = (TextView) manageAuthorityView
				.findViewById(R.id.textview_make_over_chair);
		TextView textviewSetViceChairman = (TextView) manageAuthorityView
				.findViewById(R.id.textview_set_vice_chairman);
		TextView textviewRemovePost = (TextView) manageAuthorityView
				.findViewById(R.id.textview_remove_post);
		ImageView removePostLine = (ImageView) manageAuthorityView
				.findViewById(R.id.textview_remove_post_line);
		TextView textviewRemoveFromClub = (TextView) manageAuthorityView
				.findViewById(R.id.textview_remove_from_club);
		TextView textviewCancle = (TextView) manageAuthorityView
				.findViewById(R.id.textview_cancle);

		// The member is captured when the dialog opens, so role actions target this member even if
		// the list reloads while the dialog is open. The two view actions re-read mDatas at click
		// time.
		final MemberInfo bean = mDatas.get(position);

		// The option at textview_remove_post, with its divider, shows only for members whose admin
		// type is 1.
		if (bean.getAdminType() != 1) {
			textviewRemovePost.setVisibility(View.GONE);
			removePostLine.setVisibility(View.GONE);
		} else {
			textviewRemovePost.setVisibility(View.VISIBLE);
			removePostLine.setVisibility(View.VISIBLE);
		}

		textviwOtherCenter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取点击的item的数据
				if (mDatas != null && position < mDatas.size()) {

					MemberInfo news = (MemberInfo) mDatas.get(position);
					// A null entry only returns, which leaves the dialog open.
					if (news == null) {
						return;
					}

					String uid = "" + news.getUserId();

					Bundle bundle = new Bundle();
					bundle.putString("userId", uid);
					IntentUtils.startActivity4OtherCenter(ClubNormalMembersActivity_old.this,
							OthersHomeActivity.class, bundle);
				}

				dialog.dismiss();
			}
		});

		textviewViewMember.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDatas != null && position < mDatas.size()) {

					showMemberInfoDialog(position);
				}
				dialog.dismiss();
			}
		});

		textviewMakeOverChair.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 转移圈主
				editMemberPermission(bean.getUserId() + "", 1);
				dialog.dismiss();
			}
		});
		textviewSetViceChairman.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 设置副圈主
				editMemberPermission(bean.getUserId() + "", 2);
				dialog.dismiss();
			}
		});
		textviewRemovePost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 设置普通成员
				editMemberPermission(bean.getUserId() + "", 3);
				dialog.dismiss();
			}
		});
		textviewRemoveFromClub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 踢出车友会
				editMemberPermission(bean.getUserId() + "", 4);
				dialog.dismiss();
			}
		});
		textviewCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Fills a read-only dialog from the member at that position; callers check the index first.
	 * The avatar loads through the inherited imageFetcher.
	 */
	public void showMemberInfoDialog(int poition) {
		MemberInfo memberInfo = mDatas.get(poition);
		View menberInfoView = getLayoutInflater().inflate(
				R.layout.dialog_menbers_detail_layout, null);
		final Dialog dialog = DialogUtils.showCustomDialogNoTitle(
				ClubNormalMembersActivity_old.this, menberInfoView);
		ImageView imageviewAvatar = (ImageView) menberInfoView
				.findViewById(R.id.imageview_avatar);
		TextView textviewNickname = (TextView) menberInfoView
				.findViewById(R.id.textview_nickname);
		TextView textviewName = (TextView) menberInfoView
				.findViewById(R.id.textview_name);
		TextView textviewFavCar = (TextView) menberInfoView
				.findViewById(R.id.textview_fav_car);
		TextView textviewPhone = (TextView) menberInfoView
				.findViewById(R.id.textview_phone);
		TextView textviewArea = (TextView) menberInfoView
				.findViewById(R.id.textview_area);
		TextView textviewCancle = (TextView) menberInfoView
				.findViewById(R.id.textview_cancle);

		imageFetcher.loadImage(memberInfo.getAvatarUrl(), imageviewAvatar);
		textviewNickname.setText(memberInfo.getNickName());
		textviewName.setText(memberInfo.getUserName());
		textviewFavCar.setText(memberInfo.getVipInfo());
		textviewPhone.setText(memberInfo.getPhoneNum());
		// Province and city are joined with no separator.
		textviewArea.setText(memberInfo.getProvince() + memberInfo.getCity());

		textviewCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onRefresh() {
		Logs.i(TAG, "onRefresh isLoading = " + isLoading);
		// A refresh that arrives while another request is in flight is dropped, not queued.
		if (!isLoading) {
			isRefreshOrLoadMore = true;
			mPageNum = 1;
			requestNetData();
		}
	}

	@Override
	public void onLoadMore() {
		Logs.d(TAG, "onLoadMore");
		// Load-more is ignored once every member is loaded or while a request is running. If a
		// later page fails, the onFailure callback steps mPageNum back, and the next load-more
		// increments it to the same page again.
		if (!isLoadCompleted && !isLoading) {
			isRefreshOrLoadMore = true;
			mPageNum++;
			requestNetData();
		}
	}
}
