/*
 * Tests the screen that sends a router's password to the device and then watches the device's
 * saved-network page for the router's state. Two tests swap in a small local HTTP server that
 * counts connect requests and serves a saved page whose state for the router follows a script; the
 * third uses the shared test device. They check that a login after a two-step success still sends
 * a new connect, that a state stuck at saved ends in the reset toast, and that a wrong password is
 * forgotten.
 */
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
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PaPaLoginActivityTest extends AppTestBase {

	private PaPaLoginActivity login(String ssid, String capabilities, String password) {
		// Each screen starts with logintype 2 and the password already typed, so tests only need
		// the connect click.
		PaPaLoginActivity screen = start(PaPaLoginActivity.class, "ssid", ssid, "capabilities", capabilities, "logintype", 2);
		screen.et_password.setText(password);
		return screen;
	}

	// A device whose saved page gives ssid the states in turn, then keeps the last; it counts connect requests
	private static HttpServer scriptedDevice(AtomicInteger connects, String ssid, String... states) throws Exception {
		// Port 0 lets the system pick a free loopback port, which pointAppAt then hands to the
		// app.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		AtomicInteger reads = new AtomicInteger();
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			String page = "";
			if (path.equals("/cgi-bin/connect.cgi")) {
				connects.incrementAndGet();
			} else if (path.equals("/saved.html")) {
				// Math.min keeps the last state for all later reads: with two states, reads 0, 1,
				// 2 and on give the first, the second, the second.
				page = "<table><tr><td>" + ssid + "</td><td>" + states[Math.min(reads.getAndIncrement(), states.length - 1)] + "</td></tr></table>";
			}
			byte[] body = page.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			// The declared length is the byte count of the UTF-8 body, not the string length,
			// since the page holds Chinese text.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		pointAppAt(server.getAddress().getPort());
		return server;
	}

	@Test
	public void aLaterLoginConnectsAgainAfterOneThatTookTwoTries() throws Exception {
		AtomicInteger connects = new AtomicInteger();
		HttpServer server = scriptedDevice(connects, "HomeRouter", "获取IP中", "已连接");
		try {
			PaPaLoginActivity first = login("HomeRouter", "[WPA2-PSK-CCMP][ESS]", "home1234");
			first.btn_lianjie.performClick();
			started(first);
			// Counting from here makes the assertion about the second login's requests alone.
			int before = connects.get();
			PaPaLoginActivity again = login("HomeRouter", "[WPA2-PSK-CCMP][ESS]", "home1234");
			again.btn_lianjie.performClick();
			started(again);
			assertTrue(connects.get() > before);
		} finally {
			// Stopping with no delay frees the port whatever the test's result.
			server.stop(0);
		}
	}

	@Test
	public void aDeviceThatKeepsTheNetworkAfterCancelsStillEndsTheFailure() throws Exception {
		// The router's state stays 已保存 on every read and never turns joined, yet the attempt must
		// still end in the reset toast.
		HttpServer server = scriptedDevice(new AtomicInteger(), "HomeRouter", "已保存");
		try {
			login("HomeRouter", "[WPA2-PSK-CCMP][ESS]", "wrong").btn_lianjie.performClick();
			waitFor(() -> "请重启PaPa手机投影或者重置".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void theRightPasswordJoinsAndAWrongOneIsForgotten() {
		PaPaLoginActivity screen = login("HomeRouter", "[WPA2-PSK-CCMP][ESS]", "home1234");
		screen.btn_lianjie.performClick();
		Intent next = started(screen);
		assertEquals(PaPaWifiActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("已连接", device.state("HomeRouter"));

		// The device does not join 办公室 with this wrong password, so the test waits for the reset
		// toast and checks that the hint once read 连接失败.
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
		// A null state means the device no longer keeps the network at all.
		assertNull(device.state("办公室"));
	}
}
