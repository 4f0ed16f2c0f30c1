/*
 * Checks that LocalLog writes time-stamped lines, joined by CRLF, to its fixed file path and skips
 * writing while isWriteLog is false, and that TrackLog appends raw text with no separator.
 */
package com.sydedex.general.function.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * 本地日志与轨迹日志
 */
@RunWith(RobolectricTestRunner.class)
public class LogTest {

	@Test
	public void localLogAppendsLinesUnlessSwitchedOff() throws Exception {
		File file = new File(LocalLog.logFilePath);
		file.delete();
		LocalLog.i("Main", "one");
		LocalLog.w("Main", "two");
		LocalLog.e("Main", "three");
		LocalLog.e("Main", "four", new Exception("boom"));
		// isWriteLog is static, so it is switched back on at once to keep logging on for the other
		// tests.
		LocalLog.isWriteLog = false;
		LocalLog.i("Main", "hidden");
		LocalLog.isWriteLog = true;

		// Four logged calls give five lines, because the exception's message goes on a line of its
		// own after the entry it belongs to.
		String[] lines = Files.readString(file.toPath()).split("\r\n");
		assertEquals(5, lines.length);
		String time = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d ";
		assertTrue(lines[0], lines[0].matches(time + "i  Main  one"));
		assertTrue(lines[1], lines[1].matches(time + "w  Main  two"));
		assertTrue(lines[2], lines[2].matches(time + "e  Main  three"));
		assertTrue(lines[3], lines[3].matches(time + "e  Main  four"));
		assertEquals("boom", lines[4]);
	}

	@Test
	public void trackLogAppendsText() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "track.txt");
		TrackLog.logFilePath = file.getPath();
		new TrackLog().trackLog("116.4,39.9;");
		new TrackLog().trackLog("116.3,39.9;");
		assertEquals("116.4,39.9;116.3,39.9;", Files.readString(file.toPath()));
	}
}
