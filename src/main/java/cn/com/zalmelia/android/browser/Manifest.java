/*
 * Holds the custom location permission name as a string constant for code.
 */
package cn.com.zalmelia.android.browser;

public final class Manifest {

    public static final class permission {

        public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";

    }
}
