/*
 * setParam and getParam work as a pair: a value saved as one of the five boxed types must be read
 * back with a default of the same type.
 */
package com.ixbevo.smartconfig.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类: values are stored and read by the type of the value or default given,
 * all in one preferences file.
 */
public class SharedPreferencesUtils {
	private static final String FILE_NAME = "share_data";

	public static void setParam(Context context, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		// Any other type, including null, puts nothing, though commit() still runs.
		if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		}
		// commit() writes synchronously and blocks the calling thread until the file is written.
		editor.commit();
	}

	public static Object getParam(Context context, String key, Object defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// With a default of another type or null, nothing is read and the default itself comes
		// back.
		if (defaultValue instanceof String) {
			return sp.getString(key, (String) defaultValue);
		} else if (defaultValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Integer) {
			// If the key holds a value of a different type, SharedPreferences throws
			// ClassCastException.
			return sp.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Float) {
			return sp.getFloat(key, (Float) defaultValue);
		} else if (defaultValue instanceof Long) {
			return sp.getLong(key, (Long) defaultValue);
		}
		return defaultValue;
	}
}
