/*
 * Lets the logged-in user change their nickname and avatar. Tapping the avatar or its label opens
 * a dialog that starts either the camera, which writes to a file in the avatar cache, or the
 * gallery. onActivityResult sends either picture to a crop activity, and readCropImage shows the
 * cropped result in the avatar view. Save uploads a changed nickname and, if an avatar was picked,
 * the cropped file, each through PersonalService callbacks. Leaving before an avatar upload
 * succeeds deletes the cropped file and reloads the stored avatar; exits go through back(), which
 * hides the keyboard and waits 300 ms.
 */
package cn.com.zalmelia.android.browser.module.personal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalmelia.android.browser.BaseMultiImgActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.cropphoto.CameraUtils;
import cn.com.zalmelia.android.browser.cropphoto.CropPhotoUtils;
import cn.com.zalmelia.android.browser.cropphoto.SquareImage;
import cn.com.zalmelia.android.browser.model.Account;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.browser.utils.CountUtils;
import cn.com.zalmelia.android.browser.utils.SoftInputUtils;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.zalmelia.android.common.config.Config;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.fentara.android.framework.cache.CacheManager;
import cn.com.fentara.common.android.utils.DisplayUtils;
import cn.com.fentara.common.android.utils.FileUtils;

import com.imofan.android.basic.Mofang;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 资料修改界面
 */
public class ModifyActivity extends BaseMultiImgActivity {
	
	private ImageView returnImg;
	private SquareImage avatarImg;
	private Button saveBtn;
	private EditText nameEdit;
	
	/**
	 * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart.
	 */
	private static final int CAMERA_CODE = 100;
	private static final int GALLERY_CODE = 200;
	private static final int CROP_IMAGE_CODE = 2;
	
	private Uri fileUri;
	/**
	 * Reused by the back and save paths for the cropped avatar file named crop_avatar.
	 */
	private File file;
	private Account account;
	private AlertDialog chosePhotoDialog;
	private ImageView leftIv;
	private FrameLayout backLayout;
	private LinearLayout headLayout;
	private TextView modifyTv;
	
	/** 头像是否已上传 */
	private boolean isUploadAvatar = false;
	/** 是否改变头像 */
	private boolean isChangeAvatar = false;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Night mode picks a separate layout; both layouts must contain every view id looked up in
        // initView.
        if(Env.isNightMode){
        	setContentView(R.layout.app_modify_infomation_night);
        }else{
        	setContentView(R.layout.app_modify_infomation);
        }
        
        // May be null when no one is logged in; initView then skips setting the avatar, and save
        // checks login before it reads the account.
        account = AccountUtils.getLoginAccount(this);
        
        initView();
    }
	
	private void initView() {
		String modifyInfoTitle = getResources().getString(R.string.my_info);
		String save = getResources().getString(R.string.save);
		leftIv = (ImageView) findViewById(R.id.top_banner_left_iv);
		leftIv.setVisibility(View.VISIBLE);
		TextView textView = (TextView) findViewById(R.id.top_banner_center_title);
		textView.setText(modifyInfoTitle);
		
		saveBtn = (Button) findViewById(R.id.top_banner_right_bt);
		saveBtn.setVisibility(View.VISIBLE);
		saveBtn.setText(save);
		avatarImg = (SquareImage) findViewById(R.id.infor_center_modify_userimage);
		
		nameEdit = (EditText) findViewById(R.id.infor_center_modify_username);
		backLayout = (FrameLayout) findViewById(R.id.app_back_layout);
		modifyTv = (TextView) findViewById(R.id.infor_center_modify_textview);
		
		avatarImg.setOnClickListener(clickListener);
		saveBtn.setOnClickListener(clickListener);
		leftIv.setOnClickListener(clickListener);
		modifyTv.setOnClickListener(clickListener);
		
		// Built once and reused: item 0 launches the camera with an output file named
		// original_avatar in the avatar cache, item 1 opens the gallery, and the negative button
		// only dismisses.
		chosePhotoDialog = new AlertDialog.Builder(this).setTitle("添加图片").setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}
		}).setItems(new String[] { "拍照", "从手机相册里选择" }, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					fileUri = CropPhotoUtils.getOutputMediaFileUri(CacheManager.userAvatar, 
							"original_avatar");
					//调用相机拍照
					CameraUtils.startCamera(ModifyActivity.this, CAMERA_CODE, fileUri);
				} else if (1 == which) {
					//调用图库选择图片
					CameraUtils.getLocalImage(ModifyActivity.this, GALLERY_CODE);
				}
			}
		}).create();
		
		if (account != null) {
			//设置头像
			PersonalService.setUserAvatar(this, avatarImg);
		}
	}
	
	/**
	 * 点击事件监听器
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.top_banner_left_iv: //返回
				CountUtils.incCounterAsyn(Config.COUNTER_PERSONAL_CENTER);
				// Without a successful upload the cropped preview is discarded: the crop file is
				// deleted and the avatar view is reloaded from the stored avatar, so the unsaved
				// image does not stay on screen.
				if (!isUploadAvatar) {
					file = CropPhotoUtils.getCropPhoto(CacheManager.userAvatar, "crop_avatar");
					//文件存在，则删除
					if(file != null && file.isFile()){
						FileUtils.delete(file);
					}
					PersonalService.loadUserAvatar(ModifyActivity.this, avatarImg);
				}
				back();
				break;
			case R.id.top_banner_right_bt: //保存
				if (!AccountUtils.isLogin(getApplicationContext())) {
					ToastUtils.show(getApplicationContext(), "请登录后操作", Toast.LENGTH_SHORT);
				}else{
					final String name = nameEdit.getText().toString().trim();
					// A nickname is sent only when it is non-empty after trimming and differs from
					// the account's current display name.
					if (name != null && name.compareTo("") != 0 
							&& name.compareTo(account.getDisplayName()) != 0) {//修改用户昵称
						try {
							URLEncoder.encode(name, "UTF-8");
							PersonalService.uploadUserName(ModifyActivity.this, name, new PersonalService.UploadNameListener() {
								
								@Override
								public void onSuccess(int code, String message) {
									// Code 0 means the server accepted the name; only then is the
									// local account updated and saved. In every case the screen
									// then closes if it is still open.
									if (code == 0) {
										ToastUtils.show(getApplicationContext(), "昵称修改成功", Toast.LENGTH_SHORT);
										
										account.setDisplayName(name);
										AccountUtils.saveAccount(ModifyActivity.this, account);
									}else {
										ToastUtils.show(getApplicationContext(), message, Toast.LENGTH_SHORT);
									}
									if (!isFinishing()) onBackPressed();
								}
								
								@Override
								public void onFailure(int statusCode, String message) {
									ToastUtils.show(getApplicationContext(), message, Toast.LENGTH_SHORT);
								}
							});
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}else {
						// The prompt appears only when there is neither a new nickname nor an
						// avatar choice to save.
						if(!isChangeAvatar){
							ToastUtils.show(getApplicationContext(), "请输入所需修改的昵称或头像", Toast.LENGTH_SHORT);
						}
					}
					// Runs independently of the nickname branch, so one tap can start both
					// uploads, and each can close the screen on success.
					if(isChangeAvatar) {
						ToastUtils.show(getApplicationContext(), "上传中...", Toast.LENGTH_SHORT);
						
						file = CropPhotoUtils.getCropPhoto(CacheManager.userAvatar, "crop_avatar");
						PersonalService.uploadUserAvatar(getApplicationContext(), file, new PersonalService.UploadAvatarListener() {
							
							@Override
							public void onSuccess(int statusCode) {
								ToastUtils.show(getApplicationContext(), "头像上传成功", Toast.LENGTH_SHORT);
								
								// Marks the upload as done so that pressing back no longer deletes
								// the crop file.
								isUploadAvatar = true;
								back();
							}
							
							@Override
							public void onFailure(int statusCode) {
								// A 404 is reported as no avatar having been selected rather than
								// as a failed upload.
								if (statusCode == 404) {
									ToastUtils.show(getApplicationContext(), "请选择需要上传头像", Toast.LENGTH_SHORT);
								}else {
									ToastUtils.show(getApplicationContext(), "头像上传失败", Toast.LENGTH_SHORT);
									isUploadAvatar = false;
								}
							}
						});
					}
				}
				break;
			case R.id.infor_center_modify_userimage:
			case R.id.infor_center_modify_textview:
				//显示选择相机相册的dialog
				isChangeAvatar = true;
				chosePhotoDialog.show();
				break;
			}
		}
	};
	
	/**
	 * 读取相册选择的图片并开始裁剪
	 * @param intent
	 */
	private void readLocalImage(Intent intent){
		// Gallery results with no intent or no Uri are ignored; otherwise the picked image goes to
		// cropping without a uri string.
		if(intent != null){
			//获取原始图片Uri
			Uri originalUri = intent.getData();
			if(originalUri != null){
				startPhotoCrop(originalUri, null, CROP_IMAGE_CODE);
			}
		}
	}
	
	/**
	 * 读取剪切后的头像
	 * @param intent
	 */
	private void readCropImage(Intent intent){
		if(intent != null){
			// The crop activity returns its output Uri under the crop_image_uri extra; it is
			// decoded to a bitmap and only previewed here, and the upload happens on save.
			Uri cropImageUri = intent.getParcelableExtra("crop_image_uri");
			Bitmap cropBitmap = CropPhotoUtils.getBitmap(this, cropImageUri);
			Drawable d = new BitmapDrawable(getResources(), cropBitmap);
			avatarImg.setImageDrawable(d);
			
			Drawable dw = getResources().getDrawable(R.drawable.personal_center_logined_background);
			int height = dw.getIntrinsicHeight();
			System.out.println(DisplayUtils.convertPX2DIP(getApplicationContext(), height) + " 225 height :" + height);

		}
	}
	
	/**
	 * 剪切图片
	 * @param pickUri
	 * @param uriString
	 * @param requestCode
	 */
	private void startPhotoCrop(Uri pickUri, String uriString, int requestCode){
		// preCrop runs before the crop activity is launched with the source Uri, the target
		// directory and the name crop_avatar; the save and back paths look up that same name, so
		// the two must stay in step.
		CropPhotoUtils.preCrop(this, pickUri, uriString);
		Intent intent = new Intent("android.intent.action.CROP");
		//原始图片uri
		intent.putExtra("image_uri", pickUri);
		//存放裁剪图片的位置
		intent.putExtra("path", CacheManager.userAvatar.getPath());
		//存放裁剪图片的名称
		intent.putExtra("name", "crop_avatar");
		startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera result ignores the intent and rebuilds the photo path from CropPhotoUtils'
		// directory and file name, then crops that file together with the Uri's string form.
		if(requestCode == CAMERA_CODE){
			if(resultCode == RESULT_OK){
				String path = CropPhotoUtils.getPhotoFileDir().getPath()
						+ File.separator + CropPhotoUtils.getPhotoFileName();
				File file = new File(path);
				Uri cameraImageUri = Uri.fromFile(file);
				//开始裁剪
				startPhotoCrop(cameraImageUri, CropPhotoUtils.getUriString(this, cameraImageUri), CROP_IMAGE_CODE);
			}
		}else if(requestCode == GALLERY_CODE){
			if(data != null){
				readLocalImage(data);
			}
		}else if(requestCode == CROP_IMAGE_CODE){
			if(data != null){
				readCropImage(data);//读取裁剪结果
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the page to Mofang analytics under its page name; onPause closes the pairing.
		Mofang.onResume(this, "我的资料页");
	}


	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 关闭软键盘后延迟返回
	 */
	protected void back() {
		SoftInputUtils.closedSoftInput(this);
		/*延迟300ms后返回*/
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) onBackPressed();
			}
		}, 300);
	}
}
