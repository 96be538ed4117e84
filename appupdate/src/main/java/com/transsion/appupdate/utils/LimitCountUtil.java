/*
 * Throttles an action per key by persisting a window start time and a call count as strings
 * through FileUtil; isLimit either opens a fresh window or counts the call against the current
 * one.
 */
package com.transsion.appupdate.utils;

import android.content.Context;

public class LimitCountUtil {
    private static final String KEY_RECORD_TIME = "LIMIT_COUNT_RECORD_TIME_";
    private static final String KEY_RECORD_COUNT = "LIMIT_COUNT_RECORD_COUNT_";

    /**
     * Returns true once more than {@code count} calls for {@code key} have been made
     * within the current window of {@code interval} minutes.
     */
    public static boolean isLimit(Context context, String key, int count, int interval) {

        // A missing record reads as 0, so the first call always lands in the reset branch.
        long recordTime = FileUtil.readRecordData(KEY_RECORD_TIME + key, context) == null ? 0 : Long.valueOf(FileUtil.readRecordData(KEY_RECORD_TIME + key, context));
        long nowTime = System.currentTimeMillis();
        int nowCount = FileUtil.readRecordData(KEY_RECORD_COUNT + key, context) == null ? 0 : Integer.valueOf(FileUtil.readRecordData(KEY_RECORD_COUNT + key, context));


        // The window is fixed from its first call, not sliding: with count 3 and interval 10,
        // calls one to three return false, and the fourth returns true until ten minutes pass.
        if ((nowTime - recordTime) > interval * 60L * 1000) {
            FileUtil.saveRecordData(KEY_RECORD_TIME + key, nowTime + "", context);
            FileUtil.saveRecordData(KEY_RECORD_COUNT + key, "1", context);
            return false;
        } else {
            if (nowCount < count) {
                FileUtil.saveRecordData(KEY_RECORD_COUNT + key, (nowCount + 1) + "", context);
                return false;
            } else {
                // Refused calls leave the stored count unchanged.
                return true;
            }

        }


    }
}
