/*
 * Runs NetworkTask threads against a loopback HttpServer and records the listener callbacks in
 * order, then checks that SydeDexUDP sends one datagram to a loopback socket. Each request starts
 * its task and joins it for up to ten seconds, so the event list is complete when it is asserted.
 */
package com.sydedex.general.function.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * HTTP 请求与 UDP 发送
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

	/**
	 * A copy-on-write list, because callbacks arrive on the task thread while the test thread
	 * reads the list.
	 */
	private final List<String> events = new CopyOnWriteArrayList<String>();
	private HttpServer server;

	private final NetworkListener listener = new NetworkListener() {
		public void onConnectionRecieveData(byte[] data, int length) {
			events.add("data:" + new String(data, 0, length));
		}

		public void onConnectionError(int errCode, String errInfo) {
			events.add("error:" + errCode);
		}

		public void onConnectionOver() {
			events.add("over");
		}
	};

	@After
	public void tearDown() {
		if (server != null)
			server.stop(0);
	}

	private void request(String url, byte[] postData) throws Exception {
		NetworkTask task = new NetworkTask(RuntimeEnvironment.getApplication(), url);
		task.setListener(listener);
		task.setPostData(postData);
		task.start();
		task.join(10000);
	}

	@Test
	public void postedDataReachesServerAndGetStaysGet() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Echoes the request method and body, so the response shows whether the task sent a POST
		// with data or a GET.
		server.createContext("/echo", exchange -> {
			byte[] body = ("got:" + exchange.getRequestMethod() + ":"
					+ new String(exchange.getRequestBody().readAllBytes())).getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		request("http://127.0.0.1:" + server.getAddress().getPort() + "/echo", "hello".getBytes());
		request("http://127.0.0.1:" + server.getAddress().getPort() + "/echo", null);
		// For a successful request "over" is recorded before the data, and null postData gives a
		// GET with an empty body.
		assertEquals(Arrays.asList("over", "data:got:POST:hello", "over", "data:got:GET:"), events);
	}

	@Test
	public void badUrlOrRefusedConnectionGivesErrorAndNoData() throws Exception {
		// An unsupported scheme reports "over" before the error, while a refused connection
		// reports the error first; both use NET_ERROR and deliver no data.
		request("bad://127.0.0.1/", null);
		assertEquals(Arrays.asList("over", "error:" + NetworkListener.NET_ERROR), events);

		events.clear();
		// Binding port 0 and closing the socket leaves a local port that nothing listens on, so
		// the connection is refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		request("http://127.0.0.1:" + closed.getLocalPort() + "/", null);
		assertEquals(Arrays.asList("error:" + NetworkListener.NET_ERROR, "over"), events);
	}

	@Test
	public void udpSendsOneDatagram() throws Exception {
		// The receive timeout of five seconds makes a missing datagram fail the test instead of
		// hanging it.
		DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		peer.setSoTimeout(5000);
		SydeDexUDP.send("127.0.0.1", peer.getLocalPort(), "116.4,39.9");
		DatagramPacket packet = new DatagramPacket(new byte[256], 256);
		peer.receive(packet);
		peer.close();
		// Only the received length is compared, because the rest of the 256-byte buffer is unused
		// zeros.
		assertArrayEquals("116.4,39.9".getBytes(), Arrays.copyOf(packet.getData(), packet.getLength()));
	}
}
