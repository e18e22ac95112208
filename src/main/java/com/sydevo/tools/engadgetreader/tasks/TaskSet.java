/*
 * HashSet of pending downloads in which add, lookup, remove and clear go through synchronized
 * methods. Equality, and so duplicate detection, follows ImageDownloadTask, which compares article
 * ids.
 */
package com.sydevo.tools.engadgetreader.tasks;

import java.util.HashSet;

public class TaskSet extends HashSet<ImageDownloadTask> {

	public synchronized boolean containsTask(ImageDownloadTask task) {
		return super.contains(task);
	}

	@Override
	public boolean add(ImageDownloadTask task) {
		return addTask(task);
	}

	public synchronized boolean addTask(ImageDownloadTask task) {
		return super.add(task);
	}

	public synchronized void removeTask(ImageDownloadTask task) {
		super.remove(task);
	}

	@Override
	public synchronized void clear() {
		super.clear();
	}

}
