package com.transsion.appupdate.jupiter.model;

import android.net.Uri;
import android.provider.BaseColumns;

public final class JupiterContract {

    /**
     * Must equal the authority the provider is registered under, or resolver calls will not reach
     * JupiterProvider.
     */
    public static final String AUTHORITY = "com.transsion.appupdate.provider";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    protected interface EntranceColumns {
        String PACKAGE_NAME = "packagename";
        String CLASS_NAME = "classname";
        String OTHER = "other";
    }

    public static class Entrance implements BaseColumns, EntranceColumns {
        public static final String TABLE_NAME = "entrance";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);
        public static final String _ID = BaseColumns._ID;

        private Entrance() {
        }
    }
}
