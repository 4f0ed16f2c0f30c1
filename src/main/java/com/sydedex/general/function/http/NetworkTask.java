/*
 * Thread that performs one HTTP exchange and reports the result through a NetworkListener. The
 * constructor opens the connection immediately, using the system default proxy when one is set on
 * non-Wi-Fi networks. Because of this, setParameter and setRequestMethod act on that live
 * connection and must be called before start. run calls NetworkProcess, which configures the
 * request, writes postData if present, and reads the whole body into resData. It then closes
 * everything and signals onConnectionOver, after which getResData delivers either the data or an
 * error. A first "connection was reset" IOException raises trytimes so the run loop makes one more
 * pass with a fresh connection.
 */
package com.sydedex.general.function.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;

/*
 * 网络通信基础类
 *
 */
public class NetworkTask extends Thread {
	Context m_context;
	private byte[] resData = null;
	public int type;
	private byte[] postData = null;
	private String reqMethod = "GET";
	private String url;
	private NetworkListener listener;
	/**
	 * Volatile so that a cancel set from another thread is seen by the reading loop. Cancelling
	 * also suppresses error callbacks.
	 */
	public volatile boolean mCancel = false;
	// 表示当前的请求是否还在进行
	public boolean isRunning = false;
	/**
	 * Loop bound for run; the reset handling raises it to 2, and the for condition re-reads it on
	 * every pass.
	 */
	private int trytimes = 1;
	private HttpURLConnection httpURLConnection = null;
	private Proxy proxy = null;
	private boolean isexception = false;

	public NetworkTask(Context context, String url) {
		m_context = context;
		this.url = url;
		for (int i = 0; i < trytimes; i++)
			openConnection();
	}

	public void run() {
		trytimes = 1;
		// A pass with i > 0 happens only after a reset raised trytimes during the first pass.
		for (int i = 0; i < trytimes; i++) {
			try {
				if (i > 0) { // 重试时重新打开连接
					isexception = false;
					openConnection();
				}
				NetworkProcess();
				Thread.sleep(50);
				// Skipped after an exception, because the error was already reported or a retry is
				// pending.
				if (!isexception)
					getResData();
				Thread.sleep(100);
			} catch (Exception e) {
			}

		}
	}

	/**
	 * 
	 * @param key
	 *            String
	 * @param value
	 *            String
	 */
	public void setParameter(String key, String value) {
		// Has no effect when the constructor could not open a connection (null url, no active
		// network, or an open failure).
		if (httpURLConnection != null) {
			httpURLConnection.setRequestProperty(key, value);
		}
	}

	/**
	 * 
	 * @param method
	 *            String
	 * @throws ProtocolException
	 */
	public void setRequestMethod(String method) throws ProtocolException {
		// Also stored because NetworkProcess applies reqMethod again before sending.
		reqMethod = method;
		if (httpURLConnection != null) {
			httpURLConnection.setRequestMethod(method);
		}
	}

	/**
	 * 打开网络连接
	 */
	private void openConnection() {

		if (url == null) {
			return;
		}
		ConnectivityManager connMgr = (ConnectivityManager) (m_context
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		// With no active network, the connection stays null. NetworkProcess then only signals
		// onConnectionOver, and getResData reports error "3" because resData is null.
		if (info == null) {
			return;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			android.net.Proxy.getHost(m_context);
			android.net.Proxy.getPort(m_context);
		} else {
			// Outside Wi-Fi, an HTTP proxy is built only when the system reports a default proxy
			// host.
			String proxyHost = android.net.Proxy.getDefaultHost();
			int proxyPort = android.net.Proxy.getDefaultPort();

			if (proxyHost != null) {
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
						proxyHost, proxyPort));
			}
		}

		try {
			URL serverUrl = new URL(url);
			isRunning = true;
			if (proxy != null)
				httpURLConnection = (HttpURLConnection) serverUrl
						.openConnection(proxy);
			else
				httpURLConnection = (HttpURLConnection) serverUrl
						.openConnection();
		} catch (MalformedURLException e1) {
			// During the constructor, listener is still null, so these callbacks can fire only
			// when a retry pass reopens the connection.
			if (!mCancel && listener != null)
				listener.onConnectionError(NetworkListener.NET_ERROR,
						"0网络连接失败，请检查网络!");
		} catch (IOException e1) {
			if (!mCancel && listener != null) {
				// The first reset raises trytimes to 2 to request one retry; a later reset is
				// reported as error "1".
				if ("The connection was reset".equals(e1.getMessage())) {
					if (trytimes == 1) {
						trytimes++;
					} else
						listener.onConnectionError(NetworkListener.NET_ERROR,
								"1网络连接失败，请检查网络!");
				} else
					listener.onConnectionError(NetworkListener.NET_ERROR,
							"2网络连接失败，请检查网络!");
			}
		}
	}

	/**
	 * 获取返回的内容信息
	 */
	private void getResData() {
		if (resData != null && resData.length > 0) {
			// listener is dereferenced without a check here, so it must be set before start.
			listener.onConnectionRecieveData(resData, resData.length);
		} else
			listener.onConnectionError(NetworkListener.NET_ERROR,
					"3网络连接失败，请检查网络!");
	}

	/**
	 * 网络连接交互
	 */
	private void NetworkProcess() {
		OutputStream outputStream = null;
		InputStream inputStream = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {

			if (httpURLConnection != null) {

				// Only the connect phase has a 10-second limit; no read timeout is set.
				httpURLConnection.setConnectTimeout(10000);
				httpURLConnection.setDoInput(true);
				// Output is enabled only when a body is present, and the body is written before
				// the response is requested.
				httpURLConnection.setDoOutput(postData != null);
				httpURLConnection.setRequestMethod(reqMethod);

				httpURLConnection.setRequestProperty("Encoding", "UTF-8");
				httpURLConnection.setRequestProperty("Content-Type",
						"text/xml;charset=utf-8");

				if (postData != null) {
					outputStream = httpURLConnection.getOutputStream();
					outputStream.write(postData);
				}

				inputStream = httpURLConnection.getInputStream();
				byte[] bufferByte = new byte[128];
				int l = -1;

				// Reads in 128-byte chunks until the stream returns −1, appending each chunk to
				// baos.
				while ((l = inputStream.read(bufferByte)) > -1) {
					// A cancel stops reading and leaves resData as it was, null unless an earlier
					// pass filled it.
					if (mCancel) {
						isRunning = false;
						break;
					}
					baos.write(bufferByte, 0, l);
				}

				isRunning = false;
				if (!mCancel) {
					// An empty response body yields a zero-length array, which getResData reports
					// as error "3".
					resData = baos.toByteArray();
					baos.flush();
				} else {
					isRunning = false;
					return;
				}
			}
		} catch (MalformedURLException e) {
			isexception = true;
			if (!mCancel)
				listener.onConnectionError(NetworkListener.NET_ERROR,
						"4网络连接失败，请检查网络!");
		} catch (IOException e) {
			isexception = true;
			if (!mCancel) {

				// Same retry rule as openConnection: the first reset raises trytimes and logs, and
				// a later reset is reported as error "5". isexception is already set, so run skips
				// getResData for this pass.
				if ("The connection was reset".equals(e.getMessage())) {
					if (trytimes == 1) {
						trytimes++;
						Log.d("NetWorkTask", "Try again!");
					} else
						listener.onConnectionError(NetworkListener.NET_ERROR,
								"5网络连接失败，请检查网络!");
				} else
					listener.onConnectionError(NetworkListener.NET_ERROR,
							"6网络连接失败，请检查网络!");
			}
		} finally {
			if (baos != null) {
				try {
					baos.close();
					baos = null;
				} catch (Exception e) {

				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
					inputStream = null;
				} catch (Exception e) {

				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
					outputStream = null;
				} catch (Exception e) {

				}
			}
			if (httpURLConnection != null) {
				try {
					// The connection is dropped after every pass, which is why a retry pass must
					// reopen it.
					httpURLConnection.disconnect();
				} catch (Exception e) {

				}
			}
			// Runs on every pass, including failures and cancels (the early return still reaches
			// finally), and before getResData delivers data. listener must therefore be set.
			listener.onConnectionOver();
			isRunning = false;
		}
	}

	/*----------------------------------set/get---------------------------------*/
	/**
	 * @return String
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * 
	 * @param url
	 *            String
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 
	 * @return NetworkListener
	 */
	public NetworkListener getListener() {
		return listener;
	}

	/**
	 * 
	 * @param listener
	 *            NetworkListener
	 */
	public void setListener(NetworkListener listener) {
		this.listener = listener;
	}

	/**
	 * @return byte[]
	 */
	public byte[] getPostData() {
		return postData;
	}

	/**
	 * @param postData
	 *            byte[]
	 */
	public void setPostData(byte[] postData) {
		this.postData = postData;
	}

	/**
	 * @return String
	 */
	public String getReqMethod() {
		return reqMethod;
	}

	/**
	 * @param reqMethod
	 *            String
	 */
	public void setReqMethod(String reqMethod) {
		this.reqMethod = reqMethod;
	}
}
