/*
 * Tests the device login screen opened for PaPa_5G1 with logintype 1. The eye button toggles the
 * password between masked and plain and swaps its icon. With the device answering, a connect
 * stores the password under PaPa_5G1_pwd, joins with it and opens the device networks. With the
 * device stopped, the hint goes connecting, failed, connecting, a toast appears and nothing is
 * stored. When the phone is already on PaPa_5G1 the networks open at once.
 */
package com.ixbevo.smartconfig.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevo.smartconfig.AppTestBase;
import com.ixbevo.smartconfig.R;
import com.ixbevo.smartconfig.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class PaPaDeviceLoginActivityTest extends AppTestBase {

	private static PaPaDeviceLoginActivity open() {
		// Every test opens the same WPA2 hotspot, so the stored-password key is PaPa_5G1_pwd
		// throughout.
		return start(PaPaDeviceLoginActivity.class, "ssid", "PaPa_5G1", "capabilities", "[WPA2-PSK-CCMP][ESS]", "logintype", 1);
	}

	private static void connect(PaPaDeviceLoginActivity a, String password) {
		((EditText) a.findViewById(R.id.et_device_password)).setText(password);
		a.findViewById(R.id.device_btn_lianjie).performClick();
	}

	@Test
	public void theEyeButtonShowsAndHidesThePassword() {
		PaPaDeviceLoginActivity a = open();
		EditText password = a.findViewById(R.id.et_device_password);
		ImageView eye = a.findViewById(R.id.device_login_isshowpwd_ibtn);
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		eye.performClick();
		assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		// The shown icon is identified by the resource it was built from.
		assertEquals(R.drawable.showpwd, shadowOf(eye.getDrawable()).getCreatedFromResId());
		eye.performClick();
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertEquals(R.drawable.hintpwd, shadowOf(eye.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void connectingStoresThePasswordAndOpensTheDeviceNetworks() {
		onNetwork("MyHome");
		PaPaDeviceLoginActivity a = open();
		connect(a, "abcd5678");
		assertEquals(PaPaWifiActivity.class.getName(), started(a).getComponent().getClassName());
		assertEquals("abcd5678", SharedPreferencesUtils.getParam(a, "PaPa_5G1_pwd", ""));
		assertEquals("\"abcd5678\"", wifi.getConfiguredNetworks().get(0).preSharedKey);
	}

	@Test
	public void connectingWithNoDeviceAnsweringShowsTheFailure() {
		onNetwork("MyHome");
		device.stop();
		PaPaDeviceLoginActivity a = open();
		List<String> hints = new ArrayList<String>();
		((TextView) a.findViewById(R.id.wifihint_tv)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) { hints.add(s.toString()); }
			public void afterTextChanged(Editable s) {}
		});
		connect(a, "wrong");
		View overlay = a.findViewById(R.id.papadevice_login_menban);
		// The overlay turning GONE marks the end of the connect attempt; the checks below need it
		// finished.
		waitFor(() -> overlay.getVisibility() == View.GONE);
		// The hint returns to connecting after the failure, so the final text alone would hide the
		// failure.
		assertEquals("[连接中..., 连接失败, 连接中...]", hints.toString());
		assertEquals("检测密码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// Reading back the empty default shows that no password was stored.
		assertEquals("", SharedPreferencesUtils.getParam(a, "PaPa_5G1_pwd", ""));
	}

	@Test
	public void opensTheDeviceNetworksAtOnceWhenThePhoneIsOnIt() {
		onNetwork("PaPa_5G1");
		assertEquals(PaPaWifiActivity.class.getName(), shadowOf(open()).getNextStartedActivity().getComponent().getClassName());
	}
}
