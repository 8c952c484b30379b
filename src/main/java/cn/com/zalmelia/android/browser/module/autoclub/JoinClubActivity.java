/*
 * Collects a club applicant's name, gender, area, phone and favourite car series, then posts them
 * as a join request. Gender comes from a radio-button dialog. Area and car come from two popup
 * windows whose listeners call getAreaInfo and getCarseriesInfo, which store their picks in fields
 * that joinClub later reads. Confirm runs checkApplyInfo and then joinClub, which sends the form
 * with the login session cookie and shows a progress dialog until the response handler dismisses
 * it. On result code 0 the screen leaves through back, which closes the soft keyboard and finishes
 * after a delay.
 */
package cn.com.zalmelia.android.browser.module.autoclub;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.City;
import cn.com.zalmelia.android.browser.model.Forum;
import cn.com.zalmelia.android.browser.model.Province;
import cn.com.zalmelia.android.browser.model.ResultMessage;
import cn.com.zalmelia.android.browser.parser.InfoClubParser;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.DialogUtils;
import cn.com.zalmelia.android.browser.utils.SoftInputUtils;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.RequestParams;
import cn.com.fentara.common.android.utils.Logs;

import com.imofan.android.basic.Mofang;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Clicks on the back icon, the gender, area and car views and the confirm button all arrive in
 * this activity's onClick.
 */
public class JoinClubActivity extends BaseFragmentActivity implements View.OnClickListener {

	private static final String TAG = JoinClubActivity.class.getSimpleName();

	private TextView mTopTitleTV = null;
	private ImageView mTopBackIV = null;
	private EditText mNameET = null;
	private EditText mPhoneET = null;
	private TextView mGenderTV = null;
	private TextView mAreaTV = null;
	private TextView mFavCarTV = null;
	private Button mConfirmBtn = null;
	private TextView mTextviewAnchor;
	
	private String tagSelectGender;
	private String toastTruename;
	private String toastGender;
	private String toastArea;
	private String toastFavorCar;
	private String toastPhone;
	private String truename;
	private String gender;
	private String provinceName;
	private String cityName;
	private String phone;

	/**
	 * Stays -1 when the intent has no "clubId" extra, and is then sent to the server as "-1".
	 */
	private long mClubId = -1;
	private ProgressDialog mProgressDialog = null;
	private SelectAreaPopwindow selectAreaPopwindow;
	private SelectCarseriesPopwindow selectCarseriesPopwindow;
	/**
	 * Brand and series start as "" so the isEmpty check and the text concatenation work before any
	 * pick, while gender and provinceName stay null until chosen; TextUtils.isEmpty treats null as
	 * empty.
	 */
	private String brandName = "";
	private String brandId = "";
	private String seriesName = "";
	private String seriesId = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_joinclub);

		// findView must run first because it creates the popup windows and views that setListener
		// attaches listeners to.
		this.findView();
		this.initData();
		this.setListener();
	}
	
	private void findView() {
		Intent i = getIntent();
		if (i != null) {
			mClubId = i.getLongExtra("clubId", -1);
		}

		this.selectAreaPopwindow = new SelectAreaPopwindow(this);
		this.selectCarseriesPopwindow = new SelectCarseriesPopwindow(this);
		
		mTextviewAnchor = (TextView)findViewById(R.id.textview_anchor);
		mTopTitleTV = (TextView)findViewById(R.id.top_banner_center_title);
		mTopTitleTV.setText(R.string.apply_join_txt);
		mTopBackIV = (ImageView)findViewById(R.id.top_banner_left_iv);
		mTopBackIV.setVisibility(View.VISIBLE);
		mTopBackIV.setOnClickListener(this);
		
		mNameET = (EditText)findViewById(R.id.joinclub_name_et);
		mGenderTV = (TextView)findViewById(R.id.joinclub_gender_et);
		mAreaTV = (TextView)findViewById(R.id.joinclub_area_et);
		mPhoneET = (EditText)findViewById(R.id.joinclub_phone_et);
		mFavCarTV = (TextView)findViewById(R.id.joinclub_car_et);
		
		mConfirmBtn = (Button)findViewById(R.id.joinclub_btn);
		//限制真实名称长度
		mNameET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Editable editable = mNameET.getText();  //当前真实名称EditText内容
				int len = editable.length();
				// Example: typing a 9th character with the cursor at 9 cuts the text to 8 and
				// moves the cursor to 8. The setText call fires this watcher again, but length 8
				// passes the check.
				if (len > 8) {  //限制输入真实名称的长度为8
					ToastUtils.show(getApplicationContext(), "最多8个字");
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					//截取新字符串
					String newStr = str.substring(0, 8);
					mNameET.setText(newStr);
					editable = mNameET.getText();
					//新的光标所在位置(如果新的字符长度小于光标的最后位置，获取新字符串的长度，否则，不变)
					int newLen = editable.length();
					if (selEndIndex > newLen) {
						selEndIndex = editable.length();
					}
					Selection.setSelection(editable, selEndIndex);  //设置新的光标所在位置
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	//初始化数据
	private void initData() {
		Resources res = getResources();
		// tagSelectGender and toastGender load the same string, one for the dialog title and one
		// for the toast.
		tagSelectGender = res.getString(R.string.select_gender_note);
		toastTruename = res.getString(R.string.input_real_name_txt);
		toastGender = res.getString(R.string.select_gender_note);
		toastPhone = res.getString(R.string.input_phone_txt);
		toastArea = res.getString(R.string.select_area_txt);
		toastFavorCar = res.getString(R.string.select_favor_car_txt);
	}
	
	public void setListener() {
		// Both listener objects are field initializers, so they are already built when onCreate
		// calls this method.
		this.selectAreaPopwindow.setOnselectAreaListener(onselectAreaListener );
		this.selectCarseriesPopwindow.setOnselectCarseriesListener(onselectCarseriesListener);
		mConfirmBtn.setOnClickListener(this);
		mGenderTV.setOnClickListener(this);
		mAreaTV.setOnClickListener(this);
		mFavCarTV.setOnClickListener(this);
	}
	
	private void joinClub() {
        // Without a logged-in account the cookie is still sent, with an empty session value.
        String sessionId = "";
        if(AccountUtils.getLoginAccount(getApplicationContext()) != null) {
            sessionId = AccountUtils.getLoginAccount(getApplicationContext()).getSessionId();
        }

        Logs.i(TAG, "sessionId present = " + !TextUtils.isEmpty(sessionId));
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", "common_session_id=" + sessionId);

		RequestParams params = new RequestParams();
		// Appending "" turns the long id into its decimal string.
		params.put("clubId", mClubId + "");
		params.put("truename", truename);
		params.put("gender", gender);
		params.put("provinceName", provinceName);
		params.put("cityName", cityName);
		params.put("phone", phone);
		params.put("brand", brandId + "");
		params.put("serial", seriesId);
		params.put("brandName", brandName);
		params.put("serialName", seriesName);

		AsyncHttpClient.getHttpClientInstance().post("https://forum.example/member/apply.do?resp_enc=utf-8", headers, params, null, callback);
		Logs.d(TAG, params.toString());
		// The dialog is shown after the request is queued. Only the callback's success or failure
		// path dismisses it.
		showProgressDialog();
	}
	
	private void showProgressDialog() {
		// Created once and reused. Touches outside it do not close it while a request runs.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.dismiss();
		}
		// The isShowing check stops a second show when confirm is pressed again during a request.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}
	
	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the Mofang.onResume call below, which passes this page's label.
		Mofang.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "申请加入页");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.joinclub_gender_et:	//点击性别，显示性别选择dialog
			this.showGenderDialog();
			break;
		case R.id.joinclub_area_et:		//点击所在地区
			selectAreaPopwindow.showAsDropDown(mTextviewAnchor);
			break;
		case R.id.joinclub_car_et:		//点击喜爱车型
			selectCarseriesPopwindow.showAsDropDown(mTextviewAnchor);
			break;
		case R.id.joinclub_btn:			//点击申请按钮
			// The request is sent only when every required field has passed the check.
			if (this.checkApplyInfo()) {
				this.joinClub();
			}
			break;
		case R.id.top_banner_left_iv:	//返回到之前的页面
			back();
			break;
		default:
			break;
		}
	}

	//清除焦点，始终视为软键盘已打开
	private boolean isInputOpened(){
		// Clears focus from the window but returns true in every case, so back always takes the
		// delayed path.
		if(this != null && getCurrentFocus() != null && getWindow() != null) {
			getWindow().getDecorView().clearFocus();
			InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
		}
		return true;
	}

	//检查申请信息是否填写完整
	public boolean checkApplyInfo() {
		boolean ret = false;
		// Trimmed name and phone are kept in fields that joinClub sends. The checks stop at the
		// first failure, so an empty name and no gender show only the name toast.
		truename = mNameET.getText().toString().trim();
		phone = mPhoneET.getText().toString().trim();
		if (TextUtils.isEmpty(truename)) {//真实名称
			ToastUtils.show(getApplicationContext(), toastTruename);
		} else if (TextUtils.isEmpty(gender)) {//性别
			ToastUtils.show(getApplicationContext(), toastGender);
		} else if (TextUtils.isEmpty(provinceName)) {//所在省份
			ToastUtils.show(getApplicationContext(), toastArea);
		} else if (TextUtils.isEmpty(phone)) {//手机号码
			ToastUtils.show(getApplicationContext(), toastPhone);
		} else if (TextUtils.isEmpty(brandName)) {//喜爱车型
			ToastUtils.show(getApplicationContext(), toastFavorCar);
		} else {
			ret = true;
		}
		return ret;
	}

	//显示性别选择dialog
	public void showGenderDialog() {
		View v = getLayoutInflater().inflate(R.layout.dialog_gender_selector, null);
		final RadioButton radioButtonMale =  (RadioButton)v.findViewById(R.id.radiobutton_male);
		final RadioButton radioButtonFemale = (RadioButton)v.findViewById(R.id.radiobutton_female);
		// The dialog shows the inflated layout holding the two gender buttons.
		final Dialog dialog = DialogUtils.showCustomDialog(this, v);
		dialog.setTitle(tagSelectGender);

		// The gender is set on dismissal from the checked button. If neither button is checked, for
		// example when the dialog is closed without a choice, the previous gender is kept.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			//Dialog消失时触发设置性别
			public void onDismiss(DialogInterface dialog) {
				// Male is sent as "0" and female as "1".
				if (radioButtonMale.isChecked()) {
					gender = "0";
					mGenderTV.setText("男");
				} else if (radioButtonFemale.isChecked()) {
					gender = "1";
					mGenderTV.setText("女");
				}

			}
		});

		// 为了点击radio后自动退出dialog
		radioButtonMale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				dialog.dismiss();
			}
		});
		radioButtonFemale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				dialog.dismiss();
			}
		});
			
		dialog.show();
	}
	
	//回调接受地址信息
	public void getAreaInfo(Province province, City city) {
		// A null province or city clears its field. Example: province "A" with no city shows "A "
		// in the area view.
		String provinceInfo = "";
		String cityInfo = "";
		if (province != null) {
			provinceInfo = province.getProvName();
			provinceName = provinceInfo;
		} else {
			provinceName = "";
		}
		if (city != null) {
			cityInfo = city.getCityName();
			cityName = cityInfo;
		} else {
			cityName = "";
		}
		mAreaTV.setText(provinceInfo + " " + cityInfo);
	}
	
	//回调接受车系信息
	public void getCarseriesInfo(Forum carbrandInfo, Forum carseriesInfo) {
		try{
		if (carbrandInfo != null) {
			// Keeps the second space-separated token of the brand's name, so "X Y" gives "Y". A
			// name without a space throws here, and the catch then leaves brand, series and the
			// shown text unchanged.
			brandName = carbrandInfo.getPname().split(" ")[1];
			brandId = carbrandInfo.getPid();
			
		} else {
			brandId = "";
			brandName="";
		}
		if (carseriesInfo != null) {
			seriesName = carseriesInfo.getPname();
			seriesId = carseriesInfo.getPid();
		} else {
			seriesName = "";
			seriesId = "";
		}
		// Shows brand and series separated by a space, for example "Y Z".
		mFavCarTV.setText(brandName + " " + seriesName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//返回时，隐藏键盘再finish
	public void back(){
		if(isInputOpened()){
			SoftInputUtils.closedSoftInput(this);
			// Finishing 300 ms later gives the keyboard time to close before the activity goes.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					customFinish();
				}
			}, 300);
		}else{
			customFinish();
		}
	}
	
	/**
	 * Handles the join response and clears the progress dialog on both the success and failure
	 * paths.
	 */
	JsonHttpResponseHandler callback = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			// A null response skips parsing and the toast, but the dialog is still dismissed
			// below.
			if (null != response) {
				Logs.d(TAG, response.toString());
				ResultMessage message = InfoClubParser.getInstance(getApplicationContext()).parseResultMessage(response);
				Logs.d(TAG, message.toString());
				// back schedules the finish, and the toast then shows the server's description
				// whatever the code is. It uses the application context, which outlives the
				// activity.
				if (message.getCode() == 0) {	//加入成功
					back();
				}
                ToastUtils.show(getApplicationContext(), message.getDesc());
                
			}
			
			dismissProgressDialog();
		}
		
		@Override
		public void onFailure(Throwable error, String content) {
			// On failure only a log line is written; the form fields keep their values so the user
			// can press confirm again.
			super.onFailure(error, content);
			Logs.e(TAG, "onFailure content" + content);
			dismissProgressDialog();
		}
	};
	
	/**
	 * 回调注册 地域
	 */
	SelectAreaPopwindow.OnselectAreaListener onselectAreaListener = new SelectAreaPopwindow.OnselectAreaListener() {

		@Override
		public void onSelectComplete(Province province, City city) {
			getAreaInfo(province, city);
		}
	};
	
	/**
	 * 回调注册 汽车车系选择
	 */
	SelectCarseriesPopwindow.OnselectCarseriesListener onselectCarseriesListener = new SelectCarseriesPopwindow.OnselectCarseriesListener() {
		
		@Override
		public void onSelectComplete(Forum carbrandInfo, Forum carseriesInfo) {
			getCarseriesInfo(carbrandInfo, carseriesInfo);
		}
	};
}
