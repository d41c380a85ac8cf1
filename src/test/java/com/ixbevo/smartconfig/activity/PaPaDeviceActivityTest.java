/*
 * Tests the device list screen. It lists the scanned hotspots whose names contain papa in any
 * letter case, marks the one the phone is on, and rebuilds after its load button. Tapping a row
 * joins that hotspot with a stored or default password and then opens the device's networks, or
 * the device login when the device does not answer. The tutorial and shop texts open fixed web
 * addresses.
 */
package com.ixbevo.smartconfig.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ixbevo.smartconfig.AppTestBase;
import com.ixbevo.smartconfig.R;
import com.ixbevo.smartconfig.util.SharedPreferencesUtils;

import org.junit.Test;

public class PaPaDeviceActivityTest extends AppTestBase {
	private static final String WPA = "[WPA2-PSK-CCMP][ESS]";

	private static PaPaDeviceActivity open() {
		return start(PaPaDeviceActivity.class, "type", 0);
	}

	private static void tap(PaPaDeviceActivity a, int row) {
		// The row index is passed as both position and id.
		a.listView.performItemClick(a.listView.getChildAt(row), row, row);
	}

	private static void reload(PaPaDeviceActivity a) {
		View overlay = a.findViewById(R.id.papa_device_menban);
		a.btn_load.performClick();
		// The overlay turning invisible marks the end of the reload, so the list can be read right
		// after.
		waitFor(() -> overlay.getVisibility() == View.INVISIBLE);
	}

	@Test
	public void listsThePaPaHotspotsMarksTheJoinedOneAndReloads() {
		onNetwork("PaPa_5G1");
		scan(hotspot("HomeRouter", WPA, -50));
		PaPaDeviceActivity a = open();
		// The first scan holds no PaPa hotspot, so the list starts empty.
		assertEquals("", texts(a.listView));
		scan(hotspot("PaPa_5G1", WPA, -45), hotspot("HomeRouter", WPA, -50), hotspot("mypapa", "[ESS]", -70), hotspot("PAPA-3", WPA, -60));
		reload(a);
		assertEquals("PaPa_5G1|已连接|mypapa|PAPA-3|", texts(a.listView));
		scan(hotspot("PAPA-3", WPA, -60));
		reload(a);
		// A rescan with fewer hotspots drops the rows that vanished.
		assertEquals("PAPA-3|", texts(a.listView));
	}

	@Test
	public void tappingADeviceJoinsItThenOpensItsNetworksOrTheLogin() {
		onNetwork("MyHome");
		scan(hotspot("PaPa_5G1", WPA, -45), hotspot("papa_x", "[WEP][ESS]", -50));
		PaPaDeviceActivity a = open();
		// A stored password for PaPa_5G1 replaces the default when the phone joins it.
		SharedPreferencesUtils.setParam(a, "PaPa_5G1_pwd", "secret99");
		tap(a, 0);
		assertEquals(PaPaWifiActivity.class.getName(), started(a).getComponent().getClassName());
		assertEquals("\"secret99\"", wifi.getConfiguredNetworks().get(0).preSharedKey);

		// With the device stopped, tapping papa_x leads to the login screen instead, after a join
		// with the default WEP key 12345678.
		device.stop();
		a = open();
		tap(a, 1);
		opensLogin(a, PaPaDeviceLoginActivity.class, "papa_x", "[WEP][ESS]", 1);
		assertTrue(wifi.getConfiguredNetworks().stream().anyMatch(c -> "\"12345678\"".equals(c.wepKeys[0])));

		onNetwork("PaPa_5G1");
		a = open();
		tap(a, 0);
		// When the phone is already on the tapped hotspot, the device networks open.
		assertEquals(PaPaWifiActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tutorialAndShopLinksOpenTheirAddresses() {
		scan();
		PaPaDeviceActivity a = open();
		a.tv_jiaocheng.performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.vendor.example/tutorial/pa02/index.html?src=Android_Menu", view.getDataString());
		a.tv_shop.performClick();
		view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.vendor.example/jump.html?tourl=http%3a%2f%2fitem.m.jd.com%2fproduct%2f10147080210.html&src=PaPa02Android_index",
				view.getDataString());
	}
}
