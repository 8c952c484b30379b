package cn.com.zalmelia.android.browser.model.event;

/**
 * 返回首页，原因是本地车会
 *
 */
public class BackToHomeCauseLocalClubEvent {
}
