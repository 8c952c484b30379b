package cn.com.zalmelia.android.browser.module.personal;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseFragment;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.cropphoto.SquareImage;
import cn.com.zalmelia.android.browser.databases.ReadHistoryManager;
import cn.com.zalmelia.android.browser.model.Account;
import cn.com.zalmelia.android.browser.model.ClubActive;
import cn.com.zalmelia.android.browser.module.autoclub.active.ActiveDetailActivity;
import cn.com.zalmelia.android.browser.module.personal.message.PostReplyActivity;
import cn.com.zalmelia.android.browser.module.personal.mycollection.MyCollectionActivity;
import cn.com.zalmelia.android.browser.module.personal.myforum.MyPostActivity;
import cn.com.zalmelia.android.browser.module.personal.myfriends.MyFriendsActivity;
import cn.com.zalmelia.android.browser.module.personal.myleavemessage.LeaveWordActivity;
import cn.com.zalmelia.android.browser.module.personal.myprivatemessage.MyPrivateMsgActivity;
import cn.com.zalmelia.android.browser.module.personal.setting.LoginActivity;
import cn.com.zalmelia.android.browser.module.personal.setting.SettingFragmentActivity;
import cn.com.zalmelia.android.browser.module.personal.systemmessage.SystemMessageActivity;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.IntentUtils;
import cn.com.zalmelia.android.browser.utils.NewMsgCountUtil;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PersonalHomeFragmet extends BaseFragment {

	private static final String TAG = PersonalHomeFragmet.class.getSimpleName();
	private View rootView = null;
	private RelativeLayout rlayoutHeader;
	private ImageButton imagebuttonSetting;
	private SquareImage imageviewAvatar;
	private TextView textviewNickname;
	private TextView textviewSerialname;
	private ImageView imageviewVipTag;
	private ImageView imageviewApproveTag;
	private RelativeLayout rlayoutMyforum;
	private RelativeLayout rlayoutMyCollection;
	private RelativeLayout rlayoutMyFriends;
	private RelativeLayout rlayoutMyLeaveMessage;
	private ListView listview;
	private RelativeLayout rlayoutPostReply;
	private RelativeLayout rlayoutPrivateMessageNote;
	private RelativeLayout rlayoutSystemNote;

	private ClubActivityListAdapter adapter;
	
	private String fragmentName;
	private String loginAccount;
	private String tagLogin;
	
	private List<ClubActive> list = new ArrayList<ClubActive>();
	
	private Account account;
	
	private TextView textviewPostReplyCount; // 论坛回复
	private TextView textviewPrivateMessageNoteCount; // 私信
	private TextView textviewSystemNoteCount; // 系统提醒
	
	public static boolean haveUserPlan=false;//是否含有用户的活动
	
	public static boolean haveFeedBack=false;//是否含有反馈
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources resources = getActivity().getResources();
		fragmentName = resources.getString(R.string.personal_center);
		loginAccount = resources.getString(R.string.app_click_login_note);
		tagLogin = resources.getString(R.string.infor_center_loaded);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_personalhome, null);
			initView(rootView);
			setListener();
			initData();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeAllViewsInLayout();
			}
		}
		return rootView;
	}

	public void initView(View v) {
		rlayoutHeader = (RelativeLayout) v.findViewById(R.id.rlayout_header);
		TextView textViewCenterTitle = (TextView) v
				.findViewById(R.id.top_banner_center_title);
		textViewCenterTitle.setText(fragmentName);
		imagebuttonSetting = (ImageButton) v
				.findViewById(R.id.imagebutton_setting);
		imageviewAvatar = (SquareImage) v.findViewById(R.id.imageview_avatar);
		textviewNickname = (TextView) v.findViewById(R.id.textview_nickname);
		textviewSerialname = (TextView) v.findViewById(R.id.textview_serialname);
		imageviewVipTag = (ImageView) v.findViewById(R.id.imageview_vip_tag);
		imageviewApproveTag = (ImageView) v
				.findViewById(R.id.imageview_approve_tag);
		rlayoutMyforum = (RelativeLayout) v
				.findViewById(R.id.rlayout_myforum);
		rlayoutMyCollection = (RelativeLayout) v
				.findViewById(R.id.rlayout_my_collection);
		rlayoutMyFriends = (RelativeLayout) v
				.findViewById(R.id.rlayout_my_friends);
		rlayoutMyLeaveMessage = (RelativeLayout) v
				.findViewById(R.id.rlayout_my_leave_message);
		listview = (ListView) v.findViewById(R.id.listview);
		
		View listViewHeader = getActivity().getLayoutInflater().inflate(R.layout.fragment_personal_home_list_header, null);
		
		rlayoutPostReply = (RelativeLayout) listViewHeader.findViewById(R.id.rlayout_post_reply);
		rlayoutPrivateMessageNote = (RelativeLayout) listViewHeader
				.findViewById(R.id.rlayout_private_message_note);
		rlayoutSystemNote = (RelativeLayout) listViewHeader
				.findViewById(R.id.rlayout_system_note);
		
		textviewPostReplyCount = (TextView) listViewHeader.findViewById(R.id.textview_post_reply_count);
		textviewPrivateMessageNoteCount = (TextView) listViewHeader.findViewById(R.id.textview_private_message_note_count);
		textviewSystemNoteCount = (TextView) listViewHeader.findViewById(R.id.textview_system_note_count);
		
		listview.addHeaderView(listViewHeader);
	}

	public void setListener() {
		rlayoutHeader.setOnClickListener(onClickListener);
		imagebuttonSetting.setOnClickListener(onClickListener);
		imageviewAvatar.setOnClickListener(onClickListener);
		rlayoutMyforum.setOnClickListener(onClickListener);
		rlayoutMyCollection.setOnClickListener(onClickListener);
		rlayoutMyFriends.setOnClickListener(onClickListener);
		rlayoutMyLeaveMessage.setOnClickListener(onClickListener);
		rlayoutPostReply.setOnClickListener(onClickListener);
		rlayoutPrivateMessageNote.setOnClickListener(onClickListener);
		rlayoutSystemNote.setOnClickListener(onClickListener);
		listview.setOnItemClickListener(onItemClickListener);
	}

	public void initData() {
		AccountUtils.isSessionAvalible(getActivity(), new AccountUtils.ChenckSessionAvalibleResult() {
			@Override
			public void checkResult(boolean isAvalible) {
				if(!isAvalible) {
					AccountUtils.autoLogin(getActivity());
				}
			}
		});
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		displayData();
		Mofang.onResume(getActivity(), "我的主页");
	}

	@Override
	public void onPause() {
		super.onPause();
		Mofang.onPause(getActivity());
	}
	
	public void displayData() {
		if(AccountUtils.isLogin(getActivity())){
			account = AccountUtils.getLoginAccount(getActivity());
			imageviewAvatar.setVisibility(View.VISIBLE);
			PersonalService.setUserAvatar(getActivity(), imageviewAvatar);
			textviewNickname.setText(account.getDisplayName());
			textviewSerialname.setText(account.getSerialName());
			if (account.isVip()) {
				imageviewVipTag.setVisibility(View.VISIBLE);
				imageviewApproveTag.setVisibility(View.VISIBLE);
			} else {
				imageviewVipTag.setVisibility(View.GONE);
				imageviewApproveTag.setVisibility(View.GONE);
			}
			//查询是否含有新的回复
			NewMsgCountUtil.getTagNum(getActivity(), new AsyncDownloadUtils.JsonHttpHandler(){
				
				@Override
				public void onFailure(Context context, Throwable error, String content) {
					
				}

				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					initMarkTag();
				}
				
			});
		} else {
			imageviewAvatar.setImageResource(R.drawable.personal_avator_default);
			textviewNickname.setText(loginAccount);
			textviewSerialname.setText(tagLogin);
			imageviewVipTag.setVisibility(View.GONE);
			imageviewApproveTag.setVisibility(View.GONE);
			textviewPostReplyCount.setVisibility(View.GONE);
			textviewPrivateMessageNoteCount.setVisibility(View.GONE);
			textviewSystemNoteCount.setVisibility(View.GONE);
		}
		displayRecentActiveList();
	}
	
	private void initMarkTag() {
		//论坛
		if (NewMsgCountUtil.forumReplyCount != 0) {
			textviewPostReplyCount.setVisibility(View.VISIBLE);
			if (NewMsgCountUtil.forumReplyCount > 99) {
				textviewPostReplyCount.setText("···");
			} else {
				textviewPostReplyCount.setText(NewMsgCountUtil.forumReplyCount
						+ "");
			}
		} else {
			textviewPostReplyCount.setVisibility(View.INVISIBLE);
		}
		
		//私信
		if (NewMsgCountUtil.messageCount != 0) {
			textviewPrivateMessageNoteCount.setVisibility(View.VISIBLE);
			if (NewMsgCountUtil.messageCount > 99) {
				textviewPrivateMessageNoteCount.setText("···");
			} else {
				textviewPrivateMessageNoteCount
						.setText(NewMsgCountUtil.messageCount + "");
			}
		} else {
			textviewPrivateMessageNoteCount.setVisibility(View.INVISIBLE);
		}
		
		//系统消息
		if (NewMsgCountUtil.systemNoticeCount != 0) {
			textviewSystemNoteCount.setVisibility(View.VISIBLE);
			if (NewMsgCountUtil.systemNoticeCount > 99) {
				textviewSystemNoteCount.setText("···");
			} else {
				textviewSystemNoteCount
						.setText(NewMsgCountUtil.systemNoticeCount + "");
			}
		} else {
			textviewSystemNoteCount.setVisibility(View.INVISIBLE);
		}
	}
	
	public void displayRecentActiveList() {
		List<ClubActive> tempList = ReadHistoryManager.getInstance(getActivity()).getReadedActiveList();
		list.clear();
		if (tempList != null && tempList.size() > 0) {
			list.addAll(tempList);
		}
		adapter = new ClubActivityListAdapter(getActivity(),list);
		listview.setAdapter(adapter);
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageview_avatar://个人信息
				if(AccountUtils.isLogin(getActivity())){
					customStartActivity(new Intent(getActivity(),ModifyActivity.class));
				}else{
					IntentUtils.startLogingActivity(getActivity(), ModifyActivity.class, null);
				}
				break;
			case R.id.rlayout_post_reply://提醒我的
				if (AccountUtils.isLogin(getActivity())) {
					IntentUtils.startActivity(getActivity(),
							PostReplyActivity.class, null);
				} else {
					IntentUtils.startLogingActivity(getActivity(),
							PostReplyActivity.class, null);
				}
				break;
			case R.id.rlayout_private_message_note://站内私信
				if (AccountUtils.isLogin(getActivity())) {
					IntentUtils.startActivity(getActivity(),
							MyPrivateMsgActivity.class, null);
				} else {
					IntentUtils.startLogingActivity(getActivity(),
							MyPrivateMsgActivity.class, null);
				}
				break;
			case R.id.rlayout_system_note://系统消息
				if (AccountUtils.isLogin(getActivity())) {
					IntentUtils.startActivity(getActivity(),
							SystemMessageActivity.class, null);
				} else {
					IntentUtils.startLogingActivity(getActivity(),
							SystemMessageActivity.class, null);
				}
				break;
			case R.id.rlayout_header:
				if(!AccountUtils.isLogin(getActivity())){
					customStartActivity(new Intent(getActivity(),LoginActivity.class));
				}
				break;
			case R.id.imagebutton_setting://设置
				customStartActivity(new Intent(getActivity(),SettingFragmentActivity.class));
				break;
			case R.id.rlayout_myforum://我的论坛
				if(AccountUtils.isLogin(getActivity())){
					customStartActivity(new Intent(getActivity(),MyPostActivity.class));
				}else{
					IntentUtils.startLogingActivity(getActivity(), MyPostActivity.class, null);
				}
				
				break;
			case R.id.rlayout_my_collection://我的收藏
				customStartActivity(new Intent(getActivity(),MyCollectionActivity.class));
				break;
			case R.id.rlayout_my_friends://实名好友
				if(AccountUtils.isLogin(getActivity())){
					IntentUtils.startActivity(getActivity(), MyFriendsActivity.class, null);
				}else{
					IntentUtils.startLogingActivity(getActivity(), MyFriendsActivity.class, null);
				}
				break;
			case R.id.rlayout_my_leave_message://站内留言
				if(AccountUtils.isLogin(getActivity())){
					IntentUtils.startActivity(getActivity(), LeaveWordActivity.class, null);
				}else{
					IntentUtils.startLogingActivity(getActivity(), LeaveWordActivity.class, null);
				}
				break;
			default:
				break;
			}
		}
	};
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getActivity(),ActiveDetailActivity.class);
			// position 0 is the list header
			ClubActive bean = list.get(position - 1);
			if (bean != null) {
				intent.putExtra("ClubActive_bean", bean);
			}
			customStartActivity(intent);
		}
	};
}
