/*
 * Login screen that joins the network picked earlier, which is named by the ssid, capabilities and
 * logintype extras. With logintype CONNECTPAPA it switches the phone itself to that Wi-Fi and then
 * checks the supplicant state. Any other value posts the SSID and password to the device's connect
 * CGI and then looks the SSID up in the device's saved-network list. Each attempt runs as a
 * MyAysncUtil task whose doinTask fills shared fields that postTask reads before opening
 * HomeActivity. A WifiStateReceiver registered between onStart and onStop only logs Wi-Fi
 * broadcasts.
 */
package com.ixbevo.smartconfig.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.ixbevo.smartconfig.R;
import com.ixbevo.smartconfig.bean.StateWifiInfo;
import com.ixbevo.smartconfig.highlight.HighLight;
import com.ixbevo.smartconfig.util.LogUtil;
import com.ixbevo.smartconfig.util.MyAysncUtil;
import com.ixbevo.smartconfig.util.ToastUtil;
import com.ixbevo.smartconfig.util.WebParseUtil;
import com.ixbevo.smartconfig.util.WifiAdmin;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.Header;

public class LoginActivity extends BaseActivity {

	public static final String TAG = LoginActivity.class.getSimpleName();
	private LinearLayout login_header_ll;
	private String ssid;
	private String capabilities;// 所选设备的加密方式
	private WifiAdmin wifiAdmin;
	private String currentInfoState;
	private LinearLayout loginAnimationLl;
	private WebParseUtil webParseUtil;
	private TextView loginCurrentwifiTv;
	private EditText loginPasswordEt;
	private ImageView imageButton;
	private Button loginConnectBtn;
	private ConnectivityManager connectivityManager;
	private NetworkInfo wifiNetworkInfo;
	/**
	 * Configuration built in doinTask from ssid, the typed password and type; it is reused by the
	 * logging calls that follow.
	 */
	private WifiConfiguration wifiInfo;
	private WifiStateReceiver wifiStateReceiver;
	private List<StateWifiInfo> saveStateWifi;
	public static final int CONNECTPAPA = 1;
	public static final int FORPAPACONNECT = 2;// 连接PAPA网关。用于设置PAPA网关，首页
												// 设置PAPA网络
	private int loginType = -1;

	private View login_inflate;
	private TextView loginErrorhintTv;
	private TextView loginconnecttv;
	private ProgressBar loginmainpb;
	private FrameLayout loginfl;
	/**
	 * HTTP status from the last connect POST. It is not reset between clicks, so when encoding
	 * fails and the POST is skipped, the previous value (0 at first) remains.
	 */
	private int currentState = 0;// http请求 请求状态
	private int type;// 加密类型
	private HighLight mHightLight;// 压盖

	@Override
	public View initView() {

		login_inflate = View.inflate(this, R.layout.login_layout, null);
		login_header_ll = (LinearLayout) login_inflate
				.findViewById(R.id.login_header_ll);
		loginCurrentwifiTv = (TextView) login_inflate
				.findViewById(R.id.login_currentwifi_tv);

		loginPasswordEt = (EditText) login_inflate
				.findViewById(R.id.login_password_et);
		imageButton = (ImageView) login_inflate
				.findViewById(R.id.login_isshowpwd_ibtn);

		loginConnectBtn = (Button) login_inflate
				.findViewById(R.id.login_connect_btn);
		loginAnimationLl = (LinearLayout) login_inflate
				.findViewById(R.id.login_animation_ll);
		loginErrorhintTv = (TextView) login_inflate
				.findViewById(R.id.login_errorhint_tv);
		loginconnecttv = (TextView) login_inflate
				.findViewById(R.id.login_connect_tv);
		loginmainpb = (ProgressBar) login_inflate
				.findViewById(R.id.login_main_pb);
		loginfl = (FrameLayout) login_inflate.findViewById(R.id.login_fl);
		connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		login_header_ll.addView(getHeaderView());
		wifiAdmin = new WifiAdmin(this);
		webParseUtil = new WebParseUtil();
		// 接收传入的数据
		Intent intent = getIntent();
		// getExtras returns null when the starting intent set no extras, and the reads below would
		// then throw, so callers must pass the extras.
		Bundle bundle = intent.getExtras();
		ssid = bundle.getString("ssid");
		capabilities = bundle.getString("capabilities");
		loginType = bundle.getInt("logintype");
		return login_inflate;
	}

	@Override
	public void loadData() {
		loginCurrentwifiTv.setText(ssid);
		headHintTv.setText("登录");

		loginConnectBtn.setOnClickListener(this);
		imageButton.setOnClickListener(this);

		// Cipher type derived from the capabilities string; it is used only by createWifiInfo on
		// the direct-join path.
		type = wifiAdmin.getCipherType(capabilities);

		// Direct-join mode pre-fills a fixed default password and shows it in plain text with the
		// matching icon.
		if (loginType == CONNECTPAPA) {
			loginPasswordEt.setText("12345678");
			imageButton.setImageResource(R.drawable.showpwd);
			loginPasswordEt
					.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}

	}

	@Override
	public void initHeaderData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_isshowpwd_ibtn:
			// Only an exact visible-password input type counts as shown. Any other type, including
			// the layout's initial one, switches to visible on tap.
			if (loginPasswordEt.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
				loginPasswordEt
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				imageButton.setImageResource(R.drawable.hintpwd);
			} else {
				loginPasswordEt
						.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				imageButton.setImageResource(R.drawable.showpwd);
			}
			break;

		case R.id.login_connect_btn:
			hideKeyboard();
			if (loginType == CONNECTPAPA) {// 连接至PAPA设备
				final MyAysncUtil myAysncUtil = new MyAysncUtil() {
					@Override
					public void preTask() {

						// Drops the current Wi-Fi link before the new configuration is added.
						wifiAdmin.getWifiManager().disconnect();

						LogUtil.e(TAG, "login***preTask");
						loginfl.setVisibility(View.VISIBLE);
						loginconnecttv.setText("连接中...");
						loginconnecttv.setTextColor(Color.WHITE);
					}

					@Override
					public void doinTask() {
						// Besides connectWeb, the second log call itself runs addNetwork and
						// enableNetwork(..., true), so removing that log line changes which calls
						// reach WifiManager.
						wifiInfo = wifiAdmin.createWifiInfo(ssid,
								loginPasswordEt.getText().toString(), type,
								wifiAdmin.getWifiManager());
						wifiAdmin.connectWeb(wifiInfo);
						LogUtil.e(TAG, "login***doinTask"
								+ wifiNetworkInfo.isConnected());
						LogUtil.e(
								TAG,
								"login***doinTask"
										+ wifiAdmin
												.getWifiManager()
												.enableNetwork(
														wifiAdmin
																.getWifiManager()
																.addNetwork(
																		wifiInfo),
														true));
						LogUtil.e(TAG, "login***doinTask"
								+ wifiAdmin.getWifiManager()
										.getConnectionInfo()
										.getSupplicantState().toString());
						// Gives the supplicant 3.5 s before postTask samples its state, and it
						// samples only once.
						SystemClock.sleep(3500);

					}

					// COMPLETED counts as success: the overlay hides and HomeActivity opens. Any
					// other state leaves the overlay up with a red failure label and a toast about
					// password case.
					@Override
					public void postTask() {
						// 检查现在设备的网络连接状态
						if (wifiAdmin.getWifiManager().getConnectionInfo()
								.getSupplicantState()
								.equals(SupplicantState.COMPLETED)) {
							loginfl.setVisibility(View.INVISIBLE);

							LogUtil.e(TAG, "login连接上了");

							openActivity();
						} else {
							// 将连接状态设置为“连接失败”
							loginconnecttv.setTextColor(Color.RED);
							loginconnecttv.setText("连接失败");
							ToastUtil
									.setToastText(LoginActivity.this,
											"检测密码,注意大小写");
						}
					}
				};

				myAysncUtil.excute();

			} else {// 连接至路由器
				final MyAysncUtil httpMyAysncUtil = new MyAysncUtil() {
					@Override
					public void preTask() {
						loginfl.setVisibility(View.VISIBLE);
						loginconnecttv.setText("连接中...");
						loginconnecttv.setTextColor(Color.WHITE);
					}

					@Override
					public void doinTask() {
						try {
							String path = WebParseUtil.getDeviceUrl() + "/cgi-bin/connect.cgi";
							// SyncHttpClient blocks until the response is handled, so the handler
							// sets currentState before post returns and before postTask reads it.
							SyncHttpClient client = new SyncHttpClient();

							// 封装请求参数
							RequestParams params = new RequestParams();
							params.put("ssid", ssid);
							// Only the capabilities flags are URL-encoded here; an encoding
							// failure skips the whole POST.
							params.put("flags",
									URLEncoder.encode(capabilities, "UTF-8"));
							params.put("coding", "ascii");
							params.put("password", loginPasswordEt.getText()
									.toString());

							client.post(path, params,
									new AsyncHttpResponseHandler() {

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												byte[] responseBody,
												Throwable error) {

											currentState = statusCode;
											LogUtil.e(TAG, "联网失败fail"
													+ statusCode);
										}

										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												byte[] responseBody) {

											currentState = statusCode;
											LogUtil.e(TAG, "联网成功success"
													+ statusCode);
										}

									});

						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}

						// The list is fetched before the 3.5 s sleep, and getCurrentInfoState then
						// reads that earlier snapshot for this ssid.
						saveStateWifi = webParseUtil.getSaveStateWifi();
						SystemClock.sleep(3500);
						currentInfoState = webParseUtil.getCurrentInfoState(
								saveStateWifi, ssid);

					}

					@Override
					public void postTask() {
						// Success needs both HTTP 200 and the connected state. Otherwise a second
						// task shows the overlay for another 3.5 s and then opens HomeActivity
						// anyway, so both branches end on the home screen.
						if (currentState == HttpURLConnection.HTTP_OK
								&& "已连接".equals(currentInfoState)) {
							openActivity();
						} else {
							MyAysncUtil myAysncUtil = new MyAysncUtil() {
								@Override
								public void preTask() {

									loginfl.setVisibility(View.VISIBLE);
									loginconnecttv.setText("连接中...");
									loginconnecttv.setTextColor(Color.WHITE);

								}

								@Override
								public void doinTask() {
									SystemClock.sleep(3500);
								}

								@Override
								public void postTask() {
									openActivity();
								}
							};
							myAysncUtil.excute();
						}

					}
				};
				httpMyAysncUtil.excute();
			}
		}

	}

	/**
	 * Starts HomeActivity with the chosen ssid as an extra; onStop then finishes this screen.
	 */
	private void openActivity() {
		Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("ssid", ssid);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LoginActivity.this.finish();
	}

	@Override
	protected void onStart() {
		// 初始化wifi广播接收器，在onStop中解注册
		wifiStateReceiver = new WifiStateReceiver();
		// Registered here and unregistered in onStop. The two calls must stay paired, because
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(wifiStateReceiver, filter);
		super.onStart();
	}

	@Override
	protected void onStop() {
		unregisterReceiver(wifiStateReceiver);
		super.onStop();
		// Finishing on stop means that leaving for another activity, such as HomeActivity after a
		// connect, removes this screen from the back stack.
		LoginActivity.this.finish();
	}

	/*
	 * 对系统广播接收器的监听器的方法
	 */
	class WifiStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// 得到WifiManager的额外值（之前和当前的wifi状态）
			Bundle bundle = intent.getExtras();
			// The Wi-Fi state extras exist only on WIFI_STATE_CHANGED_ACTION broadcasts; for
			// network-state broadcasts getInt returns 0 for both.
			int oldInt = bundle.getInt(WifiManager.EXTRA_PREVIOUS_WIFI_STATE);
			int newInt = bundle.getInt(WifiManager.EXTRA_WIFI_STATE);

			// 打印状态
			System.out.println(">>>oldInt=" + oldInt + ",newInt=" + newInt);

			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wm.getConnectionInfo();

			System.out.println(">>>onReceive.wifiInfo=" + wifiInfo.toString());
			System.out.println(">>>onReceive.SSID=" + wifiInfo.getSSID());

			// 监听一个广播事件，网络状态变化的广播
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent
					.getAction())) {
				// 获取NetworkInfo的对象
				Parcelable parcelableExtra = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				// Only network-state broadcasts that carry a NetworkInfo reach this point; each
				// state is only logged.
				if (null != parcelableExtra) {
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;

					NetworkInfo.State state = networkInfo.getState();
					switch (state) {
					case CONNECTED:// 连接上的状态
						LogUtil.e("APActivity", "CONNECTED");

						break;
					case CONNECTING:// 连接中的状态
						Log.e("APActivity", "CONNECTING");

						break;
					case DISCONNECTED:// 断开连接的状态
						Log.e("APActivity", "DISCONNECTED");

						break;
					case DISCONNECTING:// 断开中的状态
						Log.e("APActivity", "DISCONNECTING");

						break;
					case SUSPENDED:// 挂起的状态
						Log.e("APActivity", "SUSPENDED");

						break;
					case UNKNOWN:
						Log.e("APActivity", "UNKNOWN");

						break;

					default:
						break;
					}
				}

			}
		}

	}

	private void hideKeyboard() {

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard only when the input method is active and a focused view with a window
		// token exists. HIDE_NOT_ALWAYS leaves up a keyboard that was shown with SHOW_FORCED.
		if (imm.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

}
