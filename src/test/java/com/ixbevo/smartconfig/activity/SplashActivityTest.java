/*
 * Checks which screen the splash screen starts next and with which "type" extra: on the network
 * "PaPa_5G1" it is PaPaWifiActivity with type 1, and on "MyHome" it is PaPaDeviceActivity with
 * type 0.
 */
package com.ixbevo.smartconfig.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ixbevo.smartconfig.AppTestBase;

import org.junit.Test;

public class SplashActivityTest extends AppTestBase {

	@Test
	public void opensTheDeviceNetworksOnAPaPaNetworkAndTheHotspotsElsewhere() {
		onNetwork("PaPa_5G1");
		Intent next = started(start(SplashActivity.class));
		assertEquals(PaPaWifiActivity.class.getName(), next.getComponent().getClassName());
		// The -1 default makes a missing extra fail here instead of passing as 0.
		assertEquals(1, next.getIntExtra("type", -1));

		onNetwork("MyHome");
		next = started(start(SplashActivity.class));
		assertEquals(PaPaDeviceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("type", -1));
	}
}
