/*
 * Lists pending club applicants for a chief, who can accept or refuse each one. The club and the
 * applicant list arrive in the Intent. The same list feeds the adapter and, by index, the audit
 * requests. A row's pass button posts an event on the bus, and onEvent turns it into applyToJoin
 * with action 1. Tapping a row opens a dialog offering profile, details, refuse (action -1) or
 * cancel. applyToJoin posts the audit with the session cookie, shows a progress dialog and, on
 * result code 0, removes that applicant and refreshes the list. The bus registration made in
 * onCreate is undone in onDestroy.
 */
package cn.com.zalmelia.android.browser.module.autoclub.member;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.AutoClub;
import cn.com.zalmelia.android.browser.model.MemberInfo;
import cn.com.zalmelia.android.browser.model.ResultMessage;
import cn.com.zalmelia.android.browser.model.event.MemberJudgeAcceptEvent;
import cn.com.zalmelia.android.browser.module.personal.OthersHomeActivity;
import cn.com.zalmelia.android.browser.parser.InfoClubParser;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.DialogUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.zalmelia.android.common.config.BusProvider;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.HttpClient;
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
 * 俱乐部管理员待审核页面 
 */
public class ClubMembersJudgeActivity extends BaseMultiImgActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	
	private static final String TAG = ClubMembersJudgeActivity.class.getSimpleName();
	
	private ImageView mTopBackIV = null;
	private TextView mTopTitleTV = null;
	private ListView mListView = null;
	
	private ClubMemberJudgeAdapter mAdapter = null;
	/**
	 * Replaced in findView by the Intent list, then handed to the adapter, so positions in this
	 * list and in the adapter are expected to match.
	 */
	private List<MemberInfo> mDatas = new ArrayList<MemberInfo>();

	/**
	 * Stays -1 when the Intent carries no club bean, and is sent as "-1" in that case.
	 */
	private long mClubId = -1;
	private ProgressDialog mProgressDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_member_judge_layout);

	    // Registers before any row can post an accept event, so onEvent receives them; onDestroy
	    // undoes it.
	    BusProvider.getEventBusInstance().register(this);
	    
	    findView();
	    initData();
	}

	private void findView() {
	    Intent intent = getIntent();
	    if (intent != null) {
			AutoClub club = (AutoClub) intent.getSerializableExtra("club_bean");
			if (club != null) {
			    mClubId = club.getClubId();
			}
			// This can be null if the extra is absent, and initData replaces null with an empty
			// list.
			mDatas = intent.getParcelableArrayListExtra("applyList");
	    }

	    mTopBackIV = (ImageView) findViewById(R.id.top_banner_left_iv);
	    mTopTitleTV = (TextView) findViewById(R.id.top_banner_center_title);
	    mTopBackIV.setVisibility(View.VISIBLE);
	    mTopTitleTV.setText(R.string.wait_check_txt);

	    mTopBackIV.setOnClickListener(this);

	    mListView = (ListView) findViewById(R.id.member_judge_listview);

	    // Only item clicks are wired up, so onItemLongClick below is never attached to the list.
	    mListView.setOnItemClickListener(this);
	}

	private void initData() {
	    if (mDatas == null) {
	    	mDatas = new ArrayList<MemberInfo>();
	    }
	    
	    mAdapter = new ClubMemberJudgeAdapter(getApplicationContext());
	    // The image fetcher must be in place before the adapter binds rows, or rows skip avatar
	    // loading.
	    mAdapter.setImageFetcher(imageFetcher);
	    mAdapter.addAll(mDatas);
	    mListView.setAdapter(mAdapter);
	}

	private void refreshUI(int pos) {
        try{
            // With pos -1 (the applicant is gone or was null), remove throws, the catch swallows
            // it and the list stays unchanged.
            mDatas.remove(pos);
            mAdapter.resetData(mDatas);
            mAdapter.notifyDataSetChanged();
        }catch(Exception e){
            e.printStackTrace();
        }
	}

	private void showProgressDialog(){
		// Created once and reused. Touching outside cannot cancel it, so it stays up until a reply
		// arrives or the page is destroyed.
		if(mProgressDialog == null){
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.dismiss();
		}
		// The isShowing guard keeps overlapping requests from calling show twice on the same
		// dialog.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}
	
	private void dismissProgressDialog(){
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	/** 操作申请请求 */
	public void applyToJoin(final int action, final int pos) {
		// Captures the applicant before the request, so the reply removes that object. An
		// out-of-range pos gives null, and indexOf then finds nothing.
		final MemberInfo member = (pos >= 0 && pos < mDatas.size()) ? mDatas.get(pos) : null;
	    
		JsonHttpResponseHandler callback = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				Logs.d(TAG, "onSuccess");
				ResultMessage msg = InfoClubParser.getInstance(getApplicationContext()).parseResultMessage(response);
				// Code 0 means success. Any other code shows the failure toast, and the progress
				// dialog is dismissed in every branch.
				if (msg.getCode() == 0) {
					Logs.d(TAG, "操作成功");
					dismissProgressDialog();
					// The index is looked up again at reply time. For example, an applicant sent
					// from index 2 who has since moved to index 1 is removed from index 1.
					refreshUI(mDatas.indexOf(member));
				} else {
				    //操作失败
				    dismissProgressDialog();
				    ToastUtils.show(getApplicationContext(), getResources().getString(R.string.excute_failure));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Logs.e(TAG, "onFailure 操作失败");
				dismissProgressDialog();
				ToastUtils.show(getApplicationContext(), getResources().getString(R.string.excute_failure));
			}
		};

		try {
			String sessionId = "";
			// With no logged-in account, sessionId stays empty, but the Cookie header is still
			// sent.
			if (AccountUtils.getLoginAccount(this.getApplicationContext()) != null) {
				sessionId = AccountUtils.getLoginAccount(getApplicationContext()).getSessionId();
			}
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Cookie", "common_session_id=" + sessionId);
			RequestParams params = new RequestParams();
			// Values go out as strings. For example, club 12 with a refusal sends clubId "12" and
			// action "-1".
			params.put("clubId", mClubId + "");
			params.put("action", action + "");
			// The row is looked up when the request is sent. On success the same applicant is
			// removed by its current index, even if the list changed before the reply.
			params.put("applicationId", mAdapter.getData(pos).getUserId() + "");
			String url = "https://club.clubhost.example/member/audit.do";

			/*******Log信息*********/
        	Logs.d(TAG, "" + HttpClient.getUrlWithQueryString("", params));
        	/*******************/
        	Logs.d(TAG, "审核请求，url = "+url);
			// The request goes out before the dialog is shown. Any exception while building it,
			// such as a bad pos in getData, is printed, and no dialog appears.
			AsyncHttpClient.getHttpClientInstance().post(url, headers, params, null, callback);
			showProgressDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pass-button events from the adapter arrive here, and action 1 means accept.
	 */
	public void onEvent(MemberJudgeAcceptEvent event) {
	    if (event != null) {
			int pos = event.getPos();
			applyToJoin(1, pos);
	    }
	}

	@Override
	protected void onDestroy() {
	    // Dismisses the progress dialog before teardown so its window does not outlive the
	    // activity. The unregister then stops further bus deliveries.
	    dismissProgressDialog();
	    super.onDestroy();
	    BusProvider.getEventBusInstance().unregister(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	    // 点击条目弹出对话框，选择操作
	    showOpeateDialog(pos);
	}

    private void showOpeateDialog(final int position) {

    // Reads the applicant once when the dialog opens; the button handlers act on this position.
    final MemberInfo bean = mAdapter.getData(position);
	    
	    LayoutInflater inf = LayoutInflater.from(getApplicationContext());
		View view = inf.inflate(R.layout.dialog_member_judge_layout, null);
		final Dialog dialog = DialogUtils.showCustomDialogNoTitle(this, view);
		
		TextView viewInfo = (TextView) view.findViewById(R.id.view_infocenter);
		TextView viewmemberInfo = (TextView) view.findViewById(R.id.view_memberinfo);
		TextView refuse = (TextView) view.findViewById(R.id.refuse_apply);
		TextView cancel = (TextView) view.findViewById(R.id.textview_cancle);
		viewInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Opens the applicant's home page, passing the user id as a string under the
			    // "userId" bundle key.
			    if(bean!=null){
    				String uid = bean.getUserId() + "";
    				Bundle bundle = new Bundle();
    				bundle.putString("userId", uid);
    				IntentUtils.startActivity4OtherCenter(ClubMembersJudgeActivity.this, OthersHomeActivity.class, bundle);
    				dialog.dismiss();
			    }
			}
        });
		viewmemberInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                showMemberInfoDialog(position);
                dialog.dismiss();
			}
        });
		refuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refusal uses action -1, and this dialog closes at once while the request runs in
				// the background.
				applyToJoin(-1, position);
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
    
    public void showMemberInfoDialog(int position){
        MemberInfo  memberInfo = mAdapter.getData(position);
        
        View menberInfoView = getLayoutInflater().inflate(R.layout.dialog_menbers_detail_layout, null);
        final Dialog dialog = DialogUtils.showCustomDialogNoTitle(this, menberInfoView);
        
        ImageView imageviewAvatar = (ImageView)menberInfoView.findViewById(R.id.imageview_avatar);
        TextView textviewNickname = (TextView)menberInfoView.findViewById(R.id.textview_nickname);
        TextView textviewName = (TextView)menberInfoView.findViewById(R.id.textview_name);
        TextView textviewFavCar= (TextView)menberInfoView.findViewById(R.id.textview_fav_car);
        TextView textviewPhone = (TextView)menberInfoView.findViewById(R.id.textview_phone);
        TextView textviewArea = (TextView)menberInfoView.findViewById(R.id.textview_area);
        TextView textviewCancle = (TextView)menberInfoView.findViewById(R.id.textview_cancle);
        
        // Unlike the adapter, this loads the avatar without checking for an empty URL.
        imageFetcher.loadImage(memberInfo.getAvatarUrl(), imageviewAvatar);
        textviewNickname.setText(memberInfo.getNickName());
        textviewName.setText(memberInfo.getUserName());
        textviewFavCar.setText(memberInfo.getVipInfo());
        textviewPhone.setText(memberInfo.getPhoneNum());
        // Province and city are joined with no separator. For example, "Hebei" and "Baoding" show
        // as "HebeiBaoding".
        textviewArea.setText(memberInfo.getProvince()+memberInfo.getCity());
        textviewCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        dialog.show();
    }

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false leaves the long press unconsumed.
		return false;
	}
	@Override
	protected void onPause() {
	    super.onPause();
	    // This call pairs with Mofang.onResume below, so each visit to this page opens and closes
	    // one tracked session.
	    Mofang.onPause(ClubMembersJudgeActivity.this);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    Mofang.onResume(ClubMembersJudgeActivity.this,"待审核页");
	}
	@Override
	public void onClick(View v) {
		// Only the back icon is registered with this listener, and it closes the page through
		// customFinish.
		switch (v.getId()) {
		case R.id.top_banner_left_iv:
			customFinish();
			break;
		}
	}
}
