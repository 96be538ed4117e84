package com.transsion.appupdate.jupiter.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.transsion.appupdate.jupiter.model.JupiterContract.Entrance;

public class JupiterProvider extends ContentProvider {

    private static final String TAG = JupiterProvider.class.getSimpleName();

    private JupiterDBHelper mDBHelper;
    /**
     * Paths carrying a row id, such as entrance/5, are not registered and match as NO_MATCH (-1).
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int MATCH_JUPITER = 1;

    static {
        sUriMatcher.addURI(JupiterContract.AUTHORITY, Entrance.TABLE_NAME, MATCH_JUPITER);
    }

    @Override
    public boolean onCreate() {
        Log.d(TAG, "onCreate: ");

        mDBHelper = new JupiterDBHelper(getContext());

        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {

        // Stays null for an unmatched URI, so such callers get null rather than an empty cursor.
        Cursor cursor = null;
        switch (sUriMatcher.match(uri)) {
            case MATCH_JUPITER: {
                // On the first call this creates Jupiter.db and runs JupiterDBHelper.onCreate.
                SQLiteDatabase db = mDBHelper.getWritableDatabase();
                cursor = db.query(Entrance.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);

                break;
            }
            default:
                break;
        }

        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {

        Uri insertUri = null;
        switch (sUriMatcher.match(uri)) {
            case MATCH_JUPITER: {
                SQLiteDatabase db = mDBHelper.getWritableDatabase();
                // INSERT OR REPLACE: an existing row with the same packagename is removed and the
                // new one inserted. On failure rowID is -1, which yields a URI ending in /-1
                // rather than null.
                long rowID = db.replace(Entrance.TABLE_NAME, null, values);
                insertUri = Uri.withAppendedPath(Entrance.CONTENT_URI, String.valueOf(rowID));

                break;
            }
            default:
                break;
        }

        // Runs whether or not the URI matched, so observers are also notified when nothing
        // changed.
        getContext().getContentResolver().notifyChange(Entrance.CONTENT_URI, null);

        return insertUri;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        int deleteRows = 0;

        switch (sUriMatcher.match(uri)) {
            case MATCH_JUPITER: {
                SQLiteDatabase db = mDBHelper.getWritableDatabase();
                // A null selection deletes every row; the return value is the number of rows
                // removed.
                deleteRows = db.delete(Entrance.TABLE_NAME, selection, selectionArgs);
                break;
            }
            default:
                break;
        }

        getContext().getContentResolver().notifyChange(Entrance.CONTENT_URI, null);

        return deleteRows;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        int updateRows = 0;

        switch (sUriMatcher.match(uri)) {
            case MATCH_JUPITER: {
                SQLiteDatabase db = mDBHelper.getWritableDatabase();
                // A null selection updates every row, and the count of changed rows is returned.
                updateRows = db.update(Entrance.TABLE_NAME, values, selection, selectionArgs);
                break;
            }
            default:
                break;
        }

        getContext().getContentResolver().notifyChange(Entrance.CONTENT_URI, null);

        return updateRows;
    }
}
