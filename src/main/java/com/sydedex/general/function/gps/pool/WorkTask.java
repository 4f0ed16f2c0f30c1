/*
 * Unit of work the pool queues: it receives each flushed batch, then runs.
 */
package com.sydedex.general.function.gps.pool;

import com.sydedex.general.function.gps.GPSInfo;

import java.util.ArrayList;

/**
 * 消息处理接口
 */
public interface WorkTask {

	public void execute();

	public int getPriority();

	public long getId();

	public void addArrayList(ArrayList<GPSInfo> ls);
}
