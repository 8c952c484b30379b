/*
 * Defines column names and content URIs for the two favourite tables. Each table class combines
 * its own column interface with IFavorateColum, which extends BaseColumns and so also brings in
 * _ID and _COUNT.
 */
package cn.com.zalmelia.android.browser.databases;

import android.net.Uri;
import android.provider.BaseColumns;

import java.io.File;

public class FavorateDB {

	interface IForumBase {
		String FORUM_ID = "forum_id";
		String FORUM_LOGO_URL = "forum_log_url";
		String FORUM_TITLE = "forum_title";
		String FORUM_SUMMARY = "forum_summary";
		String FORUM_TODAY_POST = "forum_today_post";
	}

	interface IFavoratePost {
		String POST_ID = "post_id";
		String POST_TITLE = "post_title";
		String IMAGE_URL = "image_url";
		String NIKE_NAME = "nike_name";
		String CREAT_AT = "create_at";
		String LAST_POSTAT = "last_post_At";
		String REPLY_COUNT = "reply_count";
		String VIEW_COUNT = "view_count";
		String DOWN_COUNT ="down";
		String UP_COUNT ="up";
		String Flag = "flag";
	}

	interface IFavorateColum extends BaseColumns {
		String TIME = "modify_times";
		String COLLECT_ID = "collect_id";
	}
	
	public static final class FavorateBbsColumn implements IForumBase,IFavorateColum{
		public final static String TABLE_NAME = "favorate_bbs_table";
		public static final Uri CONTENT_URI = Uri.parse(DBTable.SCHAME
				+ DBTable.AUTHORITY + File.separator + TABLE_NAME);
	}
	
	public static final class FavoratePostColumn implements IFavoratePost,IFavorateColum{
		public final static String TABLE_NAME = "favorate_post_table";
		public static final Uri CONTENT_URI = Uri.parse(DBTable.SCHAME
				+ DBTable.AUTHORITY + File.separator + TABLE_NAME);
	}
}
