/*
 * Home screen that shows the phone's current Wi-Fi name and, after a background lookup through
 * WebParseUtil, the upstream network entry reported as connected. Taps on its three rows go to the
 * network setup or device scan modes of WifiActivity, or to SettingActivity. initView inflates the
 * layout and wires the listeners. loadData creates the WifiAdmin, starts the status refresh and
 * schedules a one-time highlight guide over the device row, and onStart repeats the refresh. The
 * refresh hands its result to the views through the saveStateWifi field, which doinTask writes and
 * postTask reads.
 */
package com.ixbevo.smartconfig.activity;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbevo.smartconfig.R;
import com.ixbevo.smartconfig.bean.StateWifiInfo;
import com.ixbevo.smartconfig.highlight.HighLight;
import com.ixbevo.smartconfig.util.LogUtil;
import com.ixbevo.smartconfig.util.MyAysncUtil;
import com.ixbevo.smartconfig.util.WebParseUtil;
import com.ixbevo.smartconfig.util.WifiAdmin;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class HomeActivity extends BaseActivity {

	private static final String TAG = HomeActivity.class.getSimpleName();
	private RelativeLayout home_setnet_rl;
	private RelativeLayout home_switchdevice_rl;
	private RelativeLayout home_setting_rl;
	private LinearLayout home_header_ll;
	private WebParseUtil webParseUtil;
	private WifiAdmin wadmin;
	private List<StateWifiInfo> saveStateWifi;
	private TextView homecurrentinternettv;
	private View home_inflate;
	private TextView homecurrentnettv;

	private String nowDeviceName;

	private View home_pb;

	/**
	 * Guide overlay; it is assigned only in the first-run branch of the layout callback in
	 * loadData, so remove and add depend on that branch having run.
	 */
	private HighLight mHightLight;
	/**
	 * Width of the device row, captured in the layout callback and used by getPos to centre the
	 * guide.
	 */
	private int measuredWidth;

	@Override
	public View initView() {

		home_inflate = View.inflate(this, R.layout.home_layout, null);
		home_header_ll = (LinearLayout) home_inflate
				.findViewById(R.id.home_header_ll);
		home_header_ll.addView(getHeaderView());
		home_setnet_rl = (RelativeLayout) home_inflate
				.findViewById(R.id.home_setnet_rl);
		home_switchdevice_rl = (RelativeLayout) home_inflate
				.findViewById(R.id.home_switchdevice_rl);
		home_setting_rl = (RelativeLayout) home_inflate
				.findViewById(R.id.home_setting_rl);

		homecurrentnettv = (TextView) home_inflate
				.findViewById(R.id.home_currentnet_tv);
		homecurrentinternettv = (TextView) home_inflate
				.findViewById(R.id.home_currentinternet_tv);

		home_pb = home_inflate.findViewById(R.id.home_pb);
		// 隐藏主页面的titlebar返回按钮
		headReturnTv.setVisibility(View.GONE);
		headHintIv.setVisibility(View.GONE);

		home_setnet_rl.setOnClickListener(this);
		home_switchdevice_rl.setOnClickListener(this);
		home_setting_rl.setOnClickListener(this);

		webParseUtil = new WebParseUtil();

		return home_inflate;
	}

	@Override
	public void initHeaderData() {

	}

	/**
	 * Calls straight into mHightLight, which is null unless the guide was built during this run.
	 */
	public void remove(View view) {
		mHightLight.remove();
	}

	public void add(View view) {
		mHightLight.show();
	}

	@Override
	public void loadData() {
		headHintTv.setText("首页");
		wadmin = new WifiAdmin(this);
		showcurrentInternet();

		// The row has no size until layout, so the guide is built in a global layout callback
		// where getMeasuredWidth is known. The listener removes itself only after showing the
		// guide; once home_first is false it stays attached and rereads the preference on each
		// layout pass.
		home_switchdevice_rl.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						measuredWidth = home_switchdevice_rl.getMeasuredWidth();
						// 引导页只显示一次
						boolean isfirst = getSharedPreferences("menban", MODE_PRIVATE)
								.getBoolean("home_first", true);
						if (isfirst) {
							mHightLight = new HighLight(HomeActivity.this)// 传入Hightlight的容器
									.anchor(home_inflate
											.findViewById(R.id.home_id))// 传入高亮按钮的容器
									.addHighLight(
											R.id.home_switchdevice_rl,
											R.layout.home_menban,
											new HighLight.OnPosCallback() {
												@Override
												public void getPos(
														float rightMargin,
														float bottomMargin,
														RectF rectF,
														HighLight.MarginInfo marginInfo) {
													// Centres the guide under the row and shifts it 50
													// px left: a 1080 px screen and a 600 px row give
													// (1080 - 600) / 2 - 50 = 190. topMargin set to
													// rectF.bottom puts the guide just below the row's
													// bounds.
													marginInfo.leftMargin = (getWindowManager()
															.getDefaultDisplay()
															.getWidth() - measuredWidth) / 2 - 50;
													LogUtil.e("1234", "***"
															+ measuredWidth);
													LogUtil.e("1234", "***"
															+ marginInfo.leftMargin);
													marginInfo.topMargin = rectF.bottom;

												}
											});
							mHightLight.show();
							// Clears the flag with a synchronous commit right after showing, so
							// later layout passes and launches skip the guide.
							getSharedPreferences("menban", MODE_PRIVATE)
									.edit()
									.putBoolean("home_first", false)
									.commit();
							home_switchdevice_rl.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}
					}
				});

	}

	private void showcurrentInternet() {
		final MyAysncUtil myAysncUtil = new MyAysncUtil() {

			@Override
			public void preTask() {
				home_pb.setVisibility(View.VISIBLE);

				nowDeviceName = new WifiAdmin(HomeActivity.this).getSSID()
						.replace("\"", "");
				// Quotes are stripped from the SSID first; a name containing 0x or unk is shown as
				// the no-connection text instead of the name.
				if (!nowDeviceName.contains("0x")) {
					if (nowDeviceName.contains("unk")) {
						homecurrentnettv.setText("无连接");
					} else {
						homecurrentnettv.setText(nowDeviceName);
					}

				} else {
					homecurrentnettv.setText("无连接");
				}

			}

			@Override
			public void doinTask() {
				// Blocking lookup of the saved network list; the 2 s sleep afterwards keeps the
				// spinner visible at least that long.
				saveStateWifi = webParseUtil.getSaveStateWifi();
				SystemClock.sleep(2000);

			}

			@Override
			public void postTask() {
				// An empty list shows the no-connection text. Otherwise every entry whose state
				// contains the connected marker overwrites the label, so the last such entry wins
				// and no match leaves the label as it was.
				if (saveStateWifi.size() == 0) {
					homecurrentinternettv.setText("(无连接)");
				} else {
					for (StateWifiInfo swf : saveStateWifi) {
						if (swf.getCurrentState().contains("已连接")) {
							// Names longer than 10 characters are cut to their first 11: a
							// 15-character name shows 11, and an 11-character name shows whole.
							if (swf.getWifiName().length() > 10) {
								homecurrentinternettv.setText("("
										+ swf.getWifiName().substring(0, 11)
										+ ")");
							} else {
								homecurrentinternettv.setText("("
										+ swf.getWifiName() + ")");
							}
						}
					}
				}
				home_pb.setVisibility(View.INVISIBLE);
			}
		};

		myAysncUtil.excute();

	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		// WifiActivity is the default target and the settings row replaces it; the bundle is
		// attached either way and stays empty for settings. type picks the WifiActivity mode and
		// logintype the later LoginActivity mode.
		Intent intent = new Intent(HomeActivity.this, WifiActivity.class);
		switch (v.getId()) {
		case R.id.home_setnet_rl:
			bundle.putInt("type", WifiActivity.FORPAPANET);
			bundle.putInt("logintype", LoginActivity.FORPAPACONNECT);

			break;
		case R.id.home_switchdevice_rl:
			bundle.putInt("type", WifiActivity.SCANPAPADEVICE);
			bundle.putInt("logintype", LoginActivity.CONNECTPAPA);// 进入登录界面时，输入默认信息
			break;
		case R.id.home_setting_rl:
			intent = new Intent(HomeActivity.this, SettingActivity.class);
			break;

		}
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes both network labels each time the screen becomes visible again.
		showcurrentInternet();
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
