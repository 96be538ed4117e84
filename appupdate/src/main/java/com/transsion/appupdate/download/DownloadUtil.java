package com.transsion.appupdate.download;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.transsion.commonlib.util.SpUtil;
import com.transsion.core.log.LogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@Deprecated
public class DownloadUtil {
    public static final int MAX_REDOWNLOAD_TIMES = 5;
    public static final String KEY_IMAGE_CACHE = "KEY_IMAGE_CACHE";
    public static final String KEY_APP_SILENT_DOWNLOAD = "KEY_APP_SILENT_DOWNLOAD";
    public static final String KEY_APP_DOWNLOAD = "KEY_APP_DOWNLOAD";
    public static final int DOWNLOAD_LIMITED = 30;
    public static final int MAX_GUIDE_ITEM = 3;

    /**
     * 30 minutes, which is 1,800,000 ms.
     */
    public static final Long APP_RE_STEP_TIME = 1000 * 60 * 30L;
    private static final String LAST_RE_APP_TIME = "LAST_RE_APP_TIME";

    /**
     * Returns 0 when no time has been stored.
     */
    public static long getLastTime() {
        return SpUtil.getSP().getLong(LAST_RE_APP_TIME, 0L);
    }

    public static void setLastTime(Long time) {
        SpUtil.getSP().putLong(LAST_RE_APP_TIME, time);
    }

    /**
     * Free space in MiB on external storage when it is mounted, otherwise on the data partition,
     * compared strictly against limitSize. With 4096-byte blocks and 262144 free blocks that is
     * 1024 MiB, which fails a limit of 1024.
     */
    public static boolean isRoomEnough(int limitSize) {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        File sdCardDir;
        if (sdCardExist)
            sdCardDir = Environment.getExternalStorageDirectory();
        else
            sdCardDir = Environment.getDataDirectory();
        StatFs fs = new StatFs(sdCardDir.getPath());
        long sdCardSize;
        // The long getters exist from API 18, the first level above JELLY_BEAN_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            long blockSize = fs.getBlockSizeLong();
            long availCount = fs.getAvailableBlocksLong();
            LogUtils.e("File path", "path:" + sdCardDir.getPath());
            sdCardSize = availCount * blockSize / 1024 / 1024;
        } else {
            int blockSize = fs.getBlockSize();
            int availCount = fs.getAvailableBlocks();
            LogUtils.e("File path", "path:" + sdCardDir.getPath());
            // The cast widens before multiplying, so the int block count times the block size
            // cannot overflow.
            sdCardSize = (long) availCount * blockSize / 1024 / 1024;
        }
        return sdCardSize > limitSize;
    }

    /**
     * True only when the current time lies strictly between the two "HH:mm" bounds of "start-end".
     * The bounds themselves don't count, and a window past midnight such as "22:00-06:00" never
     * matches. Empty, unparsable or dash-less input gives false.
     */
    public static boolean isInTimeRange(String timeRange) {
        boolean isInTime = false;
        if (!TextUtils.isEmpty(timeRange)) {
            String[] bounds = timeRange.split("-");
            SimpleDateFormat formatDefault = new SimpleDateFormat("HH:mm");
            Date now = new Date(System.currentTimeMillis());
            String currentTime = formatDefault.format(now);

            Date startDate = null;
            Date endDate = null;
            Date currentDate = null;
            try {
                currentDate = formatDefault.parse(currentTime);
                startDate = formatDefault.parse(bounds[0]);
                endDate = formatDefault.parse(bounds[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (startDate != null && endDate != null) {
                if (currentDate.after(startDate) && currentDate.before(endDate)) {
                    isInTime = true;
                }
            }
        }
        return isInTime;
    }
}
