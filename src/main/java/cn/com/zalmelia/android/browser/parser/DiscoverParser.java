/*
 * Declares a parser that adds nothing to BaseParser's keys, paging fields and code check.
 */
package cn.com.zalmelia.android.browser.parser;

public class DiscoverParser extends BaseParser {



}
