package com.transsion.appupdate.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.transsion.common.log.CS;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Utils for storage.
 */
public class StorageUtils {

    /**
     * 目标空间是否足够下载
     *
     * @param size 传入单位 bytes
     */
    public static boolean isAvailableToDownload(int size) {
        // Unmounted storage always counts as not enough space.
        if (isExternalStorageMounted()) {
            long availableSpace = getAvailableExternalStorage();
            // Strict comparison, so a size equal to the free bytes is rejected.
            return size < availableSpace;
        }
        return false;
    }

    /**
     * 判断外部存储是否mounted，如果返回false，则目前不能读写外部存储。
     */
    public static boolean isExternalStorageMounted() {
        String storageState = Environment.getExternalStorageState();
        return storageState.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 返回外部存储可用空间，如果有多个外部存储，则只返回主外部存储的可用空间。
     */
    public static long getAvailableExternalStorage() {
        File sharedDir = Environment.getExternalStorageDirectory();
        StatFs fs = new StatFs(sharedDir.getPath());
        // Long arithmetic, so volumes beyond 2 GB do not overflow.
        return fs.getAvailableBlocksLong() * fs.getBlockSizeLong();
    }

    /**
     * 获取外部存储可用空间的百分比
     */
    public static long getUsagePercent() {
        File sharedDir = Environment.getExternalStorageDirectory();
        StatFs fs = new StatFs(sharedDir.getPath());
        long totalBlock = fs.getBlockCountLong();
        long availableBlock = fs.getAvailableBlocksLong();
        // Share of blocks still available, 0 to 100, truncated, e.g. 250 of 1000 blocks gives 25;
        // zero total blocks throws ArithmeticException.
        return availableBlock * 100 / totalBlock;
    }

    /**
     * Picks the largest unit whose value is at least 0.1, e.g. 104857600 bytes gives "0.10GB".
     */
    public static String convertFromByte(int bytes) {

        double space = bytes / Math.pow(1024, 3);
        if (space >= 0.1) {
            return String.format(Locale.getDefault(), "%.2fGB",space);
        }

        space = bytes / Math.pow(1024, 2);
        if (space >= 0.1) {
            return String.format(Locale.getDefault(), "%.2fMB",space);
        }

        space = bytes / 1024d;
        return String.format(Locale.getDefault(), "%.2fKB", space);

    }

    /**
     * Returns free internal space in whole megabytes.
     */
    public static long getAvailableInternalSpace(Context context) {
        File internalDir = context.getFilesDir();
        StatFs fs = new StatFs(internalDir.getPath());
        //新版本的方法
        long blockSize;
        long availableBlock;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            availableBlock = fs.getAvailableBlocksLong();
            blockSize = fs.getBlockSizeLong();
            CS.log.d("TMS_DOWNLOAD","path:" + internalDir.getPath());
            // The product is free bytes, then divided down to MB.
            return (blockSize * availableBlock) / 1024 / 1024;

        }
        //旧版本的方法
        else {
            availableBlock = fs.getAvailableBlocks();
            blockSize = fs.getBlockSize();
            CS.log.d("TMS_DOWNLOAD","path:" + internalDir.getPath());

            return (blockSize * availableBlock) / 1024 / 1024;

        }
    }

    public static boolean isLessThanUsagePercent(long percent) {
        try {
            long currentPercent = getUsagePercent();
            CS.log.d("TMS_COMMON", "current usage percent = " + currentPercent);
            if (currentPercent < percent) {
                return true;
            }
        } catch (Exception e) {
            CS.log.e("TMS_COMMON", "getUsagePercent exception: " + e.getMessage());
            // Any failure, including a zero block count, is treated as below the threshold.
            return true;
        }
        return false;
    }

    /**
     * 该方法主要是用  反射imm 中的 mCurRootView, mServedView, mNextServedView
     * 置为 null
     *
     * @param destContext context
     */
    public static void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        String[] fieldNames = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field f = null;
        Object fieldValue = null;
        for (int i = 0; i < fieldNames.length; i++) {
            String fieldName = fieldNames[i];
            try {
                // A field absent on this platform throws, is logged, and the loop moves on to the
                // next name.
                f = imm.getClass().getDeclaredField(fieldName);
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }

                fieldValue = f.get(imm);
                if (fieldValue != null && fieldValue instanceof View) {
                    View view = (View) fieldValue;
                    // Only views created with exactly this context are cleared.
                    if (view.getContext() == destContext) {
                        // 被InputMethodManager持有引用的context是想要目标销毁的
                    } else {
                        // 被InputMethodManager持有引用的context已经被销毁了
                        break;
                    }
                    f.set(imm, null);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
