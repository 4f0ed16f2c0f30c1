/*
 * Mutable holder for one location sample, filled by GPSManager's listener and buffered by
 * DataPool.
 */
package com.sydedex.general.function.gps;

/**
 * GPS信息
 */
public class GPSInfo {
	// 经度
	public double x = 0;
	// 纬度
	public double y = 0;
	public float speed = 0;
	public double height = 0;
	public double direction = 0;
	public String time = "";
	public int satellite = 0;
	public float distance = 0;
	public int count = 0;
}
