/*
 * Lets the user pick a new avatar, crop it and upload it. Clicking modifyHead opens a bottom popup
 * with take-photo, choose-from-album and cancel buttons. A camera result (request 100) or an album
 * result (200) is sent to the crop activity with request 2, and the crop result is shown in
 * userIcon. Clicking complete uploads the file named "crop_avatar" under Env.userAvatar through
 * PersonalService. The file handle kept from that upload is deleted when the activity is
 * destroyed.
 */
package cn.com.fentara.android.browser.module.personal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.com.fentara.android.browser.R;
import cn.com.zalmelia.android.browser.cropphoto.CameraUtils;
import cn.com.zalmelia.android.browser.cropphoto.CircularImage;
import cn.com.zalmelia.android.browser.cropphoto.CropPhotoUtils;
import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.utils.AccountUtils;
import cn.com.zalmelia.android.common.config.Env;
import cn.com.zalmelia.android.common.widget.SimplePopupWindow;
import cn.com.fentara.android.common.ui.SimpleToast;
import cn.com.fentara.common.android.utils.DisplayUtils;
import cn.com.fentara.common.android.utils.FileUtils;

import java.io.File;

/**
 * 个人中心-修改头像界面
 * 
 *
 */
public class PersonalModifyHead extends BaseFragmentActivity implements View.OnClickListener {

    private CircularImage userIcon;
    private Button takePhoto,selectPhoto,modifyHead,cancle;
    private PopupWindow popupWindow;
    private LinearLayout complete;
    private Uri fileUri;
    /**
     * Set only when complete is clicked while logged in, so onDestroy deletes a file only after an
     * upload attempt.
     */
    private File file;
    private LinearLayout headLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_modify_head);
        headLayout = (LinearLayout) findViewById(R.id.personal_setting_head_bg);
        userIcon = (CircularImage) findViewById(R.id.app_user_avatar);
        complete = (LinearLayout) findViewById(R.id.personal_modifyhead_complete);
        modifyHead = (Button) findViewById(R.id.personal_modifyhead_button);
        complete.setOnClickListener(this);
        modifyHead.setOnClickListener(this);

        if (AccountUtils.isLogin(this)) {
            // 初始化头像
            PersonalService.setUserAvatar(this, userIcon);
            // 圆角头像背景
            headLayout.setBackgroundResource(R.drawable.personal_center_logined_background);
        }
    }
    
    @Override
    protected void onDestroy() {
      super.onDestroy();
     
      if (file != null && file.isFile())
        FileUtils.delete(file);
    }
   
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 获取相机拍照返回的头像and获取from本地相册返回的头像，相机返回100，本地相册返回200，裁剪返回2
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                //拍摄出原图
                Uri uri = Uri.fromFile(new File(CropPhotoUtils.getPhotoFileDir().getPath()+File.separator+CropPhotoUtils.getPhotoFileName()));
                // The camera path passes an output path string to preCrop, while the album path
                // passes null.
                startPhotoCrop(uri, CropPhotoUtils.getUriString(this, uri), 2);
            }
        } else if (requestCode == 200) {
            // 本地返回照片数据
            if (data != null) {
                readLocalImage(data);
            }
        } else if (requestCode == 2) {
            // 裁剪完返回数据
            if (data != null) {
                readCropImage(data);
            }
        }
    }

    /**
     * 读取本地相册返回的照片 - 裁剪头像
     * @param data 相册返回的Intent
     */
    private void readLocalImage(Intent data) {
        if (data != null) {
            Uri uri = data.getData();
            /** 裁剪照片 */
            if (uri != null)
                startPhotoCrop(uri, null, 2);
        }
    }

    /**
     * 读取裁剪好的图片流 从方法返回
     * 
     * @param data
     *            Intent
     */
    private void readCropImage(Intent data) {
        if (data != null) {
            // The cropped image's location comes back in the "crop_image_uri" extra of the result
            // Intent.
            Bitmap bitmapPhoto = CropPhotoUtils.getBitmap(this, (Uri) data.getParcelableExtra("crop_image_uri"));
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmapPhoto);
            userIcon.setImageDrawable(drawable);

            // 圆角头像背景
            if (AccountUtils.isLogin(getApplicationContext())) {
              headLayout.setBackgroundResource(R.drawable.personal_center_logined_background);
            }
            
            //头部高
            int height = getResources().getDrawable(R.drawable.personal_center_logined_background).getIntrinsicHeight();
            System.out.println(DisplayUtils.convertPX2DIP(getApplicationContext(), height)+" 225 height :"+height);
        }
    }

    /**
     * 跳转到裁剪器
     * 
     * @param photoPath 待裁剪图片
     * @param outputPath 图片路径字符串，可为null
     * @param requestCode 请求码
     */
    private void startPhotoCrop(Uri photoPath, String outputPath, int requestCode) {
        // preCrop runs before the crop Intent is sent. The "crop_avatar" name given here must
        // match the name that the complete branch passes to getCropPhoto, or the upload looks for
        // a different file.
        CropPhotoUtils.preCrop(this, photoPath, outputPath);
        Intent intent = new Intent("android.intent.action.CROP");
        intent.putExtra("image_uri", photoPath);
        intent.putExtra("path", Env.userAvatar.getPath());
        intent.putExtra("name", "crop_avatar");
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The branches are tested in order. takePhoto, selectPhoto and cancle are assigned only
        // when the modifyHead branch builds the popup, and the later branches compare against
        // those popup buttons.
        if (id == complete.getId()) {
            /** 完成 */
            if (!AccountUtils.isLogin(getApplicationContext()))
              SimpleToast.show(getApplicationContext(), "请登录后操作", Toast.LENGTH_SHORT);
            else{
              SimpleToast.show(getApplicationContext(), "上传中...",Toast.LENGTH_SHORT);
              file = CropPhotoUtils.getCropPhoto(Env.userAvatar, "crop_avatar");
              PersonalService.uploadUserAvatar(getApplicationContext(), file, new PersonalService.UploadAvatarListener() {
                @Override
                public void onSuccess(int statusCode) {
                  SimpleToast.show(getApplicationContext(), "上传成功",Toast.LENGTH_SHORT);
                }
                
                @Override
                public void onFailure(int statusCode) {
                  // A 404 status gets the "please choose an avatar" message, and every other
                  // failure status gets the generic failure message.
                  if(statusCode == 404){
                    SimpleToast.show(getApplicationContext(), "请选择需要上传头像",Toast.LENGTH_SHORT);
                  }else{
                  SimpleToast.show(getApplicationContext(), "上传失败",Toast.LENGTH_SHORT);
                  }
                }
              });
            }
        } else 
        if (id == modifyHead.getId()) {
            /** 修改头像 */  
          /*获取到该页面布局的view对象  屏幕底部弹出 选择框*/
            LayoutInflater inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            View view=inflater.inflate(R.layout.personal_select_setting_head_view, null);
            /*设置弹出框和背景*/
            popupWindow=SimplePopupWindow.createPopupWindow(PersonalModifyHead.this, view);

            if(popupWindow.isShowing()){
              popupWindow.dismiss();
            }else{
              popupWindow.showAtLocation(modifyHead, Gravity.BOTTOM, 0, 0);
            }
            takePhoto = (Button) view.findViewById(R.id.personal_take_photo);
            selectPhoto = (Button) view.findViewById(R.id.personal_select_photo);
            cancle = (Button) view.findViewById(R.id.personal_cancle_modify);
            takePhoto.setOnClickListener(this);
            selectPhoto.setOnClickListener(this);
            cancle.setOnClickListener(this);
        } else 
        if (id == takePhoto.getId()) {
          // 拍照获取新头像
          fileUri = CropPhotoUtils.getOutputMediaFileUri(Env.userAvatar,"original_avatar");
          CameraUtils.startCamera(this, 100, fileUri);
        } else 
        if (id == selectPhoto.getId()) {
          // 本地相册获取新照片
          CameraUtils.getLocalImage(this, 200);
        } else if(id == cancle.getId()){
          // Dismisses the popup most recently created by the modifyHead branch.
          popupWindow.dismiss();
        }
    }
 
}
