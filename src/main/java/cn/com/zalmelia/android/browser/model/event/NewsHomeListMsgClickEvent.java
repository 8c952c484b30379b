/*
 * Holds one int position passed to the constructor, which replaces the -1 default; setPos may
 * change it later.
 */
package cn.com.zalmelia.android.browser.model.event;

/**
 * 资讯首页，信息流的消息点击事件
 *
 */
public class NewsHomeListMsgClickEvent {
    private int pos = -1;

    public NewsHomeListMsgClickEvent(int index) {
        pos = index;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
