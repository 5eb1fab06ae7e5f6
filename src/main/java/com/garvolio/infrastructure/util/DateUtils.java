/*
 * Static date helpers built on SimpleDateFormat: parsing and formatting with caller-supplied
 * patterns, rendering millisecond durations as colon-separated clock text, labelling second-based
 * timestamps relative to today, and splitting seconds into day, hour, minute and second. Each call
 * builds its own formatter in the default time zone, so the methods share no state.
 */
package com.garvolio.infrastructure.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public abstract class DateUtils {

    public static Date parseDate(String srcStr, String dateFormat)
            throws ParseException {
        DateFormat format = new SimpleDateFormat(dateFormat);
        Date result = null;

        // An empty or null source, or an empty pattern, yields null; the pattern is still compiled
        // first, so an invalid one throws IllegalArgumentException even then.
        if (srcStr != null && srcStr.length() > 0 && dateFormat.length() > 0)
            result = format.parse(srcStr);

        return result;
    }

    public static String formatDate(Date value, String fmtReg)
            throws ParseException {
        DateFormat format = new SimpleDateFormat(fmtReg);

        return format.format(value);
    }

    public static String formatNow(String fmtReg) {
        java.text.SimpleDateFormat sdf = null;
        Date date = new Date();

        sdf = new SimpleDateFormat(fmtReg);
        String strDate = sdf.format(date);

        return strDate;
    }

    public static int getNowAsInt(String fmtReg) {
        // The pattern must render digits only: "yyyyMMdd" gives an eight-digit int, while
        // separators make Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(formatNow(fmtReg));
    }

    /**
     * Public and mutable; none of the methods here read it.
     */
    public static Calendar CALENDAR = Calendar.getInstance();

    /**
     * Duration is in milliseconds, and zero returns "0:00". Days and hours appear only when
     * nonzero, and minutes and seconds are padded to two digits. For example, 3723000 gives 1
     * hour, the rest 123000 gives 02, and the rest 3000 gives 03, so "1:02:03"; 65000 gives
     * "01:05".
     */
    public static String formatDuration(int duration) {
        String time = "0:00";
        if (duration != 0) {
        	StringBuilder sb = new StringBuilder();
            // 天
            int day = duration / (60 * 60 * 24 * 1000);
            if (day > 0) {
                sb.append(day).append(":");
                duration = duration % (60 * 60 * 24 * 1000);
            }

            // 小时
            int h = duration / (60 * 60 * 1000);
            if (h > 0) {
                sb.append(h).append(":");
                duration = duration % (60 * 60 * 1000);
            }

            // 分钟
            int m = duration / (60 * 1000);
            if (m > 0) {
                if (m < 10) {
                    sb.append("0" + m).append(":");
                } else {
                    sb.append(m).append(":");
                }
                duration = duration % (60 * 1000);
            } else {
                sb.append("00").append(":");
            }

            // 秒
            int s = duration / 1000;

            if (s < 10) {
                sb.append("0" + s);
            } else {
                sb.append(s);
            }

            time = sb.toString();
        }
        return time;
    }

    public static String formatTime(int duration) {
        return formatDuration(duration);
    }

    /**
     * 取得不同的格式的日期
     *
     * @param longtime 秒级时间戳
     */
    public static String formatTimestamp(int longtime) {
        // The same-day test compares the "yyyy-MM-dd" strings of now and of the timestamp; the
        // long cast before multiplying matters because 1700000000 * 1000 overflows int.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = new GregorianCalendar();
        Date date = new Date((long) longtime * 1000);

        String newDate = formatter.format(calendar.getTime());
        String oldDate = formatter.format(date);

        String temp = "";

        if (newDate.equals(oldDate)) {
            temp = new SimpleDateFormat("HH:mm").format(date);
        } else {
            temp = new SimpleDateFormat("MM-dd").format(date);
        }

        return temp;

    }

    /**
     * 取得聊天页面显示的时间
     *
     * @param longtime 秒级时间戳
     */
    public static String formatChatTime(int longtime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = new GregorianCalendar();
        Date date = new Date((long) longtime * 1000);

        String newDate = formatter.format(calendar.getTime());
        String oldDate = formatter.format(date);

        String temp = "";

        if (newDate.equals(oldDate)) {
            temp = new SimpleDateFormat("HH:mm").format(date);
        } else {
            // 取的前一天的日期
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            // The calendar now points one day back, so a match labels yesterday; anything else,
            // including future dates, shows month, day and time.
            String pastDate = formatter.format(calendar.getTime());
            if (pastDate.equals(oldDate)) {
                temp = "昨天" + "  " + new SimpleDateFormat("HH:mm").format(date);
            } else {
                temp = new SimpleDateFormat("MM-dd HH:mm").format(date);
            }
        }

        return temp;
    }

    /**
     * 将标准时间格式(秒)转化为日时分秒
     *
     * @param seconds 秒数
     * @return 依次为天、小时、分钟、秒
     */
    public static long[] splitDuration(long seconds) {
        long[] result = new long[4];
        // Zero leaves all four fields at 0; otherwise the fields come from successive remainders,
        // so 90061 gives 1 day, 1 hour, 1 minute and 1 second.
        if (seconds != 0) {
            long day = seconds / (24 * 3600);// 天
            long hour = (seconds % (24 * 3600)) / 3600;// 小时
            long minite = ((seconds % (24 * 3600)) % 3600) / 60;// 分钟
            long second = ((seconds % (24 * 3600)) % 3600) % 60;// 秒

            result[0] = day;
            result[1] = hour;
            result[2] = minite;
            result[3] = second;
        }
        return result;
    }
}
