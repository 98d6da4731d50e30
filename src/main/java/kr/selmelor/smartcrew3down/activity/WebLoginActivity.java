/*
 * Hosts WebLoginFragment under the tag "login", reusing the activity_setting layout, with
 * title-only mode on while the activity lives and switched off in onDestroy.
 */
package kr.selmelor.smartcrew3down.activity;

import android.os.Bundle;

import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.base.BaseActivity;
import kr.selmelor.smartcrew3down.fragment.WebLoginFragment;

public class WebLoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		replace(new WebLoginFragment(), "login", false);
		setOnlyTitle(true);
	}

	@Override
	protected void onDestroy() {
		setOnlyTitle(false);
		super.onDestroy();
	}
}
