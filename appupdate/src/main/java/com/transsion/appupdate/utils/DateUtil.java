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
		// An empty type returns false and records nothing.
		if(TextUtils.isEmpty(type)){
			return false;
		}
		// The key is type + "stormui_same_day", so each type tracks its own day. A missing entry
		// falls back to a fixed default, so the first call records today and returns false.
		String lastTime = SpUtil.getSP().getString(type + "stormui_same_day", "2018-10-01");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// Formatted in the device's default zone, so the day changes at local midnight.
		String todayTime = df.format(new Date());
		if (todayTime.equals(lastTime)) {
			return true;
		}
		SpUtil.getSP().putString(type + "stormui_same_day", todayTime);
		return false;
	}

	/**
	 * 判断当前的时间是否在这段时间内
	 */
	public static boolean isInvalidTime(String startTime, String endTime) {
		boolean tag = false;
		Date curDate;
		Date startData;
		Date endData;
		if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
			try {
				// Only hours and minutes are parsed, so all three dates land on the same day and
				// compare by time of day. For example, 09:30 is inside 08:00 to 18:00.
				SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
				String current = dateFormat
						.format(new Date(System.currentTimeMillis()));

				curDate = dateFormat.parse(current);
				startData = dateFormat.parse(startTime);
				endData = dateFormat.parse(endTime);

				// Both bounds are exclusive: a current minute equal to start or end counts as
				// outside.
				if (startData.before(endData)) {
					// 开始时间早于结束时间：当前时间在开始和结束之间
					if (curDate.after(startData) && curDate.before(endData)) {
						tag = true;
					}
				} else {
					// 开始时间晚于结束时间：区间跨天
					if ((curDate.after(endData) && curDate.after(startData))
							|| (curDate.before(endData) && curDate.before(startData))) {
						tag = true;
					}
				}
			} catch (Exception e) {
				// Unparsable bounds count as outside.
				tag = false;
			}
		}
		return tag;
	}

	/**
	 * 判断当前的时间是否在这段时间内
	 *
	 * @param timeString
	 *            标准格式是时间+"-"+时间，例如：20:04-22:01
	 */
	public static boolean isInvalidTime(String timeString) {
		boolean tag = false;
		// Start must be earlier than end here. A range such as 22:00-06:00 gives false.
		if (!TextUtils.isEmpty(timeString) && timeString.contains("-")) {
			// Only the first two pieces are read. For example, "20:04-22:01" gives a start of
			// 20:04 and an end of 22:01.
			String[] dds = timeString.split("-");
			SimpleDateFormat df = new SimpleDateFormat("HH:mm");
			Date curDate = new Date(System.currentTimeMillis());
			String current = df.format(curDate);

			Date currentData = null;
			Date startData = null;
			Date endData = null;
			try {
				currentData = df.parse(current);
				startData = df.parse(dds[0]);
				endData = df.parse(dds[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (startData != null && endData != null) {
				if (currentData.after(startData)
						&& currentData.before(endData)) {
					tag = true;
				}
			}
		}
		return tag;
	}

	public static String getToday() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String todayTime = df.format(new Date());
		return todayTime;
	}

	/**
	 * 获取当前时间
	 * 	格式为 yyyy-MM-dd HH:mm:ss
	 * 	本地时区
	 *
	 */
	public static String getCurrentTime() {
		TimeZone defTimeZone = TimeZone.getDefault();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		df.setTimeZone(defTimeZone);
		String todayTime = df.format(new Date());
		return todayTime;
	}
}
