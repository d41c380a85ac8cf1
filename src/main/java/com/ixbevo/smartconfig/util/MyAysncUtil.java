package com.ixbevo.smartconfig.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 异步任务工具类: excute() runs preTask at once on the calling (main) thread, doinTask on a
 * background thread of its own, then postTask on the main thread.
 */
public abstract class MyAysncUtil {
	public abstract void preTask();

	public abstract void doinTask();

	public abstract void postTask();

	public void excute() {
		preTask();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				doinTask();
				main.post(new Runnable() {
					@Override
					public void run() {
						postTask();
					}
				});
			}
		}.start();
	}
}
