package com.ixbevo.smartconfig.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.ixbevo.smartconfig.AppTestBase;
import com.ixbevo.smartconfig.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class PaPaLoginActivityTest extends AppTestBase {

	private PaPaLoginActivity login(String ssid, String capabilities, String password) {
		PaPaLoginActivity screen = start(PaPaLoginActivity.class, "ssid", ssid, "capabilities", capabilities, "logintype", 2);
		screen.et_password.setText(password);
		return screen;
	}

	@Test
	public void theRightPasswordJoinsAndAWrongOneIsForgotten() {
		PaPaLoginActivity screen = login("HomeRouter", "[WPA2-PSK-CCMP][ESS]", "home1234");
		screen.btn_lianjie.performClick();
		Intent next = started(screen);
		assertEquals(PaPaWifiActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("已连接", device.state("HomeRouter"));

		screen = login("办公室", "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]", "office000");
		List<String> shown = new ArrayList<>();
		((TextView) screen.findViewById(R.id.wifihint_tv)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		screen.btn_lianjie.performClick();
		waitFor(() -> "请重启PaPa手机投影或者重置".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shown.toString(), shown.contains("连接失败"));
		assertNull(device.state("办公室"));
	}
}
