package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for Umeng's update service, which no registry here serves: it asks no server and
 * finds no newer version, so it shows nothing.
 */
public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
