/*
 * Downloads a URL to a file on a background thread with the same resume logic as DownLoadManager,
 * but reports progress and outcome through a DownLoadListener instead of a dialog. start sets the
 * URL and target, reports NO_PATH if the parent directory is missing, and otherwise launches the
 * worker. stop sets the cancel flags, so the read loop ends before its next write, and sends
 * DOWN_CANCEL at once. The worker posts codes to mHandler, which calls the listener on the looper
 * of the thread that built this object, and getversion runs a NetworkTask with the same listener.
 */
package com.sydedex.general.function.overload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sydedex.general.function.http.NetworkTask;
import com.sydedex.general.function.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class UpdateOnLine {
	private static final String TAG = "UpdateManager";
	/* 下载中 */
	private static final int DOWN_UPDATE = 1;
	/* 下载结束 */
	private static final int DOWN_OVER = 2;

	/* 网络错误 */
	private static final int DOWN_NETERROR = 3;
	/* 网络超时 */
	private static final int DOWN_TIMEOUT = 4;
	/* 存储空间不足 */
	private static final int NO_ENOUGH_STORAGE = 5;
	/* 下载取消 */
	private static final int DOWN_CANCEL = 6;

	private Context mContext;
	// 下载到的文件地址
	private String saveFileName;
	private String dataFileURL;
	private int progress;
	private Thread downLoadThread;
	private DownLoadListener observer;
	private boolean isCancel = false;
	/**
	 * Checked before each write in the read loop; stop sets it, and so does the worker after its
	 * loop.
	 */
	public boolean interceptFlag = false;
	public boolean notDismiss = true;

	/**
	 * Only the listener is kept here; the URL and the target file come with each start call.
	 */
	public UpdateOnLine(Context context, DownLoadListener aObserver) {
		this.mContext = context;
		this.observer = aObserver;

	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Forwards the percentage, read from the shared field when the message is handled.
			case DOWN_UPDATE:
				observer.onCurrentProgress(progress);
				break;
			case DOWN_OVER:

				if (observer != null)
					observer.downLoadFileOver(ObserverDownLoadFileOver.DOWNLOAD_SUCCESS);
				break;
			// Storage, timeout and network failures all reach the listener as DOWNLOAD_ERROR.
			case NO_ENOUGH_STORAGE:

				notDismiss = false;
				if (observer != null)
					observer
							.downLoadFileOver(ObserverDownLoadFileOver.DOWNLOAD_ERROR);
				break;
			case DOWN_TIMEOUT:

				notDismiss = false;
				if (observer != null)
					observer
							.downLoadFileOver(ObserverDownLoadFileOver.DOWNLOAD_ERROR);
				break;
			case DOWN_NETERROR:

				notDismiss = false;
				if (observer != null)
					observer
							.downLoadFileOver(ObserverDownLoadFileOver.DOWNLOAD_ERROR);
				break;
			case DOWN_CANCEL:
				if (observer != null)
					observer
							.downLoadFileOver(ObserverDownLoadFileOver.DOWNLOAD_CANCEL);
				break;
			}

		}

	};

	/**
	 * Resets both cancel flags so a stopped instance can be reused, and each successful call
	 * starts a new worker thread.
	 */
	public void start(String aDataFileURL, String aSaveFileName) {
		this.dataFileURL = aDataFileURL;
		this.saveFileName = aSaveFileName;
		isCancel = false;
		interceptFlag = false;
		File file = new File(saveFileName);
		File parentfile = file.getParentFile();

		if (!parentfile.exists()) {
			if (observer != null)
				observer.downLoadFileOver(ObserverDownLoadFileOver.NO_PATH);
			return;
		}
		downloadData();
	}

	/**
	 * Because isCancel is set, the worker skips DOWN_OVER after its loop, and the listener gets
	 * DOWNLOAD_CANCEL from here instead.
	 */
	public void stop() {
		isCancel = true;
		interceptFlag = true;
		mHandler.sendEmptyMessage(DOWN_CANCEL);
	}

	public void getversion(String url) {
		if (url.startsWith("http://")) {
			NetworkTask net = new NetworkTask(mContext, url);
			net.setListener(observer);
			net.start();
		}
	}

	private Runnable mdownApkRunnable = new Runnable() {
		public void run() {
			RandomAccessFile oSavedFile = null;
			HttpURLConnection conn = null;
			InputStream input = null;
			try

			{
				File file = new File(saveFileName);
				File parentfile = file.getParentFile();
				if (!parentfile.exists()) {
					parentfile.mkdirs();
				}

				long lCurrLength = 0;
				long length = 0;
				// This connection only reads Content-Length, which is -1 when unknown, and is
				// closed before the resume request.
				conn = getURLConnection(dataFileURL);
				conn.setConnectTimeout(5000);
				length = conn.getContentLength();
				conn.disconnect();
				// 将下载内容写入本地文件
				oSavedFile = new RandomAccessFile(saveFileName, "rwd");
				// 获得文件的长度，即已经下载数据
				lCurrLength = oSavedFile.length();
				Log.e(TAG, "已经下载数据：" + lCurrLength);
				// A local file longer than the remote size is stale: 1200 bytes on disk against a
				// remote 1000 truncates it and restarts from 0.
				if (length > 0 && lCurrLength > length) {
					oSavedFile.setLength(0);
					lCurrLength = 0;
				}
				// Equal sizes mean the file is complete, so success is reported without
				// downloading.
				if (lCurrLength == length) {
					mHandler.sendEmptyMessage(DOWN_OVER);
					return;
				}

				// A false result from Utils.scan for the expected size stops the worker with
				// NO_ENOUGH_STORAGE.
				if (!Utils.scan(length)) {
					mHandler.sendEmptyMessage(NO_ENOUGH_STORAGE);

					return;
				}
				oSavedFile.seek(lCurrLength); // 将文件指针指到当前文件长度，
				// 即已经下载数据的末尾
				conn = getURLConnection(dataFileURL);
				// 请求头内容, 断点续传
				if (lCurrLength != 0) {
					// With 400 of 1000 bytes on disk, the header is "bytes=400-1000".
					conn.setRequestProperty("Range", "bytes=" + lCurrLength
							+ "-" + length);
				}
				conn.setConnectTimeout(5000);
				conn.connect();
				input = conn.getInputStream();
				// 服务器不支持断点续传时返回整个文件，从头写入
				if (lCurrLength != 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					// When the server ignores Range and sends the full body, writing restarts at
					// offset 0.
					lCurrLength = 0;
					oSavedFile.seek(0);
				}

				do {
					byte[] buffer = new byte[1024];// 数据块
					int nRead = 0;
					while ((nRead = input.read(buffer, 0, 1024)) > 0
							&& interceptFlag == false) {
						oSavedFile.write(buffer, 0, nRead); // 写到本地文件
						lCurrLength += nRead;
						// Example: 512 of 2048 bytes gives 25.
						progress = (int) ((lCurrLength / (float) length) * 100);
						mHandler.sendEmptyMessage(DOWN_UPDATE);

					}
					// A stop() call sets isCancel, so DOWN_OVER is not sent after a cancelled
					// loop.
					if (!isCancel) {
						mHandler.sendEmptyMessage(DOWN_OVER);
					}
					// Setting the flag here makes the do-while run exactly once.
					interceptFlag = true;
				} while (!interceptFlag);

			} catch (MalformedURLException e) {
				Log.i(TAG, "MalformedURLException", e);
				mHandler.sendEmptyMessage(DOWN_NETERROR);
			} catch (SocketTimeoutException e) {
				// This catch must come before IOException, its superclass, or timeouts would be
				// reported as network errors.
				Log.i(TAG, "SocketTimeoutException", e);
				mHandler.sendEmptyMessage(DOWN_TIMEOUT);
			} catch (IOException e) {
				Log.i(TAG, "IOException", e);
				mHandler.sendEmptyMessage(DOWN_NETERROR);
			} finally { // 退出
				// Errors while closing are ignored, and the outcome has already been posted.
				try { // 关闭输入流
					if (input != null)
						input.close();
					if (oSavedFile != null)
						oSavedFile.close();
					if (conn != null)
						conn.disconnect();
				} catch (Exception e) {

				}
			}
		}
	};

	/**
	 * Returns File.delete's result, which is false when the file is missing or cannot be removed.
	 */
	private boolean deleteFile(String filePath) {
		File file = new File(filePath);
		return file.delete();
	}

	/**
	 * The cast requires an http or https URL, and openConnection does not connect yet.
	 */
	private HttpURLConnection getURLConnection(String urlStr) throws IOException {
		URL url = new URL(urlStr);
		return (HttpURLConnection) url.openConnection();
	}

	/**
	 * Each call starts a new thread, and the field keeps only the latest one.
	 */
	private void downloadData() {
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

}
