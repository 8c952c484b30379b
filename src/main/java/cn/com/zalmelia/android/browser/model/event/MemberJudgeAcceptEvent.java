/*
 * Immutable event holding only the position passed to its constructor.
 */
package cn.com.zalmelia.android.browser.model.event;

/**
 * 入会审核：通过申请，pos 为申请人位置
 */
public class MemberJudgeAcceptEvent {
	private int pos;

	public MemberJudgeAcceptEvent(int pos) {
		this.pos = pos;
	}

	public int getPos() {
		return pos;
	}
}
