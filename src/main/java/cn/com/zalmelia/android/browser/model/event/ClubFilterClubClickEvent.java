/*
 * Holds one int position passed to the constructor, which replaces the -1 default; setPos may
 * change it later.
 */
package cn.com.zalmelia.android.browser.model.event;

/**
 * 汽车俱乐部，俱乐部点击事件
 *
 */
public class ClubFilterClubClickEvent {
    private int pos = -1;
    public ClubFilterClubClickEvent(int index) {
        pos = index;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
