/*
 * Plain data holder that pairs a Wi-Fi network's name with a current-state string, exposed through
 * getters and setters.
 */
package com.ixbevo.smartconfig.bean;

public class StateWifiInfo {
	private String currentState;
	private String wifiName;
	public String getCurrentState() {
		return currentState;
	}
	public void setCurrentState(String currentState) {
		this.currentState = currentState;
	}
	public String getWifiName() {
		return wifiName;
	}
	public void setWifiName(String wifiName) {
		this.wifiName = wifiName;
	}
}
