package cn.com.zalmelia.android.browser.module.bbs.event;

/**
 * 直接关闭车系
 *
 */
public class BBSCarSeriesCloseLayerEvent {
}
