/*
 * Declares a class with no fields, constructors or methods.
 */
package cn.com.zalmelia.android.browser.databases;

public class AccountDBManager {
}
