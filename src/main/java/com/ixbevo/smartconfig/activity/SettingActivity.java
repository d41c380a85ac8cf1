/*
 * Settings screen for a connected device that shows the language and password the device holds and
 * lets the user change either. It overrides BaseActivity's initView, initHeaderData and loadData
 * hooks. loadData fetches a "language]password" string through WebParseUtil in an async task,
 * fills the fields, and wires the language wheel to the label. Each button compares the edited
 * value with the fetched one and asks for confirmation in a dialog. After confirmation, postDeal
 * sends a one‑field form POST to a device CGI path and opens HomeActivity on success. A highlight
 * overlay appears once, on the first visit, controlled by a SharedPreferences flag.
 */
package com.ixbevo.smartconfig.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixbevo.smartconfig.R;
import com.ixbevo.smartconfig.highlight.HighLight;
import com.ixbevo.smartconfig.util.LogUtil;
import com.ixbevo.smartconfig.util.MyAysncUtil;
import com.ixbevo.smartconfig.util.ToastUtil;
import com.ixbevo.smartconfig.util.WebParseUtil;
import com.ixbevo.smartconfig.view.WheelView;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.Header;

public class SettingActivity extends BaseActivity {

    private static final String TAG = SettingActivity.class.getSimpleName();
    private LinearLayout setting_header_ll;
    private ImageButton setting_ib_select;
    private EditText settingPasswordEt, settingLanguageEt;
    private Button setting_password_btn, setting_language_btn;//修改密码
    private TextView setting_selectedLanguage_tv;
    private WheelView setting_languages_wv;
    private View setting_inflate;
    private AlertDialog.Builder dialog;
    private WebParseUtil webParseUtil;
    /**
     * Raw settings reply, written in doinTask and parsed in postTask. It holds the language, then
     * ']', then the password.
     */
    private String languageAndpwd;
    private TextView settingErrorhintTv;
    private ImageView setting_Isshowpwd_Ibtn;
    /**
     * Last item picked on the wheel. It stays empty until the wheel reports a selection, and in
     * that case the language confirmation posts "English".
     */
    private String currentLanguage = "";
    /**
     * Maps the language names the device uses to the on‑screen labels. It is filled in
     * initHeaderData.
     */
    private HashMap<String, String> map = new HashMap<String, String>();
    /**
     * Language as fetched from the device. If it is empty, nothing was read, and the language
     * button reports that no device is connected.
     */
    private String currentLanguageFormGet = "";
    /**
     * Password as fetched, compared with the edit text to see whether it changed.
     */
    private String currentPwd = "";
    private PopupWindow popupWindow;
    private ListView lv;
    /**
     * Wheel items. Their text must match the values in map, because the language check compares
     * labels.
     */
    private static final String[] LANGUAGES = new String[]{"中文", "英文",};
    ArrayAdapter myadaper;
    /**
     * Created only on the first visit, so remove and add depend on that branch of loadData having
     * run.
     */
    private HighLight mHightLight;
    private View dialog_hint;

    @Override
    public View initView() {
        setting_inflate = View.inflate(this, R.layout.setting_layout, null);
        dialog_hint = View.inflate(this, R.layout.dialog_hint, null);
        setting_header_ll = (LinearLayout) setting_inflate.findViewById(R.id.setting_header_ll);

        settingPasswordEt = (EditText) setting_inflate.findViewById(R.id.setting_password_et);
        setting_selectedLanguage_tv = (TextView) setting_inflate.findViewById(R.id.setting_selectedLanguage_tv);
        setting_password_btn = (Button) setting_inflate.findViewById(R.id.setting_password_btn);
        setting_language_btn = (Button) setting_inflate.findViewById(R.id.setting_language_btn);
        setting_Isshowpwd_Ibtn = (ImageView) setting_inflate.findViewById(R.id.setting_isshowpwd_ibtn);
        setting_languages_wv = (WheelView) setting_inflate.findViewById(R.id.setting_languages_wv);

        webParseUtil = new WebParseUtil();
        // One builder serves both confirmations. Each click sets the title, message and both
        // buttons again before show.
        dialog = new AlertDialog.Builder(this);
        setting_header_ll.addView(getHeaderView());

        //密码修改 语言修改

        setting_password_btn.setOnClickListener(this);
        setting_language_btn.setOnClickListener(this);
        setting_Isshowpwd_Ibtn.setOnClickListener(this);

        settingPasswordEt.setOnClickListener(this);


        return setting_inflate;
    }


    @Override
    public void initHeaderData() {
        headHintTv.setText("设置");
        // These keys are also the exact values that the language POST sends.
        map.put("Chinese", "中文");
        map.put("English", "英文");
    }

    //高亮
    public void remove(View view) {
        mHightLight.remove();
    }

    public void add(View view) {
        mHightLight.show();
    }

    @Override
    public void loadData() {
        //异步访问网络拿到信息后展示
        new MyAysncUtil() {
            @Override
            public void doinTask() {
                // The result goes into a field so that postTask can read it afterwards.
                languageAndpwd = webParseUtil.getSetttingInfo();
            }

            @Override
            public void preTask() {

            }

            @Override
            public void postTask() {
                // An empty reply leaves the fetched language and password empty.
                if (languageAndpwd.length() > 0) {

                    // For example, "Chinese]12345678" gives strs[0] = "Chinese" and strs[1] =
                    // "12345678". Any language other than "Chinese" is shown as 英文.
                    String[] strs = languageAndpwd.split("]");
                    currentLanguageFormGet = strs[0];
                    currentPwd = strs[1];

                    if ("Chinese".equals(strs[0])) {
                        setting_selectedLanguage_tv.setText("中文");
                    } else {
                        setting_selectedLanguage_tv.setText("英文");
                    }
                    settingPasswordEt.setText(strs[1]);
                }
            }
        }.excute();

        //设置语言
        setting_languages_wv.setOffset(1);
        // Wheel offset 1 shows one neighbouring item above and below the selection.
        setting_languages_wv.setItems(Arrays.asList(LANGUAGES));
        //滚动监听
        setting_languages_wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                LogUtil.e(TAG, "selectedIndex: " + selectedIndex + ", item: " + item);
                // The label, not currentLanguage, is what the language button compares against the
                // fetched value.
                setting_selectedLanguage_tv.setText(item);
                currentLanguage = item;
            }
        });


        //第一次帮助
        if (getSharedPreferences("menban", MODE_PRIVATE).getBoolean("setting_first", true)) {
            // The overlay layout is placed 10 px from the left and just below the password field's
            // rectangle.
            mHightLight = new HighLight(this)
                    .anchor(setting_inflate.findViewById(R.id.setting_id))
                    .addHighLight(R.id.setting_password_et, R.layout.setting_menban, new HighLight.OnPosCallback() {
                        @Override
                        public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                            marginInfo.leftMargin = 10.0f;
                            marginInfo.topMargin = rectF.bottom;
                        }
                    });

            mHightLight.show();
            // The flag is cleared right after the overlay is shown, so it appears only once per
            // install. commit writes synchronously.
            getSharedPreferences("menban", MODE_PRIVATE).edit().putBoolean("setting_first", false).commit();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_password_et:
                settingPasswordEt.setFocusable(true);
                break;
            // Switches between a masked password type and a visible one. Only the exact type set
            // by the else branch counts as visible, so the first tap always reveals the password.
            case R.id.setting_isshowpwd_ibtn:
                //显示或隐藏密码
                if (settingPasswordEt.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    settingPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    setting_Isshowpwd_Ibtn.setImageResource(R.drawable.hintpwd);
                } else {
                    settingPasswordEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    setting_Isshowpwd_Ibtn.setImageResource(R.drawable.showpwd);
                }
                break;
            case R.id.setting_password_btn://设置密码
                // An empty password and an unchanged password each get a toast. Only different,
                // non‑empty text reaches the dialog.
                if (!TextUtils.isEmpty(settingPasswordEt.getText().toString())) {

                    if (!currentPwd.equals(settingPasswordEt.getText().toString())) {

                        dialog.setTitle("正在尝试修改密码");
                        dialog.setMessage("这会使你的PaPa重启");
                        dialog.setNegativeButton("取消", null);
                        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //设置密码
                                postDeal(WebParseUtil.getDeviceUrl() + "/cgi-bin/password.cgi", "password", settingPasswordEt.getText().toString());
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        ToastUtil.setToastText(this, "密码没有修改");
                    }
                } else {
                    ToastUtil.setToastText(this, "密码不能为空");
                }

                break;
            case R.id.setting_language_btn:
                //设置语言
                if (!TextUtils.isEmpty(currentLanguageFormGet)) {
                    // Compares labels. For example, a fetched "Chinese" maps to 中文, and if the
                    // wheel has set the label to 英文, a change is found.
                    if (!map.get(currentLanguageFormGet).equals(setting_selectedLanguage_tv.getText())) {
                        dialog.setTitle("正在尝试切换语言");
                        dialog.setMessage("这会使你的PaPa重启");
                        dialog.setNegativeButton("取消", null);
                        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //设置语言
                                if ("中文".equals(currentLanguage)) {
                                    // The language sent is decided by currentLanguage, not by the
                                    // label. Anything other than 中文 sends "English".
                                    postDeal(WebParseUtil.getDeviceUrl() + "/cgi-bin/language.cgi", "language", "Chinese");
                                } else {
                                    postDeal(WebParseUtil.getDeviceUrl() + "/cgi-bin/language.cgi", "language", "English");
                                }
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        ToastUtil.setToastText(this, "语言没有修改");
                    }

                } else {
                    ToastUtil.setToastText(this, "没有连接PaPa设备");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }


    /**
     * Sends one key/value pair as a form POST with AsyncHttpClient. The result arrives in the
     * callbacks: failure shows a toast and success opens HomeActivity. The catch only covers
     * exceptions thrown while the request is being set up.
     */
    public void postDeal(String path, String key, String value) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put(key, value);
            client.post(path, params, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    LogUtil.e("1234", "fail");
                    ToastUtil.setToastText(SettingActivity.this, "修改失败");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    LogUtil.e("1234", "success");

                    Intent intent = new Intent(SettingActivity.this, HomeActivity.class);
                    startActivity(intent);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void hideKeyboard() {

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // With HIDE_NOT_ALWAYS the call toggles the keyboard, so it hides it only if it is
        // currently shown.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so that Umeng can measure how long this screen is in view.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
