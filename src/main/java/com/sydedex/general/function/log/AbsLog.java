package com.sydedex.general.function.log;

import com.sydedex.general.function.file.FileManager;

/**
 * <p>系统的日志文件基类</p>
 */
abstract class AbsLog {
	/**
	 * <p>写日志</p>
	 * @param logFilePath 日志文件路径
	 * @param strEventData 写入日志的数据
	 */
	public static void writeLog(String logFilePath,String strEventData)
	{
		// Failures are swallowed, so writing a log never throws to the caller.
		try
		{
			FileManager.writeFileData(logFilePath,strEventData,true);
		} catch (Exception e) {
		}
	}
}
