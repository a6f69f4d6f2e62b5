/*
 * Formats millisecond durations as hours, minutes and seconds, and millisecond timestamps as dates
 * in the default time zone.
 */
package com.allelin.domesticservice4.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    
    /*毫秒转化时分秒*/
    public static String getTime(long ms) {
        long totalSeconds = ms / 1000;
        int ss = (int) (totalSeconds % 60);
        int mi = (int) ((totalSeconds / 60) % 60);
        // Hours are not wrapped into days: 90061000 ms gives 25小时1分1秒.
        int hh = (int) (totalSeconds / 3600);
        return hh +"小时"+ mi +"分"+ ss + "秒";
    }
    
	/**
	 * 将Long时间值转化成 日期格式
	 * 
	 * @param millSec 毫秒时间值
	 * @return yyyy-MM-dd, HH:mm:ss 格式的字符串
	 */
	public static String transferLongToDate(Long millSec){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss");
		Date date=new Date(millSec);
		return sdf.format(date);
	}
}
