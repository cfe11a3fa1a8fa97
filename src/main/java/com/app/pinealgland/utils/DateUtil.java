/*
 * Formats and parses dates through three SimpleDateFormat fields on one lazily created instance,
 * and provides static helpers built on the current calendar. String and Date conversions fall back
 * to the current time on empty, null or unparseable input. The getDayThree getters each derive one
 * field from a timestamp that is now or now plus dayThree, and secToTime uses unitFormat to render
 * seconds as a padded clock string.
 */
package com.app.pinealgland.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtil {
	private static DateUtil util;
	public SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	
	/**
	 * Builds the instance on first call and returns it thereafter, so the format fields are shared
	 * by every caller.
	 */
	public static DateUtil getInstance(){
		if(util == null){
			util = new DateUtil();
		}
		return util;
	}
	
	private DateUtil(){}
	
	/**
	 * 通过字符串得到date
	 * @param dateStr
	 * 		字符串的date
	 * @return
	 * 		返回date
	 */
	public Date getDate(String dateStr){
		// Starting from now means an empty string, or one that fails the yyyy-MM-dd HH:mm:ss
		// pattern, yields the current time instead of null.
		Date date = new Date();
		if(TextUtils.isEmpty(dateStr)){
		}else{
			try {
				date = dateTimeFormat.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}
	
	/**
	 * 通过date得到字符串
	 * @param date
	 * 		date
	 * @return
	 * 		字符串
	 */
	public String getDateTimeString(Date date){
		if(date == null){
			date = new Date();
		}
		return dateTimeFormat.format(date);
	}
	
	public String getDateString(Date date){
		if(date == null){
			date = new Date();
		}
		return dateFormat.format(date);
	}
	
	/**
	 * 获取月份的最后一天
	 * @param year
	 * 		年
	 * @param month
	 * 		月
	 * @return
	 */
	public int getMonthLastDay(int year,int month){
		// Month is 1-based; 0 returns 0 without touching the calendar.
		if(month == 0){
			return 0;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR , year);
		calendar.set(Calendar.MONTH, month -1);
		calendar.set(Calendar.DATE, 1);
		// Rolling DATE back from 1 wraps within the same month to its last day without changing
		// MONTH: month 2 gives 28, or 29 in a leap year, and month 4 gives 30.
		calendar.roll(Calendar.DATE, -1);
		int maxDate = calendar.get(Calendar.DATE);
		return maxDate;
	}
	
	public String getYear(){
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.YEAR)+"";
	}
	
	public void setYear(String year){
		
	}
	
	public String getMonth(){
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so one is added to give 1 to 12.
		return c.get(Calendar.MONTH)+1+"";
	}
	
	public void setMonth(String month){
		
	}
	public String getDay(){
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.DAY_OF_MONTH)+"";
	}
	
	public void setDay(String day){
		
	}

	// 非活动时在当前时间上追加的毫秒数
	private static final long dayThree= 243000000L;
	
	public static long getDayThree(boolean fromHuodong){
	    //获取当前年月日  
	    Calendar c= Calendar.getInstance();  
	    int year= c.get(Calendar.YEAR);  
	    int month= c.get(Calendar.MONTH);  
	    int day= c.get(Calendar.DATE);
	    if(fromHuodong){
	    	return c.getTimeInMillis();
	    }
	    return c.getTimeInMillis() + dayThree;
	}
	
	
	public static int getDayThreeToYear(boolean fromHuodong){
	    Calendar c= Calendar.getInstance(); 
	    // Each getter reads the clock again, so fields fetched through separate calls can come
	    // from different instants.
	    c.setTimeInMillis(getDayThree(fromHuodong));
	    return c.get(Calendar.YEAR);    
	}
	
	public static int getDayThreeToMonth(boolean fromHuodong){
	    Calendar c= Calendar.getInstance(); 
	    c.setTimeInMillis(getDayThree(fromHuodong));
	    return c.get(Calendar.MONTH) + 1;    
	}
	
	public static int getDayThreeToDay(boolean fromHuodong){
	    Calendar c= Calendar.getInstance(); 
	    c.setTimeInMillis(getDayThree(fromHuodong));
	    return c.get(Calendar.DATE);    
	}
	
	public static int getDayThreeToMin(boolean fromHuodong){
	    Calendar c= Calendar.getInstance(); 
	    c.setTimeInMillis(getDayThree(fromHuodong));
	    return c.get(Calendar.MINUTE);    
	}
	
	public static int getDayThreeToSs(boolean fromHuodong){
	    Calendar c= Calendar.getInstance(); 
	    c.setTimeInMillis(getDayThree(fromHuodong));
	    return c.get(Calendar.SECOND);    
	}
	
	  /** 
     * 秒转换为时间格式 
     * @param time 
     * @return 
     */  
    public static String secToTime(int time) {  
        String timeStr = null;  
        int hour = 0;  
        int minute = 0;  
        int second = 0;  
        if (time <= 0)  
            return "00:00:00";  
        else {  
            minute = time / 60;  
            // Under an hour the hour part is fixed at 00: 125 gives 00:02:05.
            if (minute < 60) {  
                second = time % 60;  
                timeStr ="00:"+ unitFormat(minute) + ":" + unitFormat(second);  
            } else {  
                hour = minute / 60;  
                // Anything from 360000 seconds up would need three hour digits, so it is capped at
                // 99:59:59.
                if (hour > 99)  
                    return "99:59:59";  
                minute = minute % 60;  
                // 3725 gives 62 minutes, so hour 1, minute 2 and second 3725 - 3600 - 120 = 5,
                // producing 01:02:05.
                second = time - hour * 3600 - minute * 60;  
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":"  
                        + unitFormat(second);  
            }  
        }  
        return timeStr;  
    }  
    
    public static String unitFormat(int i) {  
        String retStr = null;  
        // Only 0 to 9 are padded; negatives and two-digit values pass through unchanged.
        if (i >= 0 && i < 10)  
            retStr = "0" + Integer.toString(i);  
        else  
            retStr = "" + i;  
        return retStr;  
    }  
}
