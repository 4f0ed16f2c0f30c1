/*
 * Buffers GPS samples and hands them in batches to registered WorkTasks through a WorkQueue.
 * getInstance lazily builds a single-thread pool and starts it, which also starts a repeating
 * timer. A flush happens when the buffer reaches maxBatch, or when the timer fires every saveTime
 * seconds. Each flush copies the buffer into a new list, gives that list to every registered task,
 * queues each task, and then clears the buffer. Static settings are read only in start and
 * addData, so saveTime and isStartTimerTask take effect only if set before the first getInstance.
 */
package com.sydedex.general.function.gps.pool;

import android.util.Log;

import com.sydedex.general.function.gps.GPSInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 公共数据池，处理公共接口
 *
 */
public class DataPool {

	private static final String TAG = "DataPool";
	public static DataPool dataPool = null;
	private int threadNum = 1;
	private WorkQueue wq = null;

	// 待处理的GPS数据
	private static LinkedList<GPSInfo> datas = new LinkedList<GPSInfo>();

	// 任务列表
	private static List<WorkTask> workTaskList = new ArrayList<WorkTask>();

	// 存储时间 秒
	public static long saveTime = 10;
	// 是否启动定时存储
	public static boolean isStartTimerTask = true;

	/**
	 * With the default of 10, the tenth buffered sample triggers an immediate flush.
	 */
	public static int maxBatch = 10;
	public static boolean isStartMaxTask = true;

	public DataPool(int threadNum) {
		this.threadNum = threadNum;
	}

	public static DataPool getInstance() {
		if (dataPool == null) {
			dataPool = new DataPool(1);
			dataPool.start();
		}
		return dataPool;
	}

	public void start() {
		// The queue is created before the timer so that addSaveTask always has a queue to post to.
		wq = new WorkQueue(threadNum);
		wq.start();
		if (isStartTimerTask) {
			startTimer();
		}
	}

	private void startTimer() {
		Timer saveTimer = new Timer();
		saveTimer.schedule(new TimerTask() {
			public void run() {
				// 定时器消息
				timeSave();
			}
		}, saveTime * 1000, saveTime * 1000);
	}

	// 增加数据
	public synchronized void addData(GPSInfo data) {
		datas.addLast(data);
		if (isStartMaxTask) {
			if (datas.size() >= maxBatch) {
				addSaveTask();
				datas.clear();
			}
		}
	}

	// 定时时间到
	public synchronized void timeSave() {
		Log.i(TAG, "sms timer save, sms size is " + datas.size());
		// Runs even when the buffer is empty, in which case every task receives an empty list.
		addSaveTask();
		datas.clear();
	}

	// 新增任务
	private void addSaveTask() {
		// Copied so that clearing the buffer afterwards leaves the handed-out list intact.
		ArrayList<GPSInfo> ls = new ArrayList<GPSInfo>();
		int len = datas.size();
		for (int i = 0; i < len; i++) {
			ls.add(datas.get(i));
		}
		len = workTaskList.size();
		for (int i = 0; i < len; i++) {
			// All tasks receive the same list instance.
			workTaskList.get(i).addArrayList(ls);
			wq.addTask(workTaskList.get(i));
		}
	}

	/**
	 * Not synchronized; a task added here takes part from the next flush onward.
	 */
	public void addListener(WorkTask worktask) {
		workTaskList.add(worktask);
	}
}
