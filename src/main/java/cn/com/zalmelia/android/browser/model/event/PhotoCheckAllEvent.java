/*
 * Holds a position set by the constructor and read through a getter.
 */
package cn.com.zalmelia.android.browser.model.event;

/**
 * 相册照片，放大查看事件
 *
 */
public class PhotoCheckAllEvent {
    int pos = 0;

    public PhotoCheckAllEvent(int pos) {
        this.pos = pos;
    }

    public int getPos() {
        return pos;
    }

}
