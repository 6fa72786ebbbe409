/*
 * Date and time helpers built on Calendar and SimpleDateFormat. They make today, yesterday and
 * tomorrow strings, format and parse fixed patterns, compare times with the current clock, and
 * turn elapsed time into short Chinese labels. Each method builds its own formatter, so calls
 * share no formatter state. Units differ: the seconds-based methods multiply by 1000, while
 * formatDateOnly, formatChineseDateTime and isFutureTimestamp take milliseconds. On a parse
 * failure, methods return null, false or 0, depending on the method.
 */
package com.tordatro.calvevan.libs.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    /**
     * Sunday-first labels, indexed by Calendar.DAY_OF_WEEK minus one, since that field runs from
     * SUNDAY (1) to SATURDAY (7). The array is public and mutable, so writing to it changes what
     * getWeekdayName returns.
     */
    public static String[] WEEKDAY_NAMES = {
            "周日",
            "周一",
            "周二",
            "周三",
            "周四",
            "周五",
            "周六"
    };

    public static String getCurrentDateTimeText() {
        Calendar calendar = Calendar.getInstance();
        // MONTH is zero-based, hence the +1. Fields are not zero-padded, so hour 9 and minute 7
        // become 9时7分, not 09时07分.
        return calendar.get(Calendar.YEAR) + "年"
                + (calendar.get(Calendar.MONTH) + 1) + "月"
                + calendar.get(Calendar.DAY_OF_MONTH) + "日"
                + calendar.get(Calendar.HOUR_OF_DAY) + "时"
                + calendar.get(Calendar.MINUTE) + "分"
                + calendar.get(Calendar.SECOND) + "秒";

    }

    public static String getYesterday() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    public static String getToday() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
    }

    public static String getTodayWithWeekday() {
        String dateText = new SimpleDateFormat("MM.dd").format(new java.util.Date());
        String[] days = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTime(new java.util.Date());

        // DAY_OF_WEEK is 1 for Sunday, so subtracting one indexes the Sunday-first local array;
        // Saturday (7) becomes index 6.
        int weekDay = todayCalendar.get(Calendar.DAY_OF_WEEK) - 1;
        weekDay = weekDay < 0 ? 0 : weekDay;
        return dateText + " " + days[weekDay];
    }

    public static String getTomorrow() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static Date parseDate(String dateText) {
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = simpleDateFormat.parse(dateText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Null when the text does not match yyyy-MM-dd, so callers must check before using it.
        return date;
    }

    public static String formatDateTime(long timeSeconds) {
        // Input is epoch seconds; the *1000 turns it into the milliseconds that format(Object)
        // expects as a Long. Passing milliseconds here would format a time far in the future.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(timeSeconds * 1000);
    }

    public static String formatTime(long timeSeconds) {
        return new SimpleDateFormat("HH:mm").format(timeSeconds * 1000);
    }

    public static boolean isFutureDateTime(String dateTime) {
        boolean isFuture = false;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            java.util.Date date = simpleDateFormat.parse(dateTime);
            // True only if strictly later than now. Catching Exception also turns a null argument,
            // which makes parse throw, into false.
            if (date.getTime() - System.currentTimeMillis() > 0) {
                isFuture = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFuture;
    }

    public static boolean isFutureTimestamp(long timestamp) {
        // Takes milliseconds, unlike the seconds-based methods, and is inclusive: a timestamp
        // equal to now counts as future.
        return timestamp - System.currentTimeMillis() >= 0;
    }

    public static boolean isBeforeDateTime(String datetime1, String datetime2) {
        boolean isBefore = false;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date date1 = simpleDateFormat.parse(datetime1);
            Date date2 = simpleDateFormat.parse(datetime2);

            // Both times are cut to whole seconds before subtracting. The result is true only when
            // datetime1 is strictly earlier; equal times or a parse failure give false.
            long diff = (date2.getTime()/1000) - (date1.getTime()/1000);
            if (diff > 0) {
                isBefore = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isBefore;
    }

    public static String formatDateSeconds(long timeSeconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(timeSeconds * 1000);
    }

    public static String extractTimePart(long timeSeconds) {
        String datetimeText = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timeSeconds * 1000);
        // The pattern always puts one space between date and time, so parts[1] is the HH:mm:ss
        // part, for example 08:05:09.
        String[] parts = datetimeText.split("\\s"); // date, time parts
        String timeText = null;
        if (parts.length > 1) {
            timeText = parts[1];
        }
        return timeText;
    }

    public static String minutesSinceTimestamp(long timeSeconds) {
        long now = System.currentTimeMillis()/1000;
        long diffSeconds = now - timeSeconds;
        // Integer division truncates, so 119 seconds counts as 1 minute. A future timestamp gives
        // a negative count.
        long diffMinutes = diffSeconds/60;
        return "" + diffMinutes;
    }

    public static int secondsUntil(long timeSeconds) {
        // Negative once the moment has passed.
        return (int) (timeSeconds - System.currentTimeMillis()/1000);
    }

    public static String getCurrentHourOrMinute(boolean isHour) {
        long now = System.currentTimeMillis();
        String nowDateTime = new SimpleDateFormat("HH:mm").format(now);
        String[] timeParts = nowDateTime.split(":");
        if (isHour) {
            if (timeParts.length > 1) {
                return timeParts[0];
            } else {
                return null;
            }
        } else {
            if (timeParts.length > 1) {
                return timeParts[1];
            } else {
                return null;
            }
        }
    }

    public static String minutesSinceDateTime(String dateTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String minutesText = null;
        try {
            Date date = simpleDateFormat.parse(dateTime);
            long now = System.currentTimeMillis();
            // Both times are truncated to whole seconds and then to whole minutes. Null is
            // returned if the text does not match yyyy-MM-dd HH:mm:ss.
            long diffSeconds = now/1000 - date.getTime()/1000;
            long diffMinutes = diffSeconds/60;
            minutesText =  "" + diffMinutes;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return minutesText;
    }


    /**
     * Sorts the age in seconds into buckets: under 60 gives 刚刚, then minutes up to an hour, hours
     * up to a day, days up to 30 days, 30-day months up to 360 days, and 360-day years after that.
     * For example, 7500 s / 3600 = 2 gives 2小时前, and 40 days / 30 gives 1个月前. A future timestamp
     * makes diff negative and falls through to 刚刚.
     */
    public static String formatTimeAgo(long secondsTimestamp) {
        long now = System.currentTimeMillis() / 1000;
        long diff = now - secondsTimestamp;
        final String TIME_AGO_SUFFIX = "前";
        if (diff < 60 && diff >= 0) {
            return "刚刚";
        } else if (diff >= 60 && diff < 60 * 60) {
            long minutes = diff/60;
            return minutes + "分钟" + TIME_AGO_SUFFIX;
        } else if (diff >= 60 * 60 && diff < 60 * 60 * 24) {
            long hours = diff/60/60;
            return hours + "小时" + TIME_AGO_SUFFIX;
        } else if (diff >= 60 * 60 * 24 && diff < 60 * 60 * 24 * 30) {
            long days = diff/60/60/24;
            return days + "天" + TIME_AGO_SUFFIX;
        } else if (diff >= 60 * 60 * 24 * 30 && diff < 60 * 60 * 24 * 30 * 12) {
            long days = diff/60/60/24;
            long months = days/30;
            return months + "个月" + TIME_AGO_SUFFIX;
        } else if (diff >= 60 * 60 * 24 * 30 * 12) {
            long days = diff/60/60/24;
            long years = days/30/12;
            return years + "年" + TIME_AGO_SUFFIX;
        } else {
            return "刚刚";
        }
    }

    public static String getWeekdayName(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        // week-1 maps Calendar's 1..7 onto indexes 0..6 of WEEKDAY_NAMES.
        if (week >= Calendar.SUNDAY && week <= Calendar.SATURDAY) {
            return WEEKDAY_NAMES[week-1];
        } else {
            return null;
        }
    }

    public static long parseDateTimeMillis(String dateString) {
        long timestampMillis = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date date = simpleDateFormat.parse(dateString);
            timestampMillis = date.getTime();
        } catch (ParseException e) {
            // ignore
        }
        // Returns 0 on a parse failure, which cannot be told apart from the epoch itself.
        return timestampMillis;

    }

    /**
     * Takes milliseconds, while formatDateSeconds takes seconds for the same pattern.
     */
    public static String formatDateOnly(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new java.util.Date(timestamp));
    }

    public static String formatChineseDateTime(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
        return sdf.format(new java.util.Date(timestamp));
    }
}
