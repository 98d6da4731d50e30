/*
 * Logout screen that shows the saved user id and, on the button press, overwrites the saved id and
 * password, cancels tasks, empties the shared download list, resets the storage count and opens
 * the login screen. When a download task is still held in Common, the same steps run only from the
 * confirmation dialog's listener. onCreate must inflate the layout before localResource looks up
 * the views.
 */
package kr.selmelor.smartcrew3down.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.base.BaseActivity;
import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.common.Prefs;

public class LogoutActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView idLabel;
	private Button logoutButton;

	/**
	 * Runs after setContentView, since findViewById needs the inflated layout or idLabel would be
	 * null at setText.
	 */
	public void localResource() {
		idLabel = findViewById(R.id.logout_id);
		idLabel.setText(Prefs.getString("id"));
		logoutButton = findViewById(R.id.logout_btn);
		logoutButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.logout_btn:
			
			// A running download needs confirmation before logging out
			if(Common.getDownLodingTask() != null){
				getAlertDialog(
						getResources().getString(
								R.string.logout_msg),
						getResources().getString(
								R.string.logout), true,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {

								// Runs only from the dialog's listener, so nothing is cleared
								// unless the user answers through it.
								Common.excuteTasKCancel();
								Prefs.put("id", "");
								Prefs.put("pw", "");

								Common.excuteTasKCancel();
								Common.downitemList.clear();
								Common.storageCnt = 0;
								
								Intent intent = new Intent(
										LogoutActivity.this,
										LoginActivity.class);

								startActivity(intent);
								finish();

							}
						}).show();
			}else{
				// No download task is held, so the logout steps run at once without asking.
				Prefs.put("id", "");
				Prefs.put("pw", "");

				Common.excuteTasKCancel();
				Common.downitemList.clear();
				Common.storageCnt = 0;
				Intent intent = new Intent(LogoutActivity.this,LoginActivity.class);
				// finish closes this screen so going back from login does not return to it.
				startActivity(intent);
				finish();
			}
			

			break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logout);
		localResource();
	}

}
