package com.ixbevo.smartconfig.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixbevo.smartconfig.AppTestBase;
import com.ixbevo.smartconfig.R;
import com.ixbevo.smartconfig.adapter.MyBaseAdapter;
import com.ixbevo.smartconfig.util.WebParseUtil;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.List;

public class WifiActivityTest extends AppTestBase {

	/**
	 * Builds one line per adapter position from a freshly built row view, its texts joined by "|"
	 * as the expected strings show; a missing adapter gives "", so waitFor conditions can poll
	 * before the list loads.
	 */
	private static String rows(ListView list) {
		StringBuilder all = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			all.append(texts(row(list, i))).append("\n");
		}
		return all.toString();
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a new view for this position instead of
		// reusing one.
		return list.getAdapter().getView(position, null, list);
	}

	private static void click(ListView list, int position) {
		// The position is also passed as the row id.
		list.performItemClick(row(list, position), position, position);
	}

	private static void dialogButton(int id) {
		ShadowAlertDialog.getLatestAlertDialog().findViewById(id).performClick();
	}

	private void save(String ssid) {
		WifiConfiguration config = new WifiConfiguration();
		// Configured SSIDs carry double quotes, as Android stores them, so the screen matches them
		// to the scanned names.
		config.SSID = "\"" + ssid + "\"";
		wifi.addNetwork(config);
	}

	private static int icon(ListView list, int position) {
		ImageView sign = row(list, position).findViewById(R.id.sign_iv);
		// Gives the drawable resource the icon was created from, so the test can check which
		// signal-strength image a row uses.
		return shadowOf(sign.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listsThePaPaHotspotsAndForgetsASavedOneOrLogsIntoANewOne() {
		scan(hotspot("PaPa_A", "[WPA2-PSK-CCMP][ESS]", -45), hotspot("MyHome", "[ESS]", -40),
				hotspot("PaPa_B", "[WPA2-PSK-CCMP][ESS]", -65), hotspot("PaPa_C", "[WPA2-PSK-CCMP][ESS]", -80));
		save("PaPa_A");
		save("PaPa_B");
		save("MyHome");
		onNetwork("PaPa_A");
		WifiActivity screen = start(WifiActivity.class, "type", 0, "logintype", 1);
		ListView list = screen.findViewById(R.id.wifi_avaliable_lv);
		// MyHome is the strongest hotspot but is left out. PaPa_A, the current network, shows 已连接,
		// PaPa_B shows 已保存 and unsaved PaPa_C has no label.
		assertEquals("PaPa_A|-45|已连接|\nPaPa_B|-65|已保存|\nPaPa_C|-80|\n", rows(list));
		// -45 gives the large sign, -65 the medium one and -80 the small one.
		assertEquals(R.drawable.wifi_sign_large, icon(list, 0));
		assertEquals(R.drawable.wifi_sign_medium, icon(list, 1));
		assertEquals(R.drawable.wifi_sign_small, icon(list, 2));

		click(list, 1);
		assertEquals("PaPa_B|取消|不保存|连接|", texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()));
		// "不保存" forgets the network: the row loses its 已保存 label and the progress bar goes away
		// before the configured networks are checked.
		dialogButton(R.id.dialog_nosave_btn);
		waitFor(() -> rows(list).contains("PaPa_B|-65|\n") && screen.findViewById(R.id.pb).getVisibility() != View.VISIBLE);
		assertFalse(wifi.getConfiguredNetworks().stream().anyMatch(c -> c.SSID.contains("PaPa_B")));

		click(list, 2);
		// An unsaved hotspot opens the login screen with its name, its capabilities and login type
		// 1.
		opensLogin(screen, LoginActivity.class, "PaPa_C", "[WPA2-PSK-CCMP][ESS]", 1);
	}

	// The screen of the device's networks, once it lists them
	private WifiActivity deviceNetworks() {
		onNetwork("PaPa_5G1");
		// logintype 2 is what the login screen opened from this list receives.
		WifiActivity screen = start(WifiActivity.class, "type", 1, "logintype", 2);
		// The list fills only after the device is read, so the adapter is absent until then.
		waitFor(() -> ((ListView) screen.findViewById(R.id.wifi_avaliable_lv)).getAdapter() != null);
		return screen;
	}

	@Test
	public void listsTheDeviceNetworksJoinsASavedOneAndLogsIntoANewOne() throws Exception {
		for (String[] n : new String[][] {{"HomeRouter", "home1234"}, {"办公室", "office888"}}) {
			Jsoup.connect(WebParseUtil.getDeviceUrl() + "/cgi-bin/connect.cgi")
					.data("ssid", n[0]).data("password", n[1]).post();
		}
		WifiActivity screen = deviceNetworks();
		ListView list = screen.findViewById(R.id.wifi_avaliable_lv);
		// Saved networks come first with their state, then the other networks the device sees.
		assertEquals("HomeRouter|已保存|\n办公室|已连接|\nOldRouter|\nGuest|\n", rows(list));

		click(list, 0);
		assertEquals("HomeRouter|取消|不保存|连接|", texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()));
		// Holds the list the adapter shows now, so the wait below ends only once the reload has
		// swapped in a new one.
		List<?> shown = ((MyBaseAdapter<?>) list.getAdapter()).list;
		dialogButton(R.id.dialog_connect_btn);
		waitFor(() -> ((MyBaseAdapter<?>) list.getAdapter()).list != shown);
		assertEquals("HomeRouter|已连接|\n办公室|已保存|\nOldRouter|\nGuest|\n", rows(list));
		assertEquals("已连接", device.state("HomeRouter"));

		click(list, 2);
		// OldRouter is unsaved and WEP, so it opens the login screen with login type 2.
		opensLogin(screen, LoginActivity.class, "OldRouter", "[WEP][ESS]", 2);
	}

	@Test
	public void aReloadWithFewerNetworksKeepsTheRowsOnTheShownListUntilItIsSwapped() throws Exception {
		WifiActivity screen = deviceNetworks();
		ListView list = screen.findViewById(R.id.wifi_avaliable_lv);
		waitForTasks();
		deviceSeesOnly("Cafe");
		screen.loadWifiInfoList();
		waitForBackgroundParts();
		// Position 3 of the list still shown must still build a row after the reload, while the
		// one-row list has not yet replaced it.
		row(list, 3);
		waitFor(() -> rows(list).equals("Cafe|\n"));
	}

	// Android gives null for the saved networks while Wi-Fi is off or when it can't read them
	@Implements(WifiManager.class)
	public static class NoSavedNetworks extends ShadowWifiManager {
		@Implementation
		protected List<WifiConfiguration> getConfiguredNetworks() {
			return null;
		}
	}

	@Test
	@Config(shadows = NoSavedNetworks.class)
	public void listsThePaPaHotspotsWhenWifiGivesNoSavedNetworks() {
		scan(hotspot("PaPa_A", "[WPA2-PSK-CCMP][ESS]", -45));
		WifiActivity screen = start(WifiActivity.class, "type", 0, "logintype", 1);
		assertEquals("PaPa_A|-45|\n", rows(screen.findViewById(R.id.wifi_avaliable_lv)));
	}

	@Test
	public void showsTheGuideOnceAndItsButtonRemovesIt() {
		scan();
		// The starter opens the hotspot list and gives its R.id.wifi_id view.
		guideShowsOnce(() -> start(WifiActivity.class, "type", 0).findViewById(R.id.wifi_id));
	}
}
