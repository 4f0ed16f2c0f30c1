/*
 * Sends a string as a single UDP datagram to a host and port, encoded with the platform default
 * charset. The socket is closed in finally even if name resolution or sending throws.
 */
package com.sydedex.general.function.http;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * 上传UDP数据的基础类
 */
public class SydeDexUDP {

	/**
	 * 使用UDP上传数据
	 */
	public static void send(String ip, int port, String message)
			throws Exception {
		DatagramSocket ds = new DatagramSocket();
		try {
			InetAddress address = InetAddress.getByName(ip);
			byte[] msg_byte = message.getBytes();
			DatagramPacket dp = new DatagramPacket(msg_byte, msg_byte.length, address,
					port);
			ds.send(dp);
		} finally {
			ds.close();
		}
	}
}
