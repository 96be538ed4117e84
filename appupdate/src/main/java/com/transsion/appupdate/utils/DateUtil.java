/*
 * Date and time-of-day helpers built on SimpleDateFormat, which uses the device's default time
 * zone. One helper records a per-type day marker in shared preferences so a caller can act once
 * per calendar day. Two overloads test whether the current clock time falls inside an HH:mm
 * window. The rest format today's date or the current timestamp. Each call creates its own
 * formatter, so no formatter is shared between threads.
 */
package com.transsion.appupdate.utils;

import android.text.TextUtils;

import com.transsion.commonlib.util.SpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

	/**
	 * 判断今天是否已记录过，未记录则记录今天的日期
	 */
	public static boolean isSameDay(String type) {
		// An empty type has no key to store under, so the method reports false and writes nothing.
		if(TextUtils.isEmpty(type)){
			return false;
		}
		// The key is the type followed by a fixed suffix, so each type keeps its own last-recorded
		// day. The default applies only when nothing is stored yet.
		String lastTime = SpUtil.getSP().getString(type + "stormui_same_day", "2018-10-01");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String todayTime = df.format(new Date());
		if (todayTime.equals(lastTime)) {
			return true;
		}
		// A false result also stores today's date, so the first call on a given day returns false
		// and later calls that day return true.
		SpUtil.getSP().putString(type + "stormui_same_day", todayTime);
		return false;
	}

	/**
	 * 判断当前的时间是否在这段时间内
	 */
	public static boolean isInTimeRange(String startTime, String endTime) {
		boolean inRange = false;
		Date now;
		Date startDate;
		Date endDate;
		if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
			try {
				// Parsing HH:mm strings puts every value on the same base day, so the comparisons
				// below look only at time of day. The current time is formatted and parsed again
				// for that reason, which also drops its seconds.
				SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
				String current = dateFormat
						.format(new Date(System.currentTimeMillis()));

				now = dateFormat.parse(current);
				startDate = dateFormat.parse(startTime);
				endDate = dateFormat.parse(endTime);

				// Example of the wrap-around branch with start 22:00 and end 06:00: now 23:30 is
				// after both bounds and is in range, and now 03:00 is before both and is also in
				// range. Now 12:00 is after the end but before the start, so it is out. The
				// comparisons are strict, so a time equal to either bound is outside.
				if (startDate.before(endDate)) {
					// 开始时间早于结束时间：当前时间在开始和结束之间
					if (now.after(startDate) && now.before(endDate)) {
						inRange = true;
					}
				} else {
					// 开始时间晚于结束时间：区间跨天
					if ((now.after(endDate) && now.after(startDate))
							|| (now.before(endDate) && now.before(startDate))) {
						inRange = true;
					}
				}
			} catch (Exception e) {
				// A bound that cannot be parsed counts as out of range.
				inRange = false;
			}
		}
		return inRange;
	}

	/**
	 * 判断当前的时间是否在这段时间内
	 *
	 * @param timeString
	 *            标准格式是时间+"-"+时间，例如：20:04-22:01
	 */
	public static boolean isInTimeRange(String timeString) {
		// Splits on "-" and uses the first two parts as start and end. There is no wrap-around
		// branch here, so no time can match unless start is earlier than end.
		boolean inRange = false;
		if (!TextUtils.isEmpty(timeString) && timeString.contains("-")) {
			String[] bounds = timeString.split("-");
			SimpleDateFormat df = new SimpleDateFormat("HH:mm");
			Date now = new Date(System.currentTimeMillis());
			String current = df.format(now);

			Date currentDate = null;
			Date startDate = null;
			Date endDate = null;
			// A parse failure is printed and leaves that bound null, which the null check below
			// turns into false. This also covers a missing end part, as in the input "20:04-".
			try {
				currentDate = df.parse(current);
				startDate = df.parse(bounds[0]);
				endDate = df.parse(bounds[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (startDate != null && endDate != null) {
				if (currentDate.after(startDate)
						&& currentDate.before(endDate)) {
					inRange = true;
				}
			}
		}
		return inRange;
	}

	public static String getToday() {
		// Uses the same yyyy-MM-dd format as the day marker in isSameDay.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(new Date());
	}

	/**
	 * 获取当前时间
	 * 	格式为 yyyy-MM-dd HH:mm:ss
	 * 	本地时区
	 *
	 */
	public static String getCurrentTime() {
		TimeZone defTimeZone = TimeZone.getDefault();
		// HH gives a 24-hour clock, and the result has seconds precision.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		df.setTimeZone(defTimeZone);
		return df.format(new Date());
	}
}
