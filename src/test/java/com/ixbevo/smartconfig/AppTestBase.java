package com.ixbevo.smartconfig;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbevo.smartconfig.util.MyAysncUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import papadevice.PaPaDevice;

/**
 * The host of the tests: the PaPa device stand-in on a free port with the app's device address
 * pointed at it, the phone's Wi-Fi through Robolectric's WifiManager shadow, and the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected PaPaDevice device;
	protected WifiManager wifi;

	@Before
	public void startHost() throws Exception {
		device = PaPaDevice.start(0, Paths.get("stubs/papa-device/networks.txt"));
		pointAppAt(device.port());
		wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	@After
	public void stopHost() {
		device.stop();
	}

	/** The device now sees the one open network ssid. */
	protected void deviceSeesOnly(String ssid) throws Exception {
		device.stop();
		device = PaPaDevice.start(0, new java.io.StringReader(ssid + "\t[ESS]\t\n"));
		pointAppAt(device.port());
	}

	/** The app's device address is this machine's port. */
	protected static void pointAppAt(int port) {
		System.setProperty("papa.device.url", "http://127.0.0.1:" + port);
	}

	/** The phone is on the network ssid; null: on none. */
	protected void onNetwork(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (ssid != null) {
			shadowOf(info).setSSID(ssid);
			shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		}
		shadowOf(wifi).setConnectionInfo(info);
	}

	protected void scan(ScanResult... results) {
		shadowOf(wifi).setScanResults(Arrays.asList(results));
	}

	protected static ScanResult hotspot(String ssid, String capabilities, int level) {
		return ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", capabilities, level, 2412);
	}

	protected static Intent intent(Class<? extends Activity> screen, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Integer) {
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			} else {
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
			}
		}
		return intent;
	}

	protected static <T extends Activity> T start(Class<T> screen, Object... extras) {
		return Robolectric.buildActivity(screen, intent(screen, extras)).setup().get();
	}

	/** Runs the main looper until done holds, as the phone would while its tasks finish. */
	protected static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper until no task of the app's is left running. */
	protected static void waitForTasks() {
		waitFor(() -> shadowOf(Looper.getMainLooper()).isIdle() && !taskRunning());
	}

	/** Waits, with the main looper not run, until the app's tasks have done their background part. */
	protected static void waitForBackgroundParts() throws InterruptedException {
		while (taskRunning()) {
			Thread.sleep(5);
		}
	}

	private static boolean taskRunning() {
		return Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getClass().getName().startsWith(MyAysncUtil.class.getName()));
	}

	/** The first-run guide lies on the anchor that screen() shows, its button takes it away, and the next start shows none. */
	protected static void guideShowsOnce(java.util.function.Supplier<View> screen) {
		View anchor = screen.get();
		java.util.ArrayList<View> button = new java.util.ArrayList<View>();
		anchor.findViewsWithText(button, "知道了", View.FIND_VIEWS_WITH_TEXT);
		button.get(0).performClick();
		org.junit.Assert.assertFalse(texts(anchor).contains("知道了"));
		org.junit.Assert.assertFalse(texts(screen.get()).contains("知道了"));
	}

	/** The next activity that screen starts, once it has. */
	protected static Intent started(Activity screen) {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The login screen that screen started next, and the network that it was handed. */
	protected static void opensLogin(Activity screen, Class<?> login, String ssid, String capabilities, int loginType) {
		Intent next = started(screen);
		org.junit.Assert.assertEquals(login.getName(), next.getComponent().getClassName());
		org.junit.Assert.assertEquals(ssid, next.getStringExtra("ssid"));
		org.junit.Assert.assertEquals(capabilities, next.getStringExtra("capabilities"));
		org.junit.Assert.assertEquals(loginType, next.getIntExtra("logintype", -1));
	}

	/** The texts that the shown views of v hold, in order. */
	protected static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			return text.length() > 0 ? text + "|" : "";
		}
		StringBuilder all = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				all.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return all.toString();
	}
}
