/*
 * Declares an empty class with no fields or methods.
 */
package cn.com.zalmelia.android.browser.module.bbs;

public class PositionScroller {

}
