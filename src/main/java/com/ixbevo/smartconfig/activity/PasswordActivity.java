/*
 * Changes a device password and remembers it for each Wi-Fi network. The password field is
 * prefilled from preferences under the current SSID plus "_pwd", falling back to "12345678", while
 * the name shown on screen comes from the launching intent. A click on the change button checks
 * that the entry is non-empty and differs from the stored value, then shows a confirmation dialog.
 * Confirming posts the entry to the device's password.cgi. Only a successful reply stores the new
 * password and clears the SSID's "_data" flag, and a failure shows a toast.
 */
package com.ixbevo.smartconfig.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixbevo.smartconfig.R;
import com.ixbevo.smartconfig.util.LogUtil;
import com.ixbevo.smartconfig.util.SharedPreferencesUtils;
import com.ixbevo.smartconfig.util.ToastUtil;
import com.ixbevo.smartconfig.util.WebParseUtil;
import com.ixbevo.smartconfig.util.WifiAdmin;
import com.ixbevo.smartconfig.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import org.apache.http.Header;

public class PasswordActivity extends Activity implements View.OnClickListener {

	private EditText et_password;
	private ImageView btn_change_password;
	private ImageView img_ischeck;
	private TextView tv_wifi_name;
	public String wifi_name;
	private WebParseUtil webParseUtil;
	private CustomDialog.Builder builder;
	private WifiAdmin wifiAdmin;
	private CustomDialog customDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		// initView binds tv_wifi_name, so it has to run before the name is set below.
		initView();
		UmengUpdateAgent.update(this);
		// getExtras() is null when the launching intent carries no extras, so callers must supply
		// "wifi_name".
		wifi_name = getIntent().getExtras().getString("wifi_name");
		tv_wifi_name.setText(wifi_name);
	}

	private void initView() {
		wifiAdmin = new WifiAdmin(this);
		tv_wifi_name = (TextView) findViewById(R.id.tv_wifi_name);
		et_password = (EditText) findViewById(R.id.et_wifi_password);
		// The key uses getSSID() exactly as returned, unlike SplashActivity, which strips quotes
		// before matching.
		et_password.setText((String)SharedPreferencesUtils.getParam(this,wifiAdmin.getSSID()+"_pwd","12345678"));
		btn_change_password = (ImageView) findViewById(R.id.btn_change_password);
		btn_change_password.setOnClickListener(this);
		webParseUtil = new WebParseUtil();
		builder = new CustomDialog.Builder(this);
		builder.setTitle("是否修改密码");
		builder.setMessage("将会使你的PaPa设备重启");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The field is read when the user confirms, not when the dialog is built.
				postDeal(WebParseUtil.getDeviceUrl() + "/cgi-bin/password.cgi","password",et_password.getText().toString());
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}
	
	/**
	 * Rounds to the nearest pixel: 225 dp at density 1.5 gives 337.5 + 0.5, truncated to 338.
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_change_password:
			if(TextUtils.isEmpty(et_password.getText())){
				ToastUtil.setToastText(this, "密码不能为空");
			}else{
				// The lookup falls back to the same "12345678" default, so an untouched default
				// entry counts as unchanged.
				if(SharedPreferencesUtils.getParam(this, wifiAdmin.getSSID()+"_pwd","12345678").equals(et_password.getText().toString())){
					ToastUtil.setToastText(this, "密码没有修改");
				}else{
					// Each valid click builds a fresh dialog from the shared builder.
					customDialog = builder.create();
					customDialog.show();
					// Fixes the dialog width at 225 dp, which is 450 px at density 2.0.
					WindowManager.LayoutParams  params = customDialog.getWindow().getAttributes();  
					params.width = dip2px(this, 225);  
					customDialog.getWindow().setAttributes(params);
				}
			}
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
	
	/**
	 * Posts value as the form parameter named key. The result arrives later through the handler,
	 * so the catch only sees errors raised while starting the request. value is final so that
	 * onSuccess can use it.
	 */
	public void postDeal(String path, String key, final String value) {
		try {
			 AsyncHttpClient aClient = new AsyncHttpClient();
			 RequestParams rParams = new RequestParams();
                rParams.put(key, value);
                aClient.post(path, rParams, new AsyncHttpResponseHandler() {
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						LogUtil.e("1234", "fail");
						ToastUtil.setToastText(PasswordActivity.this, "密码修改失败");
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						LogUtil.e("1234", "success");
						// 设备已改, 记录新密码到本地
						SharedPreferencesUtils.setParam(PasswordActivity.this, wifiAdmin.getSSID()+"_pwd", value);
						// The SSID is read again when the reply arrives, so both keys follow the
						// network that is current at that moment.
						SharedPreferencesUtils.setParam(PasswordActivity.this, wifiAdmin.getSSID()+"_data", false);
					}
				});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each onResume is paired with the MobclickAgent.onPause call in onPause.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
