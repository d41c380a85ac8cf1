/*
 * Shows the WiFi networks that WebParseUtil reports in a pull-to-refresh list. Tapping one either
 * opens a dialog to connect, disconnect or forget it, or opens the login screen. A refresh runs
 * onRefresh, which starts loadWifiInfoList and holds the refresh header for 3.5 seconds before
 * onLoad stops it. loadWifiInfoList fetches the network list, state map and scan text off the main
 * thread and swaps them into fields in postTask, while the static currentLoaded flag blocks a
 * second fetch. Item clicks, row rendering and dialog buttons all read those fields, and
 * CurrentForNetSsid carries the tapped SSID from the item click to the dialog buttons.
 */
package com.ixbevo.smartconfig.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbevo.smartconfig.R;
import com.ixbevo.smartconfig.adapter.MyBaseAdapter;
import com.ixbevo.smartconfig.bean.MyWifiInfo;
import com.ixbevo.smartconfig.bean.StateWifiInfo;
import com.ixbevo.smartconfig.util.LogUtil;
import com.ixbevo.smartconfig.util.MyAysncUtil;
import com.ixbevo.smartconfig.util.WebParseUtil;
import com.ixbevo.smartconfig.util.WifiAdmin;
import com.ixbevo.smartconfig.view.XListView;
import com.ixbevo.smartconfig.viewholder.ViewHolder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PaPaWifiActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener 
{
	private List<MyWifiInfo> wifiInfoList = new ArrayList<>();

	private static final String TAG = "PaPaWifiActivity";
	private XListView listView;
	private MyBaseAdapter<MyWifiInfo> myBaseAdapter_net;
	private ImageView jindu_iv;
	private WebParseUtil webParseUtil;
	private TextView papa_wifi_content;

	private static final String LOADING = "loading";
	private static final String LOADED = "loaded";
	/**
	 * Static, so every instance of this activity in the process shares this guard; it reads
	 * LOADING from the start of a fetch until its postTask finishes.
	 */
	private static String currentLoaded = LOADED;

	private Handler mHandler;
	private TextView dialogCancleBtn;
	private TextView dialogNosaveBtn;
	private TextView dialogConnectBtn;
	private AlertDialog.Builder builder;
	private TextView dialogWifinameTv;
	private TextView dialogWifihintTv;

	private View dialog_inflate;

	private AlertDialog show;
	/**
	 * SSID of the last tapped network that has a state entry; the connect, disconnect and forget
	 * actions in onClick all act on this name.
	 */
	private String CurrentForNetSsid;
	/**
	 * Maps a network name to its state: '已连接' (connected), '已保存' (saved) or '获取IP中' (obtaining an
	 * IP). Each load replaces the whole map, and both row rendering and item clicks look states up
	 * by name.
	 */
	private HashMap<String, StateWifiInfo> hashMap;
	/**
	 * Whole scan text from the last load; rows search it for the connected or saved marker to
	 * choose the progress image.
	 */
	private StringBuilder buffer;
	private TextView papa_wifi_contenthint;
	public ImageView papa_img_add;
	private PopupWindow popupWindow;
	private int rawX;
	private int rawY;
	private Intent intent;
	private Bundle bundle;
	private TextView tv_papa;
	private WifiManager wifiManager;
	private LinearLayout papa_login_hint;
	private WifiAdmin wifiAdmin;

	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.papa_wifi);
		initView();

		UmengUpdateAgent.update(this);

		// Built once and reused by showDialog for every dialog; each call swaps in the current
		// content view.
		builder = new AlertDialog.Builder(this);
		intent = getIntent();
		// Overwritten later by openIntent and the popup handlers, which store the extras they send
		// in this same field.
		bundle = intent.getExtras();
	}

	protected void onDestroy() 
	{
		super.onDestroy();
		finish();
	}

	protected void onStart() 
	{
		super.onStart();
		tv_papa.setText(wifiAdmin.getSSID() +" "+ "WiFi扫描结果:");
		// Runs every time the activity becomes visible, so returning from the login or device
		// screens refreshes the list.
		listView.autoRefresh();

	}

	private void initView() 
	{
		mHandler = new Handler();

		listView = (XListView) findViewById(R.id.listview);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setAutoLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setRefreshTime(getTime());

		webParseUtil = new WebParseUtil();
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		wifiAdmin = new WifiAdmin(PaPaWifiActivity.this);

		// Inflated here with no parent; showDialog inflates a fresh copy once an earlier dialog
		// holds this one.
		dialog_inflate = View.inflate(PaPaWifiActivity.this, R.layout.dialog_connected_layout, null);

		dialogWifinameTv = (TextView) dialog_inflate.findViewById(R.id.dialog_wifiname_tv);
		dialogWifihintTv = (TextView) dialog_inflate.findViewById(R.id.dialog_wifihint_tv);
		dialogCancleBtn = (TextView) dialog_inflate.findViewById(R.id.dialog_cancle_btn);
		dialogNosaveBtn = (TextView) dialog_inflate.findViewById(R.id.dialog_nosave_btn);
		dialogConnectBtn = (TextView) dialog_inflate.findViewById(R.id.dialog_connect_btn);

		dialogCancleBtn.setOnClickListener(this);
		dialogNosaveBtn.setOnClickListener(this);
		dialogConnectBtn.setOnClickListener(this);

		papa_img_add = (ImageView) findViewById(R.id.papa_img_add);
		jindu_iv = (ImageView) findViewById(R.id.jindu_iv);
		tv_papa = (TextView) findViewById(R.id.tv_papa);
		papa_wifi_content = (TextView) findViewById(R.id.papa_wifi_content);

		papa_img_add.setOnClickListener(this);

		papa_login_hint = (LinearLayout) findViewById(R.id.papa_login_hint);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// One Intent is reused across clicks, and putExtras merges each click's bundle into
			// it. The same three keys are written each time, so the latest tap's values win.
			final Intent in = new Intent(PaPaWifiActivity.this, PaPaLoginActivity.class);

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// Positions are shifted down by one to index wifiInfoList, so position 1 maps to
				// the first network. Networks without a state entry, or in the obtaining-IP state,
				// go straight to the login screen; connected and saved ones open the dialog
				// instead.
				if (wifiInfoList.size() > 0) {
					if (hashMap.containsKey(wifiInfoList.get(position - 1).getWifiName())) {
						
						CurrentForNetSsid = wifiInfoList.get(position-1).getWifiName();
						if(hashMap.get(wifiInfoList.get(position-1).getWifiName()).getCurrentState().equals("已连接")){
							// showDialog must run before the texts are set, because it may replace
							// dialogConnectBtn and both labels with views from a new inflation.
							showDialog();
							// onClick reads this label: '断开' (disconnect) leads to the disconnect
							// branch, while '连接' (connect) leads to the background connect.
							dialogConnectBtn.setText("断开");
							dialogWifinameTv.setText("已连接网络");
							dialogWifihintTv.setText("操作可能会断开网络");
							LogUtil.e(TAG, "当前连接wifi**"+wifiInfoList.get(position-1).getWifiName());
						}else if(hashMap.get(wifiInfoList.get(position-1).getWifiName()).getCurrentState().equals("已保存")){
							showDialog();
							dialogConnectBtn.setText("连接");
							dialogWifinameTv.setText("已保存网络");
							dialogWifihintTv.setText("操作会尝试连接该网络");
							LogUtil.e(TAG, "已保存wifi**"+wifiInfoList.get(position-1).getWifiName());
						}else if(hashMap.get(wifiInfoList.get(position-1).getWifiName()).getCurrentState().equals("获取IP中")){
							openIntent(position);
						}
						
					}else{
						openIntent(position);
					}
					

				}

			}

			// Sends the network's name, its encryption type and the FORPAPACONNECT login type to
			// PaPaLoginActivity.
			private void openIntent(int position) {
				bundle = new Bundle();
				bundle.putString("ssid",wifiInfoList.get(position-1).getWifiName());
				bundle.putString("capabilities",wifiInfoList.get(position-1).getEncryptionType());
				bundle.putInt("logintype",PaPaLoginActivity.FORPAPACONNECT);
				
				in.putExtras(bundle);

				startActivity(in);
			}
		});
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.dialog_connect_btn:
			// The label set during the item click picks the action. Connecting runs in the
			// background and refreshes afterwards; any other label disconnects on the calling
			// thread, then closes the dialog and refreshes.
			if ("连接".equals(dialogConnectBtn.getText().toString().trim())){
				//尝试该网络
				new MyAysncUtil(){
					@Override
					public void doinTask() 
					{
						webParseUtil.connectWifiForPaPa(CurrentForNetSsid);
					}
					@Override
					public void preTask() 
					{
						// Closes the dialog before the background work starts, so it is gone while
						// the connection is tried.
						show.dismiss();
					}
					@Override
					public void postTask() 
					{
						listView.autoRefresh();
					}
				}.excute();
			}else{
				webParseUtil.disconnectWifiForPaPa(CurrentForNetSsid);
				show.dismiss();
				listView.autoRefresh();
			}
			

			break;

		case R.id.dialog_nosave_btn:
			new MyAysncUtil() {
				@Override
				public void doinTask() 
				{
					// Forgets the saved network in the background; postTask then reloads the list.
					webParseUtil.cancalSaveState(CurrentForNetSsid);
				}
				@Override
				public void preTask() 
				{
					show.dismiss();
				}

				@Override
				public void postTask() 
				{
					listView.autoRefresh();
				}
			}.excute();
			
			break;

		case R.id.dialog_cancle_btn:
			show.dismiss();
			break;
			
		case R.id.papa_img_add:
			showPopupWindow();
			break;

		// The four popup entries below are bound in showPopupWindow, so popupWindow is already set
		// whenever they fire.
		case R.id.ll_language:
			// 语言切换
			Intent intent = new Intent();
			intent.setClass(PaPaWifiActivity.this, LanguageActivity.class);
			startActivity(intent);
			popupWindow.dismiss();
			break;
		case R.id.ll_password:// 更改密码
			Intent intent1 = new Intent();
			bundle = new Bundle();
			intent1.setClass(PaPaWifiActivity.this, PasswordActivity.class);
			// getSSID wraps the name in double quotes, and replace strips them; for example "Home"
			// becomes Home.
			bundle.putString("wifi_name", wifiManager.getConnectionInfo().getSSID().replace("\"", ""));
			intent1.putExtras(bundle);
			startActivity(intent1);
			popupWindow.dismiss();
			break;
		case R.id.ll_papa:
			Intent intent2 = new Intent();
			bundle = new Bundle();
			intent2.setClass(PaPaWifiActivity.this, PaPaDeviceActivity.class);
			bundle.putInt("type",PaPaDeviceActivity.SCANPAPADEVICE);
			intent2.putExtras(bundle);
			startActivity(intent2);
			popupWindow.dismiss();
			break;
		case R.id.ll_about:// 关于
			Intent intent3 = new Intent(PaPaWifiActivity.this,AboutActivity.class);
			startActivity(intent3);
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	private void showDialog() 
	{
		// A View can have only one parent. Once an earlier dialog holds dialog_inflate, a new copy
		// is inflated and the fields and listeners are rebound to it before setView.
		if (null==(dialog_inflate.getParent())){
			builder.setView(dialog_inflate);
		}else{
			dialog_inflate = View.inflate(PaPaWifiActivity.this, R.layout.dialog_connected_layout, null);
			dialogWifinameTv = (TextView) dialog_inflate.findViewById(R.id.dialog_wifiname_tv);
			dialogWifihintTv = (TextView) dialog_inflate.findViewById(R.id.dialog_wifihint_tv);
			dialogCancleBtn = (TextView) dialog_inflate.findViewById(R.id.dialog_cancle_btn);
			dialogNosaveBtn = (TextView) dialog_inflate.findViewById(R.id.dialog_nosave_btn);
			dialogConnectBtn = (TextView) dialog_inflate.findViewById(R.id.dialog_connect_btn);
			dialogCancleBtn.setOnClickListener(this);
			dialogNosaveBtn.setOnClickListener(this);
			dialogConnectBtn.setOnClickListener(this);
			builder.setView(dialog_inflate);
		}
		// The width can only be set after show(), once the window exists. For example, 240dp is
		// 360px at density 1.5.
		show = builder.show();
		WindowManager.LayoutParams layoutParams = show.getWindow().getAttributes();
		layoutParams.width = dip2px(PaPaWifiActivity.this, 240);
		show.getWindow().setAttributes(layoutParams);
		LogUtil.e(TAG, "showdialog");
	}

	private void showPopupWindow() 
	{
		View contentView = LayoutInflater.from(PaPaWifiActivity.this).inflate(R.layout.popwid_layout, null);
		RelativeLayout ll_papa = (RelativeLayout) contentView.findViewById(R.id.ll_papa);
		RelativeLayout ll_language = (RelativeLayout) contentView.findViewById(R.id.ll_language);
		RelativeLayout ll_password = (RelativeLayout) contentView.findViewById(R.id.ll_password);
		RelativeLayout ll_about = (RelativeLayout) contentView.findViewById(R.id.ll_about);
		// 设置PopupWindow的View
		popupWindow = new PopupWindow(contentView, dip2px(PaPaWifiActivity.this, 115), dip2px(PaPaWifiActivity.this, 165), true);
		popupWindow.setTouchable(true);
		// 设置PopupWindow 的背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		ll_about.setOnClickListener(this);
		ll_language.setOnClickListener(this);
		ll_papa.setOnClickListener(this);
		ll_password.setOnClickListener(this);

		popupWindow.setTouchInterceptor(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				Log.i("mengdd", "onTouch : ");
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});

		// Placed 95dp left of the add button's left edge and 50dp below its bottom edge.
		popupWindow.showAtLocation(papa_img_add, Gravity.NO_GRAVITY, papa_img_add.getLeft() - dip2px(PaPaWifiActivity.this, 95), papa_img_add.getBottom() + dip2px(PaPaWifiActivity.this, 50));

	}

	/**
	 * dp转px
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to the nearest pixel; for example, 115dp at
		// density 1.5 gives 172.5 + 0.5 = 173.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	public void loadWifiInfoList()
	{
		// Does nothing while a fetch is running, so refreshes that overlap don't start a second
		// one.
		if (currentLoaded.equals(LOADED)) 
		{
			new MyAysncUtil() 
			{

				@Override
				public void preTask() 
				{
					currentLoaded = LOADING;
				}

				// Read here and handed to the fields in postTask, on the main thread, so rows and
				// clicks never see a new list before the adapter does
				private List<MyWifiInfo> newWifiInfoList;
				private HashMap<String, StateWifiInfo> newHashMap;
				private StringBuilder newBuffer;

				@Override
				public void doinTask() 
				{
					newWifiInfoList = webParseUtil.getConnectDevice();
					newHashMap = webParseUtil.getStateWifi();
					newBuffer = webParseUtil.getBuffer();
				}

				@Override
				public void postTask() 
				{
					wifiInfoList = newWifiInfoList;
					hashMap = newHashMap;
					buffer = newBuffer;
					// A non-empty result hides the empty text and login hint. It builds the
					// adapter on first use, or else hands the new list to the existing adapter.
					if (wifiInfoList.size() > 0) 
					{
						papa_wifi_content.setVisibility(View.GONE);
						if (myBaseAdapter_net == null) 
						{
							// Rows read the activity's wifiInfoList and hashMap fields, so each
							// reload's field assignments in postTask decide what the rows show.
							myBaseAdapter_net = new MyBaseAdapter<MyWifiInfo>(wifiInfoList) 
							{
								@Override
								public View getView(int position, View convertView, ViewGroup parent) 
								{
									if (convertView == null) 
									{
										convertView = View.inflate(PaPaWifiActivity.this, R.layout.scanwifi_item, null);
									}
									ViewHolder viewHolder = ViewHolder.getViewHolder(convertView);

									// Names longer than 15 characters are cut to their first 15; a
									// 20-character name shows only its first 15.
									if (wifiInfoList.get(position).getWifiName().length()>15) 
									{
										viewHolder.getWifinameTv().setText(wifiInfoList.get(position).getWifiName().substring(0, 15));
									}else{
										viewHolder.getWifinameTv().setText(wifiInfoList.get(position).getWifiName());
									}
									viewHolder.getWifistate_tv().setVisibility(View.VISIBLE);
									// A network with no state entry shows an empty label.
									viewHolder.getWifistate_tv().setText(hashMap.get(wifiInfoList.get(position).getWifiName()) == null ? "" : hashMap.get(wifiInfoList.get(position).getWifiName()) .getCurrentState());
									if (viewHolder.getWifistate_tv().getText().equals("已保存")) 
									{
										viewHolder.getWifistate_tv().setTextColor(Color.BLACK);
									}else if (viewHolder.getWifistate_tv().getText().equals("获取IP中")) 
									{
										// The obtaining-IP state shows as blank in the row, though
										// a tap on it still opens the login screen.
										viewHolder.getWifistate_tv().setText("");
									}
									// Checks the whole scan text, not this row. If any network is
									// connected, the finish image shows; otherwise a saved one
									// shows the in-progress image; with neither, the image stays
									// as it was.
									if (buffer.toString().contains("已连接")) {
											// 完成
										jindu_iv.setImageResource(R.drawable.finish);
									} else if(buffer.toString().contains("已保存")){
											// 进行中
										jindu_iv.setImageResource(R.drawable.jindu2);
									}

									viewHolder.getSign_iv().setImageResource(R.drawable.img_papa_wifi);
									LogUtil.e(TAG, "name" + wifiInfoList.get(position).getWifiName());

									return convertView;
								}
							};
						} 
						else if (wifiInfoList != null) 
						{
							if (myBaseAdapter_net != null) 
							{
								myBaseAdapter_net.list = wifiInfoList;
								myBaseAdapter_net.notifyDataSetChanged();
							}
						}
						// Runs on every non-empty load, including loads where the adapter already
						// existed.
						listView.setAdapter(myBaseAdapter_net);
						currentLoaded = LOADED;
						papa_login_hint.setVisibility(View.GONE);
					}else 
					{
						// An empty result on an existing adapter clears the rows and shows the
						// empty text.
						if (myBaseAdapter_net != null) 
						{
							myBaseAdapter_net.list = wifiInfoList;
							myBaseAdapter_net.notifyDataSetChanged();
							papa_wifi_content.setVisibility(View.VISIBLE);
							papa_login_hint.setVisibility(View.GONE);
							currentLoaded = LOADED;
						}else
						{
							// With no adapter and an empty result, the flag is reset and a new
							// load starts at once, so the first fetch repeats until at least one
							// network comes back.
							currentLoaded = LOADED;
							loadWifiInfoList();
						}
					}
				}
			}.excute();
		}
	}

	@Override
	public void onRefresh() 
	{
		new MyAysncUtil() 
		{
			@Override
			public void doinTask() 
			{
				// The real load starts in preTask with its own background task. This 3.5 second
				// sleep only keeps the refresh header showing until onLoad stops it, and it isn't
				// tied to when the load ends.
				SystemClock.sleep(3500);
			}

			@Override
			public void preTask() 
			{
				loadWifiInfoList();
			}
			
			@Override
			public void postTask() 
			{
				onLoad();
			}
		}.excute();
	}

	/**
	 * Left empty; initView turns pull-to-load off.
	 */
	@Override
	public void onLoadMore() 
	{

	}

	private void onLoad() 
	{
		listView.stopRefresh();
		listView.stopLoadMore();
		// Displayed as '今天' (today) plus the time, for example 今天 14:05.
		listView.setRefreshTime("今天 " + getTime());
	}

	private String getTime() 
	{
		// 24-hour hours and minutes; the locale is fixed rather than taken from the device.
		return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date());
	}
	@Override
	public void onResume() 
	{
		super.onResume();
		// Paired with onPause so the analytics agent can time each visible session.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() 
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
