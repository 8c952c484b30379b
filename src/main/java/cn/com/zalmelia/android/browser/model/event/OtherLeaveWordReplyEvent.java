/*
 * Holds one int position passed to the constructor, which replaces the -1 default; setPos may
 * change it later.
 */
package cn.com.zalmelia.android.browser.model.event;

/**
 * 个人主页，来自他人留言，回复事件
 *
 */
public class OtherLeaveWordReplyEvent {
    private int pos = -1;

    public OtherLeaveWordReplyEvent(int index) {
        pos = index;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
