/*
 * Shows one club activity's details and the members who signed up for it. onCreate takes a
 * ClubActive from the intent, binds the views and fills them from that copy at once. It then
 * fetches fresh details and the member list from the server, and the parser's results replace
 * mActive and members before the views are redrawn. The event bus is registered in onCreate and
 * unregistered in onDestroy; it refetches after a login or a successful join. The top-right button
 * opens the join screen when logged in and the login screen otherwise.
 */
package cn.com.zalmelia.android.browser.module.autoclub.active;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.databases.InfoClubDBManager;
import cn.com.zalmelia.android.browser.databases.InfoJoinedClubManager;
import cn.com.zalmelia.android.browser.databases.ReadHistoryManager;
import cn.com.zalmelia.android.browser.model.ClubActive;
import cn.com.zalmelia.android.browser.model.MemberInfo;
import cn.com.zalmelia.android.browser.model.event.ActiveJoinSuccessEvent;
import cn.com.zalmelia.android.browser.model.event.LoginSuccessEvent;
import cn.com.zalmelia.android.browser.module.autoclub.member.MemberGridAdapter;
import cn.com.zalmelia.android.browser.module.personal.setting.LoginActivity;
import cn.com.zalmelia.android.browser.parser.ActiveDetailAndJoinedPeopleParser;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.TimeUtils;
import cn.com.zalmelia.android.common.config.BusProvider;
import cn.com.zalmelia.android.common.widget.FxdGridView;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.common.android.utils.Logs;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 活动详情页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class ActiveDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private static final String TAG = ActiveDetailActivity.class
			.getSimpleName();
	private ImageView mTopBackIV = null;
	private Button mTopJoinBtn = null;
	private TextView textviewTitle = null;
	private TextView textviewCreateBy = null;
	private TextView textviewCreateAt = null;
	private TextView textviewTimeRange = null;
	private TextView textviewSignUpDate = null;
	private TextView textviewPlace = null;
	private TextView textviewMoney = null;
	private TextView textviewJoinNum = null;
	private FxdGridView gridview;
	private ClubActive mActive = null;
	private MemberGridAdapter adapter;
	private List<MemberInfo> members = new ArrayList<MemberInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activedetail_layout);
		BusProvider.getEventBusInstance().register(this);
		Intent intent = getIntent();
		if (intent != null) {
			// The extra key "ClubActive_bean" must match the key the list screen and the join
			// button use when they put the activity in.
			mActive = (ClubActive) intent.getSerializableExtra("ClubActive_bean");
		}
		Logs.d(TAG,mActive.toString());
		findView();
		initData();
	}

	private void findView() {
		((TextView)findViewById(R.id.top_banner_center_title)).setText(R.string.active_detail_txt);
		mTopBackIV = (ImageView) findViewById(R.id.top_banner_left_iv);
		mTopJoinBtn = (Button) findViewById(R.id.top_banner_right_bt);
		textviewTitle = (TextView)findViewById(R.id.textview_title);
		textviewCreateBy = (TextView)findViewById(R.id.textview_create_by);
		textviewCreateAt = (TextView)findViewById(R.id.textview_create_at);
		textviewTimeRange = (TextView)findViewById(R.id.textview_time_range);
		textviewSignUpDate = (TextView)findViewById(R.id.textview_signup_date);
		textviewPlace = (TextView)findViewById(R.id.textview_place);
		textviewMoney = (TextView)findViewById(R.id.textview_money);
		textviewJoinNum = (TextView)findViewById(R.id.textview_join_num);
		gridview = (FxdGridView)findViewById(R.id.gridview);


		mTopBackIV.setVisibility(View.VISIBLE);
		mTopJoinBtn.setText(R.string.sign_txt);
		mTopJoinBtn.setTextColor(getResources().getColor(R.color.txt_yellow));
		mTopJoinBtn.setVisibility(View.VISIBLE);

		mTopBackIV.setOnClickListener(this);
		mTopJoinBtn.setOnClickListener(this);
		// This must run after mTopJoinBtn is bound, because it reads the activity's joined flag to
		// decide whether the button shows.
		setSignUpStatus();
	}

	/**
	 * Hides the join button for an activity the user already joined. It runs again after each
	 * fetch, because the server copy can change isJoined.
	 */
	private void setSignUpStatus() {
		if (mActive.isJoined()) {
			mTopJoinBtn.setVisibility(View.GONE);
		} else {
			mTopJoinBtn.setVisibility(View.VISIBLE);
		}
	}

	private boolean hasLogin() {
		boolean result = false;
		result = AccountUtils.isLogin(getApplicationContext());
		return result;
	}

	/**
	 * Returns -1 when no activity is loaded. Otherwise it returns the admin type that the local
	 * club database stores for the activity's club.
	 */
	private int getAdminType() {
		int type = -1;
		if (mActive != null) {
			type = InfoClubDBManager.getInstance(
					getApplicationContext()).getAdminType(
							mActive.getClubId());
		}
		return type;
	}

	/**
	 * Returns false when no activity is loaded. Otherwise it checks whether the activity's club id
	 * is in the local list of joined clubs.
	 */
	private boolean hasJoinedClub() {
		boolean hasJoind = false;
		if (mActive != null) {
			hasJoind = InfoJoinedClubManager.getInstance(
					getApplicationContext()).isClubExistInJoinedList(
							mActive.getClubId());
		}
		return hasJoind;
	}

	private void initData() {
		adapter = new MemberGridAdapter(
				getApplicationContext(),
				1);
		gridview.setAdapter(adapter);
		// The intent copy is shown before the request is sent, so the page has content while the
		// network call runs. The server copy then overwrites it.
		displayData();
		requetNetData();
	}

	private void requetNetData() {
		// Without a logged-in account the session id stays empty and the request is still sent,
		// just with no session.
		String sessionId = "";
		if (AccountUtils.getLoginAccount(
				getApplicationContext()) != null) {
			sessionId = AccountUtils.getLoginAccount(
					getApplicationContext()).getSessionId();
		}
		Logs.d(TAG, "sessionId = " + sessionId);
		loadData(sessionId);
	}

	public void loadData(String sessionId) {
		long activityId = mActive.getActiveId();
		CacheParams cacheParams = new CacheParams(
				1, false);
		AsyncDownloadUtils.JsonHttpHandler handler = new AsyncDownloadUtils.JsonHttpHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				Logs.d(TAG, response.toString());
				ActiveDetailAndJoinedPeopleParser parser = ActiveDetailAndJoinedPeopleParser
						.getInstance();
				// The parser is a shared instance, so getActive and getMebs return the result of
				// the parse that just ran and must be read straight after it.
				parser.parse(response);

				mActive = parser.getActive();
				members = parser.getMebs();

				// The views are redrawn first, then the join button is re-evaluated from the fresh
				// isJoined flag.
				displayData();
				setSignUpStatus();
			};

			@Override
			public void onFailure(Context context, Throwable error,
					String content) {
				// A failure only goes to the base handler, so the intent copy stays on screen.
				super.onFailure(context, error, content);
			}
		};
		String url = "http://club.example/activity/getActivityById.do"
				+ "?activityId=" + activityId;
		Logs.d(TAG, "url = " + url);
		AsyncDownloadUtils.getJson(getApplicationContext(), url, sessionId,
				cacheParams, handler);
	}

	public void displayData() {
		if (mActive != null) {
			// Every display also records the activity in reading history, so this runs on the
			// first show and again after each successful fetch.
			ReadHistoryManager.getInstance(getApplicationContext()).updateReadedActive(
					mActive);
			textviewTitle.setText(mActive.getTitle());
			textviewCreateBy.setText("发起人："+mActive.getCreateBy());
			textviewCreateAt.setText("发起时间："+TimeUtils.getTimeFromStamp(mActive.getCreateAt()));
			textviewTimeRange.setText("时间："+TimeUtils.getTimeFromStamp(mActive.getStartTime())+"至"+TimeUtils.getTimeFromStamp(mActive.getEndTime()));
			textviewSignUpDate.setText("报名截止："+TimeUtils.getTimeFromStamp(mActive.getSignUpEndTime()));
			textviewPlace.setText("地点："+mActive.getAddress());
			textviewMoney.setText("费用："+mActive.getMoney()+"元/人");
		}

		// The join count is the sum of each member's getJoinNum, not the number of members. For
		// example, two members signing up 2 and 3 people show 5. With a null or empty list, the
		// count text and the grid keep their previous contents.
		if (members != null && members.size() > 0) {
			int totalApplyNum = 0;
			for (MemberInfo memberInfo : members) {
				totalApplyNum = totalApplyNum + memberInfo.getJoinNum();
			}
			textviewJoinNum.setText(totalApplyNum+"");
			adapter.resetData(members);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * After a login the page refetches, so the request carries the new session and the joined
	 * state is refreshed.
	 */
	public void onEvent(LoginSuccessEvent event) {
		if (event != null) {
			requetNetData();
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
		Mofang.onResume(this, "活动详情页");
	}
	/**
	 * After a successful join the page refetches, and the join button hides once the server
	 * reports the activity as joined.
	 */
	public void onEvent(ActiveJoinSuccessEvent event) {
		if (event != null) {
			requetNetData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_banner_left_iv:
			customFinish();
			break;
		case R.id.top_banner_right_bt:
			// When logged in, the join screen opens with the current activity under the same extra
			// key. When not logged in, the login screen opens, and its LoginSuccessEvent later
			// triggers a refetch here.
			if (hasLogin()) {
				Intent intent = new Intent(this,JoinActiveActivity.class);
				if (mActive != null) {
					intent.putExtra("ClubActive_bean", mActive);
				}
				this.customStartActivity(intent);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				ActiveDetailActivity.this.overridePendingTransition(
						R.anim.right_fade_in, R.anim.sham_translate);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10010 is only logged; no result data is read.
		if (requestCode == 10010) {
			Logs.d(TAG, "onActivityResult");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BusProvider.getEventBusInstance().unregister(this);
	}
}
