/*
 * Appends timestamped log lines to a file on external storage and can also copy them to Android's
 * system log. Each level method (i, w, e) first calls the private log helper, which writes to the
 * file only when isWriteLog is true, then calls Log when isWriteSysLog is true. The flags and the
 * path are public static fields shared by all callers, so changing them affects every later call.
 */
package com.sydedex.general.function.log;

import android.os.Environment;
import android.util.Log;

import com.sydedex.general.function.util.DateTimeUtil;

/**
 * <p>软件产生的日志</p>
 */
public class LocalLog extends AbsLog{
	/** 是否写系统日志 */
	public static boolean isWriteSysLog = false;
    /** 是否写本地日志 */
	public static boolean isWriteLog = true;
	/** 日志文件路径 */
	public static String logFilePath = Environment.getExternalStorageDirectory().toString() + "/log.txt";

    public static void i(String sTag, String strEventData)
    {
       log("i",sTag,strEventData);

       if (isWriteSysLog)
    	   Log.i(sTag,strEventData);
    }

   public static void w(String sTag, String strEventData)
   {
      log("w",sTag,strEventData);

      if (isWriteSysLog)
         Log.w(sTag,strEventData);
   }
   public static void e(String sTag, String strEventData)
   {
      log("e",sTag,strEventData);

      if (isWriteSysLog)
         Log.e(sTag,strEventData);
   }
   /**
    * The exception's message is added only to the file entry; the system log gets the text without
    * it.
    */
   public static void e(String sTag, String strEventData,Exception e)
   {
      log("e",sTag,strEventData + "\r\n" + e.getMessage());

      if (isWriteSysLog)
         Log.e(sTag,strEventData);
   }
   private static void log(String type,String sTag, String strEventData){
	   if (!isWriteLog)  return;
	   String strCurrDateTime = DateTimeUtil.getSystemDateTime();
	   // The entry has the form time, level letter, tag, message and CRLF, and AbsLog.writeLog
	   // ignores any write failure.
	   writeLog(logFilePath,strCurrDateTime + " " + type + "  " + sTag + "  " + strEventData + "\r\n");
   }



}
