package com.transsion.appupdate.utils;

import android.text.TextUtils;

import com.transsion.commonlib.util.SpUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

    public static String getCurrentDate() {
        TimeZone timeZone = TimeZone.getDefault();
        // Locale.CHINA fixes ASCII digits and separators whatever the device locale is.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        simpleDateFormat.setTimeZone(timeZone);
        return simpleDateFormat.format(new Date());
    }

    public static String getCurrentTime() {
        TimeZone timeZone = TimeZone.getDefault();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        simpleDateFormat.setTimeZone(timeZone);
        return simpleDateFormat.format(new Date());
    }

    public static String getTimeByMillis(long timeMillis) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // Formats in the default time zone, same as the two methods above.
        return dateFormat.format(new Date(timeMillis));
    }

    // 计算  两个日期相差的天数、小时、分钟...
    public static long getTimeInterval(String beginTime, String endTime) throws Exception {
        long day;
        long hour;
        long min;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date begin;
        Date end;
        if (beginTime == null || "".equals(beginTime)) {
            // A missing begin time is measured from 2000-01-01 00:00:00.
            beginTime = "2000-01-01 00:00:00";
        }
        begin = df.parse(beginTime);
        end = df.parse(endTime);
        long between = Math.abs(end.getTime() - begin.getTime());

        day = between / (24 * 60 * 60 * 1000);
        hour = (between / (60 * 60 * 1000) - day * 24);
        min = ((between / (60 * 1000)) - day * 24 * 60 - hour * 60);
        // The day/hour/minute split recombines to total minutes, e.g. 1 day 2 h 3 min gives 1440 +
        // 120 + 3 = 1563.
        return day * 24 * 60 + hour * 60 + min;
    }

    /**
     * Expects "HH:mm-HH:mm"; true only strictly between start and end, so the boundary minutes are
     * excluded.
     */
    public static boolean isInTimeRange(String time) {
        boolean inRange = false;
        if (!TextUtils.isEmpty(time)) {
            String[] bounds = time.split("-");
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);

            Date now = new Date(System.currentTimeMillis());
            String current = dateFormat.format(now);
            Date currentDate = null;
            Date startDate = null;
            Date endDate = null;
            try {
                currentDate = dateFormat.parse(current);
                startDate = dateFormat.parse(bounds[0]);
                // A missing end part throws here, is caught, and leaves endDate null, so the
                // result is false.
                endDate = dateFormat.parse(bounds[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (startDate != null && endDate != null) {
                // Start and end are compared on the same day, so a window that wraps past midnight
                // never matches.
                if (currentDate.after(startDate) && currentDate.before(endDate)) {
                    inRange = true;
                }
            }
        }
        return inRange;
    }

    public static boolean isToday() {
        // A missing key reads as 0, the epoch, so it is not today.
        long timeMillis = SpUtil.getSP().getLong(Constants.TIME_MILLIS, 0);
        Calendar oldCalendar = Calendar.getInstance();
        oldCalendar.setTimeInMillis(timeMillis);
        Calendar newCalendar = Calendar.getInstance();
        return oldCalendar.get(Calendar.YEAR) == newCalendar.get(Calendar.YEAR) &&
                oldCalendar.get(Calendar.MONTH) == newCalendar.get(Calendar.MONTH) &&
                oldCalendar.get(Calendar.DATE) == newCalendar.get(Calendar.DATE);
    }
}
