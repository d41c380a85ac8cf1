/*
 * Wraps the phone's WifiManager for the connect flow. getCipherType maps scan capabilities to one
 * of three types. createWifiInfo builds a matching configuration after removing any saved network
 * of the same name, and connectWeb adds that configuration and enables it. getCurrentNetWorkId and
 * getWifiConfiguration look networks up in a configured list that the caller passes in.
 */
package com.ixbevo.smartconfig.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * wifi管理类: the phone's Wi-Fi through WifiManager.
 */
public class WifiAdmin {
	/**getCipherType的结果, createWifiInfo按它生成配置*/
	public static final int TYPE_NO_PASSWD = 1;
	public static final int TYPE_WEP = 2;
	public static final int TYPE_WPA = 3;

	private WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		// Taken from the application context, so the manager does not keep an activity alive.
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public WifiManager getWifiManager() {
		return mWifiManager;
	}

	/**当前连接的网络名, 去掉WifiInfo加的引号*/
	public String getSSID() {
		// Example: WifiInfo reports "MyHome" in quotes, and this returns MyHome.
		return mWifiManager.getConnectionInfo().getSSID().replace("\"", "");
	}

	public void openWifi() {
		// Only ever turns Wi-Fi on, never off.
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	public void startScan() {
		mWifiManager.startScan();
	}

	/**按扫描结果的capabilities判断加密方式*/
	public int getCipherType(String capabilities) {
		// Checked in this order, so WEP wins when a string also names WPA. For example,
		// "[WPA2-PSK-CCMP][ESS]" gives TYPE_WPA and "[ESS]" gives TYPE_NO_PASSWD.
		if (capabilities.contains("WEP")) {
			return TYPE_WEP;
		} else if (capabilities.contains("WPA") || capabilities.contains("PSK")) {
			return TYPE_WPA;
		}
		return TYPE_NO_PASSWD;
	}

	/**生成该加密方式的配置; 同名的旧配置先删除, 让新密码生效*/
	public WifiConfiguration createWifiInfo(String ssid, String password, int type, WifiManager wifiManager) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration expects the SSID in double quotes.
		config.SSID = "\"" + ssid + "\"";
		// Only the first saved network with this name is removed.
		int oldId = getCurrentNetWorkId(ssid, wifiManager.getConfiguredNetworks());
		if (oldId != -1) {
			wifiManager.removeNetwork(oldId);
		}
		if (type == TYPE_WEP) {
			// A quoted key is read as ASCII text; only key slot 0 is used.
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		} else if (type == TYPE_WPA) {
			// A quoted value is a passphrase, from which the system derives the key.
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		return config;
	}

	/**添加配置并连接*/
	public boolean connectWeb(WifiConfiguration config) {
		int netId = mWifiManager.addNetwork(config);
		// Passing true asks the system to disable the other saved networks while it connects to
		// this one.
		return mWifiManager.enableNetwork(netId, true);
	}

	/**已保存网络中该网络名的networkId, 没有则-1*/
	public int getCurrentNetWorkId(String ssid, List<WifiConfiguration> configurations) {
		if (configurations != null) {
			for (WifiConfiguration wc : configurations) {
				// Quotes are stripped before comparing, so ssid is passed bare.
				if (wc.SSID != null && wc.SSID.replace("\"", "").equals(ssid)) {
					return wc.networkId;
				}
			}
		}
		return -1;
	}

	public WifiConfiguration getWifiConfiguration(int networkId, List<WifiConfiguration> configurations) {
		// Returns null when no entry has this id.
		for (WifiConfiguration wc : configurations) {
			if (wc.networkId == networkId) {
				return wc;
			}
		}
		return null;
	}

	/**不保存: 删除该网络*/
	public void nosaveWifi(int networkId) {
		mWifiManager.removeNetwork(networkId);
		// saveConfiguration makes the removal persist.
		mWifiManager.saveConfiguration();
	}

	/**断开该网络*/
	public void disconnectWifi(int networkId) {
		mWifiManager.disableNetwork(networkId);
		// disableNetwork stops the network from being picked again automatically, and disconnect
		// drops the current link.
		mWifiManager.disconnect();
	}
}
