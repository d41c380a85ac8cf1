/*
 * Shows the about screen with the build's version name in the version text view, and reports each
 * resume and pause to the MobclickAgent analytics agent.
 */
package com.ixbevo.smartconfig.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ixbevo.smartconfig.BuildConfig;
import com.ixbevo.smartconfig.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于: the app's name and version.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		((TextView) findViewById(R.id.tv_version)).setText("版本 " + BuildConfig.VERSION_NAME);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Pairs with onResume above, so the agent sees where each visit starts and ends.
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
