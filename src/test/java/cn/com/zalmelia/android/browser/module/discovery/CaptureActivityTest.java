/*
 * Drives the QR capture screen. The test fires the preview surface's callbacks so the screen sets
 * up its camera, then pushes two preview frames through the shadow camera. An all-white frame must
 * leave the screen open. A frame with a QR code drawn into its luma rows must start
 * ScanResultActivity with the encoded text as "scanResult" and finish the capture screen.
 */
package cn.com.zalmelia.android.browser.module.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import cn.com.zalmelia.android.browser.R;

/** The QR scanner: preview frames are decoded until one holds a code, whose text opens the scan result. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	@Test
	public void aFrameWithACodeOpensTheScanResult() throws Exception {
		Activity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
		// Calling surfaceCreated on every registered callback stands in for the surface appearing;
		// the camera is read only after this.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Reads the private field named "camera" by reflection, so renaming that field breaks the
		// test.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A YUV 4:2:0 frame: a full-size luma plane plus half as much chroma, e.g. 640x480 gives
		// 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// All bytes 255 make a white frame with no code in it.
		Arrays.fill(frame, (byte) 255);
		shadowOf(camera).invokePreviewCallback(frame);
		assertFalse(capture.isFinishing());

		String text = "http://club.motorhub.example/club/1";
		// The code is size.height pixels square, so it fits in the frame only when the preview is
		// at least as wide as it is tall.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				// Only the luma bytes of the top-left square are written: 0 for a dark module, 255
				// for a light one; the chroma bytes stay 255.
				frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		Intent result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ScanResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(text, result.getStringExtra("scanResult"));
		assertTrue(capture.isFinishing());
	}
}
