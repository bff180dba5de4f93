/*
 * Converts between epoch timestamps and date strings, and builds Chinese relative-time labels such
 * as minutes ago, hours ago, yesterday and the day before yesterday. The pattern constants feed
 * the format helpers, which build a new SimpleDateFormat in the default locale and zone on each
 * call, except the overload that is handed a formatter. Second-based values, such as rank
 * timestamps, go through converDatetime to become milliseconds before formatting. The
 * relative-time methods share timeZoneOffset to shift UTC seconds into local seconds, so their day
 * buckets follow the default zone's raw offset as it was when the class loaded.
 */
package com.m4399.framework.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateUtils {
    public static final String SDF_YYYY="yyyy";
    public static final String SDF_MMDD="MM-dd";
    public static final String SDF_MDHHMM="MM-dd HH:mm";
    public static final String SDF_HHMM="HH:mm";
    public static final String SDF_YMDHHMM="yyyy-MM-dd HH:mm";
    public static final String SDF_YMDHHMMSS="yyyy-MM-dd HH:mm:ss";
    public static final String SDF_YMDHHMMSSSSS="yyyy-MM-dd HH:mm:ss.SSS";
    public final static String SDF_YYYYMMDD="yyyy-MM-dd";
    /**
     * Seconds in one day (24 * 3600). Dividing a local-second timestamp by it gives a day number,
     * and two timestamps on the same local day share that number.
     */
    public final static long SCEOUND_PER_DAY = 86400;

    /**
     * Raw offset of the default zone in milliseconds, read once when the class loads. getRawOffset
     * excludes daylight saving, and a later change of the default zone is not seen. For UTC+8 it
     * is 28800000.
     */
    private static final int timeZoneOffset = TimeZone.getDefault().getRawOffset();

    /**
     * Returns true only when dateMills1 is strictly later than dateMills2 at minute precision.
     * Both values go through a yyyy-MM-dd HH:mm string and back, which drops seconds and
     * milliseconds. For example, 10:05:59 against 10:05:01 compares equal and returns false. A
     * ParseException is logged and also yields false.
     */
    public static boolean compareDate(long dateMills1,long dateMills2) {
        boolean result = false;
        // A non-positive first timestamp returns false without parsing. Comparison uses year,
        // month, day, hour and minute.
        if (dateMills1 > 0) {
            String strDate1;
            String strDate2;
            try {
                strDate1 = getFormateDateString(dateMills1,SDF_YMDHHMM);
                strDate2 = getFormateDateString(dateMills2,SDF_YMDHHMM);
                Calendar calendar1 = Calendar.getInstance();
                Calendar calendar2 = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat(SDF_YMDHHMM);
                calendar1.setTime(sdf.parse(strDate1));
                calendar2.setTime(sdf.parse(strDate2));
                int retull = calendar1.compareTo(calendar2);
                if (retull > 0) {
                    result = true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Splits date2 minus date1 into whole days, then hours and minutes from the remainders, and
     * drops seconds. For example, 90061000 ms (1 d 1 h 1 min 1 s) gives "1天1小时1分". Because long
     * division truncates toward zero, a negative difference yields negative parts.
     */
    public static String getTimeDifference(Date date1, Date date2) {
        long diff = date2.getTime() - date1.getTime();
        long days = diff / (1000 * 60 * 60 * 24);
        long hours = (diff - (days * (1000 * 60 * 60 * 24))) / (1000 * 60 * 60);
        long minutes = (diff - (days * (1000 * 60 * 60 * 24)) - (hours * (1000 * 60 * 60)))
                / (1000 * 60);
        return "" + days + "天" + hours + "小时" + minutes + "分";
    }

    /**
     * Elapsed milliseconds divided into whole days and truncated, not counted as calendar days.
     * For example, 47 hours gives 1.
     */
    public static long getDayDifference(Date startDate, Date endDate) {
        long diff = endDate.getTime() - startDate.getTime();
        long days = diff / (1000 * 60 * 60 * 24);
        return days;
    }

    /**
     * Returns local midnight of the day that lies `day` days before today. Day 0 gives today's
     * midnight.
     */
    public static long getDayBeforeOfTime(int day) {
        Calendar calendar = Calendar.getInstance();
        // The HOUR_OF_DAY field is set rather than added. The calendar is lenient, so day 1 sets
        // HOUR_OF_DAY to -24 and moves the time back 24 hours from the start of today.
        calendar.set(Calendar.HOUR_OF_DAY, -day * 24);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Turns epoch seconds into milliseconds. There is no overflow check.
     */
    public static long converDatetime(long timestamp) {
        return timestamp * 1000;
    }

    /**
     * Parses a decimal seconds string into milliseconds. Any failure, including a null or
     * non-numeric string, is logged and yields 0.
     */
    public static long converDatetime(String timestamp) {
        long time;
        try {
            time = Long.parseLong(timestamp) * 1000;
        } catch (Exception e) {
            e.printStackTrace();
            time = 0;
        }
        return time;
    }

    public static String format(String pattern, Date data) {
        return new SimpleDateFormat(pattern).format(data);
    }

    /**
     * Expects seconds and converts them to milliseconds before formatting as yyyy-MM-dd.
     */
    public static String getRankFormaterDateString(long timestamp) {
        return format(SDF_YYYYMMDD, new Date(converDatetime(timestamp)));
    }

    /**
     * Expects milliseconds, unlike getRankFormaterDateString.
     */
    public static String getFormateDateString(long timestamp) {
        return format(SDF_YYYYMMDD, new Date(timestamp));
    }

    public static String getFormateDateString(long timestamp, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(timestamp));
    }

    /**
     * Uses the caller's formatter, so its pattern and time zone decide the output.
     */
    public static String getFormateDateString(long timestamp, SimpleDateFormat sdf) {
        return sdf.format(new Date(timestamp));
    }

    // 按指定格式解析日期字符串，返回秒级时间戳字符串，解析失败返回空串
    public static String getTimestampByDate(String pattern, String date) {
        try {
            // Integer division turns the parsed milliseconds into whole seconds and drops any
            // fraction.
            return "" + new SimpleDateFormat(pattern).parse(date).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Labels the seconds elapsed from timeStamp until now. Below 120 s the result is "刚刚", because
     * minute must exceed 1. For example, 300 s gives "5分钟前", 7200 s gives "2小时前" and 90000 s gives
     * hour 25 and so "1天前". A future timestamp makes second negative and returns "刚刚".
     */
    public static String getLastTime(long timeStamp) {
        Date date = new Date(timeStamp);
        Date dateCurr = new Date(System.currentTimeMillis());
        long diff = dateCurr.getTime() - date.getTime();
        // 相差秒数
        long second = diff / 1000;
        // 秒到分钟=60，秒到小时=3600，秒到天=86400。
        String string = "刚刚";
        int minute = (int) Math.ceil(second / 60);
        if (minute > 1) {
            int hour = (int) Math.ceil(second / 3600);
            if (hour >= 1) {
                if (hour < 24) {
                    string = hour + "小时前";
                } else {
                    int day = (int) Math.ceil(second / 86400);
                    string = day + "天前";
                }
            } else {
                string = minute + "分钟前";
            }
        }
        return string;
    }

    /**
     * isRank true treats the string as seconds, false as milliseconds. A non-numeric string throws
     * NumberFormatException to the caller.
     */
    public static int getYear(String currTimeStamp, boolean isRank) {
        if (isRank) {
            return Integer.parseInt(format(SDF_YYYY, new Date(converDatetime(Long.parseLong(currTimeStamp)))));
        } else {
            return Integer.parseInt(format(SDF_YYYY, new Date(Long.parseLong(currTimeStamp))));
        }
    }

    /**
     * Milliseconds left until the next local midnight.
     */
    public static long getBetweenCurrentTimeAndTomorrow() {
        long currentTime = System.currentTimeMillis();
        long tomorrow = getTimesTodayNight();
        Date d1 = new Date(tomorrow);
        Date d3 = new Date(currentTime);
        return d1.getTime() - d3.getTime();
    }

    /**
     * Whole days between the two millisecond timestamps, truncated toward zero.
     */
    public static int getBetweenDay(long startTimeStamp, long endTimeStamp) {
        Long between = (endTimeStamp - startTimeStamp) / 1000;
        return (int) (between / 60 / 60 / 24);
    }

    /**
     * Elapsed whole seconds, truncated and narrowed to int.
     */
    public static int getBetweenTime(long startTimeStamp, long endTimeStamp) {
        Long between = endTimeStamp - startTimeStamp;
        return (int) (between / 1000);
    }

    public static boolean isWithinToday(long time) {
        // The range is half-open: it includes today's midnight and excludes tomorrow's.
        return time >= getTimesTodayMorning() && time < getTimesTodayNight();
    }

    static public long getTimesTodayMorning() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis();
    }

    static public long getTimesTodayNight() {
        Calendar today = Calendar.getInstance();
        // The lenient calendar rolls HOUR_OF_DAY 24 over to 00:00 of the next day.
        today.set(Calendar.HOUR_OF_DAY, 24);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis();
    }

    // 获取时间差
    public static String getTimeDifferenceToNow(long timeStamp) {
        // A zero timestamp is treated as unknown and returns "未知" instead of a 1970 date.
        if (timeStamp == 0) {
            return "未知";
        }
        // Passing false means that older dates in the same year show only MM-dd.
        return formatRelativeTime(timeStamp, System.currentTimeMillis(), false);
    }

    // 获取时间差
    public static String getTimeDifferenceToNowMinute(long timeStamp) {
        if (timeStamp == 0) {
            return "未知";
        }
        // Passing true means that older dates in the same year also show HH:mm.
        return formatRelativeTime(timeStamp, System.currentTimeMillis(), true);
    }

    public static int generateIdByTime() {
        long millTime = System.currentTimeMillis();
        // Current milliseconds modulo Integer.MAX_VALUE, so the value lies between 0 and MAX_VALUE
        // - 1. Two calls within the same millisecond return the same id.
        return (int) (millTime % Integer.MAX_VALUE);
    }

    /**
     * Less than an hour elapsed gives minutes or "刚刚". Otherwise, same local day gives hours, one
     * or two day numbers back gives 昨天 or 前天, the same year gives a short date, and anything else
     * gives the full date. Day numbers come from local seconds, so with UTC+8 an old time of 23:30
     * yesterday seen at 01:00 has diffHour 1 but falls on the previous day and shows "昨天".
     */
    private static String formatRelativeTime(long oldTimestamp, long currentTimestamp, boolean needMinuteTime) {
        String string;
        Date oldDate = new Date(oldTimestamp);
        Date currentDate = new Date(currentTimestamp);

        // Converts from milliseconds to seconds in local time.
        int rawOffsetSeconds = timeZoneOffset / 1000;
        long oldTime = (oldTimestamp / 1000) + rawOffsetSeconds;
        long currentTime = (System.currentTimeMillis() / 1000) + rawOffsetSeconds;

        // Calculate the time difference between the time that has been converted to seconds.
        long timeDiff = currentTime - oldTime;

        long diffHour = timeDiff / 3600;
        // A future timestamp gives a negative difference, lands here and shows "刚刚".
        if (diffHour <= 0) {
            int diffMinute = (int) (timeDiff / 60);
            if (diffMinute <= 0) {
                string = "刚刚";
            } else {
                string = diffMinute + "分钟前";
            }
        } else {
            // Despite its name, diffDay holds the old timestamp's local day number.
            long diffDay = oldTime / (SCEOUND_PER_DAY);
            long currDay = currentTime / (SCEOUND_PER_DAY);
            if (diffDay == currDay) {
                string = diffHour + "小时前";
            } else if ((diffDay + 1) == currDay) {
                string = "昨天";
            } else if ((diffDay + 2) == currDay) {
                string = "前天";
            } else if (format(SDF_YYYY, oldDate).equals(format(SDF_YYYY, currentDate))) {
                if (!needMinuteTime) {
                    string = format(SDF_MMDD, oldDate);
                } else {
                    string = format(SDF_MDHHMM, oldDate);
                }
            } else {
                string = format(SDF_YYYYMMDD, oldDate);
            }
        }
        return string;
    }

    /**
     * Labels a time by calendar day with no elapsed-time threshold. Same local day gives HH:mm,
     * yesterday gives "昨天 HH:mm" with a space, two days back gives "前天HH:mm" without one, the same
     * year gives MM-dd HH:mm, and any other time gives the full date with seconds.
     */
    public static String getDatePopularDescription(long time) {
        String string;
        Date oldDate = new Date(time);
        Date currentDate = new Date(System.currentTimeMillis());

        // Converts from milliseconds to seconds in local time.
        int rawOffsetSeconds = timeZoneOffset / 1000;
        long oldTime = (time / 1000) + rawOffsetSeconds;
        long currentTime = (System.currentTimeMillis() / 1000) + rawOffsetSeconds;

        long diffDay = oldTime / (SCEOUND_PER_DAY);
        long currDay = currentTime / (SCEOUND_PER_DAY);
        if (diffDay == currDay) {
            string = format(SDF_HHMM, oldDate);
        } else if ((diffDay + 1) == currDay) {
            string = "昨天 " + format(SDF_HHMM, oldDate);
        } else if ((diffDay + 2) == currDay) {
            string = "前天" + format(SDF_HHMM, oldDate);
        } else if (format(SDF_YYYY, currentDate).equals(format(SDF_YYYY, oldDate))) {
            string = format(SDF_MDHHMM, oldDate);
        } else {
            string = format(SDF_YMDHHMMSS, oldDate);
        }
        return string;
    }

    /**
     * 日期格式：MM-dd
     * @param time
     * @return
     */
    public static String getDateFormatMMDD(long time){
        // Shows MM-dd when the year matches the current year in the default zone, and yyyy-MM-dd
        // otherwise.
        Calendar setDate = Calendar.getInstance();
        setDate.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.YEAR) == setDate.get(Calendar.YEAR)) {
            return format(SDF_MMDD, setDate.getTime());
        }
        return format(SDF_YYYYMMDD, setDate.getTime());
    }

    /**
     * Same year check as getDateFormatMMDD, but the output includes hours and minutes.
     */
    public static String getDateFormatYMDHM(long time){
        Calendar setDate = Calendar.getInstance();
        setDate.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.YEAR) == setDate.get(Calendar.YEAR)) {
            return format(SDF_MDHHMM, setDate.getTime());
        }
        return format(SDF_YMDHHMM, setDate.getTime());
    }

    public static String getDateMonthDay(long time) {
        Date oldDate = new Date(time);
        // Always MM-dd, whatever the year.
        return format(SDF_MMDD, oldDate);
    }
}
