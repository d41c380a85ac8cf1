/*
 * Tests the device's network list, opened with type 1 while the phone is on PaPa_5G1. Networks are
 * set up by posting to the test device's endpoints, and each check waits until the list's texts
 * end with the expected rows, each name followed by its state when it has one. Covered are a
 * pull-down refresh, a rescan that shrinks the list, the row dialogs that leave, join and forget,
 * a stateless row that opens the login, and the menu's four items.
 */
package com.ixbevo.smartconfig.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbevo.smartconfig.AppTestBase;
import com.ixbevo.smartconfig.R;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PaPaWifiActivityTest extends AppTestBase {

	private PaPaWifiActivity screen;
	private ListView list;

	// The device joins ssid when pwd is its password, else only saves it
	private void connect(String ssid, String pwd) throws Exception {
		Jsoup.connect("http://127.0.0.1:" + device.port() + "/cgi-bin/connect.cgi")
				.data("ssid", ssid, "flags", "", "coding", "ascii", "password", pwd).post();
	}

	private void open() {
		onNetwork("PaPa_5G1");
		screen = start(PaPaWifiActivity.class, "type", 1);
		list = screen.findViewById(R.id.listview);
	}

	private void shows(String rows) {
		// Matching only the end leaves out whatever the header row shows before the data rows.
		waitFor(() -> texts(list).endsWith(rows));
	}

	private int icon() {
		return shadowOf(((ImageView) screen.findViewById(R.id.jindu_iv)).getDrawable()).getCreatedFromResId();
	}

	// Clicks data row i (the header is position 0) and gives the dialog it opened, if any
	private Dialog click(int i) {
		// The view comes from child i + 1 because the header holds position 0, while i itself is
		// passed as the id.
		list.performItemClick(list.getChildAt(i + 1), i + 1, i);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void listsTheDeviceNetworksWithStatesAndAPullShowsAChange() throws Exception {
		connect("HomeRouter", "home1234");
		connect("办公室", "wrong");
		open();
		shows("|HomeRouter|已连接|办公室|已保存|OldRouter|Guest|");
		// With HomeRouter joined the progress icon is finish; once it is left below, the icon
		// becomes jindu2.
		assertEquals(R.drawable.finish, icon());
		// Leaving through the device endpoint changes its state behind the screen's back, so only
		// a refresh can show it.
		Jsoup.connect("http://127.0.0.1:" + device.port() + "/cgi-bin/wifi.cgi")
				.data("action", "leave", "ssid", "HomeRouter").post();
		// pulls the list down from its top
		long t = SystemClock.uptimeMillis();
		// The three events press at y 10, drag to y 400 and lift, over 100 ms.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
		shows("|HomeRouter|已保存|办公室|已保存|OldRouter|Guest|");
		assertEquals(R.drawable.jindu2, icon());
	}

	@Test
	public void aRescanWithFewerNetworksKeepsTheRowsOnTheShownListUntilItIsSwapped() throws Exception {
		open();
		shows("|HomeRouter|办公室|OldRouter|Guest|");
		// Waiting first lets the initial load finish, so the rescan below is the only load
		// running.
		waitForTasks();
		deviceSeesOnly("Cafe");
		screen.loadWifiInfoList();
		waitForBackgroundParts();
		// the last row of the shown list lays out again
		list.getAdapter().getView(4, null, list);
		shows("|Cafe|");
	}

	@Test
	public void rowsLeaveJoinForgetOrOpenTheLogin() throws Exception {
		connect("办公室", "office888");
		connect("HomeRouter", "home1234");
		open();
		shows("|HomeRouter|已连接|办公室|已保存|OldRouter|Guest|");

		Dialog dialog = click(0);
		// A joined row's dialog offers 断开, while a saved row's dialog offers 连接.
		assertEquals("断开", ((TextView) dialog.findViewById(R.id.dialog_connect_btn)).getText().toString());
		dialog.findViewById(R.id.dialog_connect_btn).performClick();
		assertEquals("已保存", device.state("HomeRouter"));
		shows("|HomeRouter|已保存|办公室|已保存|OldRouter|Guest|");

		dialog = click(1);
		assertEquals("连接", ((TextView) dialog.findViewById(R.id.dialog_connect_btn)).getText().toString());
		dialog.findViewById(R.id.dialog_connect_btn).performClick();
		shows("|HomeRouter|已保存|办公室|已连接|OldRouter|Guest|");
		assertEquals("已连接", device.state("办公室"));

		// The no-save button forgets HomeRouter, so its row loses its state and the device keeps
		// no entry for it.
		click(0).findViewById(R.id.dialog_nosave_btn).performClick();
		shows("|HomeRouter|办公室|已连接|OldRouter|Guest|");
		assertNull(device.state("HomeRouter"));

		// Clearing the dialog record lets the null check prove that the stateless OldRouter row
		// opened no dialog.
		ShadowDialog.reset();
		assertNull(click(2));
		opensLogin(screen, PaPaLoginActivity.class, "OldRouter", "[WEP][ESS]", 2);
	}

	@Test
	public void menuOpensTheDeviceListLanguagePasswordAndAbout() {
		open();
		shows("|HomeRouter|办公室|OldRouter|Guest|");
		int[] rows = {R.id.ll_papa, R.id.ll_language, R.id.ll_password, R.id.ll_about};
		Class<?>[] screens = {PaPaDeviceActivity.class, LanguageActivity.class, PasswordActivity.class, AboutActivity.class};
		for (int i = 0; i < rows.length; i++) {
			// The popup is opened again on each pass, since choosing an item leaves it closed, as
			// the check after the loop shows.
			screen.papa_img_add.performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(rows[i]).performClick();
			Intent next = started(screen);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Only the device list gets type 0, and only the password screen gets the current
			// network's name.
			if (i == 0) {
				assertEquals(0, next.getIntExtra("type", -1));
			} else if (i == 2) {
				assertEquals("PaPa_5G1", next.getStringExtra("wifi_name"));
			}
		}
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}
}
