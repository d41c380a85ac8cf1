package com.ixbevo.smartconfig.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixbevo.smartconfig.AppTestBase;

import org.junit.Test;

public class WebParseUtilTest extends AppTestBase {

	@Test
	public void givesEmptyResultsWhereTheDeviceCannotBeReached() {
		WebParseUtil web = new WebParseUtil();
		assertEquals("Chinese]12345678", web.getSetttingInfo());
		device.stop();
		// The failed post is caught inside its own thread, so this call returns normally.
		web.connectWifiForPaPa("HomeRouter");
		assertEquals("", web.getSetttingInfo());
		assertEquals("", web.getBuffer().toString());
		assertTrue(web.getConnectDevice().isEmpty());
		assertTrue(web.getStateWifi().isEmpty());
		assertTrue(web.getSaveStateWifi().isEmpty());
	}
}
