/*
 * Has no fields or methods, so an instance carries nothing beyond its type.
 */
package cn.com.zalmelia.android.browser.module.bbs.event;

public class BBSForumVisitedEvent {
}
