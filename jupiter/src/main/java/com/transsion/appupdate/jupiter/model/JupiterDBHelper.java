/*
 * Creates and opens the SQLite file behind JupiterProvider, which holds one entrance table of
 * package and activity class names with a unique index on the package column. When the table is
 * first created, onCreate starts a background thread that asks the package manager for launcher
 * activities. That thread keeps only those whose package is in SHOW_AD_PKGS and bulk-inserts them
 * through the content resolver, so the rows arrive via JupiterProvider rather than the db handle
 * given to onCreate. onUpgrade only logs, so the schema never changes.
 */
package com.transsion.appupdate.jupiter.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.transsion.appupdate.jupiter.model.JupiterContract.Entrance;

import java.util.ArrayList;
import java.util.List;

public class JupiterDBHelper extends SQLiteOpenHelper {

    private static final String TAG = JupiterDBHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "Jupiter.db";
    /**
     * Raising this number calls onUpgrade, which alters no table.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Used from the background thread for package manager and content resolver access.
     */
    private final Context mContext;

    public JupiterDBHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        mContext = context;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        Log.d(TAG, "onCreate: ");
        final String SQL_CREATE_ENTRANCE_TABLE = "create table " + Entrance.TABLE_NAME + " ( "
                + Entrance._ID + " INTEGER PRIMARY KEY, "
                + Entrance.PACKAGE_NAME + " varchar(200), "
                + Entrance.CLASS_NAME + " varchar(80) "
                + " );";

        db.execSQL(SQL_CREATE_ENTRANCE_TABLE);

        // Two rows with the same package name conflict here; JupiterProvider.insert uses replace,
        // so the later row overwrites the earlier one.
        final String CREATE_ENTRANCE_UNIQUE_INDEX = "create unique index idx_app_lock on " + Entrance.TABLE_NAME + "("
                + Entrance.PACKAGE_NAME
                + ")";

        db.execSQL(CREATE_ENTRANCE_UNIQUE_INDEX);

        // Fill the table with the installed launcher entries in the background
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread is not joined, so the query whose database open triggered onCreate
                // may still see an empty table.
                insertEntrances();
            }
        }, "Jupiter").start();
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        Log.d(TAG, "onUpgrade: oldversion = " + oldVersion + ", newVersion = " + newVersion);

    }

    private void insertEntrances() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // A package with several launcher activities yields several candidate rows. Because of the
        // unique package index, only the last one inserted remains.
        List<ResolveInfo> ris = mContext.getPackageManager().queryIntentActivities(intent, 0);
        // 50 is only an initial capacity; the list grows as needed.
        final List<ContentValues> cvs = new ArrayList<>(50);
        for (ResolveInfo ri : ris) {
            if (isShowAdPkgs(ri.activityInfo.packageName)) {
                ContentValues cv = new ContentValues();
                cv.put(Entrance.PACKAGE_NAME, ri.activityInfo.packageName);
                cv.put(Entrance.CLASS_NAME, ri.activityInfo.name);
                cvs.add(cv);

                Log.d(TAG, "insertEntrances, " + ri.activityInfo.packageName + ", " + ri.activityInfo.name);
            }
        }

        // If no package matches, an empty array is passed and no row is inserted.
        mContext.getContentResolver().bulkInsert(Entrance.CONTENT_URI, cvs.toArray(new ContentValues[0]));
    }

    /**
     * Linear, case-sensitive exact match. A null packageName returns false because equals is
     * called on the list entry.
     */
    private boolean isShowAdPkgs(String packageName) {
        for (String pkg : SHOW_AD_PKGS) {
            if (pkg.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Package names allowed into the entrance table; changing this list changes which launcher
     * entries are stored on first creation.
     */
    private static final String[] SHOW_AD_PKGS = {
            "com.hatsune.eagleee",
            "com.infinix.xshare",
            "com.transsion.carlcare",
            "com.transsion.filemanagerx",
            "com.transsion.fmradio",
            "com.transsion.magicshow",
            "com.transsion.phoenix",
            "com.transsion.phonemaster",
            "com.transsion.phonemanager",
            "com.transsion.weathers",
            "com.trassion.infinix.xclub"};
}
