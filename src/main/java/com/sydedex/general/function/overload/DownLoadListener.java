/*
 * Adds percentage progress reports to the network and download-finished callbacks, for use by
 * UpdateOnLine.
 */
package com.sydedex.general.function.overload;

import com.sydedex.general.function.http.NetworkListener;

public interface DownLoadListener  extends NetworkListener, ObserverDownLoadFileOver{
	
	/**
	 * 显示当前进度
	 * 
	 * @param progress
	 *            当前下载进度（百分比）
	 */
	public abstract void onCurrentProgress(int progress);
	


}
