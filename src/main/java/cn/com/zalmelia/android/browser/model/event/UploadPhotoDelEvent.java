/*
 * Immutable event holding only the photo position passed to its constructor.
 */
package cn.com.zalmelia.android.browser.model.event;

/**
 * 上传照片：删除一张，pos 为照片位置
 */
public class UploadPhotoDelEvent {
	private int pos;

	public UploadPhotoDelEvent(int pos) {
		this.pos = pos;
	}

	public int getPos() {
		return pos;
	}
}
