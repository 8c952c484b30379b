package cn.com.zalmelia.android.browser.model.event;

/**
 * 我的留言，直接评论
 *
 */
public class LeaveMessageMineReplyCommenterEvent {
}
