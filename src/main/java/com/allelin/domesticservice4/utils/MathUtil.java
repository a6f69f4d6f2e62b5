/*
 * Holds two static helpers that keep no state. One rounds a double to a set number of decimals
 * through BigDecimal. The other turns a millisecond count into a Chinese day/hour/minute/second
 * phrase.
 */
package com.allelin.domesticservice4.utils;

import java.math.BigDecimal;

public class MathUtil {
    /**
     * 对double数据进行取精度(四舍五入).
     * 
     * For example:
     * double value = 100.345678;
     * double ret = round(value,4);
     * ret为100.3457
     * 
     * @param value double数据.
     * @param scale 精度位数(保留的小数位数).
     * @return 精度计算后的数据, value为NaN时返回0.
     */
    public static double round(double value, int scale) {
        if (Double.isNaN(value)) {
            return 0;
        }
        // new BigDecimal(double) keeps the exact binary value, so 2.675 with scale 2 gives 2.67,
        // because the stored value lies just below 2.675. An infinite value throws
        // NumberFormatException here.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }
    
    /**
     * 将时间总数转换成时间字符串
     */
    public static String getTimeDes(long time){
    	StringBuffer timeDes = new StringBuffer();
    	if(time<=0){
    		timeDes.append("0秒");
    	}
    	else{
    		// Milliseconds are cut to whole seconds first: 90061000 becomes 90061 s, which splits
    		// into 1 day, 1 hour, 1 minute and 1 second, giving 1天1小时1分1秒.
    		time /= 1000L;
        	long day = time / (24*3600);
        	long hour = (time - day * 24*3600) / 3600;
        	long minute = (time - day * 24*3600 - hour * 3600) / 60;
        	long seconds = time - day * 24*3600 - hour * 3600 - minute * 60;
        	// Zero units are skipped, so 3600000 yields just 1小时, and a positive value under 1000
        	// yields an empty string.
        	if(day>0){
        		timeDes.append(day+"天");
        	}
        	if(hour>0){
        		timeDes.append(hour+"小时");
        	}
        	if(minute>0){
        		timeDes.append(minute+"分");
        	}
        	if(seconds>0){
        		timeDes.append(seconds+"秒");
        	}
    	}
    	return timeDes.toString();
    }
}
