/*
 * Checks how WifiAdmin maps a capabilities string to a cipher type, and how createWifiInfo builds
 * a WEP, WPA or open configuration with a quoted SSID and key, dropping the saved configuration of
 * the same name.
 */
package com.ixbevo.smartconfig.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.KeyMgmt;

import com.ixbevo.smartconfig.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WifiAdminTest extends AppTestBase {

	@Test
	public void cipherTypeFollowsTheCapabilities() {
		WifiAdmin admin = new WifiAdmin(RuntimeEnvironment.getApplication());
		assertEquals(WifiAdmin.TYPE_WEP, admin.getCipherType("[WEP][ESS]"));
		assertEquals(WifiAdmin.TYPE_WPA, admin.getCipherType("[WPA2-PSK-CCMP][ESS]"));
		// An RSN capability counts as WPA too.
		assertEquals(WifiAdmin.TYPE_WPA, admin.getCipherType("[RSN-PSK-CCMP][ESS]"));
		// A capability string with neither WEP nor WPA/RSN means no password.
		assertEquals(WifiAdmin.TYPE_NO_PASSWD, admin.getCipherType("[ESS]"));
	}

	@Test
	public void createWifiInfoBuildsEachTypeInPlaceOfTheSavedOne() {
		WifiAdmin admin = new WifiAdmin(RuntimeEnvironment.getApplication());
		WifiConfiguration saved = new WifiConfiguration();
		saved.SSID = "\"OldRouter\"";
		wifi.addNetwork(saved);
		WifiConfiguration wep = admin.createWifiInfo("OldRouter", "12345", WifiAdmin.TYPE_WEP, wifi);
		// The saved OldRouter configuration is removed, as the empty list shows.
		assertTrue(wifi.getConfiguredNetworks().isEmpty());
		assertEquals("\"OldRouter\"", wep.SSID);
		assertEquals("\"12345\"", wep.wepKeys[0]);
		// WEP uses key management NONE with shared-key authentication and the quoted key in slot
		// 0.
		assertTrue(wep.allowedKeyManagement.get(KeyMgmt.NONE) && wep.allowedAuthAlgorithms.get(AuthAlgorithm.SHARED));

		WifiConfiguration wpa = admin.createWifiInfo("HomeRouter", "home1234", WifiAdmin.TYPE_WPA, wifi);
		assertEquals("\"home1234\"", wpa.preSharedKey);
		assertTrue(wpa.allowedKeyManagement.get(KeyMgmt.WPA_PSK));

		WifiConfiguration open = admin.createWifiInfo("Guest", "", WifiAdmin.TYPE_NO_PASSWD, wifi);
		assertEquals("\"Guest\"", open.SSID);
		assertTrue(open.allowedKeyManagement.get(KeyMgmt.NONE));
		assertNull(open.preSharedKey);
		// An open network gets key management NONE and neither a pre-shared key nor a WEP key.
		assertNull(open.wepKeys[0]);
	}
}
