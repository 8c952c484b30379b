// Stand-in for the Mofang SDK's MFPreferencesUtils (no registry serves it): the same store as PreferencesUtils under the other name.
package com.imofan.android.basic.notification;

public class MFPreferencesUtils extends PreferencesUtils {
}
