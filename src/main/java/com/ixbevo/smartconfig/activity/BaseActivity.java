/*
 * Base screen for the app's activities: onCreate builds a header view from head_layout, lets the
 * subclass fill it, then uses the subclass's initView result as the content view and finally calls
 * loadData.
 */
package com.ixbevo.smartconfig.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevo.smartconfig.R;
import com.ixbevo.smartconfig.util.LogUtil;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener  {

	protected TextView headReturnTv;
	protected TextView headHintTv;
	protected ImageView headHintIv;
	private ImageView img_menu;

	protected View inflate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initHeader must run before initHeaderData, since the header fields stay null until it
		// inflates the layout and looks them up.
		initHeader();
		initHeaderData();
		setContentView(initView());
		loadData();

	}

	public abstract View initView();
	public abstract void loadData();
	public abstract void initHeaderData();

	public void initHeader() {
		// The header is inflated with no parent, so it is not put on screen here; subclasses reach
		// it through getHeaderView.
		inflate = View.inflate(this, R.layout.head_layout, null);
		headHintIv = (ImageView)inflate.findViewById(R.id.head_hint_iv);
		headReturnTv = (TextView)inflate.findViewById(R.id.head_return_tv);
		headHintTv = (TextView)inflate.findViewById(R.id.head_hint_tv);

		img_menu = (ImageView)inflate.findViewById(R.id.img_menu);

		headReturnTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.e(BaseActivity.class.getSimpleName(), "返回按钮点击了");
				finish();
			}
		});
	}

	public View getHeaderView() {
		return inflate;
	}



}
