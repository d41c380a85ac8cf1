/*
 * Plain data holder that pairs a Wi-Fi network's name with its encryption type as strings, with a
 * getter and setter for each.
 */
package com.ixbevo.smartconfig.bean;

public class MyWifiInfo {
	private String encryptionType;
	private String wifiName;
	public String getEncryptionType() {
		return encryptionType;
	}
	public void setEncryptionType(String encryptionType) {
		this.encryptionType = encryptionType;
	}
	public String getWifiName() {
		return wifiName;
	}
	public void setWifiName(String wifiName) {
		this.wifiName = wifiName;
	}
}
