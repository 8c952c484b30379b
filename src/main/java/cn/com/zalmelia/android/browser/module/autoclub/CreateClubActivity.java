/*
 * Runs a four-panel form that applies to create a club: club details, creator details, phone
 * verification, then a result panel. Moving between panels is done only by switching their
 * visibility. Step one passes local empty checks and then two chained network checks, name first
 * and club URL second, and the URL callback moves the form on. Step two is checked locally. Step
 * three requests an SMS code, requires agreement and login, and posts every collected field.
 * Values sit in activity fields filled from text inputs, two popups and two dialogs, and one area
 * popup feeds either the club area or the club address depending on which step is visible.
 */
package cn.com.zalmelia.android.browser.module.autoclub;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.model.City;
import cn.com.zalmelia.android.browser.model.Forum;
import cn.com.zalmelia.android.browser.model.Province;
import cn.com.zalmelia.android.browser.model.ResultMessage;
import cn.com.zalmelia.android.browser.model.event.BackToHomeCauseLocalClubEvent;
import cn.com.zalmelia.android.browser.model.event.BackToHomeCauseSeekEvent;
import cn.com.zalmelia.android.browser.model.event.ClubAddedEvent;
import cn.com.zalmelia.android.browser.module.personal.setting.LoginActivity;
import cn.com.zalmelia.android.browser.parser.InfoClubParser;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.AsyncDownloadUtils;
import cn.com.zalmelia.android.browser.utils.DialogUtils;
import cn.com.zalmelia.android.browser.utils.MD5;
import cn.com.zalmelia.android.browser.utils.RegExp;
import cn.com.zalmelia.android.browser.utils.RegexpUtil;
import cn.com.zalmelia.android.browser.utils.SoftInputUtils;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.zalmelia.android.browser.utils.URIUtils;
import cn.com.zalmelia.android.common.config.BusProvider;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.CacheParams;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.RequestParams;
import cn.com.fentara.common.android.utils.Logs;

import com.imofan.android.basic.Mofang;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateClubActivity extends BaseFragmentActivity {

	private static final String TAG = CreateClubActivity.class.getSimpleName();
	
	private ScrollView svFirstStep;

	private ScrollView svSecondStep;

	/**
	 * Third panel holds phone and verification-code entry; the fourth panel is made visible only
	 * after the server accepts the submission.
	 */
	private RelativeLayout rlayoutThirdStep;

	private RelativeLayout llayoutFourthStep;

	private ImageView leftIv;

	/**
	 * View under which both selection popups drop down, for area, city and car series alike.
	 */
	private TextView textviewAnchor;

	private Button buttonNextFirst;

	private Button buttonNextSecond;

	private Button buttonSubmit;

	private Button buttonBackHome;

	private RelativeLayout rlayoutClubname;

	private RelativeLayout rlayoutRealmname;

	private EditText edittextClubname;

	private EditText edittextRealmname;

	private TextView textviewAreaSelect;

	private TextView textviewCarseriesSelect;

	private EditText edittextIntro;

	private EditText edittextCreatorName;

	private TextView textviewGenderSelect;

	private TextView textviewBirthSelect;

	private TextView textviewCitySelect;

	private EditText edittextAdress;

	private EditText edittextPostCode;

	private EditText edittextPhone;

	private EditText edittextIdentifyCode;

	private TextView textviewGetIdentifyCode;

	private CheckBox checkboxIsAgree;

	private TextView textviewRule;

	/**
	 * Page opened by the rule link, read from a string resource in initData.
	 */
	private String carClubUrl;

	/**
	 * Row backgrounds for the club-name and club-URL rows: the error one is set after the server
	 * rejects a value, the normal one after it accepts it.
	 */
	private Drawable drawableNormal;

	private Drawable drawableError;

	private SelectAreaPopwindow selectAreaPopwindow;

	private SelectCarseriesPopwindow selectCarseriesPopwindow;

	// submit info
	private String clubName;

	private String clubUrl;

	/**
	 * Area picked while step one is visible; an empty string means nothing picked, and step one
	 * counts that as missing only when no car series is picked either.
	 */
	private String provinceId = "";

	private String provinceName = "";

	private String cityId = "";

	private String cityName = "";

	/**
	 * Brand and series come from the car-series popup; they default to empty strings, so the
	 * submit request carries them even if never picked.
	 */
	private String brandId = "";

	private String brandName = "";

	private String seriesId = "";

	private String seriesName = "";

	/**
	 * Set to a resource text in initData, but checkClubInfo overwrites it from the intro field
	 * before validating, so the submitted value is what the user typed.
	 */
	private String introduce;

	private String realName;

	/**
	 * Either "0" or "1", set only when the gender dialog closes with a button checked; it stays
	 * null until then and step two rejects it.
	 */
	private String gender;

	/**
	 * Date text in year-month-day form with two-digit month and day, set each time the birth
	 * dialog closes.
	 */
	private String birthday;

	/**
	 * Club address area, filled by the same area popup while step two is visible; step two
	 * requires its city name.
	 */
	private String clubAddressCityId = "";

	private String clubAddressCityName = "";

	private String clubAddressProvinceId = "";

	private String clubAddressProvinceName = "";

	private String postCode;

	private String address;

	private String phone;

	private String code;

	private String agree;

	// toast
	private String toastClubName;

	/**
	 * toastClubName and toastRealmNmae start as resource hints but are replaced by the server's
	 * description after a rejected check, so later toasts for those fields show that text.
	 */
	private String toastRealmNmae;

	private String toastAreaCarSeries;

	private String toastCreatorName;

	private String toastIntro;

	private String toastGender;

	private String toastBirth;

	private String toastCity;

	private String toastAdress;

	private String toastPostCode;

	private String toastPhone;

	private String toastIdentifyCode;

	private String toastIsAgree;

	// dialog

	private String tagSelectGender;

	/**
	 * Dialog titles, loaded from the same strings as the gender and birth toasts.
	 */
	private String tagSelectBirth;

	/**
	 * Read from the "fromType" extra: 0 and 1 choose which event the back-home button posts; -1
	 * (no extra) or any other value just closes the screen.
	 */
	private int fromType = -1;

	/**
	 * Views must be bound before setListener attaches handlers to them and to the popups; the
	 * click handler field already exists, since field initializers run before onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setListener();
		initData();
	}

	public void initView() {
		this.setContentView(R.layout.activity_create_club);
		leftIv = (ImageView) findViewById(R.id.top_banner_left_iv);
		leftIv.setVisibility(View.VISIBLE);
		TextView titleTv = (TextView) findViewById(R.id.top_banner_center_title);
		titleTv.setText(R.string.create_club);
		// Both popups are built here so setListener can register their selection callbacks.
		selectAreaPopwindow = new SelectAreaPopwindow(this);
		selectCarseriesPopwindow = new SelectCarseriesPopwindow(this);
		textviewAnchor = (TextView) findViewById(R.id.textview_anchor);
		svFirstStep = (ScrollView) findViewById(R.id.sv_first_step);
		svSecondStep = (ScrollView) findViewById(R.id.sv_second_step);
		rlayoutThirdStep = (RelativeLayout) findViewById(R.id.rlayout_third_step);
		llayoutFourthStep = (RelativeLayout) findViewById(R.id.llayout_fourth_step);
		buttonNextFirst = (Button) findViewById(R.id.button_next_first_step);
		buttonNextSecond = (Button) findViewById(R.id.button_next_second_step);
		buttonSubmit = (Button) findViewById(R.id.button_submit);
		buttonBackHome = (Button) findViewById(R.id.button_back_home);
		rlayoutClubname = (RelativeLayout) findViewById(R.id.rlayout_clubname);
		rlayoutRealmname = (RelativeLayout) findViewById(R.id.rlayout_realmname);
		edittextClubname = (EditText) findViewById(R.id.edittext_clubname);
		edittextRealmname = (EditText) findViewById(R.id.edittext_realmname);
		textviewAreaSelect = (TextView) findViewById(R.id.textview_area_select);
		textviewCarseriesSelect = (TextView) findViewById(R.id.textview_car_series_select);
		edittextIntro = (EditText) findViewById(R.id.edittext_intro);
		edittextCreatorName = (EditText) findViewById(R.id.edittext_creator_name);
		textviewGenderSelect = (TextView) findViewById(R.id.textview_gender_select);
		textviewBirthSelect = (TextView) findViewById(R.id.textview_birth_select);
		textviewCitySelect = (TextView) findViewById(R.id.textview_city_select);
		edittextAdress = (EditText) findViewById(R.id.edittext_adress);
		edittextPostCode = (EditText) findViewById(R.id.edittext_post_code);
		edittextPhone = (EditText) findViewById(R.id.edittext_phone);
		edittextIdentifyCode = (EditText) findViewById(R.id.edittext_identify_code);
		textviewGetIdentifyCode = (TextView) findViewById(R.id.textview_get_identify_code);
		checkboxIsAgree = (CheckBox) findViewById(R.id.checkbox_is_agree);
		textviewRule = (TextView) findViewById(R.id.textview_rule);

	}

	public void initData() {
		// fromType
		Intent intent = getIntent();
		if (intent != null) {
			fromType = intent.getIntExtra("fromType", -1);
		}
		// about resource
		Resources resources = getResources();
		drawableNormal = resources.getDrawable(R.drawable.join_club_input_bg);
		drawableError = resources
				.getDrawable(R.drawable.join_club_input_bg_error);
		toastClubName = resources.getString(R.string.input_club_name_note);
		toastRealmNmae = resources.getString(R.string.input_realm_name_note);
		toastAreaCarSeries = resources
				.getString(R.string.select_area_or_carseries_note);
		introduce = resources.getString(R.string.input_intro_note);
		toastCreatorName = resources.getString(R.string.input_name_note);
		toastIntro = resources.getString(R.string.input_intro_note);
		toastGender = resources.getString(R.string.select_gender_note);
		toastBirth = resources.getString(R.string.select_birth_note);
		toastCity = resources.getString(R.string.select_city_note);
		toastAdress = resources.getString(R.string.input_adress_note);
		toastPostCode = resources.getString(R.string.input_zip_code_txt);
		toastPhone = resources.getString(R.string.input_right_phone_num_txt);
		toastIdentifyCode = resources.getString(R.string.input_identity_note);
		toastIsAgree = resources.getString(R.string.select_is_agree_note);
		tagSelectGender = resources.getString(R.string.select_gender_note);
		tagSelectBirth = resources.getString(R.string.select_birth_note);
		carClubUrl = resources.getString(R.string.car_club_url);

	}

	public void setListener() {
		leftIv.setOnClickListener(onClickListener);
		buttonNextFirst.setOnClickListener(onClickListener);
		buttonNextSecond.setOnClickListener(onClickListener);
		buttonSubmit.setOnClickListener(onClickListener);
		buttonBackHome.setOnClickListener(onClickListener);
		textviewAreaSelect.setOnClickListener(onClickListener);
		textviewCarseriesSelect.setOnClickListener(onClickListener);
		textviewGetIdentifyCode.setOnClickListener(onClickListener);
		textviewGenderSelect.setOnClickListener(onClickListener);
		textviewBirthSelect.setOnClickListener(onClickListener);
		textviewCitySelect.setOnClickListener(onClickListener);
		textviewRule.setOnClickListener(onClickListener);

		selectAreaPopwindow.setOnselectAreaListener(onselectAreaListener);
		selectCarseriesPopwindow
				.setOnselectCarseriesListener(onselectCarseriesListener);
	}

	/**
	 * One handler dispatched by view id. The area row on step one and the city row on step two
	 * open the same popup, and getAreaInfo decides which fields the choice fills.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_banner_left_iv:
				finishActivity();
				break;
			case R.id.textview_area_select:
				selectAreaPopwindow.showAsDropDown(textviewAnchor);
				break;
			case R.id.textview_car_series_select:
				selectCarseriesPopwindow.showAsDropDown(textviewAnchor);
				break;
			case R.id.button_next_first_step:
				checkClubInfo();
				break;
			case R.id.textview_gender_select:
				showGenderDialog();
				break;
			case R.id.textview_birth_select:
				showBirthDialog();
				break;
			case R.id.textview_city_select:
				selectAreaPopwindow.showAsDropDown(textviewAnchor);
				break;
			case R.id.button_next_second_step:
				checkCreatorInfo();
				break;
			case R.id.textview_get_identify_code:
				// The phone field is read again here, so the code is requested for whatever number
				// is typed at the moment of the click.
				phone = edittextPhone.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					ToastUtils.show(getApplicationContext(), toastPhone);
				} else if (RegExp.doMatchMore(phone) != 3) {
					ToastUtils.show(getApplicationContext(), toastPhone);
				} else {
					// 60s内无再次获取权
					long lastTime = System.currentTimeMillis() - firstTime;
					if (lastTime > 60000) {
						getIdentifyCode(phone);
					} else {
						ToastUtils.show(getApplicationContext(), "短信已发送，再次获取需要超过60秒");
					}
				}
				break;
			case R.id.textview_rule:
				// Opens the rule page through the app's URL dispatcher rather than a browser
				// intent built here.
				URIUtils.dispatchByUrl(CreateClubActivity.this, null,carClubUrl);
				break;
			case R.id.button_submit:
				checkPhoneInfo();
				break;
			case R.id.button_back_home:
				// Posts an event matching where the screen was opened from, then closes it; for
				// other fromType values it only closes.
				if (fromType == 0) {
					BusProvider.getEventBusInstance().post(new BackToHomeCauseSeekEvent());
				} else if (fromType == 1) {
					BusProvider.getEventBusInstance().post(new BackToHomeCauseLocalClubEvent());
				}
				customFinish();
				break;
			default:
				break;
			}
		}
	};


	SelectAreaPopwindow.OnselectAreaListener onselectAreaListener = new SelectAreaPopwindow.OnselectAreaListener() {

		@Override
		public void onSelectComplete(Province province, City city) {
			getAreaInfo(province, city);
		}
	};

	SelectCarseriesPopwindow.OnselectCarseriesListener onselectCarseriesListener = new SelectCarseriesPopwindow.OnselectCarseriesListener() {

		@Override
		public void onSelectComplete(Forum carbrand, Forum carseries) {
			getCarseriesInfo(carbrand, carseries);
		}
	};

	/**
	 * Reads the three step-one text fields into the submit fields, then makes the network name
	 * check only when nothing required is empty.
	 */
	public void checkClubInfo() {
		clubName = edittextClubname.getText().toString().trim();
		clubUrl = edittextRealmname.getText().toString().trim();
		introduce = edittextIntro.getText().toString().trim();

		if (!checkClubInfoNullOrNot()) {
			checkClubNameFromNet();
		}
	}

	/**
	 * Returns true when something is missing and toasts only the first missing item, checked in
	 * order: name, URL, area-or-series, intro.
	 */
	private boolean checkClubInfoNullOrNot() {
		boolean hasNull = false;
		if (TextUtils.isEmpty(clubName)) {
			hasNull = true;
			ToastUtils.show(getApplicationContext(), toastClubName);
		} else if (TextUtils.isEmpty(clubUrl)) {
			hasNull = true;
			ToastUtils.show(getApplicationContext(), toastRealmNmae);
		} else if (TextUtils.isEmpty(cityName)
				&& TextUtils.isEmpty(seriesName)) {
			// Either an area city or a car series is enough: both empty fails, while an area with
			// no series passes.
			hasNull = true;
			ToastUtils.show(getApplicationContext(), toastAreaCarSeries);
		} else if (TextUtils.isEmpty(introduce)) {
			hasNull = true;
			ToastUtils.show(getApplicationContext(), toastIntro);
		} else if (TextUtils.isEmpty(clubName)) {
			hasNull = true;
			ToastUtils.show(getApplicationContext(), toastClubName);
		}
		return hasNull;
	}

	/**
	 * Handles the name-check response. When parsing returns null, nothing happens and the form
	 * stays on step one with no message.
	 */
	AsyncDownloadUtils.JsonHttpHandler nameCallBack = new AsyncDownloadUtils.JsonHttpHandler() {

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			Logs.d(TAG, "onSuccess name");
			InfoClubParser parser = InfoClubParser
					.getInstance(getApplicationContext());
			ResultMessage resultMessage = parser.parseCodeMessage(response);
			if (resultMessage != null) {
				Logs.d(TAG, "code = " + resultMessage.getCode());
				// Code 1 means the name was accepted: the URL check starts with the URL field's
				// current text and the name row's error look is cleared.
				if (resultMessage.getCode() == 1) {
					checkRealmName(edittextRealmname.getText().toString()
							.trim());
					rlayoutClubname.setBackgroundDrawable(drawableNormal);

				} else {
					// The server's description is kept in toastClubName, so later empty-name
					// toasts show it too.
					toastClubName = resultMessage.getDesc();
					ToastUtils.show(getApplicationContext(), toastClubName);
					rlayoutClubname.setBackgroundDrawable(drawableError);
					Logs.d(TAG, toastClubName);
				}
			}
		}

		// An array response is ignored, leaving the form on step one.
		@Override
		public void onSuccess(int statusCode, JSONArray response) {

		}

		// Failure is only logged; the user gets no toast and stays on step one.
		@Override
		public void onFailure(Context context, Throwable error, String content) {
			super.onFailure(context, error, content);
			Logs.e(TAG, "onFailure name 不合法");
		}

	};

	/**
	 * Fields are read again in case they changed; Uri.encode escapes the name so spaces or
	 * non-ASCII characters survive in the query string.
	 */
	private void checkClubNameFromNet() {
		clubName = edittextClubname.getText().toString().trim();
		clubUrl = edittextRealmname.getText().toString().trim();
		CacheParams cacheParams = new CacheParams(1, false);
		AsyncDownloadUtils
				.getJson(
						getApplicationContext(),
						"http://club.autoclub.example/club/checkClubName.do?name="
								+ Uri.encode(clubName),
						cacheParams, nameCallBack);
	}

	/**
	 * Handles the URL-check response; it is the only place where step one moves on to step two.
	 */
	AsyncDownloadUtils.JsonHttpHandler urlCallBack = new AsyncDownloadUtils.JsonHttpHandler() {

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			InfoClubParser parser = InfoClubParser
					.getInstance(getApplicationContext());
			ResultMessage resultMessage = parser.parseCodeMessage(response);
			if (resultMessage != null) {
				if (resultMessage.getCode() == 1) {
					rlayoutRealmname.setBackgroundDrawable(drawableNormal);
					svFirstStep.setVisibility(View.GONE);
					svSecondStep.setVisibility(View.VISIBLE);
				} else {
					toastRealmNmae = resultMessage.getDesc();
					ToastUtils.show(getApplicationContext(), toastRealmNmae);
					rlayoutRealmname.setBackgroundDrawable(drawableError);
				}
			}
		}

		@Override
		public void onFailure(Context context, Throwable error, String content) {
			super.onFailure(context, error, content);
			Logs.e(TAG, "onFailure url 不合法");
		}

	};

	/**
	 * In this code it is called only from the name-check success branch, so the URL is checked
	 * only after the name is accepted.
	 */
	public void checkRealmName(String realmName) {
		CacheParams cacheParams = new CacheParams(1, false);
		AsyncDownloadUtils.getJson(getApplicationContext(),
				"http://club.autoclub.example/club/checkClubUrl.do?clubUrl="
						+ Uri.encode(realmName), cacheParams, urlCallBack);
	}

	/**
	 * Checks step two in order: name, gender, birthday, address city, address, then a postcode of
	 * exactly six digits ("51000" fails, "510000" passes), toasting the first failure. Only when
	 * all pass does step three show.
	 */
	public void checkCreatorInfo() {
		realName = edittextCreatorName.getText().toString().trim();
		address = edittextAdress.getText().toString().trim();
		postCode = edittextPostCode.getText().toString().trim();

		if (TextUtils.isEmpty(realName)) {
			ToastUtils.show(getApplicationContext(), toastCreatorName);
		} else if (TextUtils.isEmpty(gender)) {
			ToastUtils.show(getApplicationContext(), toastGender);
		} else if (TextUtils.isEmpty(birthday)) {
			ToastUtils.show(getApplicationContext(), toastBirth);
		} else if (TextUtils.isEmpty(clubAddressCityName)) {
			ToastUtils.show(getApplicationContext(), toastCity);
		} else if (TextUtils.isEmpty(address)) {
			ToastUtils.show(getApplicationContext(), toastAdress);
		} else if (TextUtils.isEmpty(postCode)
				|| !RegexpUtil.isValidate(postCode, "^[0-9]{6}$")) {
			ToastUtils.show(getApplicationContext(), toastPostCode);
		} else {
			svSecondStep.setVisibility(View.GONE);
			rlayoutThirdStep.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Time of the last successful code request or accepted submission, in milliseconds; the
	 * 60-second code cooldown is measured from it.
	 */
	private long firstTime = 0;

	/**
	 * Checks step three in order: phone present, RegExp.doMatchMore returning 3, code present and
	 * agreement box checked. Only then does it test login. When logged out it opens the login
	 * screen and does not submit, so the user has to press submit again after logging in.
	 */
	public void checkPhoneInfo() {
		phone = edittextPhone.getText().toString().trim();
		code = edittextIdentifyCode.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.show(getApplicationContext(), toastPhone);
		} else if (RegExp.doMatchMore(phone) != 3) {
			ToastUtils.show(getApplicationContext(), toastPhone);
		} else if (TextUtils.isEmpty(code)) {
			ToastUtils.show(getApplicationContext(), toastIdentifyCode);
		} else if (!checkboxIsAgree.isChecked()) {
			ToastUtils.show(getApplicationContext(), toastIsAgree);
		} else if (!AccountUtils.isLogin(getApplicationContext())) {
			// The account must be logged in before submitApply runs, because submitApply reads the
			// session id from the login account.
			customStartActivity(new Intent(this, LoginActivity.class));
		} else {
			submitApply();
		}
	}

	/**
	 * Asks the server to text a verification code to the given number; the response message is
	 * shown as a toast.
	 */
	public void getIdentifyCode(String phoneNum) {

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Referer", "appAutoClub");
		// 获取短信验证码
		String vCodeTime = String.valueOf(System.currentTimeMillis());
		String Vkey = "sendVerificationCode.jsp";
		// The key is the MD5 digest of the fixed text "sendVerificationCode.jsp" joined to the
		// millisecond timestamp, and that same timestamp is sent as VCodeTime in the same request.
		String vCodeKey = MD5.digest2Str(Vkey + vCodeTime);
		RequestParams params = new RequestParams();
		params.put("act", "getPassword");
		params.put("mobile", phoneNum);
		params.put("vCodeKey", vCodeKey);
		params.put("VCodeTime", vCodeTime);
		Logs.d(TAG, params.toString());

		// Sets a 20-second timeout on the client instance before posting.
		AsyncHttpClient.getHttpClientInstance().setTimeout(20000);
		AsyncHttpClient
				.getHttpClientInstance()
				.post("http://passport.autoclub.example/passport2/api/sendVerificationCode.jsp?resp_enc=utf-8", headers, params, null,
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									JSONObject response) {
								super.onSuccess(statusCode, response);
								// The cooldown starts only on a success response; on failure
								// firstTime stays as it was and the user can retry at once.
								firstTime = System.currentTimeMillis();
								try {
									Logs.d(TAG, response.toString());
									// A response without "message" throws JSONException, which is
									// only printed, so no toast appears.
									ToastUtils.show(getApplicationContext(),
											response.getString("message"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Throwable error, String content) {
								super.onFailure(error, content);
							}
						});

	}

	/**
	 * Posts the full form built by createSubmitInfo, with a Cookie header carrying the logged-in
	 * account's session id.
	 */
	public void submitApply() {

		RequestParams params = createSubmitInfo();
		Map<String, String> headers = new HashMap<String, String>();

		headers.put("Referer", "appAutoClub");
		headers.put("Cookie",
				"common_session_id="
						+ AccountUtils.getLoginAccount(getApplicationContext())
								.getSessionId());

		AsyncHttpClient.getHttpClientInstance().setTimeout(20000);
		AsyncHttpClient
				.getHttpClientInstance()
				.post("https://club.autoclub.example/club/createClub.do", headers, params, null,
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									JSONObject response) {
								super.onSuccess(statusCode, response);
								try {
									Logs.d(TAG, response.toString());
									// This endpoint signals success with the string "0", unlike
									// the name and URL checks, which use code 1. Only then does
									// the result panel show and ClubAddedEvent go out on the event
									// bus.
									if (response.getString("code").equals("0")) {
										firstTime = System.currentTimeMillis();
										rlayoutThirdStep
												.setVisibility(View.GONE);
										llayoutFourthStep
												.setVisibility(View.VISIBLE);
										BusProvider.getEventBusInstance().post(new ClubAddedEvent());
									}
									// The server message is shown whether or not the code was "0",
									// so a rejection explains itself without leaving step three.
									ToastUtils
											.show(getApplicationContext(),
													response.getString("message"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Throwable error, String content) {
								super.onFailure(error, content);
							}
						});
	}

	/**
	 * Collects every submit field into request parameters; fields never filled keep their initial
	 * empty strings, or null for those without one.
	 */
	public RequestParams createSubmitInfo() {
		RequestParams params = new RequestParams();
		params.put("clubName", clubName);
		params.put("clubUrl", clubUrl);
		params.put("provinceId", provinceId);
		params.put("provinceName", provinceName);
		params.put("cityId", cityId);
		params.put("cityName", cityName);
		params.put("brandId", brandId);
		params.put("brandName", brandName);
		params.put("seriesId", seriesId);
		params.put("seriesName", seriesName);
		params.put("introduce", introduce);
		params.put("realName", realName);
		params.put("gender", gender);
		params.put("birthday", birthday);
		params.put("clubAddressCityId", clubAddressCityId);
		params.put("clubAddressCityName", clubAddressCityName);
		params.put("clubAddressProvinceId", clubAddressProvinceId);
		params.put("clubAddressProvinceName", clubAddressProvinceName);
		params.put("postCode", postCode);
		params.put("address", address);
		params.put("phone", phone);
		params.put("code", code);
		// Always "1": this runs only from submitApply, which checkPhoneInfo calls only while the
		// agreement box is checked.
		params.put("agree", "1");// true
		return params;
	}

	/**
	 * The area popup serves two steps, so the visible panel decides which set of fields takes the
	 * choice. When neither step one nor step two is shown, the choice is dropped.
	 */
	public void getAreaInfo(Province province, City city) {
		if (svFirstStep.isShown()) {
			// A null province or city clears the matching id and name to empty strings, so the
			// label can show just one name with a space.
			if (province != null) {
				provinceId = province.getProvId();
				provinceName = province.getProvName();
			} else {
				provinceId = "";
				provinceName = "";
			}
			if (city != null) {
				cityId = city.getCityId();
				cityName = city.getCityName();
			} else {
				cityId = "";
				cityName = "";
			}
			textviewAreaSelect.setText(provinceName + " " + cityName);
		} else if (svSecondStep.isShown()) {
			if (province != null) {
				clubAddressProvinceId = province.getProvId();
				clubAddressProvinceName = province.getProvName();
			} else {
				clubAddressProvinceId = "";
				clubAddressProvinceName = "";
			}
			if (city != null) {
				clubAddressCityId = city.getCityId();
				clubAddressCityName = city.getCityName();
			} else {
				clubAddressCityId = "";
				clubAddressCityName = "";

			}
			textviewCitySelect.setText(clubAddressProvinceName + " "
					+ clubAddressCityName);
		}
	}

	/**
	 * Stores the brand and series picked in the popup; a null argument clears its pair to empty
	 * strings.
	 */
	public void getCarseriesInfo(Forum carbrand, Forum carseries) {
		if (carbrand != null) {
			brandId = carbrand.getPid();
			// Keeps the second space-separated word of the brand name: "A Foo" gives "Foo".
			brandName = carbrand.getPname().split(" ")[1];
		} else {
			brandId = "";
			brandName = "";
		}
		if (carseries != null) {
			seriesId = carseries.getPid();
			seriesName = carseries.getPname();
		} else {
			seriesId = "";
			seriesName = "";
		}
		textviewCarseriesSelect.setText(brandName + " " + seriesName);
	}

	/**
	 * The gender dialog has no confirm button: checking either radio button dismisses it, and the
	 * dismiss listener reads which one is checked.
	 */
	public void showGenderDialog() {
		View view = this.getLayoutInflater().inflate(
				R.layout.dialog_gender_selector, null);
		final RadioButton radioButtonMale = (RadioButton) view
				.findViewById(R.id.radiobutton_male);
		final RadioButton radioButtonFemale = (RadioButton) view
				.findViewById(R.id.radiobutton_female);
		final Dialog dialog = DialogUtils.showCustomDialog(this, view);
		dialog.setTitle(tagSelectGender);
		// When the dialog is closed with neither button checked, gender and its label stay as they
		// were.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (radioButtonMale.isChecked()) {
					gender = "0";
					textviewGenderSelect.setText("男");
				} else if (radioButtonFemale.isChecked()) {
					gender = "1";
					textviewGenderSelect.setText("女");
				}
			}
		});
		// Dismissing from the checked-change callback guarantees the dismiss listener sees the new
		// choice.
		radioButtonMale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				dialog.dismiss();
			}
		});
		radioButtonFemale
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * Shows a date picker dialog. Any way of closing it stores the picked date as the birthday.
	 */
	public void showBirthDialog() {
		View view = this.getLayoutInflater().inflate(
				R.layout.dialog_birth_selector, null);
		// DatePicker 属性
		final DatePicker datePicker = (DatePicker) view
				.findViewById(R.id.date_picker);
		final Calendar cal = Calendar.getInstance();
		// The picker starts at today's date with no change listener, so closing it untouched
		// stores today.
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), null);
		final Dialog dialog = DialogUtils.showCustomDialog(this, view);
		dialog.setTitle(tagSelectBirth);
		dialog.show();
		// The dismiss listener is set after show() but still runs on the later dismiss; it builds
		// the date text from the picker.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The picker's month counts from 0, hence +1; single digits are padded, so month
				// index 2 becomes "03" and day 5 becomes "05".
				String month = String.valueOf(datePicker.getMonth() + 1);
				String day = String.valueOf(datePicker.getDayOfMonth());
				if (month.length() == 1) {
					month = "0" + month;
				}
				if (day.length() == 1) {
					day = "0" + day;
				}
				String birthStr = datePicker.getYear() + "-" + month + "-"
						+ day;
				textviewBirthSelect.setText(birthStr);
				birthday = birthStr;
			}
		});
	}

	/**
	 * Hides the soft keyboard first, then goes back after 300 ms, so the keyboard is closed before
	 * the screen leaves.
	 */
	public void finishActivity() {
		SoftInputUtils.closedSoftInput(CreateClubActivity.this);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onBackPressed();
			}
		}, 300L);
	}

	/**
	 * Mofang receives the page label on resume; the onPause call below pairs with it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "创建车友会页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}

}
