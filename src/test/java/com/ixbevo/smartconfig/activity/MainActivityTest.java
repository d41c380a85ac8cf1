/*
 * Checks the start screen twice in one test. On a PaPa hotspot its use button opens home and
 * finishes the screen; on another network it opens the Wi-Fi list with type 0. The connect text
 * then opens a web page through ACTION_VIEW.
 */
package com.ixbevo.smartconfig.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.ixbevo.smartconfig.AppTestBase;
import com.ixbevo.smartconfig.R;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

	@Test
	public void showsTheNetworkAndOpensHomeOnPaPaTheHotspotsElsewhereAndTheTutorial() {
		onNetwork("PaPa_5G1");
		MainActivity main = start(MainActivity.class);
		assertEquals("PaPa_5G1", ((TextView) main.findViewById(R.id.main_wifi_tv)).getText().toString());
		main.findViewById(R.id.main_use_btn).performClick();
		assertEquals(HomeActivity.class.getName(), started(main).getComponent().getClassName());
		assertTrue(main.isFinishing());

		onNetwork("MyHome");
		main = start(MainActivity.class);
		assertEquals("MyHome", ((TextView) main.findViewById(R.id.main_wifi_tv)).getText().toString());
		main.findViewById(R.id.main_use_btn).performClick();
		Intent next = started(main);
		assertEquals(WifiActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("type", -1));

		main.findViewById(R.id.main_connect_tv).performClick();
		next = started(main);
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		// Only the http scheme of the opened address is checked.
		assertTrue(next.getDataString().startsWith("http"));
	}
}
