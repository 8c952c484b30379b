/*
 * Scans a code from the camera preview. The camera is opened and started when the surface is
 * created and released when it is destroyed, and preview frames are taken one at a time through a
 * one-shot callback. onPreviewFrame hands each frame's luminance to a zxing MultiFormatReader; on
 * success it opens ScanResultActivity with the decoded text and finishes, on a decode failure it
 * waits for the next frame. The decoded flag stops a late frame from opening the result page a
 * second time.
 */
package cn.com.zalmelia.android.browser.module.discovery;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.com.zalmelia.android.browser.BaseFragmentActivity;
import cn.com.zalmelia.android.browser.R;
import cn.com.zalmelia.android.browser.utils.ToastUtils;
import cn.com.fentara.common.android.utils.Logs;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.imofan.android.basic.Mofang;

/**
 * 扫一扫：相机预览帧交给zxing解码，解出的文字以"scanResult"打开扫描结果页
 */
public class CaptureActivity extends BaseFragmentActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	private static final String TAG = CaptureActivity.class.getSimpleName();
	private Camera camera;
	private MultiFormatReader reader = new MultiFormatReader();
	private boolean decoded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
		findViewById(R.id.top_banner_left_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() takes the first back-facing camera; if any of these four steps throws,
			// the camera is released, a toast is shown and the page closes.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			// One-shot means only the next frame is delivered; onPreviewFrame re-arms it after
			// each failed decode, so frames are handled one by one instead of queuing.
			camera.setOneShotPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Logs.e(TAG, "camera: " + e);
			releaseCamera();
			ToastUtils.show(this, "无法打开相机");
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Frees the camera when the surface goes away; surfaceCreated opens it again if the
		// surface comes back.
		releaseCamera();
	}

	/** 预览帧（默认NV21，前面是亮度平面）；解不出时等下一帧 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (decoded || data == null) {
			return;
		}
		// The frame size comes from the current preview parameters, and the whole frame is used as
		// the crop area.
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			// Only the first width × height bytes are read as luminance, which is the Y plane of
			// an NV21 frame; a 640 × 480 preview uses the first 307200 bytes.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
					0, 0, size.width, size.height, false);
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			// Set before starting the result page so any frame still being delivered returns at
			// the top.
			decoded = true;
			Intent intent = new Intent(this, ScanResultActivity.class);
			intent.putExtra("scanResult", result.getText());
			startActivity(intent);
			finish();
		} catch (ReaderException e) {
			// ReaderException covers not-found, checksum and format errors; another one-shot
			// callback waits for the next frame.
			camera.setOneShotPreviewCallback(this);
		} catch (IllegalArgumentException e) {
			// Thrown when the crop does not fit the frame data, and handled like a failed decode.
			camera.setOneShotPreviewCallback(this);
		} finally {
			// Runs after every frame, decoded or not, so no reader state carries over between
			// frames.
			reader.reset();
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			// The callback is cleared before stopping and releasing so no frame reaches a released
			// camera, and camera is nulled so a second call does nothing.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Mofang.onResume(this, "扫一扫页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Mofang.onPause(this);
	}
}
