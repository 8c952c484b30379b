/*
 * Runs a minimal crop screen built in code. onCreate loads the source bitmap or finishes at once.
 * The OK button runs crop, which cuts the centered square, writes it as JPEG to the file built
 * from the path and name extras, and returns its Uri. Cancel, a missing image, or a write failure
 * finish without calling setResult, so the caller receives RESULT_CANCELED.
 */
package cn.com.zalmelia.android.browser.cropphoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪界面(action android.intent.action.CROP): 显示 extras image_uri 的图, 按"确定"取图中间最大的正方形,
 * 存为 path/name.jpg, 以 crop_image_uri 返回它的 Uri; "取消"或读不出图时不返回结果.
 */
public class CropImageActivity extends Activity {
	/**
	 * Held for the whole screen because crop reads it after the button is pressed.
	 */
	private Bitmap source;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		source = CropPhotoUtils.getBitmap(this, getIntent().getParcelableExtra("image_uri"));
		if (source == null) {
			finish();
			return;
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		ImageView image = new ImageView(this);
		image.setImageBitmap(source);
		// A height of 0 with weight 1 gives the image all the space left above the buttons.
		root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout buttons = new LinearLayout(this);
		Button cancel = new Button(this);
		cancel.setText("取消");
		Button ok = new Button(this);
		ok.setText("确定");
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				crop();
			}
		});
	}

	private void crop() {
		int size = Math.min(source.getWidth(), source.getHeight());
		// For example, an 800x600 source gives size 600, an x offset of 100 and a y offset of 0.
		Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
		File file = CropPhotoUtils.getOutputMediaFile(new File(getIntent().getStringExtra("path")), getIntent().getStringExtra("name"));
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// JPEG at quality 90 is written whatever extension the output file has.
				square.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// On a write failure the screen closes with no result set, which the caller sees as
			// cancelled.
			finish();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("crop_image_uri", Uri.fromFile(file)));
		finish();
	}
}
