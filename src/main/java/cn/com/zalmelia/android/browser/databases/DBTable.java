/*
 * Holds shared constants: the database name and versions, the authority used in every content URI,
 * and the codes the provider's UriMatcher returns per table.
 */
package cn.com.zalmelia.android.browser.databases;

public interface DBTable {

    final static int DB_VERISON_1 = 1;
    final static int DB_VERISON_2 = 2;

    public final static String DATABASE_NAME = "autoclub.db";

    public static final String SCHAME = "content://";
    public static final String AUTHORITY = "cn.com.autoclub.android.browser.databases.contentprovider";

    /**
     * Each code must be distinct, since the provider's switches tell tables apart only by this
     * value.
     */
    public static final int ACCOUNT_ITEM = 1;
    public static final int READHISTORY_ITEM = 2;
    public static final int FAVORATE_BBS_ITEM = 3;
    public static final int FAVORATE_POST_ITEM = 4;
    public static final int JOINED_CLUB_ITEM = 5;
    public static final int INFO_CLUB_ITEM = 6;
    public static final int READED_ACTIVE_ITEM = 7;
    public static final int PROVINCE_ITEM = 8;
    public static final int CITY_ITEM = 9;
}
