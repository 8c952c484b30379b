/*
 * Holds one int position passed to the constructor, which replaces the -1 default; setPos may
 * change it later.
 */
package cn.com.zalmelia.android.browser.model.event;

/**
 * 所有留言，回复楼主
 *
 */
public class LeaveMessageAllReplyAuthorEvent {
    private int pos = -1;

    public LeaveMessageAllReplyAuthorEvent(int index) {
        pos = index;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
