/*
 * Starts the about screen and checks that its window shows exactly the app name and the version
 * label.
 */
package com.ixbevo.smartconfig.activity;

import static org.junit.Assert.assertEquals;

import com.ixbevo.smartconfig.AppTestBase;

import org.junit.Test;

public class AboutActivityTest extends AppTestBase {

	@Test
	public void showsTheVersion() {
		assertEquals("PaPa|版本 1.1|", texts(start(AboutActivity.class).getWindow().getDecorView()));
	}
}
