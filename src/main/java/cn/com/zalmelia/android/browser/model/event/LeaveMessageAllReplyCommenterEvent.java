package cn.com.zalmelia.android.browser.model.event;

/**
 * 全部留言，直接评论
 *
 */
public class LeaveMessageAllReplyCommenterEvent {
}
