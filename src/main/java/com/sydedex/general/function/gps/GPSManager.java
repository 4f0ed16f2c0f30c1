/*
 * Listens to the platform location service and turns each position fix into a GPSInfo handed to
 * DataPool. The constructor records itself as the static instance, chooses the best provider for
 * fine accuracy, and requests updates at most once per second. It also registers itself as a GPS
 * status listener. Satellite-status events store the current satellite count in a static field.
 * The location listener copies that count into every sample and adds distance and bearing measured
 * from the previous fix. Provider status changes are recorded in mGpsStaus.
 */
package com.sydedex.general.function.gps;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import com.sydedex.general.function.gps.pool.DataPool;
import com.sydedex.general.function.util.DateTimeUtil;

import java.util.Iterator;

public class GPSManager implements GpsStatus.Listener {

	private static final String TAG = "GPSManager";
	private LocationManager locationManager = null; // 定位服务
	public String strProviderName = ""; // 系统服务名称
	private Activity act = null;
	private String provider = ""; // 服务提供者

	/**
	 * Holds the most recently constructed manager; getInstance returns null until a constructor
	 * has run.
	 */
	public static GPSManager instance;

	public static GPSManager getInstance() {

		return instance;
	}

	public GPSManager(Activity act) {
		instance = this;
		this.act = act;
		strProviderName = Context.LOCATION_SERVICE;

		// With a null activity, locationManager stays null, so both remove methods below return
		// without effect.
		if (this.act == null) {
			return;
		}
		SeekLocation();
	}

	/**
	 * 获得当前位置
	 * 
	 */
	private void SeekLocation() {

		locationManager = (LocationManager) act
				.getSystemService(strProviderName);
		// 创建一个新的Criteria。
		Criteria criteria = new Criteria();
		// 设置搜索精度
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// 设置是否要求海拔
		criteria.setAltitudeRequired(false);
		// 设置是否要求方位
		criteria.setBearingRequired(false);
		// 设置是否允许运营商收费
		criteria.setCostAllowed(true);
		// 设置对电源的需求
		criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
		Log.e(TAG, "====locationManager===="
				+ (locationManager == null));

		// Passing false lets a provider be chosen even if it is currently disabled.
		provider = locationManager.getBestProvider(criteria, false);

		Log.e("lhx", "provider:" + provider);

		locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		// A minimum time of 1000 ms and a minimum distance of 0 mean updates are throttled only by
		// time. nLocationListener is a field initializer, so it is already set when the
		// constructor body reaches this call.
		locationManager.requestLocationUpdates(provider, 1000, 0,
				nLocationListener);

		locationManager.addGpsStatusListener(this);

	}

	/***************************************************************************
	 * 停止接收位置信息
	 **************************************************************************/
	public void removeUpdates(LocationListener nLocationListener) {

		if (locationManager == null) {
			return;
		}
		locationManager.removeUpdates(nLocationListener);
	}

	/***************************************************************************
	 * 停止接收系统内的GPS状态信息
	 **************************************************************************/
	public void removeGpsStatusListener(GpsStatus.Listener listener) {

		if (locationManager == null) {
			return;
		}
		locationManager.removeGpsStatusListener(listener);
	}

	/**
	 * 1 means available, 0 means out of service, and 2 means temporarily unavailable; any other
	 * status leaves the value unchanged.
	 */
	public int mGpsStaus;
	/**
	 * Static, so the previous fix is shared by every manager instance and persists across them.
	 */
	private static Location preLocation = null;

	public void onGpsStatusChanged(int event) {
		Log
				.w(
						TAG,
						"now gps status changed"
								+ event);
		switch (event) {
		case GpsStatus.GPS_EVENT_FIRST_FIX:
			Log.e(TAG, String.valueOf(event)
					+ "---GPS_EVENT_FIRST_FIX");
			break;
		case GpsStatus.GPS_EVENT_STARTED:
			Log.e(TAG, String.valueOf(event) + "---GPS_EVENT_STARTED");
			break;

		case GpsStatus.GPS_EVENT_STOPPED:
			Log.e(TAG, String.valueOf(event) + "---GPS_EVENT_STOPPED");
			break;

		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

			// 统计当前可见卫星数
			GpsStatus ss = locationManager.getGpsStatus(null);
			// Counts every satellite in the reported status, whether or not it was used in the
			// fix.
			Iterator<GpsSatellite> it = ss.getSatellites().iterator();
			int count = 0;
			while (it.hasNext()) {
				it.next();
				count++;
			}

			// Stored statically so that onLocationChanged can copy the latest count into each
			// sample.
			GPSManager.count = count;

			break;
		}
	}

	public static int count = 0;

	public LocationListener nLocationListener = new LocationListener() {

		// 当位置更改时触发
		public void onLocationChanged(Location location) {
			// A sample is created and pooled even for a null location, in which case it keeps all
			// its default values.
			GPSInfo info = new GPSInfo();
			// 如果当前位置和上次位置都不为空，进行方向和距离计算
			if (preLocation != null && location != null) {
				// 计算距离
				info.distance = preLocation.distanceTo(location);
				// 计算方向
				info.direction = preLocation.bearingTo(location);
				// bearingTo returns −180 to 180 degrees; shifting negatives maps the range to 0 to
				// 360, so −90 becomes 270.
				if (info.direction < 0)
					info.direction += 360;
			}

			if (location != null) {
				// Replaced only after distance and bearing are computed, so the next fix is
				// measured from this one.
				preLocation = location;
				info.speed = location.getSpeed();
				info.height = location.getAltitude();
				info.time = DateTimeUtil.dateTimeToStr(location.getTime());
				info.x = location.getLongitude();
				info.y = location.getLatitude();
				info.count = count;
			}

			// The first fix lazily creates and starts the pool through getInstance.
			DataPool.getInstance().addData(info);

		}

		// 提供者状态改变时触发
		public void onStatusChanged(String provider, int status, Bundle extras) {
			switch (status) {
			// GPS状态为可见时
			case LocationProvider.AVAILABLE:
				mGpsStaus = 1;
				Log.e(TAG, status
						+ "---PROVIDER AVAILABLE");
				break;
			// GPS状态为服务区外时
			case LocationProvider.OUT_OF_SERVICE:
				mGpsStaus = 0;
				Log.e(TAG, status
						+ "---PROVIDER OUT_OF_SERVICE");
				break;
			// GPS状态为暂停服务时
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				mGpsStaus = 2;
				Log.e(TAG, status
						+ "---PROVIDER TEMPORARILY_UNAVAILABLE");
				break;
			}
		}

		// GPS开启时触发
		public void onProviderEnabled(String provider) {
		}

		// GPS禁用时触发
		public void onProviderDisabled(String provider) {
		}

	};

}
