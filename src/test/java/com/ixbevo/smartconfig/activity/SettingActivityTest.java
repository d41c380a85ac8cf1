/*
 * Tests the settings screen, which loads the device's language and password when it starts. A new
 * password, or a language picked on the wheel, goes to the device after the alert's positive
 * button, and then home opens; empty or unchanged values only toast. With the app pointed at port
 * 1, a language change toasts that no device is connected. The guide check runs on the screen's
 * root view.
 */
package com.ixbevo.smartconfig.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbevo.smartconfig.AppTestBase;
import com.ixbevo.smartconfig.R;
import com.ixbevo.smartconfig.view.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


public class SettingActivityTest extends AppTestBase {

	private SettingActivity loaded() {
		SettingActivity setting = start(SettingActivity.class);
		// The language label stays empty until the device's reply fills it, so a nonempty label
		// marks the load as done.
		waitFor(() -> ((TextView) setting.findViewById(R.id.setting_selectedLanguage_tv)).length() > 0);
		return setting;
	}

	/**
	 * Each change must pass the confirmation alert and then land on home, so the helper checks
	 * both steps.
	 */
	private static void confirm(SettingActivity setting, int button) {
		setting.findViewById(button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(HomeActivity.class.getName(), started(setting).getComponent().getClassName());
	}

	@Test
	public void showsTheDeviceSettingsAndSendsTheNewPasswordAndLanguage() {
		SettingActivity setting = loaded();
		TextView language = setting.findViewById(R.id.setting_selectedLanguage_tv);
		EditText password = setting.findViewById(R.id.setting_password_et);
		assertEquals("中文", language.getText().toString());
		assertEquals("12345678", password.getText().toString());
		setting.findViewById(R.id.setting_isshowpwd_ibtn).performClick();
		// The eye button switches the field to the visible-password input type.
		assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());

		password.setText("newpass99");
		confirm(setting, R.id.setting_password_btn);
		assertEquals("newpass99", device.password());

		WheelView wheel = setting.findViewById(R.id.setting_languages_wv);
		// Scrolling by one item's height, read from the first row of the wheel's inner group,
		// moves the wheel to its second entry, which the label then shows as 英文.
		wheel.scrollTo(0, ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight());
		// The up event makes the wheel settle on that item, and idling the main looper runs what
		// it queued before the label is read.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("英文", language.getText().toString());
		confirm(setting, R.id.setting_language_btn);
		assertEquals("English", device.language());
	}

	@Test
	public void refusesAnEmptyOrUnchangedPasswordAndAnUnchangedLanguage() {
		SettingActivity setting = loaded();
		setting.findViewById(R.id.setting_password_btn).performClick();
		assertEquals("密码没有修改", ShadowToast.getTextOfLatestToast());
		((EditText) setting.findViewById(R.id.setting_password_et)).setText("");
		setting.findViewById(R.id.setting_password_btn).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		setting.findViewById(R.id.setting_language_btn).performClick();
		assertEquals("语言没有修改", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("12345678", device.password());
		assertEquals("Chinese", device.language());
	}

	@Test
	public void saysNoDeviceWhenTheDeviceDoesNotAnswer() {
		pointAppAt(1);
		SettingActivity setting = start(SettingActivity.class);
		// Waiting lets the failed load finish, so the click meets a screen that never heard from
		// the device.
		waitForTasks();
		setting.findViewById(R.id.setting_language_btn).performClick();
		assertEquals("没有连接PaPa设备", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showsTheGuideOnceAndItsButtonRemovesIt() {
		guideShowsOnce(() -> loaded().findViewById(R.id.setting_id));
	}
}
