/*
 * Shows one auto club's details passed in by the launching Intent, and lets a club admin replace
 * the logo, declaration and announcement and save them to the server, while other users can apply
 * to join or quit. findView reads the club and builds the dialogs, initData fills the views, and
 * setListener routes every click into onClick. A new logo goes through camera or gallery, then a
 * crop activity, then onActivityResult. Each edit sets a changed flag, and the save button sends
 * one editClub.do request per flagged field. The shared isToast flag limits how many success
 * toasts one save shows.
 */
package cn.com.zalmelia.android.browser.module.autoclub;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.cropphoto.CameraUtils;
import cn.com.zalmelia.android.browser.cropphoto.CropPhotoUtils;
import cn.com.zalmelia.android.browser.databases.InfoClubDBManager;
import cn.com.zalmelia.android.browser.databases.InfoJoinedClubManager;
import cn.com.zalmelia.android.browser.model.AutoClub;
import cn.com.zalmelia.android.browser.model.ResultMessage;
import cn.com.zalmelia.android.browser.module.provider.UploadService;
import cn.com.zalmelia.android.browser.parser.InfoClubParser;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.android.framework.http.client.AsyncHttpClient;
import cn.com.fentara.android.framework.http.client.JsonHttpResponseHandler;
import cn.com.fentara.android.framework.http.client.RequestParams;
import cn.com.fentara.common.android.utils.DisplayUtils;
import cn.com.fentara.common.android.utils.Logs;

import com.imofan.android.basic.Mofang;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ClubDetailInfoActivity extends BaseMultiImgActivity implements
		View.OnClickListener {

	private static final String TAG = ClubDetailInfoActivity.class
			.getSimpleName();

	private ImageView mTopBackIV = null;

	private TextView mTopTitleTV = null;

	private ImageView mLogoIV = null;

	private TextView mClubNameTV = null;

	private TextView mDeclarTV = null;

	private TextView mCarSeriesTV = null;

	private TextView mAreaTV = null;

	private TextView mAnnouncementTV = null;

	private Button mConfirmBtn = null;
	
	private Button mQuitBtn = null;

	private AutoClub mClub = null;

	/**
	 * -1 means no club came with the Intent; initEditStatus then hides every edit control.
	 */
	private long mClubId = -1;

	private int status = -1;
	
	private TextView logoEditTv;
	private TextView declarEditTv;
	private TextView annoEditTv;
	private Button mTopSaveBtn;
	/**
	 * These changed flags are set by the edit dialogs and by readCropImage, checked by the save
	 * button, and cleared by each field's server response.
	 */
	private boolean isLogoChanged = false;
	private boolean isDeclarChanged = false;
	private boolean isAnnoChanged = false;
	/**
	 * Reset at the start of every save and set by the first response that arrives, whether it
	 * succeeded or failed.
	 */
	private boolean isToast = false;
	private String logo;    //没有使用到
	private String declar;   //声言内容
	private String anno;     //公告内容
	/**
	 * Shared by the declaration and announcement dialogs; each open points it at that dialog's new
	 * field, which the confirm listener then reads.
	 */
	private EditText dialogEt;
	private LayoutInflater inflater;
	private AlertDialog.Builder editDeclarDialog;
	private AlertDialog.Builder editAnnoDialog;

	/**
	 * Handles the response to quitClub, the only request in this class that uses it.
	 */
	JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			Logs.d(TAG, response.toString());

			ResultMessage msg = InfoClubParser
					.getInstance(getApplicationContext()).parseCodeMessage(
							response);

			// Code 0 means the quit worked, so the join button comes back in place of the quit
			// button.
			if (msg.getCode() == 0) {
				mConfirmBtn.setVisibility(View.VISIBLE);
				mQuitBtn.setVisibility(View.GONE);
				
				ToastUtils
						.show(getApplicationContext(),
								getResources()
										.getString(R.string.excute_success));
			} else {
				ToastUtils
						.show(getApplicationContext(),
								getResources().getString(
										R.string.excute_failure));
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			Logs.e(TAG, "onFailure");
		}

	};
	private AlertDialog chosePhotoDialog;
	/**
	 * Set when the camera is chosen and handed to the camera as its output target.
	 */
	private Uri fileUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_club_detailinfo_layout);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Order matters: findView reads mClub from the Intent and finds the views that initData
		// fills and setListener wires.
		findView();
		initData();
		setListener();
		Mofang.onEvent(this, "club_detail", "车友会详情页访问量");
	}

	private void findView() {

		// The club arrives as a Serializable extra under "club_bean"; without it mClub stays null
		// and mClubId stays -1.
		Intent intent = getIntent();
		if (null != intent) {
			mClub = (AutoClub) intent.getSerializableExtra("club_bean");
			if (mClub != null) {
				mClubId = mClub.getClubId();
			}
		}

		mTopTitleTV = (TextView) findViewById(R.id.top_banner_center_title);
		mTopBackIV = (ImageView) findViewById(R.id.top_banner_left_iv);
		mTopSaveBtn = (Button) findViewById(R.id.top_banner_right_bt);
		mLogoIV = (ImageView) findViewById(R.id.clubdetail_logo_iv);

		mClubNameTV = (TextView) findViewById(R.id.clubdetail_name_tv);
		mDeclarTV = (TextView) findViewById(R.id.clubdetail_declar_tv);
		mCarSeriesTV = (TextView) findViewById(R.id.clubdetail_carseries_tv);
		mAreaTV = (TextView) findViewById(R.id.clubdetail_area_tv);
		mAnnouncementTV = (TextView) findViewById(R.id.clubdetail_anno_tv);
		logoEditTv = (TextView) findViewById(R.id.clubdetail_logo_edit);
		declarEditTv = (TextView) findViewById(R.id.clubdetail_declar_edit);
		annoEditTv = (TextView) findViewById(R.id.clubdetail_anno_edit);
		mConfirmBtn = (Button) findViewById(R.id.clubdetail_confirm_btn);
		mQuitBtn = (Button) findViewById(R.id.clubdetail_quit_btn);

		mTopTitleTV.setText(R.string.club_detail_txt);
		mTopBackIV.setVisibility(View.VISIBLE);
		// The save button starts hidden; initEditStatus shows it only for admins.
		mTopSaveBtn.setVisibility(View.GONE);
		mTopSaveBtn.setText(R.string.save);
		/**
		 * 点击logo后，进来的第一个Dilog
		 */
		chosePhotoDialog = new AlertDialog.Builder(this)
				.setTitle("添加图片")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				})
				.setItems(new String[] { "拍照", "从手机相册里选择" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// Item 0 opens the camera with request code 100 and item 1 opens
								// the gallery with 200; onActivityResult routes on these codes.
								if (0 == which) {
									fileUri = CropPhotoUtils
											.getOutputMediaFileUri(
													CacheManager.userAvatar,
													"original_logo");
									CameraUtils.startCamera(
											ClubDetailInfoActivity.this,
											100,
											fileUri);
								} else if (1 == which) {
									CameraUtils.getLocalImage(
											ClubDetailInfoActivity.this,
											200);
								}
							}
						}).create();
		/**
		 * 点击声言后，进来的第一个Dilog
		 */
		editDeclarDialog = new AlertDialog.Builder(this);
		editAnnoDialog = new AlertDialog.Builder(this);

		// Runs last, once every edit view and button it toggles has been found.
		initEditStatus();
		initConfirmBtn();
	}

	public void setListener() {
		mTopBackIV.setOnClickListener(this);

		logoEditTv.setOnClickListener(this);
		declarEditTv.setOnClickListener(this);
		annoEditTv.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
		mQuitBtn.setOnClickListener(this);
		mTopSaveBtn.setOnClickListener(this);
	}

	/**
	 * 根据是否已经加入车友会，决定底部按钮的显示
	 */
	private void initConfirmBtn() {
		// Joined clubs show the quit button and all others show the join button, so exactly one of
		// the two is visible.
		if (hasJoinedClub()) {
			mConfirmBtn.setVisibility(View.GONE);
			mQuitBtn.setVisibility(View.VISIBLE);
		} else {
			mConfirmBtn.setVisibility(View.VISIBLE);
			mQuitBtn.setVisibility(View.GONE);
		}
	}
	/**
	 * 判断当前的车友会是否已经加入了
	 * @return
	 */
	private boolean hasJoinedClub() {
		boolean hasJoind = false;
		// With no club the answer stays false, so the join button is shown.
		if (null != mClub) {
			hasJoind = InfoJoinedClubManager.getInstance(
					getApplicationContext()).isClubExistInJoinedList(mClubId);
		}
		return hasJoind;
	}
	/**
	 * 获取当前人对车友会的管理员类型
	 * @return
	 */
	private int getAminType() {
		// Stays -1 if the lookup throws, and initEditStatus treats -1 as not an admin.
		int type = -1;
		try {
			type = InfoClubDBManager.getInstance(getApplicationContext())
					.getAdminType(mClubId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return type;
	}

	private void initEditStatus() {
		if (mClubId != -1) {
			int type = getAminType();
			Logs.d(TAG, "getAminType = " + type);
			// Only admin types 1 and 2 may edit, which shows the three edit links and the save
			// button.
			if (type == 1 || type == 2) {
				logoEditTv.setVisibility(View.VISIBLE);
				mTopSaveBtn.setVisibility(View.VISIBLE);
				declarEditTv.setVisibility(View.VISIBLE);
				annoEditTv.setVisibility(View.VISIBLE);
				//修改状态后，增加提交按钮
			} else {
				logoEditTv.setVisibility(View.GONE);
				declarEditTv.setVisibility(View.GONE);
				annoEditTv.setVisibility(View.GONE);
				mTopSaveBtn.setVisibility(View.GONE);
			}
		} else {
			logoEditTv.setVisibility(View.GONE);
			declarEditTv.setVisibility(View.GONE);
			annoEditTv.setVisibility(View.GONE);
			mTopSaveBtn.setVisibility(View.GONE);
		}

	}

	private void initData() {

		// With no club every field keeps its layout default.
		if (null != mClub) {

			mClubNameTV.setText(mClub.getClubName());
			mDeclarTV.setText(mClub.getIntroduce());
			mCarSeriesTV.setText(mClub.getSeriesName());
			mAreaTV.setText(mClub.getProvinceName() + " "
					+ mClub.getCityName());
			mAnnouncementTV.setText(mClub.getAnnouncement());
			// imageFetcher comes from BaseMultiImgActivity and loads the logo URL into the image
			// view.
			imageFetcher.loadImage(mClub.getLogoUrl(), mLogoIV);
		}
	}

	protected void onPause() {
		super.onPause();
		// Each pause and resume is reported to Mofang, the resume under this page's name.
		Mofang.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "车友会资料页");
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {

		case R.id.top_banner_left_iv:

			customFinish();
			break;

		/**
		 * 编辑头像
		 */
		case R.id.clubdetail_logo_edit:
			// Starts the logo flow: the choice dialog, then the camera or gallery, then cropping.
			chosePhotoDialog.show();
			break;
		/**
		 * 编辑声言
		 */
		case R.id.clubdetail_declar_edit:
			// A new layout is inflated on every open, so each time the dialog shows an empty field
			// and dialogEt points at that field.
			LinearLayout declarLayout = (LinearLayout) inflater.inflate(R.layout.app_edit_dialog, null);
			dialogEt = (EditText) declarLayout.findViewById(R.id.dialog_editText);
			editDeclarDialog.setView(declarLayout);
			editDeclarDialog.setTitle("宣言");
			dialogEt.setText("");
			// The button labelled to confirm writes the typed text to the view and marks the
			// declaration changed; nothing is sent until save.
			editDeclarDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					declar = dialogEt.getText().toString();
					mDeclarTV.setText(declar);
					isDeclarChanged = true;
				}
			});
			editDeclarDialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			editDeclarDialog.show();
			break;
		/**
		 * 编辑公告
		 */
		case R.id.clubdetail_anno_edit:
			LinearLayout annoLayout = (LinearLayout) inflater.inflate(R.layout.app_edit_dialog, null);
			dialogEt = (EditText) annoLayout.findViewById(R.id.dialog_editText);
			editAnnoDialog.setView(annoLayout);
			editAnnoDialog.setTitle("公告");
			dialogEt.setText("");
			// Same as the declaration dialog, but for the announcement text and its flag.
			editAnnoDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					anno = dialogEt.getText().toString();
					mAnnouncementTV.setText(anno);
					isAnnoChanged = true;
				}
			});
			editAnnoDialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			editAnnoDialog.show();
			break;
		/**
		 * 申请加入车友会
		 */
		case R.id.clubdetail_confirm_btn:
			// JoinClubActivity gets the club id as the "clubId" long extra.
			intent = new Intent(this, JoinClubActivity.class);
			intent.putExtra("clubId", mClubId);
			customStartActivity(intent);
			break;
		/**
		 * 退出车友会
		 */
		case R.id.clubdetail_quit_btn:
			quitClub();
			break;
		case R.id.top_banner_right_bt:
			//点提交后，上传声言、公告及logo到服务器。
			if (isAnnoChanged || isDeclarChanged || isLogoChanged) {
				uploadDetial();
				ToastUtils.show(getApplicationContext(), "上传中...", Toast.LENGTH_SHORT);
			} else {
				ToastUtils.show(getApplicationContext(), "请先编辑内容", Toast.LENGTH_SHORT);
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 实现上传声言\公告\logo的方法
	 *
	 */
	private void uploadDetial(){
		// Cleared so this save's first response may show the success toast.
		isToast = false;
		//上传Logo
		if (isLogoChanged) {
			// Runs on its own thread because UploadService.uploadPhotos returns the uploaded URL
			// only when it finishes; the edit request that follows is sent asynchronously.
			new Thread(){

				@Override
				public void run() {
					// Reads the "crop_logo" file in CacheManager.userAvatar, the name and folder
					// that startPhotoCrop gives the crop activity.
					String filePath = CropPhotoUtils.getCropPhoto(CacheManager.userAvatar, "crop_logo").getAbsolutePath();
					String fileUrl = null;
					try {
						fileUrl = UploadService.uploadPhotos(ClubDetailInfoActivity.this, filePath);
						
					} catch (IOException e) {
						e.printStackTrace();
					}
					// If the upload throws or returns null, no edit request is sent and
					// isLogoChanged stays true, so the next save tries again.
					if (fileUrl != null) {
						RequestParams params = new RequestParams();
						Map<String, String> headers = new HashMap<String, String>();
						headers.put("Cookie", "common_session_id=" + AccountUtils.getLoginAccount(ClubDetailInfoActivity.this).getSessionId());
						params.put("clubId", mClubId + "");
						params.put("userId", AccountUtils.getLoginAccount(ClubDetailInfoActivity.this).getUserId());
						// editType 1 sends the uploaded logo URL as the content; the declaration
						// uses 2 and the announcement 3.
						params.put("editType", "1");
						params.put("content", fileUrl);
						AsyncHttpClient.getHttpClientInstance().setTimeout(20 * 1000);
						AsyncHttpClient.getHttpClientInstance().post("https://club.example/club/editClub.do", headers, params, null,
							new JsonHttpResponseHandler(){

								@Override
								public void onSuccess(int statusCode, JSONObject response) {
									// optInt gives 0 when "code" is missing, so that case takes
									// the success branch.
									int code = response.optInt("code");
									// isToast lets only the first success of one save say so.
									if (code == 0) {
										if (!isToast) {
											ToastUtils.show(getApplicationContext(), "上传成功");
										}
										isToast = true;
										isLogoChanged = false;
									} else {
										// A failed edit also clears its flag and shows the
										// server's message; the user must edit again to resend it.
										ToastUtils.show(getApplicationContext(), response.optString("message"));
										isToast = true;
										isLogoChanged = false;
									}
									Log.i("czb", response.toString());
								}
						});
					}
					
				}
			}.start();
			
		}

		//上传声言
		if (isDeclarChanged) {
			// The three requests run at the same time, so their responses may come back in any
			// order.
			RequestParams params = new RequestParams();
			Map<String, String> headers = new HashMap<String, String>();
			// Defaults to an empty session cookie and user id when no account is logged in.
			String sessionId = "";
			String userId = "";
			if (AccountUtils.getLoginAccount(getApplicationContext()) != null) {
				sessionId = AccountUtils.getLoginAccount(getApplicationContext()).getSessionId();
				userId = AccountUtils.getLoginAccount(getApplicationContext()).getUserId();
			}
			headers.put("Cookie", "common_session_id=" + sessionId);
			params.put("clubId", mClubId + "");
			params.put("userId", userId);
			params.put("editType", "2");
			// Sends the text last confirmed in the declaration dialog.
			params.put("content", declar);
			AsyncHttpClient.getHttpClientInstance().setTimeout(20 * 1000);
			AsyncHttpClient.getHttpClientInstance().post("https://club.example/club/editClub.do", headers, params, null,
				new JsonHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						int code = response.optInt("code");
						if (code == 0) {
							if (!isToast) {
								ToastUtils.show(getApplicationContext(), "上传成功");
							}
							isToast = true;
							isDeclarChanged = false;
						} else {
							ToastUtils.show(getApplicationContext(), response.optString("message"));
							isToast = true;
							isDeclarChanged = false;
						}
						Log.i("czb", response.toString());
					}
			});
		}

		//上传公告
		if (isAnnoChanged) {
			RequestParams params = new RequestParams();
			Map<String, String> headers = new HashMap<String, String>();
			// Unlike the declaration request, this reads the login account with no null check.
			headers.put("Cookie", "common_session_id=" + AccountUtils.getLoginAccount(this).getSessionId());
			params.put("clubId", mClubId + "");
			params.put("userId", AccountUtils.getLoginAccount(this).getUserId());
			params.put("editType", "3");
			// Sends the text last confirmed in the announcement dialog.
			params.put("content", anno);
			Log.i("czb", "userId==" + AccountUtils.getLoginAccount(this).getUserId());
			AsyncHttpClient.getHttpClientInstance().setTimeout(20 * 1000);
			AsyncHttpClient.getHttpClientInstance().post("https://club.example/club/editClub.do", headers, params, null,
				new JsonHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						int code = response.optInt("code");
						if (code == 0) {
							if (!isToast) {
								ToastUtils.show(getApplicationContext(), "上传成功");
							}
							isToast = true;
							isAnnoChanged = false;
						} else {
							ToastUtils.show(getApplicationContext(), response.optString("message"));
							isToast = true;
							isAnnoChanged = false;
						}
						Log.i("czb", response.toString());
					}
			});
		}

	}
	/**
	 * 读取裁剪完的图片
	 * 
	 * @param data
	 */
	private void readCropImage(Intent data) {

		if (null != data) {
			// The crop activity returns the result under "crop_image_uri"; that bitmap replaces
			// the logo on screen right away.
			Uri uri = data.getParcelableExtra("crop_image_uri");
			Bitmap photo = CropPhotoUtils.getBitmap(this, uri);
			Drawable drawable = new BitmapDrawable(getResources(), photo);
			mLogoIV.setImageDrawable(drawable);
			// Only a cropped logo is there to save.
			isLogoChanged = true;
			// Only logs this drawable's height in px and dip; the view is not affected.
			Drawable d = getResources().getDrawable(
					R.drawable.personal_center_logined_background);

			int height = d.getIntrinsicHeight();
			System.out.println(DisplayUtils.convertPX2DIP(
					getApplicationContext(), height) + " 225 height :" + height);
		}
	}

	/**
	 * preCrop first receives the source URI and the copy path; then the crop activity is told to
	 * write its output as "crop_logo" in the user avatar folder.
	 */
	private void startPhotoCrop(Uri uri, String duplicatePath, int reqCode) {
		CropPhotoUtils.preCrop(this, uri, duplicatePath);
		Intent intent = new Intent("android.intent.action.CROP");
		intent.putExtra("image_uri", uri);
		intent.putExtra("path", CacheManager.userAvatar.getPath());
		intent.putExtra("name", "crop_logo");
		startActivityForResult(intent, reqCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera result: the photo URI is rebuilt from CropPhotoUtils' photo folder and file name,
		// then cropped with request code 2.
		if (100 == requestCode) {
			if (RESULT_OK == resultCode) {
				Uri uri = Uri.fromFile(new File(CropPhotoUtils
						.getPhotoFileDir().getPath()
						+ File.separator
						+ CropPhotoUtils.getPhotoFileName()));
				startPhotoCrop(uri, CropPhotoUtils.getUriString(this, uri),
						2);
			}

		} else if (200 == requestCode) {
			// Gallery result: the chosen image goes straight to cropping.
			if (null != data) {
				readLocalImage(data);
			}
		} else if (2 == requestCode) {
			// Crop result: a null Intent, as when cropping is cancelled, leaves the logo and its
			// flag as they were.
			if (null != data) {
				readCropImage(data);
			}
		}
	}

	/**
	 * 读取相册选的图片
	 * @param data
	 */
	private void readLocalImage(Intent data) {
		if (null != data) {
			Uri uri = data.getData();
			if (uri != null) {
				// Gallery images have no copy path, so null is passed where the camera flow passes
				// getUriString's result.
				startPhotoCrop(uri, null, 2);
			}
		}
	}

	/**
	 * 退出车友会
	 */

	public void quitClub() {
		// Stays empty when no one is logged in, so the cookie then carries an empty session id.
		String sessionId = "";
		if (AccountUtils.getLoginAccount(getApplicationContext()) != null) {
			sessionId = AccountUtils
					.getLoginAccount(getApplicationContext()).getSessionId();
			AccountUtils
					.getLoginAccount(getApplicationContext()).getUserId();
		}
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Cookie", "common_session_id=" + sessionId);
		RequestParams params = new RequestParams();
		params.put("clubId", mClubId + "");
		// Needs mClub to be set; the quit button is only shown when hasJoinedClub found a club.
		params.put("targetId", mClub.getMemberId() + "");
		params.put("type", "4");

		Logs.d(TAG, "https://club.example/member/operation.do" + "\r\n" + params.toString());
		// Posts type 4 for this club and member to member/operation.do, and responseHandler
		// handles the reply.
		AsyncHttpClient.getHttpClientInstance().post(
				"https://club.example/member/operation.do", headers, params, null,
				responseHandler);
	}

}
