package com.allelin.domesticservice4.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.allelin.domesticservice4.application.MyApplication;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The local database (ORMLite) holding the work progress of orders, table tb_orderprocess.
 * One helper per application, shared by every OrderDao.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "domesticservice4.db";
	private static final int DATABASE_VERSION = 1;

	private static DatabaseHelper instance;
	private final Context appContext;

	private DatabaseHelper(Context appContext) {
		super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
		this.appContext = appContext;
	}

	/**
	 * Returns the helper of the running application. The context may be an Activity that is
	 * still being constructed (OrderDao built in a field initializer); it has no base context
	 * yet, so the application object is used instead. A new application object (each test run
	 * under Robolectric has one) gets a new helper.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		Context appContext = null;
		try {
			appContext = context.getApplicationContext();
		} catch (NullPointerException e) {
			// 尚未attach的Activity
		}
		if (appContext == null) {
			appContext = MyApplication.getInstance();
		}
		if (instance == null || instance.appContext != appContext) {
			instance = new DatabaseHelper(appContext);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, OrderProcess.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			TableUtils.dropTable(connectionSource, OrderProcess.class, true);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		onCreate(database, connectionSource);
	}
}
