/*
 * Opens the app database through SQLiteOpenHelper and runs SQL scripts supplied by the caller: the
 * create script when the file is first made, and the upgrade script when the version rises.
 */
package cn.com.fentara.android.framework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用数据库. createSql / upgradeSql 可含多条以 ";" 分隔的语句, 分别在建库和升级时执行; 空串表示没有.
 */
public class DBHelper extends SQLiteOpenHelper {
	private final String createSql;
	private final String upgradeSql;

	public DBHelper(Context context, int version, String name, String createSql, String upgradeSql) {
		super(context, name, null, version);
		this.createSql = createSql;
		this.upgradeSql = upgradeSql;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		execAll(db, createSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The same upgradeSql runs whatever oldVersion is, so it has to work from every earlier
		// version.
		execAll(db, upgradeSql);
	}

	private static void execAll(SQLiteDatabase db, String sql) {
		if (sql == null) {
			return;
		}
		for (String statement : sql.split(";")) {
			if (statement.trim().length() > 0) {
				db.execSQL(statement);
			}
		}
	}
}
