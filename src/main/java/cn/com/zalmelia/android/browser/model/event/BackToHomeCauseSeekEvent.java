package cn.com.zalmelia.android.browser.model.event;

/**
 * 返回首页，原因是查询
 *
 */
public class BackToHomeCauseSeekEvent {
}
