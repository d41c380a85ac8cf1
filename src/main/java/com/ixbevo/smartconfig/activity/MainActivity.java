/*
 * Entry screen that shows the Wi‑Fi network the phone is on and sends the user on to the next
 * step. onStart reads the SSID again each time the screen becomes visible. The use button shows a
 * progress hint and waits briefly on an async task. After the wait it opens HomeActivity if the
 * current SSID contains "PaPa", and otherwise opens WifiActivity in device‑scan mode. The connect
 * text opens a tutorial page in a browser, and onResume/onPause report sessions to Umeng
 * analytics.
 */
package com.ixbevo.smartconfig.activity;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixbevo.smartconfig.R;
import com.ixbevo.smartconfig.util.LogUtil;
import com.ixbevo.smartconfig.util.MyAysncUtil;
import com.ixbevo.smartconfig.util.WifiAdmin;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends Activity implements View.OnClickListener {

	private final String TAG = MainActivity.class.getSimpleName();
	private ProgressBar mainpb;

	private LinearLayout mainloadanimationll;
	private ImageView imageView;
	ObjectAnimator customAnim;
	/**
	 * Set in initView and used only to check whether Wi‑Fi is switched on.
	 */
	private WifiManager mWifiManager;
	private Button mainusebtn;
	private TextView mainhinttv, mainwifitv;
	/**
	 * SSID with its quotes stripped, refreshed on every onStart.
	 */
	private String nowwifiname;
	private TextView mainconnecttv;
	private WifiAdmin wifiAdmin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// hides the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to come before setContentView, or the window feature cannot be
		// applied.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must run here, because onStart reads mWifiManager and mainwifitv.
		initView();
		//友盟
		UmengUpdateAgent.update(this);
	}

	private void initView() {
		mainhinttv = (TextView) findViewById(R.id.main_hint_tv);
		imageView = (ImageView) findViewById(R.id.activity_iv);
		mainloadanimationll = (LinearLayout) findViewById(R.id.main_loadanimation_ll);

		mainusebtn = (Button) findViewById(R.id.main_use_btn);

		mainconnecttv = (TextView) findViewById(R.id.main_connect_tv);

		mainwifitv = (TextView) findViewById(R.id.main_wifi_tv);
		mainpb = (ProgressBar) findViewById(R.id.main_pb);

		wifiAdmin = new WifiAdmin(this);
		mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

		mainusebtn.setOnClickListener(this);
		mainconnecttv.setOnClickListener(this);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void onStart() {
		super.onStart();

		if (mWifiManager.isWifiEnabled()) {
			// The SSID comes wrapped in double quotes, so a network PaPa_01 arrives as "PaPa_01"
			// and is shown as PaPa_01.
			nowwifiname = new WifiAdmin(this).getSSID().replace("\"", "");
			// An SSID containing "0x" is treated as having no connection.
			if (!nowwifiname.contains("0x")) {
				mainwifitv.setText(nowwifiname);
			} else {
				mainwifitv.setText("没有连接上WiFi");
			}
			LogUtil.e(TAG, "main" + nowwifiname);
		} else {
			mainwifitv.setText("没有打开WiFi");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.main_use_btn:
				mainhinttv.setVisibility(View.VISIBLE);
				mainpb.setVisibility(View.VISIBLE);

				// The SSID is read again at click time, so a network change since onStart is seen.
				// The match is case‑sensitive: "PaPa_7" goes to HomeActivity, but "papa_7" goes to
				// the scan screen.
				if (new WifiAdmin(this).getSSID().replace("\"", "").contains("PaPa")) {
					LogUtil.e(TAG, "是papa设备吗");
					new MyAysncUtil() {
						@Override
						public void doinTask() {
							// The 2 s sleep keeps the progress hint on screen before switching.
							// The other branch waits 1 s.
							SystemClock.sleep(2000);

						}

						@Override
						public void preTask() {

						}

						@Override
						public void postTask() {
							mainpb.setVisibility(View.INVISIBLE);
							Intent intent = new Intent(MainActivity.this, HomeActivity.class);
							startActivity(intent);
							// Finishing removes this screen from the back stack. In the scan
							// branch it stays, so Back returns here.
							finish();
						}
					}.excute();

				} else {
					new MyAysncUtil() {
						@Override
						public void doinTask() {
							SystemClock.sleep(1000);

						}

						@Override
						public void preTask() {

						}

						@Override
						public void postTask() {
							mainpb.setVisibility(View.INVISIBLE);
							Intent intent = new Intent(MainActivity.this, WifiActivity.class);
							Bundle bundle = new Bundle();
							// The "type" extra tells WifiActivity to open in device‑scan mode.
							bundle.putInt("type", WifiActivity.SCANPAPADEVICE);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}.excute();
				}
				break;
			case R.id.main_connect_tv:
				LogUtil.e(TAG, "可以点吗"
				);
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("http://www.device-help.example/tutorial/pa02/index.html");
				intent.setData(content_url);
				startActivity(intent);
				break;


		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Resets the hint and progress bar so the screen is clean when the user comes back from
		// WifiActivity.
		mainpb.setVisibility(View.INVISIBLE);
		mainhinttv.setVisibility(View.INVISIBLE);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


}
