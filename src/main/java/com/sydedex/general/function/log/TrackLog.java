/*
 * Appends raw event text, with no timestamp or line ending, to the static logFilePath while
 * isWriteLog is true.
 */
package com.sydedex.general.function.log;

public class TrackLog extends AbsLog {
	/** 是否写本地日志 */
	public static boolean isWriteLog = true;	
	/** 日志文件路径 */
	public static String logFilePath ;
	
	
	/**
	 * 写日志
	 * @param strEventData 写入日志的数据
	 */
	public void trackLog(String strEventData){
		if (!isWriteLog)  return;
		writeLog(logFilePath, strEventData);
	}
}
