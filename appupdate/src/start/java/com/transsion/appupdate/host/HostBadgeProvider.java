/*
 * Stands in for the Settings badge provider. Each call on its authority is recorded in calls and
 * printed with a BADGE prefix, so a test can check which badge updates the app sent. Every other
 * provider operation answers null or zero.
 */
package com.transsion.appupdate.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The phone's Settings badge provider (content://com.android.settings.IvoiceProvider), which the
 * phone has and Robolectric does not: records each call as "method package/class flag".
 */
public class HostBadgeProvider extends ContentProvider {

    /**
     * The app's badge calls go to this authority, so the provider must be registered under it for
     * those calls to arrive here.
     */
    public static final String AUTHORITY = "com.android.settings.IvoiceProvider";

    /**
     * A copy-on-write list, so a test can read or iterate it while another thread adds a call, and
     * still get a consistent snapshot.
     */
    public final List<String> calls = new CopyOnWriteArrayList<>();

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // extras must be non-null. A missing package or class key prints as null and a missing
        // flag as 0, as in "method null/null 0".
        String call = method + " " + extras.getString("package") + "/" + extras.getString("class") + " " + extras.getInt("flag");
        calls.add(call);
        System.out.println("BADGE " + call);
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
