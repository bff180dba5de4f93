/*
 * Formats and splits timestamps for display. Every method except getFormatTime takes a seconds
 * timestamp and scales it with convertToMilliseconds; getFormatTime takes milliseconds. Calendar,
 * DateUtils and SimpleDateFormat then work in the default time zone. The getTime variants pick a
 * relative or absolute pattern from how old the timestamp is, and they return an empty string for
 * zero.
 */
package com.m4399.forumslib.utils;

import android.content.Context;
import android.text.format.DateUtils;

import com.m4399.forumslib.ApplicationBase;
import com.m4399.forumslibs.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 * 
 */
public class DateUtil {

	/**
	 * getFormatTime expects milliseconds, so the raw current time is passed without conversion.
	 */
	public static final String getCurrentDateTime(String format) {
		return getFormatTime(System.currentTimeMillis(), format);
	}

	public static final int getDay(long timestamp) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(convertToMilliseconds(timestamp));
		return cal.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 格式化时间
	 * 
	 * @param timestamp
	 * @param pattern
	 * @return
	 */
	public static final String getFormatTime(long timestamp, String pattern) {
		// The pattern is applied with the default locale, and a fresh formatter is built on each
		// call.
		DateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(new Date(timestamp));
	}

	public static final int getMonth(long timestamp) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(convertToMilliseconds(timestamp));
		// Calendar.MONTH counts from 0, so adding 1 yields a value from 1 to 12.
		return cal.get(Calendar.MONTH) + 1;
	}

	/**
	 * 处理时间
	 * 0不用处理
	 * now一分钟以内显示刚刚
	 * 1小时内 显示几分钟前
	 * 1天内（一小时后）显示几小时前
	 * 同一年 显示00-00
	 * 其它显示0000-00-00
	 *
	 * @return
	 */
	public static final String getTime(long timeInSeconds) {
		if (timeInSeconds == 0) {
			return "";
		}
		// From here on, the parameter holds the millisecond value.
		timeInSeconds = convertToMilliseconds(timeInSeconds);
		long currentTimeInMillis = System.currentTimeMillis();
		// A timestamp in the future gives a negative elapsed time and so falls into the just-now
		// branch.
		long elapsedTime = currentTimeInMillis - timeInSeconds;

		Context context = ApplicationBase.getApplication();
		// 1分钟内
        if (elapsedTime < DateUtils.MINUTE_IN_MILLIS) {
            return context.getString(R.string.m4399_time_just_now);
		}

		// 一小时内
        if (elapsedTime < DateUtils.HOUR_IN_MILLIS) {
            // Integer division truncates: 150,000 ms elapsed gives 2 minutes, and in the next
            // branch 5,400,000 ms gives 1 hour.
            int minutes = (int) (elapsedTime / DateUtils.MINUTE_IN_MILLIS);
            return context.getString(R.string.m4399_time_minutes_ago, minutes);
		}

		// 一天内
        if (elapsedTime < DateUtils.DAY_IN_MILLIS) {
            int hours = (int) (elapsedTime / DateUtils.HOUR_IN_MILLIS);
            return context.getString(R.string.m4399_time_hours_ago, hours);
		}

		// 同一年显示00-00,其它显示0000-00-00
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // The calendar first yields the current year, then is moved to the timestamp for its year
        // and for the formatted date.
        calendar.setTimeInMillis(timeInSeconds);
        int timeYear = calendar.get(Calendar.YEAR);
        SimpleDateFormat dateFormat ;
        if (currentYear == timeYear) {
            dateFormat = new SimpleDateFormat("MM-dd", Locale.CHINA);
        } else {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        }
        return dateFormat.format(calendar.getTime());
	}

	/**
	 * 处理时间
	 * 
	 * @return
	 */
	public static final String getTime2(long timestamp) {
		if (timestamp == 0) {
			return "";
		}
		timestamp = convertToMilliseconds(timestamp);

        SimpleDateFormat dateFormat;
        // 时间戳等于今天
        if (DateUtils.isToday(timestamp)) {
            dateFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
        }else {
            Calendar now = Calendar.getInstance();
            int currentYear = now.get(Calendar.YEAR);
            now.setTimeInMillis(timestamp);
            int stampYear = now.get(Calendar.YEAR);
            // 时间戳和当前时间同一年
            if (currentYear == stampYear) {
                dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
            }else {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            }
        }

        // DateFormat.format accepts the long as a Number of milliseconds, so no Date object is
        // needed.
        return dateFormat.format(timestamp);
	}

    public static final String getTime3(long timestamp) {
        // Unlike getTime2, this method also rejects negative values.
        if (timestamp <= 0) {
            return "";
        }

        timestamp = convertToMilliseconds(timestamp);

        SimpleDateFormat dateFormat;
        if (DateUtils.isToday(timestamp)) {
            dateFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
        }else {
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            calendar.setTimeInMillis(timestamp);
            int paramYear = calendar.get(Calendar.YEAR);
            // Same as getTime2, except that dates earlier in the current year leave out the time.
            if (currentYear == paramYear) {
                dateFormat = new SimpleDateFormat("MM-dd", Locale.CHINA);
            }else {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            }
        }
        return dateFormat.format(timestamp);
    }

	public static final int getYear(long timestamp) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(convertToMilliseconds(timestamp));
		return cal.get(Calendar.YEAR);
	}

	/**
	 * 时间戳是否为今天
	 *
	 * @param timestamp 秒级别的时间戳
	 * @return
	 */
	public static final boolean isToday(long timestamp) {
		if (timestamp == 0) {
			return false;
		}
		return DateUtils.isToday(convertToMilliseconds(timestamp));
	}

    /**
     * 秒级时间戳转为毫秒级时间戳
     *
     * @param timestamp 秒级别的时间戳
     * @return
     */
    public static long convertToMilliseconds(long timestamp) {
        // Example: 90 seconds becomes 90,000 milliseconds.
        return timestamp * DateUtils.SECOND_IN_MILLIS;
    }
}
