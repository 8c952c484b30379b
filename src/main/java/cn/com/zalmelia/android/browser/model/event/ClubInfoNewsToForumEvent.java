/*
 * Immutable event holding only the list position passed to its constructor.
 */
package cn.com.zalmelia.android.browser.model.event;

/**
 * 车友会资讯列表：点击论坛名，pos 为列表位置
 */
public class ClubInfoNewsToForumEvent {
	private int pos;

	public ClubInfoNewsToForumEvent(int pos) {
		this.pos = pos;
	}

	public int getPos() {
		return pos;
	}
}
