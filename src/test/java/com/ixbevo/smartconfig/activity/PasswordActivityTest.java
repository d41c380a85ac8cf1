/*
 * Tests the password screen for PaPa_5G1, whose device starts with 12345678. A confirmed new
 * password reaches the device, is stored under PaPa_5G1_pwd and clears PaPa_5G1_data. With the
 * device stopped the failure toasts and nothing new is stored, and an empty or unchanged entry
 * only toasts without a dialog.
 */
package com.ixbevo.smartconfig.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.ixbevo.smartconfig.AppTestBase;
import com.ixbevo.smartconfig.R;
import com.ixbevo.smartconfig.util.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PasswordActivityTest extends AppTestBase {

	private PasswordActivity screen;

	private void confirm(String password) {
		((EditText) screen.findViewById(R.id.et_wifi_password)).setText(password);
		screen.findViewById(R.id.btn_change_password).performClick();
	}

	private PasswordActivity open() {
		onNetwork("PaPa_5G1");
		// The field keeps the screen so confirm can reach its views.
		return screen = start(PasswordActivity.class, "wifi_name", "PaPa_5G1");
	}

	@Test
	public void postsANewPasswordAndStoresIt() {
		open();
		confirm("newpass99");
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		waitFor(() -> "newpass99".equals(device.password()));
		// the reply's callback stores it
		waitFor(() -> "newpass99".equals(SharedPreferencesUtils.getParam(screen, "PaPa_5G1_pwd", "")));
		waitFor(() -> !(Boolean) SharedPreferencesUtils.getParam(screen, "PaPa_5G1_data", true));
	}

	@Test
	public void aChangeTheDeviceDidNotTakeIsNotStoredAndIsShown() {
		open();
		device.stop();
		confirm("newpass99");
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
		waitFor(() -> "密码修改失败".equals(ShadowToast.getTextOfLatestToast()));
		// The default equals the old password, so this passes when nothing was stored or the old
		// value was kept.
		assertEquals("12345678", SharedPreferencesUtils.getParam(screen, "PaPa_5G1_pwd", "12345678"));
	}

	@Test
	public void anEmptyOrUnchangedPasswordOnlyToasts() {
		open();
		confirm("");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// 12345678 is the device's current password, so this entry counts as unchanged.
		confirm("12345678");
		assertEquals("密码没有修改", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("12345678", device.password());
	}
}
