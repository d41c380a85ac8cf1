/*
 * Forwards error messages unchanged to Android's Log at error level.
 */
package com.ixbevo.smartconfig.util;

import android.util.Log;

/**
 * Log工具类
 */
public class LogUtil {
	/**打印一行错误日志*/
	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
