/*
 * Hosts SettingMainFragment under the tag "Setting" in the activity_setting layout and turns on
 * title-only mode. onDestroy turns that mode off before the base class tears down.
 */
package kr.selmelor.smartcrew3down.activity;

import android.os.Bundle;

import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.base.BaseActivity;
import kr.selmelor.smartcrew3down.fragment.SettingMainFragment;

public class SettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		getIntent().getBooleanExtra("isPlayerSetting", false);

		replace(new SettingMainFragment(), "Setting", false);
		setOnlyTitle(true);
	}

	@Override
	protected void onDestroy() {
		setOnlyTitle(false);
		super.onDestroy();
	}
}
