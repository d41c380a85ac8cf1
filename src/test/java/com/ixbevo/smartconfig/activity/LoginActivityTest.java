/*
 * Tests the login screen for two logintype values: with 1 it joins a PaPa hotspot on the phone,
 * and with 2 it sends a router's password to the device. Each test sets the phone's current
 * network first, since what follows the connect click depends on it.
 */
package com.ixbevo.smartconfig.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.ixbevo.smartconfig.AppTestBase;
import com.ixbevo.smartconfig.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

	@Test
	public void joinsThePaPaHotspotWithTheDefaultPasswordAndOpensHome() {
		onNetwork("MyHome");
		LoginActivity login = start(LoginActivity.class, "ssid", "PaPa_5G1", "capabilities", "[WPA2-PSK-CCMP][ESS]", "logintype", 1);
		// A PaPa hotspot arrives with its password field already filled with 12345678, so the
		// click joins without any typing.
		assertEquals("12345678", ((EditText) login.findViewById(R.id.login_password_et)).getText().toString());
		login.findViewById(R.id.login_connect_btn).performClick();
		onNetwork("PaPa_5G1");
		assertEquals(HomeActivity.class.getName(), started(login).getComponent().getClassName());
		// The saved network's SSID is wrapped in double quotes, as WifiConfiguration stores text
		// SSIDs.
		assertEquals("\"PaPa_5G1\"", wifi.getConfiguredNetworks().get(0).SSID);
	}

	@Test
	public void showsAFailureWhenThePhoneDoesNotJoin() {
		onNetwork("MyHome");
		LoginActivity login = start(LoginActivity.class, "ssid", "PaPa_5G1", "capabilities", "[WPA2-PSK-CCMP][ESS]", "logintype", 1);
		login.findViewById(R.id.login_connect_btn).performClick();
		// Taking the phone off every network after the click makes the join fail, so no home
		// screen starts and the failure text and password hint appear.
		onNetwork(null);
		TextView state = login.findViewById(R.id.login_connect_tv);
		waitFor(() -> "连接失败".equals(state.getText().toString()));
		assertEquals("检测密码,注意大小写", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void postsTheRouterPasswordToTheDeviceAndOpensHomeOnceJoined() {
		onNetwork("PaPa_5G1");
		LoginActivity login = start(LoginActivity.class, "ssid", "HomeRouter", "capabilities", "[WPA2-PSK-CCMP][ESS]", "logintype", 2);
		((EditText) login.findViewById(R.id.login_password_et)).setText("home1234");
		login.findViewById(R.id.login_connect_btn).performClick();
		assertEquals(HomeActivity.class.getName(), started(login).getComponent().getClassName());
		assertEquals("已连接", device.state("HomeRouter"));
	}
}
