/*
 * Lists nearby Wi-Fi access points whose SSID contains "papa" in any letter case, and lets the
 * user join one. onStart turns Wi-Fi on and requests a scan, then refresh runs dealData to filter
 * the latest scan results into usedlist and loadData to bind them to the list view, marking the
 * network currently connected. Tapping the connected entry goes straight to PaPaWifiActivity.
 * Tapping another entry disconnects, reconnects with the password saved under "<ssid>_pwd" and
 * probes the device URL; on success it opens PaPaWifiActivity, otherwise failDealWith sends the
 * SSID to PaPaDeviceLoginActivity. The shared fields usedlist, mWifiInfo and code carry data
 * between these steps.
 */
package com.ixbevo.smartconfig.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixbevo.smartconfig.R;
import com.ixbevo.smartconfig.adapter.MyBaseAdapter;
import com.ixbevo.smartconfig.util.LogUtil;
import com.ixbevo.smartconfig.util.MyAysncUtil;
import com.ixbevo.smartconfig.util.SharedPreferencesUtils;
import com.ixbevo.smartconfig.util.WebParseUtil;
import com.ixbevo.smartconfig.util.WifiAdmin;
import com.ixbevo.smartconfig.viewholder.PaPaDeviceViewHolder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PaPaDeviceActivity extends Activity implements View.OnClickListener {
	public static final int FORPAPANET = 1;
	public static final int SCANPAPADEVICE = 0;
	private int type;
	private Intent intent;
	private WifiManager wifiManager;
	private final String TAG = "PaPaDeviceActivity";
	private WebParseUtil webParseUtil;
	public ListView listView;
	private WifiAdmin wifiAdmin;
	private List<ScanResult> scanlist;
	private Bundle bundle;
	public MyBaseAdapter myBaseAdapter;
	public ImageView btn_load;
	/**
	 * Guards the reload button: a reload starts only while this is LOADED, and it stays LOADING
	 * for the whole delayed refresh, so taps during that time are ignored.
	 */
	private String currentLoad = LOADED;
	private static final String LOADING = "doing";
	private static final String LOADED = "done";
	public TextView tv_shop;
	/**
	 * Filtered scan results; the adapter and both click paths index into it by list position, so
	 * it must stay in step with the rows shown.
	 */
	private List<ScanResult> usedlist = new ArrayList<ScanResult>();
	private List<WifiConfiguration> mWifiConfiguration;
	public TextView tv_jiaocheng;
	private WifiConfiguration wifiInfo;
	/**
	 * HTTP status of the device probe, written in doinTask and read in postTask of the same tap.
	 */
	private int code;
	private List<ScanResult> cflist = new ArrayList<ScanResult>();
	public static String CurrentSsid = "";
	private List<WifiConfiguration> usedcflist = new ArrayList<WifiConfiguration>();
	private LinearLayout papa_device_menban;
	private WifiInfo mWifiInfo;
	private FrameLayout frameLayout;
	private ImageView wifihint_iv;
	private ProgressBar wifihint_pb;
	private TextView wifihint_tv;
	private View dialog_inflate;
	private AlertDialog.Builder builder;
	private AlertDialog show;
	private Button dialogNosaveBtn;
	private Button dialogCancleBtn;
	private Button dialogConnectBtn;
	private TextView dialogWifinameTv;
	private int CurrentNetWorkId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.papa_device);
		UmengUpdateAgent.update(this);
		initView();
		webParseUtil = new WebParseUtil();

		// getType
		intent = this.getIntent();
		bundle = intent.getExtras();
		// The launching intent must carry extras; this bundle is also reused by failDealWith to
		// forward the chosen network to the login screen.
		type = bundle.getInt("type");

		wifiAdmin = new WifiAdmin(this);
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// mWifiInfo is set by loadData during onStart, before any tap; WifiInfo reports
				// the SSID in quotes, so they are stripped first, e.g. "\"PaPa_01\"" becomes
				// PaPa_01.
				if (mWifiInfo.getSSID().replace("\"", "").equals(usedlist.get(position).SSID)) {
					LogUtil.e(TAG, "当前连接wifi**" + usedlist.get(position).SSID);
					intent = new Intent(PaPaDeviceActivity.this, PaPaWifiActivity.class);
					startActivity(intent);
					finish();
				} else {
					new MyAysncUtil() {

						@Override
						public void preTask() {
							wifiAdmin.getWifiManager().disconnect();
							papa_device_menban.setVisibility(View.VISIBLE);
							wifihint_tv.setText("连接中...");
						}

						@Override
						public void doinTask() {
							// Builds a configuration from the SSID, the password stored for it
							// (with "12345678" passed as the fallback) and the cipher type derived
							// from the access point's capabilities string.
							wifiInfo = wifiAdmin.createWifiInfo(usedlist.get(position).SSID, (String) SharedPreferencesUtils.getParam(PaPaDeviceActivity.this,
									usedlist.get(position).SSID + "_pwd", "12345678"),
									wifiAdmin.getCipherType(usedlist.get(position).capabilities), wifiAdmin.getWifiManager());
							wifiAdmin.connectWeb(wifiInfo);
							// Gives the connection 7.5 s before probing; the probe itself can then
							// take up to 10 s to connect and 10 s to read.
							SystemClock.sleep(7500);
							try {
								URL url = new URL(WebParseUtil.getDeviceUrl());
								HttpURLConnection conn = (HttpURLConnection) url.openConnection();
								conn.setRequestMethod("GET");
								conn.setReadTimeout(10 * 1000);
								conn.setConnectTimeout(10 * 1000);
								// Any reply is recorded, but only 200 counts as success below; an
								// exception skips this assignment.
								code = conn.getResponseCode();
								conn.disconnect();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void postTask() {
							// Either a 200 from the device or the Wi-Fi reporting the tapped SSID
							// is enough to treat the join as successful.
							if (code == HttpURLConnection.HTTP_OK || usedlist.get(position).SSID.equals(wifiAdmin.getSSID().replace("\"", ""))) {
								startActivity(new Intent(PaPaDeviceActivity.this, PaPaWifiActivity.class));
								finish();
								LogUtil.e(TAG, "login连接上了");
							} else {
								// Otherwise the saved password is assumed wrong and the user is
								// sent to enter one.
								failDealWith(position);
							}

						}
					}.excute();

				}

			}

		});
	}

	/**
	 * Shows the password-error hint for 0.5 s, hides the overlay, then opens the login screen with
	 * ssid, capabilities and logintype 1 added to this activity's own bundle, so "type" is
	 * forwarded too, and closes this screen.
	 */
	private void failDealWith(int position) {
		new MyAysncUtil() {
			@Override
			public void preTask() {
				wifihint_tv.setText("密码错误,重新登录");
			}

			@Override
			public void doinTask() {
				SystemClock.sleep(500);
			}

			@Override
			public void postTask() {
				papa_device_menban.setVisibility(View.GONE);
				LogUtil.e(TAG, "即将连接wifi**" + usedlist.get(position).SSID);
				intent = new Intent(PaPaDeviceActivity.this, PaPaDeviceLoginActivity.class);
				bundle.putString("ssid", usedlist.get(position).SSID);
				bundle.putString("capabilities", usedlist.get(position).capabilities);
				bundle.putInt("logintype", 1);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();

			}
		}.excute();
	}

	/**
	 * startScan only requests a scan; getScanResults returns the last completed results, so a new
	 * scan may only appear on a later refresh. The filter keeps names such as "PaPa_5G" and drops
	 * "HomeNet".
	 */
	public void dealData() {
		wifiAdmin.startScan();
		scanlist = wifiManager.getScanResults();
		mWifiConfiguration = wifiManager.getConfiguredNetworks();
		if (scanlist.size() == 0) {
			LogUtil.e(TAG, "scanlist为空");

		}
		// Cleared in place rather than replaced, because the adapter holds this same list object.
		usedlist.clear();
		for (ScanResult sr : scanlist) {
			if (sr.SSID.toLowerCase().contains("papa")) {
				usedlist.add(sr);
			}
		}

	}

	/**
	 * Wi-Fi is switched on in preTask and the scan requested in the background; postTask does
	 * nothing, so results are picked up by the next refresh.
	 */
	public void openScan() {
		new MyAysncUtil() {
			@Override
			public void preTask() {
				wifiAdmin.openWifi();
				LogUtil.e(TAG, "开启了");
			}

			@Override
			public void doinTask() {
				wifiAdmin.startScan();
				LogUtil.e(TAG, "扫描");
			}

			@Override
			public void postTask() {
			}
		}.excute();

	}

	/**
	 * The adapter is built only once at least one device has been found; later calls reuse it.
	 * With no devices and no adapter, only the connection info is updated.
	 */
	private void loadData() {
		mWifiInfo = wifiManager.getConnectionInfo();
		if (myBaseAdapter == null && usedlist.size() > 0) {
			myBaseAdapter = new MyBaseAdapter<ScanResult>(usedlist) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					if (convertView == null) {
						convertView = View.inflate(PaPaDeviceActivity.this, R.layout.papa_device_item, null);
					}
					PaPaDeviceViewHolder viewHolder = PaPaDeviceViewHolder.getViewHolder(convertView);
					// Labels the row whose SSID equals the connected network's, quotes removed.
					if (usedlist.get(position).SSID.equals(mWifiInfo.getSSID().replace("\"", ""))) {
						viewHolder.getTv_device_state().setText("已连接");
						LogUtil.e(TAG, "**" + mWifiInfo.getSSID());
					} else {
						viewHolder.getTv_device_state().setText("");
					}
					viewHolder.getImg_papa().setImageResource(R.drawable.img_papa_device);
					viewHolder.getTv_device_name().setText(usedlist.get(position).SSID);
					return convertView;
				}
			};
			listView.setAdapter(myBaseAdapter);
		} else if (myBaseAdapter != null) {
			// The list set here is the same usedlist object; notifyDataSetChanged makes the view
			// redraw from it.
			myBaseAdapter.list = usedlist;
			listView.requestLayout();
			myBaseAdapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The refresh runs right after the scan request, so it reads whatever scan results already
		// exist.
		openScan();
		refresh();
	}

	private void initView() {
		tv_jiaocheng = (TextView) findViewById(R.id.tv_jiaocheng);
		papa_device_menban = (LinearLayout) findViewById(R.id.papa_device_menban);
		wifihint_iv = (ImageView) findViewById(R.id.wifihint_iv);
		wifihint_pb = (ProgressBar) findViewById(R.id.wifihint_pb);
		wifihint_tv = (TextView) findViewById(R.id.wifihint_tv);
		tv_shop = (TextView) findViewById(R.id.tv_shop);
		listView = (ListView) findViewById(R.id.listview);
		btn_load = (ImageView) findViewById(R.id.btn_load);
		tv_jiaocheng.setOnClickListener(this);
		tv_shop.setOnClickListener(this);
		btn_load.setOnClickListener(this);
	}

	private void refresh() {
		dealData();
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_load:
			if (currentLoad.equals(LOADED)) {
				new MyAysncUtil() {
					@Override
					public void preTask() {
						currentLoad = LOADING;
						papa_device_menban.setVisibility(View.VISIBLE);
					}

					@Override
					public void doinTask() {
						// Delays 1.5 s in the background before refresh reads the scan results.
						SystemClock.sleep(1500);
					}

					@Override
					public void postTask() {
						refresh();
						// INVISIBLE keeps the overlay's layout space, unlike the GONE used in
						// failDealWith.
						papa_device_menban.setVisibility(View.INVISIBLE);
						currentLoad = LOADED;
					}
				}.excute();
			}
			break;
		case R.id.tv_jiaocheng:
			Uri uri = Uri.parse("http://www.vendor.example/tutorial/pa02/index.html?src=Android_Menu");
			// ACTION_VIEW hands the tutorial page to whatever app handles web links.
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		case R.id.tv_shop:
			Uri uri1 = Uri
					.parse("http://www.vendor.example/jump.html?tourl=http%3a%2f%2fitem.m.jd.com%2fproduct%2f10147080210.html&src=PaPa02Android_index");
			Intent it1 = new Intent(Intent.ACTION_VIEW, uri1);
			startActivity(it1);

			break;

		default:
			break;
		}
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
