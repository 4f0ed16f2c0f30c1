/*
 * Exercises DownLoadManager and UpdateOnLine against a loopback server that serves 5000 patterned
 * bytes, honours Range headers and records each one it receives. Listener callbacks collect in
 * results, and awaitResult idles the main looper until an Integer result code appears there. Free
 * storage is faked through ShadowStatFs, so the space check can be made to pass or fail.
 */
package com.sydedex.general.function.overload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.sydedex.general.function.SydeDexActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 带进度框的断点下载与在线更新
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

	/**
	 * Byte i holds i mod 256, so any offset mistake in a resumed download changes the content.
	 */
	private final byte[] data = new byte[5000];
	private final List<String> ranges = new CopyOnWriteArrayList<String>();
	private final List<Object> results = new CopyOnWriteArrayList<Object>();
	/**
	 * Holds /slow requests until it is released, which keeps a download running while the cancel
	 * button is pressed; tearDown releases it.
	 */
	private final CountDownLatch slow = new CountDownLatch(1);
	private HttpServer server;
	private String url;
	private Activity activity;
	private File saveFile;

	@Before
	public void setUp() throws Exception {
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			try {
				if (exchange.getRequestURI().getPath().equals("/slow"))
					slow.await(10, TimeUnit.SECONDS);
				// For "bytes=2000-5000" from is 2000 and to is min(4999, 5000) = 4999, so 3000
				// bytes are sent with status 206; /norange ignores the header and sends all 5000
				// bytes with status 200.
				int from = 0, to = data.length - 1;
				String range = exchange.getRequestURI().getPath().equals("/norange") ? null
						: exchange.getRequestHeaders().getFirst("Range");
				if (range != null) {
					ranges.add(range);
					String[] r = range.substring("bytes=".length()).split("-");
					from = Integer.parseInt(r[0]);
					to = Math.min(to, Integer.parseInt(r[1]));
				}
				exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
				OutputStream os = exchange.getResponseBody();
				os.write(data, from, to - from + 1);
			} catch (Exception e) {
				// 客户端只取长度后断开
			}
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		activity = Robolectric.buildActivity(SydeDexActivity.class).setup().get();
		saveFile = new File(activity.getFilesDir(), "map.dat");
		// With Robolectric's 4096-byte block size, 1000 available blocks give 4,096,000 bytes,
		// well above the 5000-byte file.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
	}

	@After
	public void tearDown() {
		slow.countDown();
		server.stop(0);
	}

	/**
	 * Records data as text, errors, progress as "progress:" strings and the final code as an
	 * Integer, which is how awaitResult recognises the end.
	 */
	private final DownLoadListener listener = new DownLoadListener() {
		public void onConnectionRecieveData(byte[] data, int length) {
			results.add(new String(data, 0, length));
		}

		public void onConnectionError(int errCode, String errInfo) {
			results.add("error");
		}

		public void onConnectionOver() {
		}

		public void onCurrentProgress(int progress) {
			results.add("progress:" + progress);
		}

		public void downLoadFileOver(int what) {
			results.add(what);
		}
	};

	/** 等待工作线程的结果送到主线程 */
	private Object awaitResult() throws InterruptedException {
		// Tries up to 500 times with 20 ms sleeps, about ten seconds, idling the main looper each
		// time; returns null if no Integer arrives.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Object o : results)
				if (o instanceof Integer)
					return o;
			Thread.sleep(20);
		}
		return null;
	}

	/**
	 * Clears earlier entries so that awaitResult sees only this download's code.
	 */
	private Object download(String from, String to) throws Exception {
		results.clear();
		new DownLoadManager(activity, listener, from, to).checkUpdateInfo();
		return awaitResult();
	}

	@Test
	public void downloadsWholeAndResumesPart() throws Exception {
		assertEquals(ObserverDownLoadFileOver.DOWNLOAD_SUCCESS, download(url + "/map", saveFile.getPath()));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertArrayEquals(data, Files.readAllBytes(saveFile.toPath()));
		// A save file that does not exist yet is downloaded from the start, with no Range header.
		assertEquals(0, ranges.size());

		File part = new File(activity.getFilesDir(), "part.dat");
		// A 2000-byte partial file makes the manager ask for bytes=2000-5000; the server trims the
		// end to 4999, and the 3000 appended bytes complete the file.
		Files.write(part.toPath(), Arrays.copyOf(data, 2000));
		assertEquals(ObserverDownLoadFileOver.DOWNLOAD_SUCCESS, download(url + "/map", part.getPath()));
		assertEquals(Arrays.asList("bytes=2000-5000"), ranges);
		assertArrayEquals(data, Files.readAllBytes(part.toPath()));

		// 服务器不支持断点续传时整体重写；本地文件比服务器的长时从头下载
		Files.write(part.toPath(), Arrays.copyOf(data, 2000));
		assertEquals(ObserverDownLoadFileOver.DOWNLOAD_SUCCESS, download(url + "/norange", part.getPath()));
		assertArrayEquals(data, Files.readAllBytes(part.toPath()));
		Files.write(part.toPath(), new byte[6000]);
		assertEquals(ObserverDownLoadFileOver.DOWNLOAD_SUCCESS, download(url + "/map", part.getPath()));
		// Comparing whole arrays also checks that the 6000-byte file was cut down to 5000 bytes.
		assertArrayEquals(data, Files.readAllBytes(part.toPath()));
	}

	@Test
	public void failuresEndWithTheirCode() throws Exception {
		results.clear();
		// A parent folder that does not exist ends the download with NO_PATH straight away,
		// without the looper being idled.
		new DownLoadManager(activity, listener, url + "/map", activity.getFilesDir() + "/none/map.dat").checkUpdateInfo();
		assertEquals(Arrays.asList(ObserverDownLoadFileOver.NO_PATH), results);

		// A freed loopback port gives a refused connection and therefore DOWNLOAD_ERROR.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		assertEquals(ObserverDownLoadFileOver.DOWNLOAD_ERROR,
				download("http://127.0.0.1:" + closed.getLocalPort() + "/map", saveFile.getPath()));

		// One available block is 4096 bytes, fewer than the 5000 needed, so the download fails and
		// writes no bytes to saveFile.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1, 1);
		assertEquals(ObserverDownLoadFileOver.DOWNLOAD_ERROR, download(url + "/map", saveFile.getPath()));
		assertEquals(0, saveFile.length());
	}

	@Test
	public void cancelButtonCancels() throws Exception {
		// The /slow handler waits on the latch, so the dialog's positive button is pressed while
		// the download is still running.
		new DownLoadManager(activity, listener, url + "/slow", saveFile.getPath()).checkUpdateInfo();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(ObserverDownLoadFileOver.DOWNLOAD_CANCEL, awaitResult());
	}

	@Test
	public void updateOnLineGetsVersionDownloadsAndStops() throws Exception {
		UpdateOnLine update = new UpdateOnLine(activity, listener);
		// The ftp request adds nothing to results; only the HTTP request's body arrives, as one
		// data callback holding all 5000 bytes.
		update.getversion("ftp://127.0.0.1/version");
		update.getversion(url + "/version");
		// The version data arrives without the looper being idled, so this loop only sleeps while
		// it waits.
		for (int i = 0; i < 500 && results.isEmpty(); i++)
			Thread.sleep(20);
		assertEquals(Arrays.asList(new String(data)), results);

		results.clear();
		update.start(url + "/map", saveFile.getPath());
		assertEquals(ObserverDownLoadFileOver.DOWNLOAD_SUCCESS, awaitResult());
		// The entry just before the final code is the 100 percent progress report.
		assertEquals("progress:100", results.get(results.size() - 2));
		assertArrayEquals(data, Files.readAllBytes(saveFile.toPath()));

		// A short file is fetched from a server that ignores Range and an oversized one from /map;
		// each must end up with exactly the server's bytes.
		for (byte[] part : new byte[][] { Arrays.copyOf(data, 2000), new byte[6000] }) {
			Files.write(saveFile.toPath(), part);
			results.clear();
			update.start(url + (part.length < data.length ? "/norange" : "/map"), saveFile.getPath());
			assertEquals(ObserverDownLoadFileOver.DOWNLOAD_SUCCESS, awaitResult());
			assertArrayEquals(data, Files.readAllBytes(saveFile.toPath()));
		}

		results.clear();
		// stop with no download running still reports DOWNLOAD_CANCEL.
		update.stop();
		assertEquals(ObserverDownLoadFileOver.DOWNLOAD_CANCEL, awaitResult());
	}
}
