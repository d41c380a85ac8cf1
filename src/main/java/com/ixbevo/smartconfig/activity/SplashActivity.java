/*
 * Shows a splash screen and routes by the current Wi-Fi name. If the SSID, with double quotes
 * removed, contains "PaPa", it opens PaPaWifiActivity with type 1. Otherwise it opens
 * PaPaDeviceActivity with type SCANPAPADEVICE. Both branches wait one second in doinTask, start
 * the target in postTask and then finish this activity so it is left off the back stack.
 */
package com.ixbevo.smartconfig.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.ixbevo.smartconfig.R;
import com.ixbevo.smartconfig.util.LogUtil;
import com.ixbevo.smartconfig.util.MyAysncUtil;
import com.ixbevo.smartconfig.util.WifiAdmin;

public class SplashActivity extends Activity {
	private static final String TAG = SplashActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
		WifiAdmin wifiAdmin = new WifiAdmin(this);
		String currentWifi = wifiAdmin.getSSID().replace("\"", "");
		// The match is case-sensitive: a quoted PaPa_01 is stripped and matches, while papa_01
		// does not.
		if(currentWifi.contains("PaPa")){
			LogUtil.e(TAG, "是papa设备吗");
			new MyAysncUtil(){

				@Override
				public void doinTask() {
					SystemClock.sleep(1000);
				}

				@Override
				public void preTask() {
				}

				@Override
				public void postTask() {
					Intent intent = new Intent(SplashActivity.this,PaPaWifiActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("type", 1);
					intent.putExtras(bundle);
					SplashActivity.this.startActivity(intent);
					SplashActivity.this.finish();
				}
				
			}.excute();
		}else{
			new MyAysncUtil(){

				@Override
				public void doinTask() {
					SystemClock.sleep(1000);
				}

				@Override
				public void preTask() {
				}

				@Override
				public void postTask() {
					Intent intent = new Intent(SplashActivity.this,PaPaDeviceActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("type", PaPaDeviceActivity.SCANPAPADEVICE);
					intent.putExtras(bundle);
					SplashActivity.this.startActivity(intent);
					SplashActivity.this.finish();
				}
				
			}.excute();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

}
