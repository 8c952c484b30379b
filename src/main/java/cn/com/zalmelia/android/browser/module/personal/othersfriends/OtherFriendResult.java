package cn.com.zalmelia.android.browser.module.personal.othersfriends;

import cn.com.zalmelia.android.browser.model.FriendResult;

/**
 * 他人的一页好友，与 FriendResult 相同。
 */
public class OtherFriendResult extends FriendResult {
}
