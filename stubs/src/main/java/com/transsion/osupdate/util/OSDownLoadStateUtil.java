// Stand-in for the OS-component update library's download state: whether its download service has work to do.
package com.transsion.osupdate.util;

import android.content.Context;

public class OSDownLoadStateUtil {
    private static final String PREFS = "osupdate_download";
    private static final String KEY_STATE = "state";

    /**
     * True while an OS-component download is wanted, as recorded in the "osupdate_download"
     * preferences ("state"). Nothing here records one, so it stays false unless set there.
     */
    public static boolean getState(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_STATE, false);
    }
}
