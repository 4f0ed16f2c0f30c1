/*
 * Formats millisecond epoch times as yyyy-MM-dd HH:mm:ss in the default time zone, building a new
 * SimpleDateFormat per call so calls never share one formatter.
 */
package com.sydedex.general.function.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间工具
 */
public class DateTimeUtil {

	/**
	 * 毫秒时间转为 yyyy-MM-dd HH:mm:ss
	 */
	public static String dateTimeToStr(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/**
	 * 当前系统时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getSystemDateTime() {
		return dateTimeToStr(System.currentTimeMillis());
	}
}
