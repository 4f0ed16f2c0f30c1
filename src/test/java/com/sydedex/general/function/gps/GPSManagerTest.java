/*
 * Drives fixes from GPSManager through DataPool to a WorkTask listener, with DataPool's timer
 * switched off and a batch size of two. The listener keeps the list given to addArrayList, and
 * execute() puts it on a blocking queue so the test thread can wait for it. The shadow
 * LocationManager supplies visible satellites and simulated fixes, and idling the main looper
 * delivers the callbacks queued there.
 */
package com.sydedex.general.function.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.sydedex.general.function.SydeDexActivity;
import com.sydedex.general.function.gps.pool.DataPool;
import com.sydedex.general.function.gps.pool.WorkTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * GPS 定位 → 数据池 → 任务队列 → WorkTask
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGpsStatusLocationManager.class)
public class GPSManagerTest {

	/**
	 * execute() may run on another thread, so a blocking queue hands batches over and poll with a
	 * timeout waits for them.
	 */
	private final BlockingQueue<ArrayList<GPSInfo>> batches = new LinkedBlockingQueue<ArrayList<GPSInfo>>();

	@Before
	public void setUp() {
		// These DataPool settings are static and set before each test; with the timer off,
		// timeSave decides when a partial batch is handed over, and maxBatch 2 lets two fixes fill
		// one batch.
		DataPool.isStartTimerTask = false;
		DataPool.maxBatch = 2;
		// execute queues whatever list addArrayList stored last, so the checks depend on DataPool
		// passing the batch in before executing the task.
		DataPool.getInstance().addListener(new WorkTask() {
			private ArrayList<GPSInfo> ls;

			public void execute() {
				batches.add(ls);
			}

			public int getPriority() {
				return 0;
			}

			public long getId() {
				return 0;
			}

			public void addArrayList(ArrayList<GPSInfo> ls) {
				this.ls = ls;
			}
		});
	}

	@Test
	public void fixesReachWorkTaskInBatchesUntilRemoved() throws Exception {
		Activity activity = Robolectric.buildActivity(SydeDexActivity.class).setup().get();
		GPSManager gps = new GPSManager(activity);
		// Constructing the manager also makes it the value that getInstance returns.
		assertSame(gps, GPSManager.getInstance());

		LocationManager lm = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
		ShadowGpsStatusLocationManager device = Shadow.extract(lm);
		// Two visible GPS satellites, PRNs 3 and 7; the status event below makes the manager read
		// them, which is why the first fix later has count 2.
		device.setGnssStatus(new GnssStatus.Builder()
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 3, 30, 45, 90, true, true, true, false, 0, false, 0)
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 28, 30, 180, true, true, true, false, 0, false, 0)
				.build());
		gps.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);

		// The second fix is 0.01 degree of longitude further west at the same latitude and one
		// second later, so its bearing from the first is about -90 degrees.
		Location first = fix(116.40, 39.90, 1);
		Location second = fix(116.39, 39.90, 2); // 向西
		device.simulateLocation(first);
		device.simulateLocation(second);
		// Runs the location callbacks queued on the main looper so both fixes reach the manager
		// before the test polls.
		shadowOf(Looper.getMainLooper()).idle();

		// The first batch holds both fixes in arrival order, with x as longitude, y as latitude
		// and time formatted like DateTimeUtil.
		ArrayList<GPSInfo> batch = batches.poll(5, TimeUnit.SECONDS);
		assertEquals(2, batch.size());
		GPSInfo a = batch.get(0), b = batch.get(1);
		assertEquals(116.40, a.x, 0);
		assertEquals(39.90, a.y, 0);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(first.getTime())), a.time);
		assertEquals(2, a.count);
		// Distance and direction are measured from the previous fix and stored on the later one;
		// distanceTo gives the expected distance to within a centimetre.
		assertEquals(first.distanceTo(second), b.distance, 0.01);
		assertEquals(270, b.direction, 1); // 负方位角加 360

		// Once the listener is removed the third fix must not enter the pool, so timeSave hands
		// over an empty batch.
		gps.removeUpdates(gps.nLocationListener);
		device.simulateLocation(fix(116.38, 39.90, 3));
		shadowOf(Looper.getMainLooper()).idle();
		DataPool.getInstance().timeSave();
		// Getting an empty list rather than nothing shows that timeSave hands a batch over even
		// when no data is pending.
		assertEquals(0, batches.poll(5, TimeUnit.SECONDS).size());
	}

	@Test
	public void timeSaveHandsPartialBatch() throws Exception {
		// A single item, below maxBatch, is handed over by timeSave as the same object the test
		// added.
		GPSInfo info = new GPSInfo();
		DataPool.getInstance().addData(info);
		DataPool.getInstance().timeSave();
		ArrayList<GPSInfo> batch = batches.poll(5, TimeUnit.SECONDS);
		assertEquals(1, batch.size());
		assertSame(info, batch.get(0));
	}

	/**
	 * Builds a GPS fix at longitude x and latitude y, with wall time and elapsed realtime both
	 * advanced by second seconds from fixed bases, so each later fix is newer by either clock.
	 */
	private static Location fix(double x, double y, int second) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(x);
		l.setLatitude(y);
		l.setTime(1700000000000L + second * 1000L);
		l.setElapsedRealtimeNanos(second * 1000000000L);
		return l;
	}
}
