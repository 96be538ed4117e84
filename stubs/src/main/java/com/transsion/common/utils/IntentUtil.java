// Stand-in for the maker's core library: starting a service without letting a refusal reach the caller.
package com.transsion.common.utils;

import android.content.Context;
import android.content.Intent;

import com.transsion.common.log.CS;

public class IntentUtil {
    // None of the started services calls startForeground, so a refused background start is only logged.
    public static void startService(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (Exception e) {
            CS.log.e("IntentUtil", "startService " + intent + " failed: " + e);
        }
    }
}
