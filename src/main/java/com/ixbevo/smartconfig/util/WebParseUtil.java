package com.ixbevo.smartconfig.util;

import com.ixbevo.smartconfig.bean.MyWifiInfo;
import com.ixbevo.smartconfig.bean.StateWifiInfo;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Client of the PaPa device's web pages. Pages are tables with one network a row, read with
 * jsoup; requests are form posts. Where the device can't be reached every result is empty, never
 * null. Each call blocks, so call it off the main thread.
 */
public class WebParseUtil {
	private static final int TIMEOUT = 5 * 1000;

	// Text of the device page read last
	private volatile StringBuilder buffer = new StringBuilder();

	/** The device's address, from the system property "papa.device.url". */
	public static String getDeviceUrl() {
		return System.getProperty("papa.device.url", "http://192.168.49.1");
	}

	/** Networks that the device sees: name and capabilities. */
	public List<MyWifiInfo> getConnectDevice() {
		List<MyWifiInfo> list = new ArrayList<MyWifiInfo>();
		for (String[] row : cells("/scan.html")) {
			MyWifiInfo info = new MyWifiInfo();
			info.setWifiName(row[0]);
			info.setEncryptionType(row[1]);
			list.add(info);
		}
		return list;
	}

	/** Networks that the device has saved, by name. */
	public HashMap<String, StateWifiInfo> getStateWifi() {
		HashMap<String, StateWifiInfo> map = new HashMap<String, StateWifiInfo>();
		for (StateWifiInfo info : getSaveStateWifi()) {
			map.put(info.getWifiName(), info);
		}
		return map;
	}

	/** Networks that the device has saved, with their states: 已连接, 已保存 or 获取IP中. */
	public List<StateWifiInfo> getSaveStateWifi() {
		List<StateWifiInfo> list = new ArrayList<StateWifiInfo>();
		for (String[] row : cells("/saved.html")) {
			StateWifiInfo info = new StateWifiInfo();
			info.setWifiName(row[0]);
			info.setCurrentState(row[1]);
			list.add(info);
		}
		return list;
	}

	public StringBuilder getBuffer() {
		return buffer;
	}

	/** State of ssid in list, "" where it is not there. */
	public String getCurrentInfoState(List<StateWifiInfo> list, String ssid) {
		for (StateWifiInfo info : list) {
			if (info.getWifiName().equals(ssid)) {
				return info.getCurrentState();
			}
		}
		return "";
	}

	public boolean isCurrentInfoState(List<StateWifiInfo> list, String ssid) {
		for (StateWifiInfo info : list) {
			if (info.getWifiName().equals(ssid)) {
				return true;
			}
		}
		return false;
	}

	/** "<language>]<password>", or "" where the device gives no answer. */
	public String getSetttingInfo() {
		String language = null;
		String password = null;
		for (String[] row : cells("/setting.html")) {
			if ("language".equals(row[0])) {
				language = row[1];
			} else if ("password".equals(row[0])) {
				password = row[1];
			}
		}
		if (language == null || password == null) {
			return "";
		}
		return language + "]" + password;
	}

	/** Asks the device to join a saved network. */
	public void connectWifiForPaPa(String ssid) {
		post("join", ssid);
	}

	public void disconnectWifiForPaPa(String ssid) {
		post("leave", ssid);
	}

	/** Asks the device to forget a saved network. */
	public void cancalSaveState(String ssid) {
		post("forget", ssid);
	}

	// The first two cells of each row of a device page; none where it can't be read
	private List<String[]> cells(String path) {
		List<String[]> rows = new ArrayList<String[]>();
		try {
			Document doc = Jsoup.connect(getDeviceUrl() + path).timeout(TIMEOUT).get();
			buffer = new StringBuilder(doc.text());
			for (Element tr : doc.select("tr")) {
				Elements tds = tr.select("td");
				if (tds.size() >= 2) {
					rows.add(new String[] {tds.get(0).wholeText(), tds.get(1).wholeText()});
				}
			}
		} catch (IOException e) {
			buffer = new StringBuilder();
		}
		return rows;
	}

	// Sent from a thread of its own, waited for: the screens also call it on the main thread,
	// where Android allows no network
	private void post(final String action, final String ssid) {
		Thread request = new Thread() {
			@Override
			public void run() {
				try {
					Jsoup.connect(getDeviceUrl() + "/cgi-bin/wifi.cgi").timeout(TIMEOUT)
							.data("action", action).data("ssid", ssid).post();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		request.start();
		try {
			request.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
