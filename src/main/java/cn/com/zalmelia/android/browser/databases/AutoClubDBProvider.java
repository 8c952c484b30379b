/*
 * Exposes one SQLite database through a content provider, routing each URI to a table. A static
 * UriMatcher maps nine table paths under DBTable.AUTHORITY to the DBTable item codes. query,
 * insert, delete and update each switch on that code and call the same-named SQLiteDatabase method
 * on the handle opened in onCreate. Only insert posts a change notification, for the URI of the
 * new row. applyBatch wraps the framework's batch dispatch, which calls back into these methods,
 * in one transaction on that handle, so a batch commits or rolls back as a whole.
 */
package cn.com.zalmelia.android.browser.databases;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import cn.com.fentara.common.android.utils.Logs;

import java.io.File;
import java.util.ArrayList;

public class AutoClubDBProvider extends ContentProvider {

    public static final String TAG = AutoClubDBProvider.class.getSimpleName();

    /**
     * Shared by all instances and filled once in the static block. A URI whose path matches none
     * of the registered paths yields NO_MATCH (-1), which every switch below falls through.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Opened in onCreate and reused by every data method, so all reads, writes and the batch
     * transaction go through this single handle.
     */
    private SQLiteDatabase db = null;
    /**
     * Creates or opens the database at version DB_VERISON_1; its getWritableDatabase result is
     * what db holds.
     */
    private AutoClubDBHelper dbHelper = null;

    static {
        uriMatcher.addURI(DBTable.AUTHORITY, "account_TB",
                DBTable.ACCOUNT_ITEM);
        uriMatcher.addURI(DBTable.AUTHORITY, "infoClubTB",
                DBTable.INFO_CLUB_ITEM);
        uriMatcher.addURI(DBTable.AUTHORITY, FavorateDB.FavoratePostColumn.TABLE_NAME,
                DBTable.FAVORATE_POST_ITEM);
        uriMatcher.addURI(DBTable.AUTHORITY, FavorateDB.FavorateBbsColumn.TABLE_NAME,
                DBTable.FAVORATE_BBS_ITEM);
        uriMatcher.addURI(DBTable.AUTHORITY, "forum_readhistory_tb",
                DBTable.READHISTORY_ITEM);

        uriMatcher.addURI(DBTable.AUTHORITY, "infoJoinedClubTB",
                DBTable.JOINED_CLUB_ITEM);
        uriMatcher.addURI(DBTable.AUTHORITY, "infoReadedActiveTB",
                DBTable.READED_ACTIVE_ITEM);
        uriMatcher.addURI(DBTable.AUTHORITY, "province_TB",
                DBTable.PROVINCE_ITEM);
        uriMatcher.addURI(DBTable.AUTHORITY, "city_TB", DBTable.CITY_ITEM);
    }

    /**
     * The framework calls this before any other provider method. It opens the writable database
     * eagerly, so a failure to create or open it surfaces here rather than on the first query. The
     * result is true whenever a handle was obtained.
     */
    public synchronized boolean onCreate() {
        Logs.d(TAG, "onCreate()");
        Context mContext = getContext();
        dbHelper = new AutoClubDBHelper(mContext, DBTable.DB_VERISON_1);
        db = dbHelper.getWritableDatabase();
        return db != null;
    }

    /**
     * Returns null for every URI, so no MIME type is reported for any table.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Passes projection, selection, arguments and sort order straight to the matched table, with
     * no group-by or having clause. An unmatched URI returns null instead of a cursor, so callers
     * must check for null.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // The table name in each case must agree with the path registered for that code in the
        // static block. The same mapping is repeated in all four data methods, so adding a table
        // means adding a case to each.
        switch (uriMatcher.match(uri)) {
            case DBTable.ACCOUNT_ITEM:
                cursor = db.query("account_TB", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case DBTable.READHISTORY_ITEM:
                cursor = db.query("forum_readhistory_tb",
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case DBTable.FAVORATE_BBS_ITEM:
                cursor = db.query(FavorateDB.FavorateBbsColumn.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case DBTable.FAVORATE_POST_ITEM:
                cursor = db.query(FavorateDB.FavoratePostColumn.TABLE_NAME,
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case DBTable.JOINED_CLUB_ITEM:
                cursor = db.query("infoJoinedClubTB", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case DBTable.INFO_CLUB_ITEM:
                cursor = db.query("infoClubTB", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case DBTable.READED_ACTIVE_ITEM:
                cursor = db.query("infoReadedActiveTB", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case DBTable.PROVINCE_ITEM:
                cursor = db.query("province_TB", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case DBTable.CITY_ITEM:
                cursor = db.query("city_TB", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
        }
        return cursor;
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on failure. Only a positive id builds a
     * row URI and notifies observers; on failure or an unmatched URI the method returns null.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) throws SQLiteException {
        Uri retUri = null;
        long retId = 0;
        switch (uriMatcher.match(uri)) {
            case DBTable.ACCOUNT_ITEM:
                retId = db.insert("account_TB", null, values);
                if (retId > 0) {
                    retUri = ContentUris.withAppendedId(Uri.parse(DBTable.SCHAME
                            + DBTable.AUTHORITY + File.separator +
                            "account_TB"), retId);
                    // Observers registered on the table URI with descendants enabled also receive
                    // this row-level notification.
                    getContext().getContentResolver().notifyChange(retUri, null);
                }
                break;
            case DBTable.READHISTORY_ITEM:
                retId = db.insert("forum_readhistory_tb", null, values);
                if (retId > 0) {
                    retUri = ContentUris.withAppendedId(
                            InfoClubDB.ForumReadHistoryTB.CONTENT_URI, retId);
                    getContext().getContentResolver().notifyChange(retUri, null);
                }
                break;
            case DBTable.JOINED_CLUB_ITEM:
                retId = db.insert("infoJoinedClubTB", null, values);
                if (retId > 0) {
                    retUri = ContentUris.withAppendedId(
                            InfoClubDB.JoinedClubTB.CONTENT_URI, retId);
                    getContext().getContentResolver().notifyChange(retUri, null);
                }
                break;
            case DBTable.FAVORATE_BBS_ITEM:
                retId = db.insert(FavorateDB.FavorateBbsColumn.TABLE_NAME, null, values);
                if (retId > 0) {
                    retUri = ContentUris.withAppendedId(
                            FavorateDB.FavorateBbsColumn.CONTENT_URI, retId);
                    getContext().getContentResolver().notifyChange(retUri, null);
                }
                break;
            case DBTable.FAVORATE_POST_ITEM:
                retId = db.insert(FavorateDB.FavoratePostColumn.TABLE_NAME, null, values);
                if (retId > 0) {
                    retUri = ContentUris.withAppendedId(
                            FavorateDB.FavoratePostColumn.CONTENT_URI, retId);
                    getContext().getContentResolver().notifyChange(retUri, null);
                }
                break;
            case DBTable.INFO_CLUB_ITEM:
                retId = db.insert("infoClubTB", null, values);
                if (retId > 0) {
                    retUri = ContentUris.withAppendedId(
                            InfoClubDB.InfoClubTB.CONTENT_URI, retId);
                    getContext().getContentResolver().notifyChange(retUri, null);
                }
                break;
            case DBTable.READED_ACTIVE_ITEM:
                retId = db.insert("infoReadedActiveTB", null, values);
                if (retId > 0) {
                    retUri = ContentUris.withAppendedId(
                            InfoClubDB.ReadedActiveTB.CONTENT_URI, retId);
                    getContext().getContentResolver().notifyChange(retUri, null);
                }
                break;
            case DBTable.PROVINCE_ITEM:
                retId = db.insert("province_TB", null, values);
                if (retId > 0) {
                    retUri = ContentUris.withAppendedId(
                            CityDB.ProvinceTB.CONTENT_URI, retId);
                    getContext().getContentResolver().notifyChange(retUri, null);
                }
                break;
            case DBTable.CITY_ITEM:
                retId = db.insert("city_TB", null, values);
                if (retId > 0) {
                    retUri = ContentUris.withAppendedId(
                            CityDB.CityTB.CONTENT_URI, retId);
                    getContext().getContentResolver().notifyChange(retUri, null);
                }
                break;
        }
        return retUri;
    }

    /**
     * Returns the number of rows removed, or 0 for an unmatched URI. A null selection deletes
     * every row of the table, which is how CityDBManager clears its tables before refilling them.
     * No change notification is sent.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int retCode = 0;
        switch (uriMatcher.match(uri)) {
            case DBTable.ACCOUNT_ITEM:
                retCode = db.delete("account_TB", selection, selectionArgs);
                break;
            case DBTable.READHISTORY_ITEM:
                retCode = db.delete("forum_readhistory_tb", selection,
                        selectionArgs);
                break;
            case DBTable.JOINED_CLUB_ITEM:
                retCode = db.delete("infoJoinedClubTB", selection,
                        selectionArgs);
                break;
            case DBTable.FAVORATE_BBS_ITEM:
                retCode = db.delete(FavorateDB.FavorateBbsColumn.TABLE_NAME, selection,
                        selectionArgs);
                break;
            case DBTable.FAVORATE_POST_ITEM:
                retCode = db.delete(FavorateDB.FavoratePostColumn.TABLE_NAME, selection,
                        selectionArgs);
                break;
            case DBTable.INFO_CLUB_ITEM:
                retCode = db.delete("infoClubTB", selection,
                        selectionArgs);
                break;
            case DBTable.READED_ACTIVE_ITEM:
                retCode = db.delete("infoReadedActiveTB", selection,
                        selectionArgs);
                break;
            case DBTable.PROVINCE_ITEM:
                retCode = db.delete("province_TB", selection, selectionArgs);
                break;
            case DBTable.CITY_ITEM:
                retCode = db.delete("city_TB", selection, selectionArgs);
                break;
        }
        return retCode;
    }

    /**
     * Returns the number of rows changed, or 0 when the URI is unknown. As with delete, observers
     * are not notified.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int retCode = 0;
        switch (uriMatcher.match(uri)) {
            case DBTable.ACCOUNT_ITEM:
                retCode = db.update("account_TB", values,
                        selection, selectionArgs);
                break;
            case DBTable.READHISTORY_ITEM:
                retCode = db.update("forum_readhistory_tb", values,
                        selection, selectionArgs);
                break;
            case DBTable.JOINED_CLUB_ITEM:
                retCode = db.update("infoJoinedClubTB", values,
                        selection, selectionArgs);
                break;
            case DBTable.FAVORATE_BBS_ITEM:
                retCode = db.update(FavorateDB.FavorateBbsColumn.TABLE_NAME, values,
                        selection, selectionArgs);
                break;
            case DBTable.FAVORATE_POST_ITEM:
                retCode = db.update(FavorateDB.FavoratePostColumn.TABLE_NAME, values,
                        selection, selectionArgs);
                break;
            case DBTable.INFO_CLUB_ITEM:
                retCode = db.update("infoClubTB", values,
                        selection, selectionArgs);
                break;
            case DBTable.READED_ACTIVE_ITEM:
                retCode = db.update("infoReadedActiveTB", values,
                        selection, selectionArgs);
                break;
            case DBTable.PROVINCE_ITEM:
                retCode = db.update("province_TB", values,
                        selection, selectionArgs);
                break;
            case DBTable.CITY_ITEM:
                retCode = db.update("city_TB", values,
                        selection, selectionArgs);
                break;
        }
        return retCode;
    }

    /**
     * super.applyBatch runs each operation by calling this provider's insert, delete or update in
     * turn. Those calls use the same db handle, so all of them share the transaction opened here.
     */
    @Override
    public ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        ContentProviderResult[] results = null;
        db.beginTransaction();
        try {
            // If any operation throws, control skips setTransactionSuccessful. endTransaction in
            // the finally block then rolls back every change the batch made before the exception
            // propagates to the caller.
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            Logs.i(TAG, "applyBatch count ----->>" + results.length);
        } finally {
            // Runs on every path so the transaction is always ended. It commits only when the
            // transaction was marked successful above.
            db.endTransaction();
        }
        return results;
    }

}
