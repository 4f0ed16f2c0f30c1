/*
 * Reports the end of a download with a result code. The download classes here pass NO_PATH,
 * DOWNLOAD_SUCCESS, DOWNLOAD_ERROR or DOWNLOAD_CANCEL, and storage and timeout failures arrive as
 * DOWNLOAD_ERROR.
 */
package com.sydedex.general.function.overload;

public interface ObserverDownLoadFileOver {
	
	/** 下载路径错误，不存在 */
	public static final int NO_PATH = 100;
	/** 存储空间不足 */
	public static final int NO_ENOUGH_STORAGE = 102;
	/** 文件下载成功 */
	public static final int DOWNLOAD_SUCCESS = 103;
	/** 文件下载失败*/
	public static final int DOWNLOAD_ERROR = 104;
	/** 超时*/
	public static final int DOWNLOAD_TIMEOUT = 105;
	/** 下载取消 */
	public static final int DOWNLOAD_CANCEL = 106;


	public void downLoadFileOver(int what);

}
