/*
 * Immutable event holding only the list position passed to its constructor.
 */
package cn.com.zalmelia.android.browser.model.event;

/**
 * 车友会资讯列表：点击作者，pos 为列表位置
 */
public class ClubInfoNewsToOthersHomeEvent {
	private int pos;

	public ClubInfoNewsToOthersHomeEvent(int pos) {
		this.pos = pos;
	}

	public int getPos() {
		return pos;
	}
}
