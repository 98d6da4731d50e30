/*
 * PIN lock screen with two flows, chosen by the KEY_LOCK_MODE extra: checking an entered code, or
 * setting or clearing the stored one with two matching entries. LockScreenView compares each entry
 * with the saved password and reports through whichever listener onCreate attaches. The code is
 * stored in Prefs under a key passed as an extra, and "password_use" records whether the lock is
 * on.
 */
package kr.selmelor.smartcrew3down.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.base.BaseActivity;
import kr.selmelor.smartcrew3down.common.Prefs;
import kr.selmelor.smartcrew3down.view.LockScreenView;

public class PassWordActivity extends BaseActivity {
	
	private LockScreenView lockScreen;
	/**
	 * Values for the KEY_LOCK_MODE extra; when the extra is absent it reads as -1, which selects
	 * the check flow.
	 */
	public static final int LOCK = 1;
	public static final int UNLOCK = 2;
	public static final String KEY_LOCK_MODE = "LOCK_MODE";
	public static final String KEY_LOCK_SETTING_KEY = "LOCK_SETTING_KEY";
	
	/**
	 * Prefs key for the code; onCreate replaces it with the KEY_LOCK_SETTING_KEY extra, falling
	 * back to this default when that is null or empty.
	 */
	private String settingKey = "KEY_LOCK_PASSWORD";
	
	private int lockMode;
	
	/**
	 * First entry during setup, which becomes the value the second entry is compared against.
	 */
	private String firstPassword;
	
	private boolean passwordMatched, done;
	
	/**
	 * Wrong entries in the check flow; reset after the fifth, so the dialog appears again every
	 * five failures.
	 */
	private int failCount;
	
	
		
	private void showReinstallDialog(){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
	   	dialogBuilder.setMessage("비밀번호를 잊어버리신 경우 어플 삭제 후 재설치 하셔야합니다.");
	   	dialogBuilder.setPositiveButton("확인", null);
	   	dialogBuilder.show();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		
		lockScreen = findViewById(R.id.lockscreen);
		
		lockScreen.showPasswordDescription(true);
		
		lockMode = getIntent().getIntExtra(KEY_LOCK_MODE, -1);
		
		settingKey = getIntent().getStringExtra(KEY_LOCK_SETTING_KEY);
		
		if(settingKey == null || settingKey.length() < 1) {
			settingKey = "KEY_LOCK_PASSWORD";
		}
			
		final String savedPassword = Prefs.getString(settingKey, "");
		// Prefs returns "" when no code is saved, so the view compares entries with an empty
		// value.
		lockScreen.setSavedPassword(savedPassword);
		
		// -1 attaches the check listener, UNLOCK attaches the setup listener and hides the
		// description, and any other value, LOCK included, attaches the setup listener.
		switch(lockMode) {
		case -1:
			/** Unlock mode **/
			lockScreen.setOnLockScreenListener(unlockListener);
			failCount = 0;
			passwordMatched = false;
			break;
		case UNLOCK:
			lockScreen.setOnLockScreenListener(setupListener);
			lockScreen.showPasswordDescription(false);
			break;
		default:
			lockScreen.setOnLockScreenListener(setupListener);
			break;
		}
		
		done = false;
		
	}

	private final LockScreenView.OnLockScreenListener unlockListener  = new LockScreenView.OnLockScreenListener() {

		@Override
		public void onPasswordComplete(StringBuilder password) {
			
		}

		@Override
		public void onPasswordMismatch(StringBuilder attempt, String saved) {
			// Example: the fifth mismatch makes failCount 5, shows the reinstall dialog and sets
			// the count back to 0.
			lockScreen.clearPassword();
			failCount ++ ;
			if(failCount >= 5) {
				showReinstallDialog();
				failCount = 0;
			}
		}

		@Override
		public void onPasswordMatch(StringBuilder attempt, String saved) {
			passwordMatched = true;
			// Only the default key goes on to MainTabActivity; for any other key this screen stays
			// open.
			if(settingKey.compareTo("KEY_LOCK_PASSWORD") == 0) {
				Intent intent = new Intent(PassWordActivity.this, MainTabActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses an existing MainTabActivity and removes
				// activities above it; putExtras forwards this screen's extras.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
				intent.putExtras(getIntent());
				startActivity(intent);
				finish();
				// Called after finish to replace the exit animation with a fade.
				overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
			}

		}

		@Override
		public void onPasswordAdd(StringBuilder password) {
			
		}

		@Override
		public void onPasswordRemove(StringBuilder password) {
			
		}
		
	};
	
	private final LockScreenView.OnLockScreenListener setupListener = new LockScreenView.OnLockScreenListener() {

		@Override
		public void onPasswordComplete(StringBuilder password) {
			firstPassword = password.toString();
			lockScreen.clearPassword();
			// Making the first entry the saved value means the next complete entry ends in
			// onPasswordMatch or onPasswordMismatch.
			lockScreen.setSavedPassword(firstPassword);
			lockScreen.setPasswordDescription("확인을 위해 한번 더 입력해 주세요.");
		}

		@Override
		public void onPasswordMismatch(StringBuilder attempt, String saved) {
			
			// In LOCK mode a mismatch discards the first entry, so the next entry starts over, and
			// after one second the prompt text comes back.
			switch(lockMode) {
			case LOCK:
				lockScreen.setPasswordDescription("비밀번호가 일치하지 않습니다. 처음부터 다시 시도해 주세요.");
				firstPassword = null;
				lockScreen.setSavedPassword(null);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						lockScreen.setPasswordDescription("설정할 암호를 입력해 주세요.");
					}
					
				}, 1000);
				break;
			default:
				break;
			}
			
		}

		@Override
		public void onPasswordMatch(StringBuilder password, String saved) {
			// LOCK stores the code and sets password_use to true; UNLOCK stores "" and sets it to
			// false.
			switch(lockMode) {
			case LOCK:
				Toast.makeText(PassWordActivity.this, "잠금설정 되었습니다.", Toast.LENGTH_LONG).show();
				Prefs.putString(settingKey, password.toString());
				Prefs.putBoolean("password_use", true);
				
				break;
			case UNLOCK:
				Toast.makeText(PassWordActivity.this, "잠금설정 해제되었습니다.", Toast.LENGTH_LONG).show();
				Prefs.putString(settingKey, "");
				Prefs.putBoolean("password_use", false);
			default:
				break;
			}
			
			// Every match in the setup flow ends by closing the screen, whichever mode was used.
			done = true;
			
			finish();
		}

		@Override
		public void onPasswordAdd(StringBuilder password) {
			
			
		}

		@Override
		public void onPasswordRemove(StringBuilder password) {
			
		}
		
	};

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
}
