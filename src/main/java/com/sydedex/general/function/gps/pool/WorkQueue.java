/*
 * Runs queued WorkTask objects on threadNum daemon threads created by start(); addTask appends to
 * a shared list under its lock and wakes one waiting worker, which removes tasks from the head in
 * arrival order.
 */
package com.sydedex.general.function.gps.pool;

import java.util.LinkedList;

/**
 * 任务队列，由工作线程按顺序执行
 */
public class WorkQueue {

	private int threadNum;
	// 待执行的任务
	private LinkedList<WorkTask> tasks = new LinkedList<WorkTask>();

	public WorkQueue(int threadNum) {
		this.threadNum = threadNum;
	}

	// 启动工作线程
	public void start() {
		for (int i = 0; i < threadNum; i++) {
			Thread worker = new Thread() {
				public void run() {
					while (true) {
						WorkTask task;
						synchronized (tasks) {
							while (tasks.isEmpty()) {
								try {
									tasks.wait();
								} catch (InterruptedException e) {
									return;
								}
							}
							task = tasks.removeFirst();
						}
						// The task runs after the lock is released, so other workers and addTask
						// are not held up while it executes.
						task.execute();
					}
				}
			};
			worker.setDaemon(true);
			worker.start();
		}
	}

	// 增加任务
	public void addTask(WorkTask task) {
		synchronized (tasks) {
			tasks.addLast(task);
			tasks.notify();
		}
	}
}
