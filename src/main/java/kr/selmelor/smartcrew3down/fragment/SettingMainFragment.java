/*
 * Builds the settings rows and keeps them in step with Prefs. On every resume, load reads the
 * login id and four boolean keys into the rows. A tap either starts another screen or writes the
 * tapped switch's new state back to Prefs. The fragment itself is the click listener for all seven
 * rows, so onClick dispatches on the view id. After saving, the sdcard switch reloads every row,
 * because Common.getSdcardStorage can change the value that was just stored.
 */
package kr.selmelor.smartcrew3down.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.activity.LoginActivity;
import kr.selmelor.smartcrew3down.activity.LogoutActivity;
import kr.selmelor.smartcrew3down.activity.NoticeActivity;
import kr.selmelor.smartcrew3down.activity.PassWordActivity;
import kr.selmelor.smartcrew3down.activity.WebLoginActivity;
import kr.selmelor.smartcrew3down.base.BaseFragment;
import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.common.Constants;
import kr.selmelor.smartcrew3down.common.Prefs;

/**
 * The settings screen: the switches whose keys the rest of the app reads, and the entries to the
 * login/logout, web login and notice screens. The lock switch only opens PassWordActivity, which
 * stores the change.
 */
public class SettingMainFragment extends BaseFragment {

    /**
     * Its text is the login prompt when no id is stored, or the logout text with the stored id;
     * tapping it opens the matching screen.
     */
    private TextView login;
    private CheckBox autoLogin, telecom, sdcard, lock;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        login = view.findViewById(R.id.setting_login);
        autoLogin = view.findViewById(R.id.setting_autologin);
        telecom = view.findViewById(R.id.setting_telecom);
        sdcard = view.findViewById(R.id.setting_sdcard);
        lock = view.findViewById(R.id.setting_lock);
        // The web login and notice rows are looked up only here and never kept in fields, because
        // load never changes them.
        for (View row : new View[]{login, view.findViewById(R.id.setting_web_login), view.findViewById(R.id.setting_notice), autoLogin, telecom, sdcard, lock})
            row.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rows are reloaded on every resume, not only at creation, so they reflect Prefs as it
        // stands after returning from any screen started from here.
        load();
    }

    private void load() {
        String id = Prefs.getString(Constants.ID);
        // TextUtils.isEmpty treats a null id as empty, so a missing key also shows the login
        // prompt.
        login.setText(TextUtils.isEmpty(id) ? getString(R.string.setting_login) : getString(R.string.setting_logout, id));
        // When a key is absent, autologin and telecom show as on and sdcard as off; lock uses the
        // one-argument getBoolean.
        autoLogin.setChecked(Prefs.getBoolean(Constants.AUTOLOGIN, true));
        telecom.setChecked(Prefs.getBoolean(Constants.TELECOM_CHECK, true));
        sdcard.setChecked(Prefs.getBoolean(Constants.SETTING_SDCARD, false));
        lock.setChecked(Prefs.getBoolean(Constants.PASSWORD_USE));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_login:
                // The id is read again at tap time instead of trusting the row's text, so Login
                // opens when no id is stored and Logout opens otherwise.
                startActivity(new Intent(mParent, TextUtils.isEmpty(Prefs.getString(Constants.ID)) ? LoginActivity.class : LogoutActivity.class));
                break;
            case R.id.setting_web_login:
                startActivity(new Intent(mParent, WebLoginActivity.class));
                break;
            case R.id.setting_notice:
                startActivity(new Intent(mParent, NoticeActivity.class));
                break;
            case R.id.setting_autologin:
                // A CheckBox toggles itself before its click listener runs, so isChecked here is
                // already the new state.
                Prefs.put(Constants.AUTOLOGIN, autoLogin.isChecked());
                break;
            case R.id.setting_telecom:
                // MainTabActivity reads the setting into telecomDownClick only when it is created
                Common.telecomDownClick = telecom.isChecked();
                Prefs.put(Constants.TELECOM_CHECK, telecom.isChecked());
                break;
            case R.id.setting_sdcard:
                // getSdcardStorage turns the setting off again when there is no card
                Prefs.put(Constants.SETTING_SDCARD, sdcard.isChecked());
                Common.getSdcardStorage();
                // Reloading makes the sdcard switch show the stored value, so it snaps back off if
                // the tap was refused.
                load();
                break;
            case R.id.setting_lock:
                // No preference is written here. If the user leaves PassWordActivity without a
                // change, the next onResume reloads PASSWORD_USE and restores the switch.
                startActivity(new Intent(mParent, PassWordActivity.class).putExtra(PassWordActivity.KEY_LOCK_MODE,
                        lock.isChecked() ? PassWordActivity.LOCK : PassWordActivity.UNLOCK));
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

    }
}
