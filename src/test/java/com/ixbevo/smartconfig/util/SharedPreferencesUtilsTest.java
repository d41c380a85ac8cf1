/*
 * Checks that SharedPreferencesUtils keeps a String, Boolean, Integer, Float and Long, each under
 * its own key, and gives back the default passed in before anything is stored.
 */
package com.ixbevo.smartconfig.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ixbevo.smartconfig.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SharedPreferencesUtilsTest extends AppTestBase {

	@Test
	public void keepsEachTypeAndGivesTheDefaultWhereNothingIsStored() {
		Context c = RuntimeEnvironment.getApplication();
		Object[] values = {"home1234", true, 7, 1.5f, 9L};
		// Each default has the same boxed type as its value, because assertEquals compares boxed
		// objects: Integer 0 does not equal Long 0L.
		Object[] defaults = {"", false, 0, 0f, 0L};
		for (int i = 0; i < values.length; i++) {
			assertEquals(defaults[i], SharedPreferencesUtils.getParam(c, "key" + i, defaults[i]));
			SharedPreferencesUtils.setParam(c, "key" + i, values[i]);
			assertEquals(values[i], SharedPreferencesUtils.getParam(c, "key" + i, defaults[i]));
		}
	}
}
