// 替身：Robolectric 在 SDK 35 上的 LocationManager 拒绝 GpsStatus 调用（addGpsStatusListener、getGpsStatus），
// 而真机上 targetSdk 30 及以下的应用仍可使用。本影子类代替设备保存 GpsStatus 监听器，
// 并以测试设定的可见卫星（GnssStatus）回答 getGpsStatus。
package com.sydedex.general.function.gps;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {

	private final List<GpsStatus.Listener> gpsStatusListeners = new ArrayList<GpsStatus.Listener>();
	// 设备当前可见的卫星
	private GnssStatus gnssStatus = new GnssStatus.Builder().build();

	public void setGnssStatus(GnssStatus gnssStatus) {
		this.gnssStatus = gnssStatus;
	}

	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		gpsStatusListeners.add(listener);
		return true;
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		gpsStatusListeners.remove(listener);
	}

	/**
	 * This stub ignores the status argument and returns a new object, whereas LocationManager
	 * fills in and returns the given GpsStatus when it is not null.
	 */
	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus status) {
		return GpsStatus.create(gnssStatus, 0);
	}

	@Override
	public List<GpsStatus.Listener> getGpsStatusListeners() {
		return gpsStatusListeners;
	}
}
