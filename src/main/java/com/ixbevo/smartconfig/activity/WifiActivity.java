/*
 * Lists Wi-Fi networks in one of two modes chosen by the launching intent's "type" extra. In
 * SCANPAPADEVICE mode it filters the phone's own scan results to SSIDs containing "papa" and marks
 * the ones with a saved configuration. In FORPAPANET mode it asks WebParseUtil for the networks
 * the connected device reports, along with their saved or connected states. initView inflates the
 * layout and registers the receiver, onStart calls loadData to bind the list and its click
 * handling, and onResume calls dealData to refill the backing lists. Tapping a known network opens
 * a shared dialog whose buttons connect, disconnect or forget through WifiAdmin or WebParseUtil,
 * then reload; tapping an unknown one opens LoginActivity. The static CurrentNetWorkId and
 * CurrentForNetSsid carry the tapped network from the item click to the dialog buttons.
 */
package com.ixbevo.smartconfig.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.ConnectivityManager;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixbevo.smartconfig.R;
import com.ixbevo.smartconfig.adapter.MyBaseAdapter;
import com.ixbevo.smartconfig.bean.MyWifiInfo;
import com.ixbevo.smartconfig.bean.StateWifiInfo;
import com.ixbevo.smartconfig.highlight.HighLight;
import com.ixbevo.smartconfig.util.LogUtil;
import com.ixbevo.smartconfig.util.MyAysncUtil;
import com.ixbevo.smartconfig.util.ToastUtil;
import com.ixbevo.smartconfig.util.WebParseUtil;
import com.ixbevo.smartconfig.util.WifiAdmin;
import com.ixbevo.smartconfig.viewholder.ViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class WifiActivity extends BaseActivity {
	private WifiBroad wifiBroad;
	private View wifi_inflate;
	/**
	 * Value of the "type" extra that selects phone-side scanning; FORPAPANET selects the
	 * device-reported list.
	 */
	public static final int SCANPAPADEVICE = 0;
	public static final int FORPAPANET = 1;
	/**
	 * Read once in initView, then checked by nearly every method to pick its branch.
	 */
	private int type;
	private LinearLayout wifi_header_ll;
	private TextView wifiHintTv;
	private ListView wifiAvaliableLv;
	public MyBaseAdapter myBaseAdapter;
	private WifiAdmin wifiAdmin;
	private WifiManager wifiManager;
	private Button wifiScanBtn;
	/**
	 * Scan results whose SSID contains "papa" in any case; this one object is cleared and
	 * refilled, and the scan-mode adapter keeps pointing at it.
	 */
	private List<ScanResult> usedlist = new ArrayList<ScanResult>();
	/**
	 * Subset of usedlist that matched a saved configuration; row marking and the click handler
	 * test membership here.
	 */
	private List<ScanResult> cflist = new ArrayList<ScanResult>();
	private List<ScanResult> scanlist;
	/**
	 * Network id of the tapped saved network, found from usedcflist in the click handler and used
	 * by the forget, connect and disconnect buttons; -1 until a saved network is tapped.
	 */
	public static int CurrentNetWorkId = -1;
	public static String CurrentSsid = "";
	/**
	 * Name of the network tapped in device mode, passed to every WebParseUtil connect, disconnect
	 * or forget call.
	 */
	public static String CurrentForNetSsid = "";
	private WebParseUtil webParseUtil;
	private View dialog_inflate;
	private TextView dialogWifinameTv;
	private Button dialogCancleBtn;
	private Button dialogNosaveBtn;
	private Button dialogConnectBtn;
	/**
	 * Latest dialog from showDialog; the dialog buttons dismiss it.
	 */
	private AlertDialog show;
	private WifiInfo mWifiInfo;
	private List<WifiConfiguration> mWifiConfiguration;
	private ProgressBar pb;
	private TextView wifirestarthinttv;
	/**
	 * Saved configurations matching usedlist, searched by WifiAdmin to turn an SSID into a network
	 * id and an id back into a configuration.
	 */
	private List<WifiConfiguration> usedcflist = new ArrayList<WifiConfiguration>();
	private AlertDialog.Builder builder;
	/**
	 * Device-reported networks; each loadWifiInfoList replaces this with a new list object.
	 */
	private List<MyWifiInfo> wifiInfoList = new ArrayList<MyWifiInfo>();
	private MyBaseAdapter<MyWifiInfo> myBaseAdapter_net;
	private static final String LOADED = "loaded";
	private static final String LOADING = "loading";
	/**
	 * Static load guard: LOADING while loadWifiInfoList is in progress, so the scan button ignores
	 * taps until it is LOADED again.
	 */
	private static String currentLoaded = LOADED;
	private TextView scanhint_tv;
	private final String TAG = WifiActivity.class.getSimpleName();
	private HighLight mHightLight;
	private List<StateWifiInfo> stateInfoList = new ArrayList<StateWifiInfo>();
	public List<String> mylist = new ArrayList<String>();
	@Override
	public View initView() {
		// Registered here and unregistered in onDestroy, so each registration has its matching
		// removal.
		wifiBroad = new WifiBroad();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(wifiBroad, intentFilter);
		wifi_inflate = View.inflate(this, R.layout.wifi_layout, null);
		wifi_header_ll = (LinearLayout) wifi_inflate
				.findViewById(R.id.wifi_header_ll);
		// 初始化布局
		wifi_header_ll.addView(getHeaderView());
		
		wifiHintTv = (TextView) wifi_inflate.findViewById(R.id.wifi_hint_tv);
		wifirestarthinttv = (TextView) wifi_inflate
				.findViewById(R.id.wifi_restarthint_tv);
		wifiAvaliableLv = (ListView) wifi_inflate
				.findViewById(R.id.wifi_avaliable_lv);
		wifiScanBtn = (Button) wifi_inflate.findViewById(R.id.wifi_scan_btn);
		pb = (ProgressBar) wifi_inflate.findViewById(R.id.pb);
		wifiScanBtn.setOnClickListener(this);
		scanhint_tv = (TextView) wifi_inflate.findViewById(R.id.wifi_scanhint_tv);
		// Inflated once here; showDialog reuses it until it already has a parent.
		dialog_inflate = View.inflate(this, R.layout.dialog_connected_layout,
				null);
		dialogWifinameTv = (TextView) dialog_inflate
				.findViewById(R.id.dialog_wifiname_tv);
		dialogCancleBtn = (Button) dialog_inflate
				.findViewById(R.id.dialog_cancle_btn);
		dialogNosaveBtn = (Button) dialog_inflate
				.findViewById(R.id.dialog_nosave_btn);
		dialogConnectBtn = (Button) dialog_inflate
				.findViewById(R.id.dialog_connect_btn);
		dialogCancleBtn.setOnClickListener(this);
		dialogNosaveBtn.setOnClickListener(this);
		dialogConnectBtn.setOnClickListener(this);
		webParseUtil = new WebParseUtil();
		builder = new AlertDialog.Builder(this);
		Intent intent1 = getIntent();
		// A missing "type" key reads as 0, which is SCANPAPADEVICE.
		type = intent1.getExtras().getInt("type");
		wifiAdmin = new WifiAdmin(this);
		wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		return wifi_inflate ;
	}
	/**
	 * Hides the guide overlay that loadData builds on first launch.
	 */
	public void remove(View view) {
        mHightLight.remove();
    }
    public void add(View view) {
        mHightLight.show();
    }
	@Override
	public void loadData() {
		wifiAvaliableLv.setBackgroundResource(R.drawable.lv_bg);
		// Snapshot of the current connection, refreshed on each load; getSSID returns the name
		// wrapped in double quotes, which is why comparisons strip them.
		mWifiInfo = wifiManager.getConnectionInfo();
		if (type == SCANPAPADEVICE) {
			wifiHintTv.setVisibility(View.INVISIBLE);
			headHintTv.setText("PaPa设备");
		} else {
			wifiHintTv.setText("");
			wifirestarthinttv.setVisibility(View.VISIBLE);
		}
			
		//扫描papa设备
			if (type == SCANPAPADEVICE) {

			// The adapter is built once; later loads point it back at usedlist and notify, since
			// dealData refills that same list in place.
			if (myBaseAdapter == null) {
				myBaseAdapter = new MyBaseAdapter<ScanResult>(usedlist) {
					@Override
					public View getView(final int position, View convertView,
										ViewGroup parent) {
						if (convertView == null) {
							convertView = View.inflate(WifiActivity.this,
									R.layout.scanwifi_item, null);
						}
						ViewHolder viewHolder = ViewHolder
								.getViewHolder(convertView);
						// Saved and equal to the current SSID shows 已连接 in white; saved but not
						// current shows 已保存 in grey and records CurrentSsid; unsaved hides the
						// state text.
						if (cflist.contains(usedlist.get(position))) {

							if (usedlist.get(position).SSID
									.equals(mWifiInfo.getSSID().replace("\"", "")
							)) {

								viewHolder.getWifistate_tv().setVisibility(
										View.VISIBLE);// 更新界面状态
								viewHolder.getWifistate_tv().setText("已连接");
								viewHolder.getWifistate_tv().setTextColor(Color.WHITE);
								LogUtil.e(TAG, "**"
										+ mWifiInfo.getSSID()
								);
							} else {
								CurrentSsid = usedlist.get(position).SSID;
								viewHolder.getWifistate_tv().setVisibility(
										View.VISIBLE);// 更新界面状态
								viewHolder.getWifistate_tv().setText("已保存");
								viewHolder.getWifistate_tv().setTextColor(Color.GRAY);
							}
						} else {
							viewHolder.getWifistate_tv().setVisibility(
									View.INVISIBLE);
						}
						viewHolder.getWifinameTv().setText(
								usedlist.get(position).SSID);
						// level is a negative dBm value, so its absolute size grows as the signal
						// weakens: -45 gives 45, the large icon; -60 gives 60, medium; -80 gives
						// 80, small.
						if (Math.abs(usedlist.get(position).level) < 50) {
							viewHolder
									.getSign_iv()
									.setImageResource(
											R.drawable.wifi_sign_large);
						} else if (Math.abs(usedlist.get(position).level) < 70) {
							viewHolder
									.getSign_iv()
									.setImageResource(
											R.drawable.wifi_sign_medium);
						} else {
							viewHolder
									.getSign_iv()
									.setImageResource(
											R.drawable.wifi_sign_small);
						}

						// Raw level shown as text, for example "-60".
						viewHolder.getSignStrength().setText(
								"" + usedlist.get(position).level);
						return convertView;
					}

				};
			} else if (myBaseAdapter != null){
				myBaseAdapter.list = usedlist;
				myBaseAdapter.notifyDataSetChanged();
			}
			wifiAvaliableLv.setAdapter(myBaseAdapter);
			}

		// 实现联网登入功能
		wifiAvaliableLv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {

						// The listener is replaced on every loadData call; position indexes
						// wifiInfoList in device mode and usedlist in scan mode, matching the
						// adapter each mode sets.
						Intent intent = new Intent(WifiActivity.this,
								LoginActivity.class);
						Bundle bundle = new Bundle();

						if (type == FORPAPANET) {

							// A device-reported name with a state entry opens the dialog; only the
							// 已连接 state relabels the connect button to 断开, and the connect handler
							// later tells the cases apart by comparing the label with 连接.
							if (webParseUtil.isCurrentInfoState(stateInfoList,
									wifiInfoList.get(position).getWifiName())) {
								CurrentForNetSsid = wifiInfoList
										.get(position).getWifiName();
								if (webParseUtil.getCurrentInfoState(
										stateInfoList,
										wifiInfoList.get(position)
												.getWifiName()).equals("已连接")) {

									// showDialog may inflate fresh buttons, so the label and
									// visibility are set only after it returns.
									showDialog();
									dialogConnectBtn.setText("断开");
									dialogConnectBtn.setVisibility(View.VISIBLE);
									dialogWifinameTv.setText(wifiInfoList
											.get(position).getWifiName());
									LogUtil.e(
											TAG,
											"当前连接wifi**"
													+ wifiInfoList.get(position)
													.getWifiName());

								} else {

									showDialog();
									dialogConnectBtn.setVisibility(View.VISIBLE);
									dialogWifinameTv.setText(wifiInfoList
											.get(position).getWifiName());
									LogUtil.e(
											TAG,
											"已保存wifi**"
													+ wifiInfoList.get(position)
													.getWifiName());

								}
							} else {
								// A network with no stored state goes to LoginActivity with its
								// name, encryption type and the FORPAPACONNECT login type.
								bundle.putString("ssid", wifiInfoList.get(position).getWifiName());
								bundle.putString("capabilities",
										wifiInfoList.get(position)
												.getEncryptionType());
								bundle.putInt("logintype", LoginActivity.FORPAPACONNECT);// 当前是papa的登录界面
								intent.putExtras(bundle);
								startActivity(intent);
							}
						} else {

							// Saved networks resolve their network id before the dialog opens, so
							// the dialog buttons can act on CurrentNetWorkId.
							if (cflist.contains(usedlist.get(position))) {
								CurrentNetWorkId = wifiAdmin.getCurrentNetWorkId(
										usedlist.get(position).SSID, usedcflist);
								LogUtil.e(TAG, "保存的当前id" + usedlist.get(position).SSID
										+ "**" + CurrentNetWorkId);

								if (mWifiInfo
										.getSSID()
										.replace("\"", "")
										.equals(usedlist.get(position).SSID)) {

									showDialog();
									dialogConnectBtn.setText("断开");
									dialogConnectBtn.setVisibility(View.VISIBLE);
									dialogWifinameTv.setText(usedlist
											.get(position).SSID);
									LogUtil.e(TAG, "当前连接wifi**"
											+ usedlist.get(position).SSID);

								} else {

									showDialog();
									dialogConnectBtn.setVisibility(View.VISIBLE);
									dialogWifinameTv.setText(usedlist
											.get(position).SSID);
									LogUtil.e(TAG, "已保存wifi**"
											+ usedlist.get(position).SSID);

								}
							} else {
								// 未保存连接接口
								LogUtil.e(TAG, "即将连接wifi**"
										+ usedlist.get(position).SSID);

								// Unsaved scan results go to LoginActivity with the raw
								// capabilities string and the CONNECTPAPA login type.
								bundle.putString("ssid", usedlist.get(position).SSID);
								bundle.putString("capabilities",
										usedlist.get(position).capabilities);
								bundle.putInt("logintype", LoginActivity.CONNECTPAPA);// 是papa路由器登录
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
					}
				});
		//实现菜单效果
		SharedPreferences menban = getSharedPreferences("menban", MODE_PRIVATE);
		// "wifi_first" defaults to true, so the guide on the scan button appears on the first load
		// and is switched off right after it is shown.
		boolean isFirst = menban.getBoolean("wifi_first", true);
		   if (isFirst) {
	            mHightLight = new HighLight(this)//
	                    .anchor(wifi_inflate.findViewById(R.id.wifi_id))//设置功能引导页根布局，用来定位添加的图片或提示
	                    .addHighLight
	                            (R.id.wifi_scan_btn,R.layout.wifi_menban,//传入引导页布局
	                                    new HighLight.OnPosCallback() {
	                                        @Override
	                                        public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
	                                        	// Fixed offsets place the guide layout relative to
	                                        	// the highlighted scan button.
	                                        	marginInfo.leftMargin = 5;
	                                            marginInfo.bottomMargin = 200;//左下角
	                                        }
	                                    }
	                            );
	            mHightLight.show();
	            
	            // commit writes the flag synchronously, so the guide stays off on the next load.
	            Editor edit = getSharedPreferences("menban", MODE_PRIVATE).edit();
				edit.putBoolean("wifi_first", false);
				edit.commit();
	        }
	}
	private void showDialog() {
		// A view can have only one parent, so once dialog_inflate belongs to an earlier dialog a
		// new copy is inflated and its button fields and listeners are rebound; callers then label
		// the buttons of the dialog actually shown.
		if (dialog_inflate.getParent() == null) {
			builder.setView(dialog_inflate);
		} else {
			dialog_inflate = View.inflate(this, R.layout.dialog_connected_layout,
					null);
			dialogWifinameTv = (TextView) dialog_inflate
					.findViewById(R.id.dialog_wifiname_tv);
			dialogCancleBtn = (Button) dialog_inflate
					.findViewById(R.id.dialog_cancle_btn);
			dialogNosaveBtn = (Button) dialog_inflate
					.findViewById(R.id.dialog_nosave_btn);
			dialogConnectBtn = (Button) dialog_inflate
					.findViewById(R.id.dialog_connect_btn);
			dialogCancleBtn.setOnClickListener(this);
			dialogNosaveBtn.setOnClickListener(this);
			dialogConnectBtn.setOnClickListener(this);
			builder.setView(dialog_inflate);
		}
		// Each call builds a new dialog from the builder; the field keeps the latest one for
		// dismissal.
		show = builder.show();
		LogUtil.e(TAG, "showdialog");
	}

	@Override
	public void initHeaderData() {
		headHintTv.setText("WiFi热点");
	}

	@Override
	public void onClick(View v) {
		// All dialog buttons and the scan button share this listener and are told apart by view
		// id.
		switch (v.getId()) {
			case R.id.dialog_cancle_btn:
				show.dismiss();
				break;
			case R.id.dialog_nosave_btn:
				// Forget: device mode asks WebParseUtil to cancel the saved state of
				// CurrentForNetSsid, then reloads the device list.
				if (type == FORPAPANET) {
					new MyAysncUtil() {
						@Override
						public void preTask() {
							show.dismiss();
							pb.setVisibility(View.VISIBLE);
							scanhint_tv.setVisibility(View.VISIBLE);
						}

						@Override
						public void doinTask() {
							webParseUtil
									.cancalSaveState(CurrentForNetSsid);
							// A 500 ms pause sits between the forget request and the reload in
							// postTask.
							SystemClock.sleep(500);
						}

						@Override
						public void postTask() {
							loadWifiInfoList();
							pb.setVisibility(View.INVISIBLE);
							scanhint_tv.setVisibility(View.INVISIBLE);
						}
					}.excute();
				} else {
					new MyAysncUtil() {
						@Override
						public void preTask() {
							// Scan mode forgets CurrentNetWorkId, waits a second, then rescans
							// with dealData and rebinds with loadData.
							wifiAdmin.nosaveWifi(CurrentNetWorkId);
							show.dismiss();
							pb.setVisibility(View.VISIBLE);
							scanhint_tv.setVisibility(View.VISIBLE);
						}

						@Override
						public void doinTask() {
							SystemClock.sleep(1000);
						}

						@Override
						public void postTask() {
							dealData();
							loadData();
							pb.setVisibility(View.INVISIBLE);
							scanhint_tv.setVisibility(View.INVISIBLE);
						}
					}.excute();
				}

				break;
			case R.id.dialog_connect_btn:
				if (type == FORPAPANET) {
					// The label decides the action: exactly 连接 connects, and any other label, such
					// as 断开 set for the current network, disconnects.
					if ("连接".equals(dialogConnectBtn.getText().toString().trim())) {
						new MyAysncUtil() {

							@Override
							public void preTask() {
								show.dismiss();
								pb.setVisibility(View.VISIBLE);
								scanhint_tv.setVisibility(View.VISIBLE);
							}

							@Override
							public void doinTask() {
								webParseUtil
										.connectWifiForPaPa(CurrentForNetSsid);
							}

							@Override
							public void postTask() {
								loadWifiInfoList();
								pb.setVisibility(View.INVISIBLE);
								scanhint_tv.setVisibility(View.INVISIBLE);

							}
						}.excute();
					} else {
						// Device-mode disconnect runs directly, without a background task, then
						// reloads.
						webParseUtil.disconnectWifiForPaPa(CurrentForNetSsid);
						show.dismiss();
						loadWifiInfoList();
					}
				} else {
					if ("连接".equals(dialogConnectBtn.getText().toString().trim())) {
						new MyAysncUtil() {

							@Override
							public void preTask() {
								pb.setVisibility(View.VISIBLE);
								scanhint_tv.setVisibility(View.VISIBLE);
								scanhint_tv.setText("连接中");
								// The saved configuration is looked up by CurrentNetWorkId in
								// usedcflist; after a 4 s wait the app opens HomeActivity.
								wifiAdmin.connectWeb(wifiAdmin.getWifiConfiguration(CurrentNetWorkId, usedcflist));
								show.dismiss();
							}

							@Override
							public void doinTask() {
								SystemClock.sleep(4000);
							}

							@Override
							public void postTask() {
								pb.setVisibility(View.INVISIBLE);
								scanhint_tv.setVisibility(View.INVISIBLE);
								//跳转到首页
								Intent intent =new Intent(WifiActivity.this,HomeActivity.class);
								startActivity(intent);
							}
						}.excute();
					} else {
						// Disconnect by network id, then rescan and rebind through refresh.
						wifiAdmin.disconnectWifi(CurrentNetWorkId);
						show.dismiss();
						refresh();
					}

				}
				break;
			case R.id.wifi_scan_btn:
				// 扫描
				if (type == FORPAPANET) {
					// Device mode scans only while the phone's SSID, with quotes stripped,
					// contains "PaPa" in this exact case, unlike dealData's case-insensitive
					// "papa" filter, and only when no load is in progress.
					if (wifiAdmin.getSSID().replace("\"", "").contains("PaPa")) {
						if (currentLoaded.equals(LOADED)) {
							loadWifiInfoList();
						} else {
							LogUtil.e(TAG, "state" + currentLoaded);
						}
					} else {
						ToastUtil.setToastText(this, "请连接papa设备");
					}
				} else {
					refresh();
				}
				break;
			default:
				break;
		}
	}

	// 刷新功能
	private void refresh() {
		// Shows the spinner, waits 500 ms, then rescans with dealData and rebinds with loadData.
		new MyAysncUtil() {
			public void preTask() {
				pb.setVisibility(View.VISIBLE);
				scanhint_tv.setVisibility(View.VISIBLE);
			}

			public void doinTask() {
				SystemClock.sleep(500);
			}

			public void postTask() {
				dealData();
				loadData();
				pb.setVisibility(View.INVISIBLE);
				scanhint_tv.setVisibility(View.INVISIBLE);
			}
		}.excute();
	}

	public void dealData() {
		if (type == SCANPAPADEVICE) {
			// openScan starts the scan in a background task, so getScanResults returns whatever
			// the system last stored, and this scan's results may only appear on a later call.
			openScan();
			scanlist = wifiManager.getScanResults();
			mWifiConfiguration = wifiManager.getConfiguredNetworks();
			// null while Wi-Fi is off or the list can't be had
			if (mWifiConfiguration == null) {
				mWifiConfiguration = new ArrayList<WifiConfiguration>();
			}
			if (scanlist.size() > 0) {
				LogUtil.e(TAG, "scanlist为空");
			}
			// All three lists are refilled in place, so the adapter holding usedlist sees the
			// change on notify.
			usedlist.clear();
			usedcflist.clear();
			cflist.clear();
			// For each "papa" scan result, every saved "papa" configuration is compared with
			// quotes stripped; for example, saved "\"PaPa_1\"" matches scanned PaPa_1, and the
			// contains checks keep repeated matches out.
			for (ScanResult sr : scanlist) {
				if (sr.SSID.toLowerCase().contains("papa")) {
					usedlist.add(sr);
					for (WifiConfiguration wc : mWifiConfiguration) {
						if (wc.SSID.toLowerCase().contains("papa")) {
							LogUtil.e(TAG, "wifi**wc" + wc.SSID);
							if (wc.SSID.replace("\"", "").equals(
									sr.SSID.replace("\"", ""))) {
								if (!cflist.contains(sr)) {
									cflist.add(sr);
									LogUtil.e(TAG, "wifi**sr" + sr.SSID);
								}
								if (!usedcflist.contains(wc)) {
									usedcflist.add(wc);
								}
							}
						}
					}
				}
			}

		} else {
			// Device mode refills its lists from the device instead.
			loadWifiInfoList();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		 MobclickAgent.onResume(this);
		// Lists are refilled first, then any adapter already built is notified; device mode also
		// notifies when its load finishes.
		dealData();

		if (myBaseAdapter != null) {
			myBaseAdapter.notifyDataSetChanged();
		}
		if (myBaseAdapter_net != null) {
			myBaseAdapter_net.notifyDataSetChanged();
		}
	}

	// 打开wifi并扫描热点
	public void openScan() {
		// Turns Wi-Fi on, then starts a scan; postTask is empty, so nothing waits for the scan to
		// finish.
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

	// wifi状态广播
	public class WifiBroad extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only Wi-Fi on/off changes are handled here, and only logged; the other two
			// registered actions arrive and are ignored.
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				int wifiState = intent.getIntExtra(
						WifiManager.EXTRA_WIFI_STATE, 0);
				LogUtil.e(TAG, "net走不走");
				switch (wifiState) {
					// A missing extra reads as 0 and falls to default.
					case WifiManager.WIFI_STATE_DISABLED:
						LogUtil.e(TAG, "net断开了");
						break;
					case WifiManager.WIFI_STATE_ENABLED:
						LogUtil.e(TAG, "net连接上了");
						break;

					default:
						break;
				}
			}

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the adapter and click listener are rebound after returning from
		// LoginActivity.
		loadData();
	}

	// 实现papa 路由器的刷新功能
	public void loadWifiInfoList() {

		new MyAysncUtil() {
			@Override
			public void preTask() {
				// Set before the fetch and reset to LOADED at the end of postTask; the scan button
				// reads it.
				currentLoaded = LOADING;
				pb.setVisibility(View.VISIBLE);
				scanhint_tv.setVisibility(View.VISIBLE);
			}

			// Read here and handed to the fields in postTask, on the main thread, so rows and
			// clicks never see a new list before the adapter does
			private List<MyWifiInfo> newWifiInfoList;
			private List<StateWifiInfo> newStateInfoList;

			@Override
			public void doinTask() {
				// The network list and the state list are fetched together, so names and states
				// come from the same round.
				newWifiInfoList = webParseUtil.getConnectDevice();// 更新列表信息
				newStateInfoList = webParseUtil.getSaveStateWifi();
			}

			@Override
			public void postTask() {
				wifiInfoList = newWifiInfoList;
				stateInfoList = newStateInfoList;
				// 界面显示数据
				if (myBaseAdapter_net == null && wifiInfoList.size() > 0) {
					myBaseAdapter_net = new MyBaseAdapter<MyWifiInfo>(
							wifiInfoList) {

						@Override
						public View getView(int position, View convertView,
											ViewGroup parent) {
							if (convertView == null) {
								convertView = View.inflate(WifiActivity.this,
										R.layout.scanwifi_item, null);
							}
							// Each row shows the name, hides the signal text, shows the state from
							// stateInfoList and always uses the large icon.
							if (wifiInfoList.size() > 0) {
								ViewHolder viewHolder = ViewHolder
										.getViewHolder(convertView);
								viewHolder.getWifinameTv().setText(
										wifiInfoList.get(position).getWifiName());
								viewHolder.getSignStrength().setVisibility(
										View.INVISIBLE);
								viewHolder.getWifistate_tv().setVisibility(
										View.VISIBLE);
								viewHolder.getWifistate_tv().setTextColor(Color.WHITE);
								viewHolder.getWifistate_tv().setText(
										webParseUtil.getCurrentInfoState(
												stateInfoList, wifiInfoList
														.get(position).getWifiName()));

									viewHolder
											.getSign_iv()
											.setImageResource(
													R.drawable.wifi_sign_large);

							}

							return convertView;
						}

					};
				} else {
					// Assigning a new list is needed here, because each load replaces wifiInfoList
					// with a new object rather than refilling it.
					if (wifiInfoList != null && myBaseAdapter_net != null) {
						myBaseAdapter_net.list = wifiInfoList;
						myBaseAdapter_net.notifyDataSetChanged();
					}
				}
				LogUtil.e(TAG, "flush刷新了");
				pb.setVisibility(View.INVISIBLE);
				scanhint_tv.setVisibility(View.INVISIBLE);
				// The adapter is set on every load; in device mode this list view shows only
				// device-reported networks.
				wifiAvaliableLv.setAdapter(myBaseAdapter_net);
				currentLoaded = LOADED;
			}
		}.excute();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		 // Analytics pause, paired with the onResume call.
		 MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in initView.
		unregisterReceiver(wifiBroad);
		finish();
	}

}
