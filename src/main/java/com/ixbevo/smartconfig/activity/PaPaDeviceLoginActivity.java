/*
 * Lets the user type the password for one chosen network and join it. onCreate reads ssid,
 * capabilities and logintype from the extras, derives the cipher type, shows the SSID, and opens
 * PaPaWifiActivity if the device already reports that SSID. The connect button runs connectDevice:
 * it shows an overlay, configures and connects in the background, waits 5 s and probes the device
 * URL. On success it shows a success hint for 0.5 s, saves the password under "<ssid>_pwd" (the
 * key the device list reads on later taps), opens PaPaWifiActivity and finishes. On failure it
 * shows a failure hint for 0.5 s, then resets and hides the overlay.
 */
package com.ixbevo.smartconfig.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixbevo.smartconfig.R;
import com.ixbevo.smartconfig.util.LogUtil;
import com.ixbevo.smartconfig.util.MyAysncUtil;
import com.ixbevo.smartconfig.util.SharedPreferencesUtils;
import com.ixbevo.smartconfig.util.ToastUtil;
import com.ixbevo.smartconfig.util.WebParseUtil;
import com.ixbevo.smartconfig.util.WifiAdmin;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class PaPaDeviceLoginActivity extends Activity implements View.OnClickListener{
	private String ssid;
	/**
	 * Cipher type derived once from capabilities in onCreate and reused for every connect attempt.
	 */
	private int type;
	private EditText et_device_password;
	private ImageView device_login_isshowpwd_ibtn;
	private Button device_btn_lianjie;
	private TextView tv_wifi_name;
	private View inflate;
	private FrameLayout frameLayout;
	private int loginType;
	private WifiAdmin wifiAdmin;
	private WifiConfiguration wifiInfo;
	private String capabilities;
	/**
	 * HTTP status of the device probe, written in doinTask and read in postTask.
	 */
	private int code;
	private LinearLayout papadevice_login_menban;
	private ImageView wifihint_iv;
	private ProgressBar wifihint_pb;
	private TextView wifihint_tv;
	private static final String TAG = PaPaDeviceLoginActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.papadevice_login);
		initView();
		UmengUpdateAgent.update(this);

		// getIntent
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		ssid = bundle.getString("ssid");
		capabilities = bundle.getString("capabilities");
		loginType = bundle.getInt("logintype");
		type = wifiAdmin.getCipherType(capabilities);
		initData();

		// Compares the reported SSID as returned, without stripping quotes; this screen is not
		// finished here, so it stays on the back stack.
		if (wifiAdmin.getSSID().equals(ssid)) {
			startActivity(new Intent(this, PaPaWifiActivity.class));
		}
	}

	private void initData() {
		tv_wifi_name.setText(ssid);
	}

	private void initView() {
		// Created here because onCreate calls getCipherType right after initView returns.
		wifiAdmin = new WifiAdmin(this);
		et_device_password = (EditText) findViewById(R.id.et_device_password);
		device_login_isshowpwd_ibtn = (ImageView) findViewById(R.id.device_login_isshowpwd_ibtn);
		device_btn_lianjie = (Button) findViewById(R.id.device_btn_lianjie);
		tv_wifi_name = (TextView) findViewById(R.id.tv_wifi_name);
		device_login_isshowpwd_ibtn.setOnClickListener(this);
		device_btn_lianjie.setOnClickListener(this);
		papadevice_login_menban = (LinearLayout) findViewById(R.id.papadevice_login_menban);
		wifihint_iv = (ImageView) findViewById(R.id.wifihint_iv);
		wifihint_pb = (ProgressBar) findViewById(R.id.wifihint_pb);
		wifihint_tv = (TextView) findViewById(R.id.wifihint_tv);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_login_isshowpwd_ibtn:
			// Only the bare visible-password type counts as shown; after hiding, the type is
			// CLASS_TEXT plus PASSWORD, so the next tap shows the password again.
			if (et_device_password.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
				et_device_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				device_login_isshowpwd_ibtn.setImageResource(R.drawable.hintpwd);
			} else {
				et_device_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				device_login_isshowpwd_ibtn.setImageResource(R.drawable.showpwd);
			}
			break;
		case R.id.device_btn_lianjie:
			connectDevice();
			break;

		default:
			break;
		}
	}

	private void connectDevice() {
		new MyAysncUtil() {
			@Override
			public void preTask() {
				papadevice_login_menban.setVisibility(View.VISIBLE);
				wifihint_tv.setText("连接中...");
			}

			@Override
			public void doinTask() {
				wifiInfo = wifiAdmin.createWifiInfo(ssid, et_device_password.getText().toString(), type, wifiAdmin.getWifiManager());
				wifiAdmin.connectWeb(wifiInfo);
				// This log statement itself calls addNetwork and enableNetwork, so the
				// configuration is added and enabled here as a side effect; removing the line
				// would change the connection behaviour.
				LogUtil.e(TAG, "login***" + "doinTask" + wifiAdmin.getWifiManager().enableNetwork(wifiAdmin.getWifiManager().addNetwork(wifiInfo), true));
				LogUtil.e(TAG, "login***" + "doinTask" + wifiAdmin.getWifiManager().getConnectionInfo().getSupplicantState().toString());
				// Waits 5 s for the connection before probing, with 10 s connect and read timeouts
				// after that.
				SystemClock.sleep(5000);
				try {
					URL url = new URL(WebParseUtil.getDeviceUrl());
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setReadTimeout(10 * 1000);
					conn.setConnectTimeout(10 * 1000);
					code = conn.getResponseCode();
					conn.disconnect();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (ProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void postTask() {
				// Same success rule as the device list: a 200 reply or the Wi-Fi now reporting
				// this SSID.
				if (code == HttpURLConnection.HTTP_OK || ssid.equals(wifiAdmin.getSSID().replace("\"", ""))) {
					new MyAysncUtil() {
						@Override
						public void preTask() {
							wifihint_pb.setVisibility(View.GONE);
							wifihint_iv.setVisibility(View.VISIBLE);
							wifihint_tv.setText("连接成功");
						}

						@Override
						public void doinTask() {
							SystemClock.sleep(500);
						}
						@Override
						public void postTask() {
							papadevice_login_menban.setVisibility(View.GONE);
							// The password is stored only after a successful join, under the key
							// the device list reads when reconnecting.
							SharedPreferencesUtils.setParam(PaPaDeviceLoginActivity.this, ssid + "_pwd", et_device_password.getText().toString());
							startActivity(new Intent(PaPaDeviceLoginActivity.this, PaPaWifiActivity.class));
							finish();
						}
					}.excute();
				} else {
					new MyAysncUtil() {
						@Override
						public void preTask() {
							wifihint_pb.setVisibility(View.GONE);
							wifihint_iv.setVisibility(View.VISIBLE);
							wifihint_iv.setImageResource(R.drawable.fail);
							wifihint_tv.setText("连接失败");
						}

						@Override
						public void doinTask() {
							SystemClock.sleep(500);
						}

						@Override
						public void postTask() {
							// Resets the overlay to its connecting state (spinner shown, success
							// icon) so the next attempt starts looking the same as the first.
							wifihint_pb.setVisibility(View.VISIBLE);
							wifihint_iv.setVisibility(View.GONE);
							wifihint_iv.setImageResource(R.drawable.success);
							wifihint_tv.setText("连接中...");
							papadevice_login_menban.setVisibility(View.GONE);
						}
					}.excute();
					// The toast appears at once, while the failure hint is still on screen.
					ToastUtil.setToastText(PaPaDeviceLoginActivity.this, "检测密码");
				}
			}
		}.excute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
