package cn.com.zalmelia.android.browser.parser;

/**
 * @apiNote 会员信息Parser
 */
public class InfoMemberParser extends BaseParser {

}
