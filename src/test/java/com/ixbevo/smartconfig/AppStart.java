package com.ixbevo.smartconfig;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a phone does, with Robolectric as the host (README: the start command). The
 * phone is on the network -Dphone.ssid (default MyHome) and sees a PaPa hotspot; the PaPa device
 * stand-in answers. Follows each screen that a screen starts and prints each one's texts.
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		onNetwork(System.getProperty("phone.ssid", "MyHome"));
		scan(hotspot("PaPa_5G1", "[WPA2-PSK-CCMP][ESS]", -45), hotspot("MyHome", "[WPA2-PSK-CCMP][ESS]", -60));
		Context app = RuntimeEnvironment.getApplication();
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (next != null) {
			Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen, next).setup().get();
			next = null;
			// lets the screen's tasks finish, or follows the screen it starts
			for (long end = System.currentTimeMillis() + 3000; next == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(activity).getNextStartedActivity();
			}
			System.out.println(screen.getSimpleName() + ": " + texts(activity.getWindow().getDecorView()));
		}
	}
}
