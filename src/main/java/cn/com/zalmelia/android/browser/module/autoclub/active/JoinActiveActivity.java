/*
 * Drives the sign-up form for one club activity, which arrives as a serialized ClubActive extra.
 * onCreate binds the views, loads the validation messages and then attaches the click listener, in
 * that order. Tapping commit runs checkApplyInfo, which stores the trimmed input in fields.
 * requestData then reads those fields and posts them with the login session as a cookie. A success
 * reply notifies the event bus and closes the page after the keyboard is hidden.
 */
package cn.com.zalmelia.android.browser.module.autoclub.active;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.ClubActive;
import cn.com.zalmelia.android.browser.model.ResultMessage;
import cn.com.zalmelia.android.browser.model.event.ActiveJoinSuccessEvent;
import cn.com.zalmelia.android.browser.module.personal.setting.LoginActivity;
import cn.com.zalmelia.android.browser.parser.InfoClubParser;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.SoftInputUtils;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.zalmelia.android.common.config.BusProvider;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.RequestParams;
import cn.com.fentara.common.android.utils.Logs;

import com.imofan.android.basic.Mofang;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 活动报名页面
 */
public class JoinActiveActivity extends BaseFragmentActivity implements View.OnClickListener 
{

	/**
	 * log标识
	 */
	private final static String TAG = JoinActiveActivity.class.getSimpleName();
	
	/**
     * 标题栏上的后退按钮ImageView
     */
    private ImageView mTopBackIV = null;
    /**
     * 标题栏上的标题TextView
     */
    private TextView mTopTitleTV = null;
    /**
     * 标题栏上的提交按钮
     */
    private Button mTopCommitBtn = null;
    
    /**
     * 报名人
     */
    private EditText mNameET = null;
    /**
     * name, phone and joinNum are filled only by checkApplyInfo and read by requestData, so a
     * request must follow a check that passed.
     */
    private String name;
    /**
     * 联系方式
     */
    private EditText mPhoneET = null;
    private String phone;
    /**
     * 报名人数
     */
    private EditText mJoinNumET = null;
    private String joinNum;
    /**
     * 用户车牌
     */
    private EditText mLicenceET = null;
    /**
     * The licence plate and description are optional; they start as empty strings and are
     * overwritten with the trimmed input on every check.
     */
    private String lincensePlate = "";
    /**
     * 用户特别说明
     */
    private EditText mDescET = null;
    private String descript = "";
    
    /**
     * 传递的活动对象
     */
    private ClubActive mActive = null;
    /**
     * 活动id
     */
    private long mActiveId = -1L;
    
    /**
     * 报名人
     */
    private String toastName;
    /**
     * 联系方式
     */
    private String toastPhone;
    /**
     * 报名人数
     */
    private String toastJoinnum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// findView must run before setListener, because the listeners attach to the views it
		// finds.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_joinactive_layout);
		findView();
		initData();
		setListener();
	}
	

    /**
     * @Title: findView 
     * @Description: 初始化各类控件
     * @return void    返回类型 
     */
    private void findView()
    {
    	//获取传入的活动对象
    	Intent intent = this.getIntent();
    	if(intent!=null)
    	{
    		// If the extra is missing, mActiveId stays -1 and requestData later does nothing, with
    		// no message to the user.
    		mActive = (ClubActive) intent.getSerializableExtra("ClubActive_bean");
    		if(mActive != null)
    		{
    			mActiveId = mActive.getActiveId();
    		}
    	}
    	
    	mTopBackIV = (ImageView)findViewById(R.id.top_banner_left_iv);
    	mTopTitleTV = (TextView)findViewById(R.id.top_banner_center_title); 
    	mTopTitleTV.setText(R.string.active_sign_txt);
    	mTopCommitBtn = (Button)findViewById(R.id.top_banner_right_bt);
    	//对后退按钮和提交按钮设置可见
    	mTopBackIV.setVisibility(View.VISIBLE);
    	mTopCommitBtn.setVisibility(View.VISIBLE);
    	mTopCommitBtn.setText(R.string.commit_txt);
    	
    	mNameET = (EditText)findViewById(R.id.joinactive_name_et);
    	mPhoneET = (EditText)findViewById(R.id.joinactive_phone_et);
    	mJoinNumET = (EditText)findViewById(R.id.joinactive_joinnum_et);
    	mLicenceET = (EditText)findViewById(R.id.joinactive_licence_et);
    	mDescET = (EditText)findViewById(R.id.joinactive_special_desc);
    	
    }

    /**
     * 
     * @Title: setListener 
     * @Description: 设置监听
     * @return void    返回类型 
     */
    public void setListener()
    {
    	//设置监听
    	mTopBackIV.setOnClickListener(this);
    	mTopCommitBtn.setOnClickListener(this);
    }
    
    /**
     * 
     * @Title: initData 
     * @Description: 初始化数据
     * @return void    返回类型 
     */
    private void initData()
    {
    	// The three prompt strings are read once here so that checkApplyInfo can show them without
    	// resource lookups.
    	Resources res = this.getResources();
    	//报名人
    	toastName = res.getString(R.string.input_real_name_txt); 
    	//联系方式
    	toastPhone = res.getString(R.string.input_phone_txt); 
    	//报名人数
    	toastJoinnum = res.getString(R.string.input_joinnum_txt); 
    }
    
    /**
	 * 
	 * @Title: checkApplyInfo 
	 * @Description: 检测输入的报名信息
	 * @return boolean    返回类型 
	 */
	public boolean checkApplyInfo()
	{
		// Fields are tested in the order name, phone, joinNum, and only the first empty one is
		// reported. For example, a name of "  " trims to empty, so the name prompt is shown and
		// false is returned even if the phone is blank too.
		boolean isLawFul = false;
		name = mNameET.getText().toString().trim();
		phone = mPhoneET.getText().toString().trim();
		joinNum = mJoinNumET.getText().toString().trim();
		lincensePlate = mLicenceET.getText().toString().trim();
		descript = mDescET.getText().toString().trim();
		//报名人不能为空
		if(TextUtils.isEmpty(name))
		{
			ToastUtils.show(getApplicationContext(), toastName);
		}else if(TextUtils.isEmpty(phone))//联系方式不能为空
		{
			ToastUtils.show(getApplicationContext(), toastPhone);
		}else if(TextUtils.isEmpty(joinNum))
		{
			ToastUtils.show(getApplicationContext(), toastJoinnum);
		}else
		{
			isLawFul = true;
		}
		return isLawFul;
	}
    
	/**
	 * @Title: requestData 
	 * @Description: 提交报名信息
	 * @return void    返回类型 
	 */
	private void requestData()
	{
		// -1 is the "no activity" value set at the field and kept when the intent carried no
		// ClubActive.
		if(mActiveId != -1)
		{
			String sessionId ="";
			String userId = "";
			// Without a login account, userId stays "" and the login screen opens instead of a
			// request; the user must tap commit again after logging in.
			if(AccountUtils.getLoginAccount(getApplicationContext())!=null)
			{
				sessionId = AccountUtils.getLoginAccount(getApplicationContext()).getSessionId();
				userId = AccountUtils.getLoginAccount(getApplicationContext()).getUserId();
			}
			if(!"".equals(userId))
			{
				Map<String, String> headers = new HashMap<String, String>();
				Logs.d(TAG, "sessionId set");
				// The session travels as the common_session_id cookie, and userId is also sent as
				// a form parameter.
				headers.put("Cookie", "common_session_id="+sessionId);
				RequestParams params = new RequestParams();
				// The long id becomes text by concatenation, e.g. 42 gives "42".
				params.put("activityId", (mActiveId+""));
				params.put("userId", userId);
				params.put("name", name);
				params.put("phone", phone);
				params.put("joinNum", joinNum+"");
				params.put("lincensePlate", lincensePlate);
				params.put("descript", descript);
				Logs.d(TAG, "https://forum.example/activity/applyActivity.do"+"\r\n"+params.toString());
				// The reply is delivered to the callback field below.
				AsyncHttpClient.getHttpClientInstance().post("https://forum.example/activity/applyActivity.do", headers, params, null, callback);
			}else
			{
				Intent intent = new Intent(this, LoginActivity.class);
				customStartActivity(intent);
			}
		}
	}
	
	/**
	 * 报名请求的回调
	 */
	JsonHttpResponseHandler callback = new JsonHttpResponseHandler() 
	{
		@Override
		public void onSuccess(int statusCode, JSONObject response) 
		{
			Logs.d(TAG, response.toString());
			// The reply is reduced to a code and a description, and code 0 means the sign-up was
			// accepted.
			ResultMessage resultMessage = InfoClubParser.getInstance(getApplicationContext()).parseCodeMessage(response);
			int code = resultMessage.getCode();//0 成功
			String desc = resultMessage.getDesc();//描述
			if(code == 0)
			{
				// The event is posted before back() so that subscribers learn of the sign-up while
				// the page is closing.
				BusProvider.getEventBusInstance().post(new ActiveJoinSuccessEvent());
				back();
			}
			// The server's description is shown for both accepted and rejected sign-ups.
			ToastUtils.show(getApplicationContext(), desc);
		}
		
		@Override
		public void onFailure(Throwable error, String content) 
		{
			// On a network failure a log line is written and a toast is shown. The form stays open with its input.
			super.onFailure(error, content);
			Logs.e(TAG, "onFailure");
			ToastUtils.show(getApplicationContext(), "报名失败，请稍后重试");
		}
	};
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Mofang page tracking is paired: onResume starts it with the page name and onPause ends
    	// it.
    	Mofang.onPause(this);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	Mofang.onResume(this, "活动报名页");
    }
    
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		// The back icon closes the page at once, without the keyboard delay used by back().
		case R.id.top_banner_left_iv:
			customFinish();
			break;
		// The request is sent only when the required fields are filled.
		case R.id.top_banner_right_bt:
			//检测输入内容
			if(checkApplyInfo())
			{
				//报名信息
				requestData();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 清除输入焦点，始终返回true
	 * @return
	 */
	private boolean isInputOpened()
	{
		// Focus is cleared when the window and a focused view exist. The method returns true in
		// every case, so back() always takes the delayed path.
		if(this != null && getCurrentFocus() != null && getWindow() !=null)
		{
			// 失去键盘焦点
			getWindow().getDecorView().clearFocus();
			InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		return true;
	}
	/**
	 * 
	 * @Title: back 
	 * @Description: 返回上一级页面
	 * @return void    返回类型 
	 */
	public void back()
	{
		//输入框是否打开
		if(isInputOpened())
		{
			// The keyboard is closed first, and customFinish is delayed by 300 ms to give it time
			// to hide before the page goes.
			SoftInputUtils.closedSoftInput(this);//关闭软件盘
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					customFinish();
				}
			}, 300);
		}else
		{
			customFinish();
		}
	}
}
