package com.sydedex.general.function.http;

/**
 * 网络通信回调接口
 */
public interface NetworkListener {
	// 定义通讯的状态信息
	public static final int NET_ERROR = 1000;

	/**
	 * 接口返回数据时调用
	 * 
	 * @param data
	 *            byte[]
	 * @param length
	 *            int
	 */
	public void onConnectionRecieveData(byte[] data, int length);

	/**
	 * 接口错误，错误时调用
	 * 
	 * @param errCode
	 *            int
	 * @param errInfo
	 *            String
	 */
	public void onConnectionError(int errCode, String errInfo);

	/**
	 * 接口连接关闭，连接结束后调用
	 */
	public void onConnectionOver();

}
