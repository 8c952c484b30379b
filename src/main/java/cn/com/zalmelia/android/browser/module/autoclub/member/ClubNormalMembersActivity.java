/*
 * Shows the members of one car club, passed in as the "club_bean" extra, in a grid placed as the
 * header of a pull-to-refresh list, and loads them page by page from the club server.
 * requestNetData sends the request, and the callback handler clears the loading flags and passes
 * the JSON to handleResponse. handleResponse parses it, appends the page to mDatas through
 * refreshUI, updates the applicant and total counts, and decides whether more pages remain. The
 * flags isLoading, isRefreshOrLoadMore and isLoadCompleted are shared by the pull callbacks and
 * the response handlers, and they gate duplicate requests. When the local database marks the user
 * with admin type 2, tapping a member opens a dialog that posts permission changes; any other user
 * is sent to the member's home page instead.
 */
package cn.com.zalmelia.android.browser.module.autoclub.member;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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
import cn.com.zalmelia.android.browser.module.autoclub.ClubMessageListAdapter;
import cn.com.zalmelia.android.browser.module.personal.OthersHomeActivity;
import cn.com.zalmelia.android.browser.parser.ClubMemberListParser;
import cn.com.zalmelia.android.browser.parser.InfoClubParser;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils.JsonHttpHandler;
import cn.com.zalmelia.android.browser.utils.DialogUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.zalmelia.android.common.widget.FxdGridView;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListView;
import cn.com.zalmelia.android.common.widget.refreshlist.PullToRefreshListView.PullAndRefreshListViewListener;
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
 * 普通成员查看成员信息页面
 */
public class ClubNormalMembersActivity extends BaseMultiImgActivity implements OnClickListener, OnItemClickListener, OnItemLongClickListener, PullAndRefreshListViewListener {

	private static final String TAG = ClubNormalMembersActivity.class.getSimpleName();
	/**
	 * Page size, sent as pageSize with each request; handleResponse compares the server total
	 * against the loaded count rather than against this value.
	 */
	private static int PAGE_COUNT = 20;
	private ImageView mTopBackIV = null;
	private TextView mTopTitleTV = null;

	private RelativeLayout mApplyLayout = null;
	private TextView mApplyCountTV = null;
	private LinearLayout mMembCountLayout = null;
	private TextView mMembCountTV = null;

	private PullToRefreshListView mPullListView = null;
	private FxdGridView mGridView = null;
	private LinearLayout mExceptionView = null;
	private ProgressBar mProgressBar = null;

	private MemberGridAdapter mAdapter = null;
	private List<MemberInfo> mDatas = new ArrayList<MemberInfo>();
	/**
	 * Holds only the page just parsed, with admins first and then members; refreshUI merges it
	 * into mDatas.
	 */
	private List<MemberInfo> tempList = new ArrayList<MemberInfo>();
	
	/**
	 * Applicants from the last response; they are passed to the judge screen when the apply row is
	 * tapped.
	 */
	private List<MemberInfo> mApplyers = null;
	private AutoClub mClub = null;//车友会对象
	/**
	 * Stays -1 when the intent carries no club, and requestNetData then sends nothing.
	 */
	private long mClubId = -1;
	private ClubMemberListParser mParser = null;//成员解析器
	/**
	 * Page numbers start at 1; onLoadMore raises it before a request and onFailure lowers it
	 * again.
	 */
	private int mPageNum = 1;//加载第几页数据

	/**
	 * True while a request was started by a pull gesture, so the full-screen progress bar and
	 * error view stay hidden for that request.
	 */
	private boolean isRefreshOrLoadMore = false;
	/**
	 * Set when a request is sent and cleared in every callback branch; while it is set, onRefresh
	 * and onLoadMore do nothing.
	 */
	private boolean isLoading = false;
	/**
	 * Becomes true once the loaded count reaches the server total, which stops onLoadMore from
	 * asking for more pages.
	 */
	private boolean isLoadCompleted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_members_layout);
		// findView must run before initData, because initData sets the adapter on mGridView and
		// requestNetData uses mClubId, both of which findView assigns.
		findView();
		initData();
	}

	private void findView() {
		Intent intent = this.getIntent();
		if (intent != null) {
			mClub = (AutoClub) intent.getSerializableExtra("club_bean");
			if(mClub!=null){
				mClubId = mClub.getClubId();
			}
		}
		mTopBackIV = (ImageView) findViewById(R.id.top_banner_left_iv);
		mTopTitleTV = (TextView) findViewById(R.id.top_banner_center_title);

		mTopBackIV.setVisibility(View.VISIBLE);
		mTopTitleTV.setText(R.string.member_txt);

		mApplyLayout = (RelativeLayout) findViewById(R.id.members_apply_layout);
		mApplyCountTV = (TextView) findViewById(R.id.members_apply_count_tv);
		mMembCountLayout = (LinearLayout) findViewById(R.id.members_all_count_layout);
		mMembCountTV = (TextView) findViewById(R.id.members_all_count_tv);
		if (isChief()) {
			Logs.d(TAG, "is Chief");
			mApplyLayout.setVisibility(View.VISIBLE);
		} else {
			Logs.d(TAG, "not chief");
			mApplyLayout.setVisibility(View.GONE);
		}

		mPullListView = (PullToRefreshListView) findViewById(R.id.members_members_grid);
		// The refresh timestamp is kept per club, so each club shows its own last-refresh time.
		mPullListView.setTimeTag("ClubNormalMembersActivity_" + mClubId);
		View view = LayoutInflater.from(this).inflate(R.layout.club_member_header_grid, null);
		mGridView = (FxdGridView) view.findViewById(R.id.member_header_grid);
		mPullListView.addHeaderView(view);
		// The grid sits inside the list's header view, so grid positions index straight into
		// mDatas, while the list itself gets a separate adapter.
		mPullListView.setAdapter(new ClubMessageListAdapter(getApplicationContext()));

		mExceptionView = (LinearLayout) findViewById(R.id.exceptionView);
		mProgressBar = (ProgressBar) findViewById(R.id.app_progressbar);

		mExceptionView.setOnClickListener(this);
		mPullListView.setPullAndRefreshListViewListener(this);
		mApplyLayout.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
		mTopBackIV.setOnClickListener(this);
		setPullAndLoadMoreFeature(true, true);
	}
	
	/**
	 * 判断当前登陆用户是否是本车友会的会长
	 * @return
	 */
	private boolean isChief(){
		// Reads the admin type from the local database on every call, so the chief check reflects
		// the current stored value each time the user taps.
		return InfoClubDBManager.getInstance(getApplicationContext()).getAdminType(mClubId) == 2;
	}

	private void initData() {
		mParser = new ClubMemberListParser();
		mDatas = new ArrayList<MemberInfo>();
		// The adapter starts empty and receives mDatas through resetData once a page arrives.
		mAdapter = new MemberGridAdapter(getApplicationContext(), 0);
		mAdapter.setImageFetcher(imageFetcher);
		mGridView.setAdapter(mAdapter);
		requestNetData();
	}

	private void requestNetData() {
		if (mClubId != -1) {
			// Only a first or retried load with nothing on screen shows the full-screen spinner;
			// pull gestures use the list's own indicators.
			if (!isRefreshOrLoadMore && (mDatas == null || mDatas.isEmpty())) {
				setProgressBarVisible(View.VISIBLE);
			}
			// With no logged-in account the session stays empty and the request is still sent.
			String sessionId = "";
			if (AccountUtils.getLoginAccount(getApplicationContext()) != null) {
				sessionId = AccountUtils.getLoginAccount(getApplicationContext()).getSessionId();
			}
			Logs.d(TAG, "sessionId set = " + (sessionId != null && sessionId.length() > 0));
			// CacheParams controls response caching for this request through AsyncDownloadUtils.
			CacheParams cacheParams = new CacheParams(1, false);

			String url = "http://club.carclub.example/member/getMemberByClubId.do?clubId=" + mClubId + "&isShowAdmin=0" + "&pageNo=" + mPageNum + "&pageSize=" + PAGE_COUNT;
			Logs.d(TAG, "url = " + url);
			AsyncDownloadUtils.getJson(getApplicationContext(), url, sessionId, cacheParams, callback);

			// The flag is set only after the request has been sent, and only when a club id
			// exists, so a missing club never leaves pull actions blocked.
			isLoading = true;
		}
	}

	private void setProgressBarVisible(int code) {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(code);
		}
		// Showing the spinner always hides the error view, so a retry from the error view replaces
		// it with the spinner.
		if (code == View.VISIBLE) {
			setErrorViewVisible(View.GONE);
		}
	}

	private void setErrorViewVisible(int code) {
		if (mExceptionView != null) {
			mExceptionView.setVisibility(code);
		}
	}

	/**
	 * Both indicators are stopped because the same handler serves refresh and load-more; the flag
	 * decides whether the header timestamp is updated, which happens on success only.
	 */
	private void stopRefreshAndLoadMore(boolean canModifyHeaderTimeStamp) {
		mPullListView.stopLoadMore();
		mPullListView.stopRefresh(canModifyHeaderTimeStamp);
	}
	
	JsonHttpHandler callback = new JsonHttpHandler() {
		@Override
		public void onSuccess(int statusCode, JSONArray response) {
			Logs.d(TAG, "onSuccess JSONArray");
			isRefreshOrLoadMore = false;
			setProgressBarVisible(View.GONE);
			isLoading = false;
		}

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			Logs.d(TAG, "onSuccess JSONObject response " + response);
			isLoading = false;
			setProgressBarVisible(View.GONE);
			stopRefreshAndLoadMore(true);
			isRefreshOrLoadMore = false;
			handleResponse(response);
		}

		@Override
		public void onFailure(Context context, Throwable error, String content) {
			super.onFailure(context, error, content);
			Logs.e(TAG, "onFailure content = " + content);
			isLoading = false;
			stopRefreshAndLoadMore(false);
			// Rolls back the page that onLoadMore incremented, so the next load-more asks for the
			// same page again. Page 1 is never lowered.
			if (mPageNum > 1) {
				mPageNum--;
			}
			// The error view appears only for non-pull loads; a failed pull just stops its
			// indicator and leaves the loaded items on screen.
			if (!isRefreshOrLoadMore) {
				setProgressBarVisible(View.GONE);
				setErrorViewVisible(View.VISIBLE);
			}
			isRefreshOrLoadMore = false;
		}
	};
	
	protected void handleResponse(JSONObject response) {
		Logs.d(TAG, "handleResponse");
		// parseIgnoreAdminType fills the parser's admin, member, applicant and total values that
		// the code below reads.
		mParser.parseIgnoreAdminType(response);
		if (tempList == null) {
			tempList = new ArrayList<MemberInfo>();
		}
		// The list is cleared so that tempList holds only this response, even though the same
		// object is reused.
		tempList.clear();
		if (mParser.getAdmins() != null) {
			tempList.addAll(mParser.getAdmins());
		}
		if (mParser.getMembers() != null) {
			tempList.addAll(mParser.getMembers());
		}
		// 刷新成员界面
		refreshUI();

		Logs.d(TAG, "allmem:  " + (mParser.getAllMember() == null ? "0" : mParser.getAllMember().size()));
		Logs.d(TAG, "admins:  " + (mParser.getAdmins() == null ? "0" : mParser.getAdmins().size()));
		Logs.d(TAG, "members: " + (mParser.getMembers() == null ? "0" : mParser.getMembers().size()));
		Logs.d(TAG, "applys:  " + (mParser.getApplys() == null ? "0" : mParser.getApplys().size()));
		//header 提交申请view
		mApplyers = mParser.getApplys();
		// A null applicant list counts as 0, which selects the gray dot; any applicant selects the
		// red dot.
		int applyNum = (mApplyers==null)? 0 : mApplyers.size();
		if(applyNum == 0){
			mApplyCountTV.setBackgroundResource(R.drawable.app_gray_dot);
		}else{
			mApplyCountTV.setBackgroundResource(R.drawable.app_red_dot);
		}
		mApplyCountTV.setText(applyNum + "");
		
		//load more
		Logs.d(TAG, "Total = " + mParser.getTotalSize());
		// refreshUI has already added this page, so mDatas.size() includes it. With a total of 45
		// and a page size of 20, pages 1 and 2 leave 20 and 40 loaded, so more remain; page 3
		// brings 45, so load-more is turned off and isLoadCompleted becomes true.
		if (mParser.getTotalSize() > mDatas.size()) {
			Logs.d(TAG, "with sessionId onSuccess 还有数据");
			isLoadCompleted = false;
		} else {
			Logs.i(TAG, "with sessionId onSuccess 没有更多数据了~");
			setPullAndLoadMoreFeature(true, false);
			isLoadCompleted = true;
		}

		mMembCountLayout.setVisibility(View.VISIBLE);
		mMembCountTV.setText(""+mParser.getTotalSize());
	}

	/**
	 * 设置上拉下拉方式
	 * @param isRefreshable
	 * @param isLoadHable
	 */
	private void setPullAndLoadMoreFeature(boolean isRefreshable, boolean isLoadHable) {
		mPullListView.setPullRefreshEnable(isRefreshable);
		mPullListView.setPullLoadEnable(isLoadHable);
	}

	/**
	 * 刷新成员列表数据，第一页时先清空旧数据
	 */
	private void refreshUI() {
		// Page 1 replaces the list, which covers refresh, resume and the first load; higher pages
		// append to what is already loaded.
		if (tempList != null) {
			if (mPageNum == 1) {
				mDatas.clear();
			}
			mDatas.addAll(tempList);
		}
		Logs.d(TAG, "mDatas : "+mDatas.size());
		if (mDatas != null && mAdapter != null) {
			// The adapter is given the same mDatas list again on every update, then told to
			// redraw.
			mAdapter.resetData(mDatas);
			mAdapter.notifyDataSetChanged();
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
		Mofang.onResume(this, "车友会成员页");
		// Each resume reloads from the first page, so changes made on screens opened from here,
		// such as the judge screen, appear on return.
		mPageNum = 1;
		requestNetData();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.members_apply_layout:
				Intent intent = new Intent(this, ClubMembersJudgeActivity.class);
				// The applicant list is cast to ArrayList as putParcelableArrayListExtra requires,
				// and it is passed only after a response has filled it.
				if (mApplyers != null) {
					intent.putParcelableArrayListExtra("applyList", (ArrayList) mApplyers);
				}
				if (mClub != null) {
					intent.putExtra("club_bean", mClub);
				}
				customStartActivity(intent);
				break;
			case R.id.exceptionView:
				// Retries with the current mPageNum; because isRefreshOrLoadMore is false here,
				// the spinner is shown again if no members are loaded.
				requestNetData();
				break;
			case R.id.top_banner_left_iv:
				customFinish();
				break;
			default:
				break;
		}
	}

	/******
	 * 长按显示授权弹框事件，会长才有这个权限禁止普通成员使用；
	 *******************/
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Logs.d(TAG, "onItemLongClick pos = " + position);
		// Only a chief gets the dialog, and the event is consumed in every case, whether a dialog
		// opens or not.
		if (isChief() && mDatas != null && position < mDatas.size()) {
			//管理员权限列表弹框
			showAuthorityDialog(position);
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logs.d(TAG, "onItemClick pos =" + position);
		// A tap by a chief opens the same authority dialog as a long press; other users go to the
		// member's home page, with the user id passed as a string.
		if (isChief()) {// 管理员点击查看成员信息,包括管理某个会员的权限
			if (mDatas != null && position < mDatas.size()) {
				showAuthorityDialog(position);
			}
		} else {
			if (mDatas != null && position < mDatas.size()) {
				MemberInfo news = mDatas.get(position);
				String uid = news.getUserId() + "";
				Bundle bundle = new Bundle();
				bundle.putString("userId", uid);
				IntentUtils.startActivity4OtherCenter(this, OthersHomeActivity.class, bundle);
			}
		}
	}
	
	/**
	 * 设置成员权限：会长权限交接、设为副会长、撤销职位等
	 * @param targetId the user who will be given the permission
	 * @param type 1 转让会长, 2 设为副会长, 3 撤销职位, 4 移出车友会
	 */
	private void editMemberPermission(String targetId, int type){
		// With no logged-in account, the session and the acting user id are sent empty and the
		// server decides the outcome.
		String sessionId = "";
		String userId = "";
		if (AccountUtils.getLoginAccount(getApplicationContext()) != null) {
			sessionId = AccountUtils.getLoginAccount(getApplicationContext()).getSessionId();
			userId = AccountUtils.getLoginAccount(getApplicationContext()).getUserId();
		}
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Referer", "appAutoClub");
		// The session is sent as a cookie header, not as a request parameter.
		headers.put("Cookie", "common_session_id=" + sessionId);
		
		RequestParams params = new RequestParams();
		params.put("clubId", mClubId+"");
		params.put("userId", userId);
		params.put("targetId", targetId+"");
		params.put("type", type+"");
		String mURL = "https://club.carclub.example/member/operation.do";
		// The result arrives in responseHandler, which reports success or failure with a toast;
		// the member list is not reloaded here.
		AsyncHttpClient.getHttpClientInstance().post(mURL, headers, params, null, responseHandler);
	}
	
	JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			// Success needs both HTTP 200 and a parsed code of 0; any other code or status shows
			// the failure toast.
			if(statusCode==200){
				Logs.d(TAG, "会员操作，onSuccess");
				ResultMessage msg = InfoClubParser.getInstance(getApplicationContext()).parseCodeMessage(response);
				if(msg.getCode()==0){
					ToastUtils.show(getApplicationContext(), getResources().getString(R.string.excute_success));
				}else{
					ToastUtils.show(getApplicationContext(), getResources().getString(R.string.excute_failure));
				}
				Logs.d(TAG, "会员操作，onSuccess code = "+msg.getCode());
			}else{
				ToastUtils.show(getApplicationContext(), getResources().getString(R.string.excute_failure));
				Logs.d(TAG, "会员操作，失败");
			}
		}
		@Override
		public void onFailure(Throwable error, String content) {
			ToastUtils.show(getApplicationContext(), getResources().getString(R.string.excute_failure));
			Logs.e(TAG, "onFailure 会员操作失败");
		}
	};

	/**
	 * 权限管理弹出框
	 */
	public void showAuthorityDialog(final int position) {
		View manageAuthorityView = getLayoutInflater().inflate(R.layout.dialog_manage_authority_layout, null);
		final Dialog dialog = DialogUtils.showCustomDialogNoTitle(this, manageAuthorityView);
		TextView textviwOtherCenter = (TextView) manageAuthorityView.findViewById(R.id.textview_view_infocenter);
		TextView textviewViewMember = (TextView) manageAuthorityView.findViewById(R.id.textview_view_member);
		TextView textviewMakeOverChair = (TextView) manageAuthorityView.findViewById(R.id.textview_make_over_chair);
		TextView textviewSetViceChairman = (TextView) manageAuthorityView.findViewById(R.id.textview_set_vice_chairman);
		TextView textviewRemovePost = (TextView) manageAuthorityView.findViewById(R.id.textview_remove_post);
		ImageView removePostLine = (ImageView) manageAuthorityView.findViewById(R.id.textview_remove_post_line);
		TextView textviewRemoveFromClub = (TextView) manageAuthorityView.findViewById(R.id.textview_remove_from_club);
		TextView textviewCancle = (TextView) manageAuthorityView.findViewById(R.id.textview_cancle);
		
		// The member is read once when the dialog opens, so each permission action targets this
		// member even if mDatas changes while the dialog is open.
		final MemberInfo bean = mDatas.get(position);
		// The option to revoke a post and its divider line appear only for members whose admin
		// type is 1.
		if(bean.getAdminType() != 1){
			textviewRemovePost.setVisibility(View.GONE);
			removePostLine.setVisibility(View.GONE);
		}else{
			textviewRemovePost.setVisibility(View.VISIBLE);
			removePostLine.setVisibility(View.VISIBLE);
		}

		textviwOtherCenter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//查看他个人中心
				if (mDatas != null && position < mDatas.size()) {
					MemberInfo news = mDatas.get(position);
					if(news == null)return;
					String uid = news.getUserId() + "";
					Bundle bundle = new Bundle();
					bundle.putString("userId", uid);
					IntentUtils.startActivity4OtherCenter(ClubNormalMembersActivity.this, OthersHomeActivity.class, bundle);
				}
				dialog.dismiss();
			}
		});
		textviewViewMember.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//查看他个人信息弹框
				if (mDatas != null && position < mDatas.size()) {
					showMemberInfoDialog(position);
				}
				dialog.dismiss();
			}
		});
		textviewMakeOverChair.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 1 transfers the chief role; the codes match the list on
				// editMemberPermission.
				editMemberPermission(bean.getUserId()+"", 1);
				dialog.dismiss();
			}
		});
		textviewSetViceChairman.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editMemberPermission(bean.getUserId()+"", 2);
				dialog.dismiss();
			}
		});
		textviewRemovePost.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editMemberPermission(bean.getUserId()+"", 3);
				dialog.dismiss();
			}
		});
		textviewRemoveFromClub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editMemberPermission(bean.getUserId()+"", 4);
				dialog.dismiss();
			}
		});
		textviewCancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * 查看他个人信息弹框
	 * @param position
	 */
	public void showMemberInfoDialog(int position) {
		// The caller has already checked the bounds; this method reads the member without checking
		// again.
		MemberInfo memberInfo = mDatas.get(position);
		View menberInfoView = getLayoutInflater().inflate(R.layout.dialog_menbers_detail_layout, null);
		final Dialog dialog = DialogUtils.showCustomDialogNoTitle(this, menberInfoView);
		ImageView imageviewAvatar = (ImageView) menberInfoView.findViewById(R.id.imageview_avatar);
		TextView textviewNickname = (TextView) menberInfoView.findViewById(R.id.textview_nickname);
		TextView textviewName = (TextView) menberInfoView.findViewById(R.id.textview_name);
		TextView textviewFavCar = (TextView) menberInfoView.findViewById(R.id.textview_fav_car);
		TextView textviewPhone = (TextView) menberInfoView.findViewById(R.id.textview_phone);
		TextView textviewArea = (TextView) menberInfoView.findViewById(R.id.textview_area);
		TextView textviewCancle = (TextView) menberInfoView.findViewById(R.id.textview_cancle);

		imageFetcher.loadImage(memberInfo.getAvatarUrl(), imageviewAvatar);
		textviewNickname.setText(memberInfo.getNickName());
		textviewName.setText(memberInfo.getUserName());
		textviewFavCar.setText(memberInfo.getVipInfo());
		textviewPhone.setText(memberInfo.getPhoneNum());
		// Province and city are joined directly, with no separator between them.
		textviewArea.setText(memberInfo.getProvince() + memberInfo.getCity());

		textviewCancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**-------PullAndRefreshListViewListener--------*/
	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		Logs.i(TAG, "onRefresh isLoading = " + isLoading);
		// Ignored while a request is running, so refresh and load-more never overlap.
		if (!isLoading) {
			isRefreshOrLoadMore = true;
			mPageNum = 1;
			requestNetData();
			// Load-more is turned on again because handleResponse turns it off after the last
			// page; page 1 will clear mDatas.
			setPullAndLoadMoreFeature(true, true);
		}
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		Logs.d(TAG, "onLoadMore");
		// isLoadCompleted stops paging after the last page until a refresh lets handleResponse
		// clear it again.
		if (!isLoadCompleted && !isLoading) {
			isRefreshOrLoadMore = true;
			mPageNum++;
			requestNetData();
		}
	}
}
