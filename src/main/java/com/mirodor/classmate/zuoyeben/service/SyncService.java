/*
 * Background service that, once created, runs a SyncTask on a Timer thread until onDestroy cancels
 * the timer. Binding is not supported, since onBind returns null.
 */
package com.mirodor.classmate.zuoyeben.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;

public class SyncService extends Service {
	
	private SyncTask syncTask;
	
	private Timer timer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		syncTask = new SyncTask(this);
		timer = new Timer();
		// A delay of 0 runs the first sync at once, and Timer.schedule measures the 300000 ms
		// (five minute) period from the end of each run.
		timer.schedule(syncTask, 0, 5 * 60 * 1000);
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

}
