/*
 * Runs SearchFile and UnZipFile synchronously through run() and collects each boolean they report,
 * idling the main looper so that results posted there are delivered. The search cases cover a file
 * and a folder below the start folder, a name with no match and a start folder that does not
 * exist. The unzip cases cover emptying the destination, nested entries, an entry path that leads
 * above the destination, a file that is not a zip, and a stop flag set during the run.
 */
package com.sydedex.general.function.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.sydedex.general.function.SydeDexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 查找文件与解压缩
 */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {

	/**
	 * JUnit creates a new instance for each test method, so each test gets its own activity and
	 * result list.
	 */
	private final Activity activity = Robolectric.buildActivity(SydeDexActivity.class).setup().get();
	private final List<Boolean> results = new ArrayList<Boolean>();

	@Test
	public void searchFindsFilesAndFoldersInSubFolders() throws Exception {
		File dir = new File(activity.getFilesDir(), "data");
		new File(dir, "maps/city").mkdirs();
		new File(dir, "maps/city/roads.db").createNewFile();

		// "roads" is found through the file roads.db two folders down and "city" through a folder;
		// "rivers" matches nothing.
		for (String name : new String[] { "roads", "city", "rivers" })
			new SearchFile(activity, results::add, dir.getPath(), name).run();
		// A start folder that does not exist reports false rather than throwing.
		new SearchFile(activity, results::add, dir.getPath() + "/missing", "roads").run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(true, true, false, false), results);
	}

	@Test
	public void unZipEmptiesDestAndExtractsInside() throws Exception {
		File zip = new File(activity.getFilesDir(), "data.zip");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		zos.putNextEntry(new ZipEntry("maps/"));
		zos.putNextEntry(new ZipEntry("maps/a.txt"));
		zos.write("A".getBytes());
		zos.putNextEntry(new ZipEntry("b.txt"));
		zos.write("B".getBytes());
		// An entry whose path climbs above the destination; the test expects no evil.txt to appear
		// next to out.
		zos.putNextEntry(new ZipEntry("../evil.txt"));
		zos.write("X".getBytes());
		zos.close();
		File dest = new File(activity.getFilesDir(), "out");
		dest.mkdirs();
		// A file already in the destination, which must be gone after extraction.
		new File(dest, "old.txt").createNewFile();

		new UnZipFile(results::add, activity, zip.getPath(), dest.getPath()).run();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList(true), results);
		assertEquals("A", Files.readString(new File(dest, "maps/a.txt").toPath()));
		assertEquals("B", Files.readString(new File(dest, "b.txt").toPath()));
		assertFalse(new File(dest, "old.txt").exists());
		assertFalse(new File(activity.getFilesDir(), "evil.txt").exists());
		// A progress dialog was created, and it is no longer showing once the result has arrived.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void unZipOfNotAZipOrStoppedFails() throws Exception {
		File file = new File(activity.getFilesDir(), "plain.zip");
		Files.writeString(file.toPath(), "not a zip");
		// Plain text is not a zip, so this run reports the first false.
		new UnZipFile(results::add, activity, file.getPath(), new File(activity.getFilesDir(), "out").getPath()).run();

		// 解压开始后（打开压缩文件时写日志）调用方置中止标志
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file));
		zos.putNextEntry(new ZipEntry("a.txt"));
		zos.write("A".getBytes());
		zos.close();
		UnZipFile unZip = new UnZipFile(results::add, activity, file.getPath(), new File(activity.getFilesDir(), "out").getPath());
		// Every write to Robolectric's log stream sets zipTerminal, so the stop request lands
		// inside run() on the same thread as soon as UnZipFile logs anything.
		ShadowLog.stream = new PrintStream(new OutputStream() {
			public void write(int b) {
				unZip.zipTerminal = true;
			}
		});
		unZip.run();
		// Restores the default log output so that later tests are not affected.
		ShadowLog.stream = null;
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(false, false), results);
	}
}
