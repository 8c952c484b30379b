/*
 * Holds one message and its replies as a Serializable bean that the message list adapter reads for
 * display. Club id and name, message id and user id start at 0 or "", while the other strings and
 * the reply list start as null until a setter fills them. toString prints a short summary in which
 * a missing reply list counts as zero replies.
 */
package cn.com.zalmelia.android.browser.module.personal.myleavemessage;

import java.io.Serializable;
import java.util.ArrayList;

public class LeaveWord implements Serializable {

    /**
     * Fixed at 1, so Java serialization treats instances written by this class shape as
     * compatible; changing it makes earlier serialized data fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private long clubId = 0L;// 车会id
    private String clubName = "";// 车会名字
    private long leaveWordId = 0L;// 留言id

    private String UserName;

    public long getClubId() {
        return clubId;
    }

    public void setClubId(long clubId) {
        this.clubId = clubId;
    }

    public String getClubName() {
        return clubName;
    }

    public long getLeaveWordId() {
        return leaveWordId;
    }

    public void setLeaveWordId(long leaveWordId) {
        this.leaveWordId = leaveWordId;
    }

    public void setClubName(String clubName) {
        this.clubName = clubName;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getTitle() {
        return Title;
    }

    private String Title;
    private String image1big;
    private String image2big;
    private String image1small;
    private String image2small;
    /**
     * Defaults to "" rather than null, unlike the other string fields declared here.
     */
    private String userId = "";
    /**
     * Primitive long, so it reads 0 until set; the list adapter hands this value straight to
     * TimeUtils for the date, month and day labels.
     */
    private long createAt;

    public String getImage1big() {
        return image1big;// 留言图片1
    }

    public void setImage1big(String image1big) {
        this.image1big = image1big;
    }

    public String getImage2big() {
        return image2big; // 留言图片2
    }

    public void setImage2big(String image2big) {
        this.image2big = image2big;
    }

    public String getImage1small() {
        return image1small;
    }

    public void setImage1small(String image1small) {
        this.image1small = image1small;
    }

    public String getImage2small() {
        return image2small;
    }

    public void setImage2small(String image2small) {
        this.image2small = image2small;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public void setTitle(String title) {
        Title = title;
    }

    @Override
    public String toString() {
        // The reply count uses 0 when replayList is null, so calling toString on a fresh instance
        // does not throw; with three replies set it prints "replays=3".
        return "LeaveWord [UserName=" + UserName + ", userId="
                + userId + ", createAt=" + createAt + ", Title="
                + Title + ", replays=" + (replayList == null ? 0 : replayList.size()) + "] \n";
    }

    /**
     * Null until setReplayList is called; the getter returns this same stored reference, which the
     * list adapter passes to a ReplyListAdapter for each row.
     */
    private ArrayList<LeaveWordReply> replayList;

    public ArrayList<LeaveWordReply> getReplayList() {
        return replayList;
    }

    public void setReplayList(ArrayList<LeaveWordReply> replayList) {
        this.replayList = replayList;
    }


}
