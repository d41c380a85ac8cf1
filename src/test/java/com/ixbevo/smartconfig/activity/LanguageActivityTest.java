/*
 * Drives the language screen against the test device, which each test first sets to English so the
 * label reads 英文. One test picks the picker's first value and confirms the dialog. It then waits
 * for the device to hold Chinese and for the stored PaPa_5G1_data flag to be cleared. Another
 * reads the language again after the phone moves to another network, and a third checks that an
 * unchanged language only toasts.
 */
package com.ixbevo.smartconfig.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.NumberPicker;
import android.widget.TextView;

import com.ixbevo.smartconfig.AppTestBase;
import com.ixbevo.smartconfig.R;
import com.ixbevo.smartconfig.util.SharedPreferencesUtils;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

public class LanguageActivityTest extends AppTestBase {

	// The device is set to English; the screen then shows 英文
	private LanguageActivity open() throws Exception {
		// The device's own language endpoint is posted directly, so the state is in place before
		// the screen reads it.
		Jsoup.connect("http://127.0.0.1:" + device.port() + "/cgi-bin/language.cgi").data("language", "English").post();
		onNetwork("PaPa_5G1");
		LanguageActivity screen = start(LanguageActivity.class);
		TextView shown = screen.findViewById(R.id.tv_wifi_name);
		waitFor(() -> "英文".equals(shown.getText().toString()));
		return screen;
	}

	@Test
	public void showsTheDeviceLanguageAndPostsTheOtherChosen() throws Exception {
		LanguageActivity screen = open();
		// as a user's scroll of the picker ends: sets the value and tells the listener
		Method scroll = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
		// setValueInternal is private, so reflection opens it; its true argument makes the picker
		// call its value-change listener, which NumberPicker.setValue does not.
		scroll.setAccessible(true);
		scroll.invoke(screen.numberPicker, 0, true);
		screen.findViewById(R.id.btn_change_language).performClick();
		// the reply's callback clears it
		SharedPreferencesUtils.setParam(screen, "PaPa_5G1_data", true);
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		waitFor(() -> "Chinese".equals(device.language()));
		waitFor(() -> !(Boolean) SharedPreferencesUtils.getParam(screen, "PaPa_5G1_data", true));
	}

	@Test
	public void aDeviceOnAnotherNetworkIsReadToo() throws Exception {
		open();
		// The device was left on English by open(); a screen started while the phone is on PaPa_B
		// must still read that language from it.
		onNetwork("PaPa_B");
		TextView shown = start(LanguageActivity.class).findViewById(R.id.tv_wifi_name);
		waitFor(() -> "英文".equals(shown.getText().toString()));
	}

	@Test
	public void anUnchangedLanguageOnlyToasts() throws Exception {
		open().findViewById(R.id.btn_change_language).performClick();
		assertEquals("语言没有修改", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("English", device.language());
	}
}
