/*
 * Event that hands one Bundle to its receiver; the Bundle is kept by reference, not copied.
 */
package cn.com.zalmelia.android.browser.model.event;

import android.os.Bundle;

/**
 * 相册列表：点击照片，bundle 为打开大图页的参数
 */
public class PhotoAllCLoumPhotoEvent {
	private Bundle bundle;

	public PhotoAllCLoumPhotoEvent(Bundle bundle) {
		this.bundle = bundle;
	}

	public Bundle getBundle() {
		return bundle;
	}
}
