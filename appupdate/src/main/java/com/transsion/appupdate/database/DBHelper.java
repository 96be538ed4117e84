/*
 * Opens tms_app.db through SQLiteOpenHelper using the names and version in DBData. A fresh install
 * gets all six tables at the current schema in onCreate; an existing database is brought forward
 * one version at a time in onUpgrade. The ALTER steps catch and log their own errors, so one
 * failed statement does not stop the rest of the upgrade.
 */
package com.transsion.appupdate.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.transsion.common.log.CS;

public class DBHelper extends SQLiteOpenHelper {
    public DBHelper(Context context) {
        super(context, DBData.DATABASE_NAME, null, DBData.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the current schema directly, so the upgrade steps never run on a fresh install.
        db.execSQL(DBData.Creative.SQL_CREATE_TABLE);
        db.execSQL(DBData.AppDetail.SQL_CREATE_TABLE);
        db.execSQL(DBData.OsLabAppDetail.SQL_CREATE_TABLE);
        db.execSQL(DBData.SdkAppConfig.SQL_CREATE_TABLE);
        db.execSQL(DBData.ImgInfo.SQL_CREATE_TABLE);
        db.execSQL(DBData.DeleteCreative.SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Applies every step in order; for example, going from 1 to 4 runs cases 2, 3 and 4, and
        // going from 3 to 4 runs only case 4.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            switch (i) {
                case 2:
                    db.execSQL(DBData.OsLabAppDetail.SQL_CREATE_TABLE);
                    break;
                case 3:
                    addCallToActionColumn(db);
                    break;
                case 4:
                    addDLConfigToSdkAppConfig(db);
                    break;
            }
        }
    }

    private void addCallToActionColumn(SQLiteDatabase db) {
        // If the ALTER throws, for example because the column already exists, the error is logged
        // and the upgrade goes on.
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("alter table ").append(DBData.Creative.TABLE_NAME);
            sql.append(" add column ").append(DBData.Creative.CALL_TO_ACTION).append(" varchar");
            db.execSQL(sql.toString());
        } catch (Exception e) {
            CS.log.e("TMS_COMMON",e.getMessage());
        }
    }

    private void addDLConfigToSdkAppConfig(SQLiteDatabase db) {
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("alter table ").append(DBData.SdkAppConfig.TABLE_NAME);
            sql.append(" add column ").append(DBData.SdkAppConfig.FAST_DOWNLOAD).append(" integer default 0");
            db.execSQL(sql.toString());
        } catch (Exception e) {
            CS.log.e("TMS_COMMON",e.getMessage());
        }
        // Each column gets its own try block, so a failure adding fast_download does not stop
        // traffic_remind from being added.
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("alter table ").append(DBData.SdkAppConfig.TABLE_NAME);
            sql.append(" add column ").append(DBData.SdkAppConfig.TRAFFIC_REMIND).append(" integer default 1");
            db.execSQL(sql.toString());
        } catch (Exception e) {
            CS.log.e("TMS_COMMON",e.getMessage());
        }
    }
}
