/*
 * Lets the user type a password for a chosen Wi-Fi network, asks a device's web interface to join
 * that network, then reads the device's per-network state to decide the outcome. A click on the
 * connect image calls login, which posts the ssid, URL-encoded capabilities and password to
 * connect.cgi, waits, and reads the state map from WebParseUtil. A state of 已连接 (connected) opens
 * PaPaWifiActivity, 获取IP中 (obtaining IP) earns one more poll, and any other state sends cancel
 * requests until the state clears. The static connectAttempt counter links these passes and is
 * reset to 1 on both final outcomes.
 */
package com.ixbevo.smartconfig.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.InputType;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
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
import com.ixbevo.smartconfig.util.LogUtil;
import com.ixbevo.smartconfig.util.MyAysncUtil;
import com.ixbevo.smartconfig.util.ToastUtil;
import com.ixbevo.smartconfig.util.WebParseUtil;
import com.ixbevo.smartconfig.util.WifiAdmin;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.apache.http.Header;

public class PaPaLoginActivity extends Activity implements View.OnClickListener {
	public static final int CONNECTPAPA = 1;
	public static final int FORPAPACONNECT = 2;
	private ImageView state_iv;
	private Timer timer;
	private int type;
	public static final String TAG = "PaPaLoginActivity";
	public TextView tv_wifi_name;
	public String ssid = null;
	private TextView title_tv;
	private String capabilities;
	private WifiAdmin wifiAdmin;
	private TextView wifi_device_tv;
	private TextView wifi_devicepwd_tv;
	public EditText et_password;
	public ImageView btn_lianjie;
	private ImageView login_isshowpwd_ibtn;
	public String wifi_name;
	private int loginType = -1;
	private LinearLayout papa_login_hint;
	private FrameLayout frameLayout;
	private LinearLayout papa_login_menban;
	private int currentState = 0;
	private ImageView wifihint_iv;
	private ProgressBar wifihint_pb;
	private TextView wifihint_tv;
	private WifiConfiguration wifiInfo;
	private View inflate;
	/**
	 * Holds the latest ssid-to-state map from the device; each pass of doinTask refreshes it, and
	 * the failure path keeps refreshing it while cancelling.
	 */
	private List<StateWifiInfo> saveStateWifi;
	private WebParseUtil webParseUtil;
	/**
	 * Set to an empty string when the map has no entry for ssid, so postTask then falls through to
	 * the failure branch.
	 */
	private String currentInfoState;
	private HashMap<String, StateWifiInfo> hashMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.papa_login);
		initView();
		UmengUpdateAgent.update(this);

		// The launching intent must carry ssid, capabilities and logintype extras; capabilities is
		// also passed to getCipherType.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		ssid = bundle.getString("ssid");
		capabilities = bundle.getString("capabilities");
		loginType = bundle.getInt("logintype");
		wifiAdmin = new WifiAdmin(PaPaLoginActivity.this);
		webParseUtil = new WebParseUtil();
		tv_wifi_name.setText(ssid);
		type = wifiAdmin.getCipherType(capabilities);
	}

	private void initView() {
		tv_wifi_name = (TextView) findViewById(R.id.tv_wifi_name);
		title_tv = (TextView) findViewById(R.id.title_tv);
		wifi_device_tv = (TextView) findViewById(R.id.wifi_device_tv);
		wifi_devicepwd_tv = (TextView) findViewById(R.id.wifi_devicepwd_tv);
		btn_lianjie = (ImageView) findViewById(R.id.btn_lianjie);
		state_iv = (ImageView) findViewById(R.id.state_iv);
		login_isshowpwd_ibtn = (ImageView) findViewById(R.id.login_isshowpwd_ibtn);
		et_password = (EditText) findViewById(R.id.et_wifi_password);
		btn_lianjie.setOnClickListener(this);
		login_isshowpwd_ibtn.setOnClickListener(this);
		papa_login_menban = (LinearLayout) findViewById(R.id.papa_login_menban);
		wifihint_iv = (ImageView) findViewById(R.id.wifihint_iv);
		wifihint_pb = (ProgressBar) findViewById(R.id.wifihint_pb);
		wifihint_tv = (TextView) findViewById(R.id.wifihint_tv);

		setHintSize(et_password);
		timer = new Timer();
	}

	/**
	 * Builds the hint "输入密码" (enter password) with a 12dip size span over the whole text, so only
	 * the hint is shrunk and typed text keeps the field's own size.
	 */
	private static void setHintSize(EditText et_password) {
		// 输入框内置提示文字的初始化 大小
		SpannableString ss = new SpannableString("输入密码"); // 定义hint的值
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true); // 设置字体大小 true表示单位是dip
		ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 0
																			// -
																			// ss.length()
																			// 是字体大小的范围
		et_password.setHint(new SpannedString(ss));
	}

	/**
	 * Hands the ssid to PaPaWifiActivity and finishes this screen, so going back does not return
	 * to the password form.
	 */
	public void openActivity() {
		Intent i = new Intent(PaPaLoginActivity.this, PaPaWifiActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("ssid", ssid);
		i.putExtras(bundle);
		startActivity(i);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 显示或隐藏密码
		case R.id.login_isshowpwd_ibtn:
			// Only an input type exactly equal to the visible-password variation counts as shown;
			// that case masks the text and sets the hintpwd icon, and any other type is switched
			// to visible with the showpwd icon.
			if (et_password.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
				et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				login_isshowpwd_ibtn.setImageResource(R.drawable.hintpwd);
			} else {
				et_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				login_isshowpwd_ibtn.setImageResource(R.drawable.showpwd);
			}
			break;
		case R.id.btn_lianjie:
			login();
			break;
		}
	}

	/**
	 * Static, so the count is shared by every instance of this screen; 1 means the first pass, and
	 * it goes back to 1 after success or final failure.
	 */
	static int connectAttempt = 1;
	private void login() {
		new MyAysncUtil() {

			@Override
			public void preTask() {
				papa_login_menban.setVisibility(View.VISIBLE);
				wifihint_tv.setText("连接中...");
			}

			@Override
			public void doinTask() {

				// Only the first pass sends the connect request; a retry pass just waits and polls
				// the state again.
				if (connectAttempt == 1) {
					try {
						String path = WebParseUtil.getDeviceUrl() + "/cgi-bin/connect.cgi";
						SyncHttpClient client = new SyncHttpClient();
						RequestParams requestParams = new RequestParams();
						requestParams.put("ssid", ssid);
						requestParams.put("flags",
								URLEncoder.encode(capabilities, "UTF-8"));
						requestParams.put("coding", "ascii");
						requestParams.put("password", et_password.getText()
								.toString());

						// SyncHttpClient blocks, so the handler's callbacks run before post
						// returns and store the HTTP status in currentState.
						client.post(path, requestParams,
								new AsyncHttpResponseHandler() {

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											byte[] responseBody,
											Throwable error) {
										currentState = statusCode;
										LogUtil.e(TAG, "联网失败fail" + statusCode);
									}

									@Override
									public void onSuccess(int statusCode,
											Header[] headers, byte[] responseBody) {
										currentState = statusCode;
										LogUtil.e(TAG, "联网成功success"
												+ statusCode);
									}

								});
					} catch (UnsupportedEncodingException e) {
						// 暂不处理
						e.printStackTrace();
					}
				}
				// 第一次连接等待6秒，之后等待5秒
				if (connectAttempt == 1) {
					SystemClock.sleep(6000);
				} else {
					SystemClock.sleep(5000);
				}

				hashMap = webParseUtil.getStateWifi();
				// Guards against a missing entry, which happens when the device reports no state
				// for this ssid.
				currentInfoState = hashMap.get(ssid) == null ? ""
						: hashMap.get(ssid).getCurrentState();
				LogUtil.e(TAG, "state&&&" + currentInfoState);

			}

			@Override
			public void postTask() {
				LogUtil.e(TAG, "state&&&走不走" + currentInfoState);
				// 已连接==》成功
				if ("已连接".equals(currentInfoState)) {
					success();
				} else if ("获取IP中".equals(currentInfoState)
						&& connectAttempt < 2) {
					// 给wifi最多2次的联网机会
					// 获取IP中==》再次重连
					login();
					// Raises the counter to 2, so a pass that reads it afterwards skips the POST
					// and waits 5 s. A second 获取IP中 then fails the < 2 test and goes to the
					// failure branch.
					connectAttempt++;
				} else {
					new MyAysncUtil() {

						@Override
						public void preTask() {
							// PROGRESSBAR隐藏
							wifihint_pb.setVisibility(View.GONE);
							wifihint_iv.setVisibility(View.VISIBLE);
							// 失败的图片
							wifihint_iv.setImageResource(R.drawable.fail);
							wifihint_tv.setText("连接失败");
						}

						@Override
						public void doinTask() {
							// 连接失败时走这个方法
							// 发送取消请求，直到状态为空; at most 10, 0.5 s apart, for a device
							// that keeps the state
							int cancels = 0;
							// cancels++ < 10 admits at most ten cancel requests, for cancels 0
							// through 9, about 5 s in all. The loop stops early once the refreshed
							// map lacks ssid or its state is empty.
							while (cancels++ < 10 && !TextUtils.isEmpty(hashMap.get(ssid) == null ? "" : hashMap.get(ssid).getCurrentState())) {
								webParseUtil.cancalSaveState(ssid);
								SystemClock.sleep(500);
								hashMap = webParseUtil.getStateWifi();
							}
							// 给系统时间处理 0.5秒
							SystemClock.sleep(500);
							LogUtil.e(TAG, "取消成功");
						}

						@Override
						public void postTask() {
							// PROGRESSBAR显示
							wifihint_pb.setVisibility(View.VISIBLE);
							// Restores the progress bar, icon and text to their "connecting" look,
							// so the next login starts from the same overlay state.
							wifihint_iv.setVisibility(View.GONE);
							// 恢复成功的图片
							wifihint_iv.setImageResource(R.drawable.success);
							wifihint_tv.setText("连接中...");
							papa_login_menban.setVisibility(View.GONE);
							ToastUtil.setToastText(PaPaLoginActivity.this,
									"请重启PaPa手机投影或者重置");
							// 重置连接次数
							connectAttempt = 1;
						}
					}.excute();
				}
			}

			// Shows the success text, pauses 0.5 s so it stays visible, then hides the overlay,
			// resets the counter and moves on through openActivity.
			private void success() {
				new MyAysncUtil() {

					@Override
					public void preTask() {
						// PROGRESSBAR隐藏
						wifihint_pb.setVisibility(View.GONE);
						wifihint_iv.setVisibility(View.VISIBLE);
						wifihint_tv.setText("连接成功");
					}

					@Override
					public void doinTask() {
						// 等待0.5秒
						SystemClock.sleep(500);
					}

					@Override
					public void postTask() {
						papa_login_menban.setVisibility(View.GONE);
						// 重置连接次数
						connectAttempt = 1;
						openActivity();
					}
				}.excute();
			}
		}.excute();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking is paired with onPause, so each visible period of the
		// screen is counted.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Timer created in initView, so its thread does not outlive the activity.
		timer.cancel();
		finish();
	}
}
