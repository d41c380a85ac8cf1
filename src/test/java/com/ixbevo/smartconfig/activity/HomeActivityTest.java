/*
 * Checks the home screen against the test device. The device is first told to join a router while
 * the phone is on the device's hotspot. The screen must then show both network names, and its rows
 * must start WifiActivity twice with different extras, then SettingActivity. A second test hands
 * the home root view to the shared guide check.
 */
package com.ixbevo.smartconfig.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.ixbevo.smartconfig.AppTestBase;
import com.ixbevo.smartconfig.R;
import com.ixbevo.smartconfig.util.WebParseUtil;

import org.jsoup.Jsoup;
import org.junit.Test;


public class HomeActivityTest extends AppTestBase {

	// Started, with both of its loads (onCreate's and onStart's) done
	private static HomeActivity loaded() {
		HomeActivity home = start(HomeActivity.class);
		waitForTasks();
		return home;
	}

	@Test
	public void showsBothNetworksAndItsRowsOpenTheirScreens() throws Exception {
		// Posting to the device's connect endpoint before the screen starts makes the device
		// report HomeRouter, which the screen shows in parentheses in its internet field.
		Jsoup.connect(WebParseUtil.getDeviceUrl() + "/cgi-bin/connect.cgi")
				.data("ssid", "HomeRouter").data("password", "home1234").post();
		onNetwork("PaPa_5G1");
		HomeActivity home = loaded();
		assertEquals("PaPa_5G1", ((TextView) home.findViewById(R.id.home_currentnet_tv)).getText().toString());
		assertEquals("(HomeRouter)", ((TextView) home.findViewById(R.id.home_currentinternet_tv)).getText().toString());

		home.findViewById(R.id.home_setnet_rl).performClick();
		Intent next = started(home);
		assertEquals(WifiActivity.class.getName(), next.getComponent().getClassName());
		// The set-network row asks for type 1 and logintype 2, and the switch-device row asks for
		// type 0 and logintype 1; the -1 defaults make a missing extra fail.
		assertEquals(1, next.getIntExtra("type", -1));
		assertEquals(2, next.getIntExtra("logintype", -1));
		home.findViewById(R.id.home_switchdevice_rl).performClick();
		next = started(home);
		assertEquals(WifiActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("type", -1));
		assertEquals(1, next.getIntExtra("logintype", -1));
		home.findViewById(R.id.home_setting_rl).performClick();
		assertEquals(SettingActivity.class.getName(), started(home).getComponent().getClassName());
	}

	@Test
	public void showsTheGuideOnceAndItsButtonRemovesIt() {
		guideShowsOnce(() -> loaded().findViewById(R.id.home_id));
	}
}
