/*
 * Static time helpers built on Calendar and SimpleDateFormat in the device's default time zone,
 * plus a month-and-day lookup returning one of twelve sign names. Some methods take epoch seconds
 * (format and getStandardDate(long)) and multiply by 1000. Others take milliseconds (toTime,
 * getStandardDate(long, boolean)). getTodayEnd returns milliseconds.
 */
package com.app.pinealgland.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import com.app.pinealgland.MyLog;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DataUtil {

    /**
     * Milliseconds per unit, e.g. 86400000 per day.
     */
    public static final long SECOND_2_MILLI_SECOND = 1000l;
    public static final long MINUTE_2_MILLI_SECOND = 60000l;
    public static final long HOUR_2_MILLI_SECOND = 3600000l;
    public static final long DAY_2_MILLI_SECOND = 86400000l;

    public static final long MINUTE_2_SECOND = 60l;
    public static final long HOUR_2_SECOND = 3600l;
    public static final long DAY_2_HOUR = 24l;
    public static final long HOUR_2_MINUTE = 60l;
    public static final long DAY_2_MINUTE = 24 * 60;

    /**
     * 播放器更新时间使用
     *
     * @param currentDuration 毫秒数
     * @return mm:ss
     */
    public static String toTime(int currentDuration) {

        // Integer division truncates to whole seconds. Example: 3725000 ms gives 3725 s, minutes
        // 62 and seconds 5.
        currentDuration = currentDuration / 1000;

        int minutes = currentDuration / 60;

        int seconds = currentDuration % 60;

        // Hours are dropped: the 62 minutes above become 2, giving "02:05".
        minutes = minutes % 60;

        return String.format("%02d:%02d", minutes, seconds);

    }

    /**
     * 将秒数转换成格式化日期
     *
     * @param mis  秒数,传入0返回空字符串
     * @return yyyy-MM-dd HH:mm:ss
     */
    @SuppressLint("SimpleDateFormat")
    public static String format(long mis) {

        // 0 is treated as "no time" and yields an empty string, before any formatting.
        if (mis == 0) {
            return "";

        }

        // Input is epoch seconds; Timestamp needs milliseconds.
        mis = mis * 1000;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String ret = "";
        try {
            ret = sdf.format(new Timestamp(mis));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @SuppressLint("SimpleDateFormat()")
    public static String format(long mis, boolean hasHour) {

        if (mis == 0) {
            return "";

        }

        mis = mis * 1000;
        // Date-only pattern: year, month and day fields, no time of day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5");

        String ret = "";
        try {
            ret = sdf.format(new Timestamp(mis));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;

    }

    @SuppressLint("SimpleDateFormat")
    public static String getStandardDate(long checkTime) {
        StringBuffer sb = new StringBuffer();
        // Start of today in milliseconds: hour, minute and second are zeroed, but MILLISECOND
        // keeps the current clock's value.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        final long curDayTime = calendar.getTimeInMillis();

        checkTime = checkTime * 1000;

        // Any checkTime before today's start is shown as a day count; today and any later time go
        // to the clock-time branch.
        if (curDayTime - checkTime > 0) {
            // Long division by 24, 60 and 60, then a float division by 1000. Example: 1 hour
            // before today's start is 3600000 → 150000 → 2500 → 41 → 0.041, which rounds up to 1
            // day.
            int deltDay = (int) Math
                    .ceil((curDayTime - checkTime) / DAY_2_HOUR / HOUR_2_MINUTE / HOUR_2_MINUTE / (float) SECOND_2_MILLI_SECOND);
            sb.append(deltDay + "天前");
        } else {
            // Noon today, since minute and second are already 0; it splits the clock-time branch
            // into two prefixes.
            calendar.set(Calendar.HOUR_OF_DAY, 12);
            long highNoon = calendar.getTimeInMillis();
            // hh is the 12-hour clock, so the prefix chosen by the noon comparison is what tells
            // morning from afternoon.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
            String datetime = "";
            try {
                datetime = sdf.format(new Date(checkTime));

            } catch (Exception e) {
                e.printStackTrace();
            }

            MyLog.v("" + highNoon);

            if (checkTime < highNoon) {
                sb.append("上午");
            } else {
                sb.append("下午");
            }
            sb.append(datetime);
        }
        return sb.toString();
    }

    public static long getTodayEnd(){
        // Today at 23:59:59 in milliseconds; the millisecond field keeps the current clock's
        // value.
        Calendar currentDate = new GregorianCalendar();
        currentDate.set(Calendar.HOUR_OF_DAY,23);
        currentDate.set(Calendar.MINUTE,59);
        currentDate.set(Calendar.SECOND,59);
        return currentDate.getTimeInMillis();
    }

    @SuppressLint("SimpleDateFormat")
    public static String getStandardDate(long checkTime, boolean showDate) {
        StringBuffer sb = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        final long curDayTime = calendar.getTimeInMillis();

        // Here checkTime is already in milliseconds. Only times more than a full day before
        // today's start get a day count, so anything from yesterday's start onward shows as HH:mm.
        // Example: 1.5 days before gives 129600000 → 5400000 → 90000 → 1500 → 1.5, which rounds up
        // to 2.
        if (curDayTime - checkTime > DAY_2_MILLI_SECOND) {
            int delta = (int) Math
                    .ceil((curDayTime - checkTime) / DAY_2_HOUR / HOUR_2_MINUTE / HOUR_2_MINUTE / (float) SECOND_2_MILLI_SECOND);
            sb.append(delta + "天前");
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 12);
            calendar.getTimeInMillis();
            // 24-hour clock, with no prefix, unlike the single-argument form.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            String datetime = "";
            try {
                datetime = sdf.format(new Date(checkTime));
            } catch (Exception e) {
                e.printStackTrace();
            }

            sb.append(datetime);
        }
        return sb.toString();
    }
    /**
     * 获取星座
     */
    public static String getXingZuo(int month, int day) {
        String s = "";

        // Each month has one cutoff day: days below it get the first sign, and days from it onward
        // get the next. For example, month 1 day 19 gives the first name and day 20 the second.
        // Day is not range-checked, and each month case also writes a Log.e entry.
        switch (month) {
            case 1:
                if (day < 20) {
                    Log.e("星座", "摩羯座");
                    s = "摩羯座";
                } else {
                    Log.e("星座", "水瓶座");
                    s = "水瓶座";
                }
                break;
            case 2:
                if (day < 19) {
                    Log.e("星座", "水瓶座");
                    s = "水瓶座";
                } else {
                    Log.e("星座", "座");
                    s = "双鱼座";
                }
                break;
            case 3:
                if (day < 21) {
                    Log.e("星座", "双鱼座");
                    s = "双鱼座";
                } else {
                    Log.e("星座", "白羊座");
                    s = "白羊座";
                }
                break;
            case 4:
                if (day < 20) {
                    Log.e("星座", "白羊座");
                    s = "白羊座";
                } else {
                    Log.e("星座", "金牛座");
                    s = "金牛座";
                }
                break;
            case 5:
                if (day < 21) {
                    Log.e("星座", "金牛座");
                    s = "金牛座";
                } else {
                    Log.e("星座", "双子座");
                    s = "双子座";
                }
                break;
            case 6:
                if (day < 22) {
                    Log.e("星座", "c座");
                    s = "双子座";
                } else {
                    Log.e("星座", "巨蟹座");
                    s = "巨蟹座";
                }
                break;
            case 7:
                if (day < 23) {
                    Log.e("星座", "巨蟹座");
                    s = "巨蟹座";
                } else {
                    Log.e("星座", "狮子座");
                    s = "狮子座";
                }
                break;
            case 8:
                if (day < 23) {
                    Log.e("星座", "狮子座");
                    s = "狮子座";
                } else {
                    Log.e("星座", "处女座");
                    s = "处女座";
                }
                break;
            case 9:
                if (day < 23) {
                    Log.e("星座", "处女座");
                    s = "处女座";
                } else {
                    Log.e("星座", "天秤座");
                    s = "天秤座";
                }
                break;
            case 10:
                if (day < 24) {
                    Log.e("星座", "天秤座");
                    s = "天秤座";
                } else {
                    Log.e("星座", "天蝎座");
                    s = "天蝎座";
                }
                break;
            case 11:
                if (day < 23) {
                    Log.e("星座", "天蝎座");
                    s = "天蝎座";
                } else {
                    Log.e("星座", "射手座");
                    s = "射手座";
                }
                break;
            case 12:
                if (day < 22) {
                    Log.e("星座", "射手座");
                    s = "射手座";
                } else {
                    Log.e("星座", "摩羯座");
                    s = "摩羯座";
                }
                break;
            // Any month outside 1 to 12 gets the same name as late December or early January,
            // without logging.
            default:
                s = "摩羯座";
        }

        return s;
    }
}
