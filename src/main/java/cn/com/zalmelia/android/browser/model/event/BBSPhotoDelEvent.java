/*
 * Carries two ints, a source value and a deletion position, both -1 by default; the constructor's
 * from argument is stored in the field named form.
 */
package cn.com.zalmelia.android.browser.model.event;

/**
 * 图片删除事件
 *
 */
public class BBSPhotoDelEvent {
    private int form = -1;
    private int delPos = -1;

    public BBSPhotoDelEvent(int from, int pos) {
        form = from;
        delPos = pos;
    }

    public int getForm() {
        return form;
    }

    public void setForm(int form) {
        this.form = form;
    }

    public int getDelPos() {
        return delPos;
    }

    public void setDelPos(int delPos) {
        this.delPos = delPos;
    }
}
