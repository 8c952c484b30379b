/*
 * Declares an empty class with no fields or methods.
 */
package cn.com.zalmelia.android.browser.parser;

public class PersonalParser 
{
}
