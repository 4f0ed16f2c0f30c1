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
		DatagramSocket ds = null;
		InetAddress address = null;
		ds = new DatagramSocket();
		try {
			address = InetAddress.getByName(ip);
			byte[] msg_byte = message.getBytes();
			int msg_length = msg_byte.length;
			DatagramPacket dp = new DatagramPacket(msg_byte, msg_length, address,
					port);
			ds.send(dp);
		} finally {
			ds.close();
		}
	}
}
