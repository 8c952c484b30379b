/*
 * Immutable event holding two ints fixed by its constructor: the list position and the picture
 * index within that row.
 */
package cn.com.zalmelia.android.browser.model.event;

/**
 * 车友会资讯列表：点击图片，pos 为列表位置，index 为第几张图 (0-2)
 */
public class ClubInfoNewsListPicEvent {
	private int pos;
	private int index;

	public ClubInfoNewsListPicEvent(int pos, int index) {
		this.pos = pos;
		this.index = index;
	}

	public int getPos() {
		return pos;
	}

	public int getIndex() {
		return index;
	}
}
