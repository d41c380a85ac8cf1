/*
 * Lets the user view and change the language of the device on the current Wi-Fi network. The
 * current value is kept in shared preferences under keys built from the SSID. A background task
 * refreshes it once from the device, and it is shown in a text view that a two-entry picker edits.
 * Pressing the change button opens a confirmation dialog when the picked value differs from the
 * stored one. Confirming posts the new value to the device, and only a successful response writes
 * it back to preferences.
 */
package com.ixbevo.smartconfig.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixbevo.smartconfig.R;
import com.ixbevo.smartconfig.util.LogUtil;
import com.ixbevo.smartconfig.util.MyAysncUtil;
import com.ixbevo.smartconfig.util.SharedPreferencesUtils;
import com.ixbevo.smartconfig.util.ToastUtil;
import com.ixbevo.smartconfig.util.WebParseUtil;
import com.ixbevo.smartconfig.util.WifiAdmin;
import com.ixbevo.smartconfig.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.apache.http.Header;

public class LanguageActivity extends Activity implements View.OnClickListener {

    public NumberPicker numberPicker;
    private CustomDialog.Builder builder;
    private CustomDialog customDialog;
    private ImageView btn_change_language;
    private TextView tv_wifi_name;
    private WebParseUtil webParseUtil;
    private String languageAndpwd;
    private WifiAdmin wifiAdmin;

    /**
     * Device-side value, "Chinese" or "English", set by onClick just before the dialog shows and
     * read by the dialog's confirm button; it is empty until then.
     */
    private String currentLanguage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_language);
        initView();
        // Starts the Umeng update check for the app.
        UmengUpdateAgent.update(this);
        final String[] language = {"中文", "英文"};

        numberPicker.setDisplayedValues(language);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(language.length - 1);
        // Starts the picker on the entry that matches the text initView loaded from preferences.
        numberPicker.setValue(Arrays.asList(language).indexOf(tv_wifi_name.getText().toString()));
        // 设置分割线的颜色
        setNumberPickerDividerColor(numberPicker);
        numberPicker
                .setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal,
                                              int newVal) {
                        // Turning the picker only changes the displayed text; nothing is stored or
                        // sent until the button and the dialog confirm it.
                        tv_wifi_name.setText(language[newVal]);
                    }
                });
    }

    private void initView() {
        wifiAdmin = new WifiAdmin(this);
        numberPicker = (NumberPicker) findViewById(R.id.number);
        tv_wifi_name = (TextView) findViewById(R.id.tv_wifi_name);
        // The key is the SSID plus "_language", so each network keeps its own language; with
        // nothing stored the text defaults to 中文.
        tv_wifi_name.setText((String) SharedPreferencesUtils.getParam(LanguageActivity.this, wifiAdmin.getSSID()+"_language", "中文"));
        webParseUtil = new WebParseUtil();
        builder = new CustomDialog.Builder(this);
        builder.setTitle("是否修改语言");
        builder.setMessage("将会使你的PaPa设备重启");

        btn_change_language = (ImageView) findViewById(R.id.btn_change_language);
        btn_change_language.setOnClickListener(this);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The POST is asynchronous; the local value is written when the device takes it.
                postDeal(WebParseUtil.getDeviceUrl() + "/cgi-bin/language.cgi", "language",
                        currentLanguage);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        new MyAysncUtil() {

            @Override
            public void preTask() {
            }

            @Override
            public void doinTask() {
                //假如数据没有被记录则从网络取得
                if ((Boolean) SharedPreferencesUtils.getParam(LanguageActivity.this, wifiAdmin.getSSID()+"_data", true)) {
                    languageAndpwd = webParseUtil.getSetttingInfo();
                    // An empty response leaves "<SSID>_data" true, so the next start fetches again.
                    // The flag is kept per network, as the values are.
                    if (languageAndpwd.length() > 0) {
                        // The reply is split on "]": the first part gives the language and the
                        // second part is stored under "_pwd", so "Chinese]abc" stores 中文 and
                        // "abc".
                        String strs[] = languageAndpwd.split("]");
                        if ("Chinese".equals( strs[0])) {
                            SharedPreferencesUtils.setParam(LanguageActivity.this, wifiAdmin.getSSID()+"_language", "中文");
                        } else {
                            SharedPreferencesUtils.setParam(LanguageActivity.this, wifiAdmin.getSSID()+"_language", "英文");
                        }
                        SharedPreferencesUtils.setParam(LanguageActivity.this, wifiAdmin.getSSID()+"_pwd", strs[1]);
                        SharedPreferencesUtils.setParam(LanguageActivity.this, wifiAdmin.getSSID()+"_data", false);
                    }
                }
            }

            @Override
            public void postTask() {
                //接收的值保存在本地以名称为key  value存放语言
                if ("中文".equals(SharedPreferencesUtils.getParam(LanguageActivity.this, wifiAdmin.getSSID()+"_language", "中文"))) {
                    tv_wifi_name.setText("中文");
                } else {
                    tv_wifi_name.setText("英文");
                }
                // Moves the picker to the index of the shown text among its displayed values, 0
                // for 中文 and 1 for 英文.
                numberPicker.setValue(Arrays.asList(numberPicker.getDisplayedValues()).indexOf(tv_wifi_name.getText().toString()));
            }
        }.excute();

    }

    /**
     * 发送信息
     */
    public void postDeal(String path, String key, final String value) {
        // Errors raised while building or sending the request are only printed; the screen and
        // preferences stay as they were.
        try {
            // 1.创建HttpClient
            AsyncHttpClient client = new AsyncHttpClient();
            // 2.创建RequestParams，并封装数据
            RequestParams params = new RequestParams();
            // The value sent is the device-side word chosen in onClick, such as "Chinese", not the
            // displayed Chinese label.
            params.put(key, value);

            // 3.执行POST请求
            client.post(path, params, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    LogUtil.e("1234", "fail");
                    // Preferences are left unchanged, so the stored language still differs from
                    // the picked one and a further press will ask again.
                    ToastUtil.setToastText(LanguageActivity.this, "语言修改失败");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LogUtil.e("1234", "success");
                    //记录修改后的值到本地
                    if ("Chinese".equals(value)) {
                        SharedPreferencesUtils.setParam(LanguageActivity.this, wifiAdmin.getSSID()+"_language", "中文");
                    } else {
                        SharedPreferencesUtils.setParam(LanguageActivity.this, wifiAdmin.getSSID()+"_language", "英文");
                    }
                    // Clearing "<SSID>_data" stops the next start from fetching and overwriting the
                    // language just saved.
                    SharedPreferencesUtils.setParam(LanguageActivity.this, wifiAdmin.getSSID()+"_data", false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置分割线的颜色
     */
    private void setNumberPickerDividerColor(NumberPicker numberPicker) {
        // Uses reflection to find the picker's private field named mSelectionDivider and replaces
        // its drawable with a flat colour; if no field has that name, the picker keeps its default
        // divider.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(
                            Color.rgb(216, 224, 216));
                    pf.set(numberPicker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stops after the first field with that name, whether or not the set succeeded.
                break;
            }
        }
    }

    public int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounding to the nearest: 225 dp at density 1.5 gives 337.5 + 0.5
        // = 338 px.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_change_language:
                // Compares the displayed label with the one stored for this SSID; a match means
                // nothing changed, so no dialog is shown.
                if (tv_wifi_name.getText().equals(SharedPreferencesUtils.getParam(LanguageActivity.this, wifiAdmin.getSSID()+"_language", "中文"))) {
                    ToastUtil.setToastText(LanguageActivity.this, "语言没有修改");
                } else {
                    customDialog = builder.create();
                    customDialog.show();
                    WindowManager.LayoutParams params = customDialog.getWindow()
                            .getAttributes();
                    // Fixes the dialog width at 225 dp, converted to pixels for this screen's
                    // density.
                    params.width = dip2px(LanguageActivity.this, 225);
                    customDialog.getWindow().setAttributes(params);
                    // Translates the shown label into the word the device takes, which the confirm
                    // button then posts.
                    if ("中文".equals(tv_wifi_name.getText())) {
                        currentLanguage = "Chinese";
                    } else {
                        currentLanguage = "English";
                    }
                }
                break;

            default:
                break;
        }
    }
    //umeng 页面统计是自动的，但是 只有Activity 必须在onResume 和onPause 加入MobileAgent
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the onResume call so Umeng can time the page.
        MobclickAgent.onPause(this);
    }


}
