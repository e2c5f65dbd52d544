/*
 * Queues OnTimeOverListener callbacks and runs them on an AsyncTask background thread. While
 * forbid is false, each addEvent immediately starts a task for everything queued.
 * setFobbiden(true) holds new listeners until instantExecuteEvent runs them as one batch and lifts
 * the hold. Each task copies the queue before the queue is cleared, so later additions never reach
 * a running task.
 */
package com.garlanix.cloud.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class EventCollector {
	private List<OnTimeOverListener> eventList = new LinkedList<>();
	/**
	 * Increased once per task created and read only in the timing log.
	 */
	public int count = 0;
	private boolean forbid;

	private void clearAllEvent() {
		if (!eventList.isEmpty()) {
			eventList.clear();
		}
	}

	/**
	 * 
	 * 构造函数
	 */
	private EventCollector() {
	}

	static class EventInner {
		private final static EventCollector instance = new EventCollector();
	}

	public static EventCollector getInstance() {
		return EventInner.instance;
	}

	/**
	 * Synchronized with instantExecuteEvent and setFobbiden, so adding a listener and flushing the
	 * queue cannot interleave.
	 */
	public synchronized void addEvent(OnTimeOverListener listener) {
		eventList.add(listener);
		if (!forbid) {
			instantExecuteEvent();
		}
	}

	public interface OnTimeOverListener {
		void onFinallyDo();
	}

	/**
	 * Also resets forbid, so after a flush new listeners run at once again. It starts a task even
	 * when the queue is empty.
	 */
	public synchronized void instantExecuteEvent() {
		forbid = false;
		// The task's constructor copies the list before clearAllEvent empties it on the next line.
		new EventAsyncTask(eventList).execute();
		clearAllEvent();
	}

	class EventAsyncTask extends AsyncTask<Void, Void, Void> {
		List<OnTimeOverListener> list = new LinkedList<>();

		public EventAsyncTask(List<OnTimeOverListener> list) {
			this.list.addAll(list);
			count++;
		}

		@Override
		protected Void doInBackground(Void... params) {
			long start = System.currentTimeMillis();
			// Listeners run in insertion order on one background thread; an exception in one skips
			// the rest of the batch.
			for (OnTimeOverListener l : list) {
				l.onFinallyDo();
			}
			long end = System.currentTimeMillis();
			Log.i("xiang_picture:", "asycTask " + count + "  cost:" + (end - start) + "ms");
			return null;
		}
	}

	public synchronized void setFobbiden(boolean forbid) {
		this.forbid = forbid;
	}
}
