/*
 * Starts the system camera or an image picker for a result, which is delivered under the given
 * request code.
 */
package cn.com.zalmelia.android.browser.cropphoto;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 调用相机拍照和从相册选图, 结果回到 activity 的 onActivityResult(requestCode)
 */
public class CameraUtils {

	/** 拍照, 照片写到 output */
	public static void startCamera(Activity activity, int requestCode, Uri output) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The photo goes to the caller's output Uri, so the caller must keep that Uri to read it
		// back after the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		activity.startActivityForResult(intent, requestCode);
	}

	/** 从相册选一张图, 选中的图在结果 Intent 的 data 里 */
	public static void getLocalImage(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		// Picks from external image storage, limited to image types.
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			// The fallback is a generic image chooser. If no app handles it either, this second
			// call throws.
			activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode);
		}
	}
}
