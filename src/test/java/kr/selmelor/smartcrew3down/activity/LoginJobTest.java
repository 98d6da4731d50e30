/*
 * Fills in LoginActivity's fields, taps its button, and reads the outcome. A good login is saved
 * to Prefs and sends the user back to MainTabActivity on the BUY_ITEM tab. A bad login is reported
 * in an alert. login() only fills in and taps. told() waits for the message dialog that the screen
 * shows. An empty field is refused at once, with no request sent and no activity started.
 */
package kr.selmelor.smartcrew3down.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.selmelor.smartcrew3down.Host;
import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.common.Prefs;
import kr.selmelor.smartcrew3down.fragment.MainTabFragment.TabItem;

/** J4: the login screen logs in through login.html, or tells what is wrong. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Rule
    public Host host = new Host();

    /**
     * Returns as soon as the button has been tapped. Callers wait for the result themselves.
     */
    private static LoginActivity login(String id, String pw) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_id)).setText(id);
        ((EditText) login.findViewById(R.id.edit_pw)).setText(pw);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /** The message of the dialog the screen shows, once it shows one. */
    private static String told(LoginActivity login) {
        // A ProgressDialog is also an AlertDialog, so it is excluded. Otherwise the wait could end
        // on the spinner instead of the message.
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aGoodLoginIsStoredAndTheMainScreenShowsThePurchases() {
        // The main screen is built and idled, then paused and stopped. This puts it behind the
        // login screen, as if login had been opened from it.
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        main.pause().stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // auto_login is ticked before the fields are filled, and autologin is later expected to be
        // true in Prefs.
        login.findViewById(R.id.auto_login).performClick();
        ((EditText) login.findViewById(R.id.edit_id)).setText("alice");
        ((EditText) login.findViewById(R.id.edit_pw)).setText("alice123");
        login.findViewById(R.id.login_btn).performClick();
        Host.waitFor(login::isFinishing);
        Intent back = shadowOf(login).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("alice", Prefs.getString("id"));
        assertEquals("alice123", Prefs.getString("pw"));
        assertTrue(Prefs.getBoolean("autologin"));

        // The intent the login screen started is delivered to the existing main screen through
        // newIntent, followed by restart and resume. That choice selects the BUY_ITEM tab.
        main.newIntent(back).restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TabItem.BUY_ITEM, main.get().mainTab.getCurrentTab());
    }

    @Test
    public void aWrongPasswordOrUnknownIdIsTold() {
        LoginActivity login = login("alice", "alice999");
        assertEquals(login.getString(R.string.error_0102), told(login));
        // On a wrong password, focus returns to the password field.
        assertTrue(login.findViewById(R.id.edit_pw).isFocused());
        // The dialog record is reset so that told() cannot return the first message again for the
        // second login.
        ShadowAlertDialog.reset();
        login = login("carol", "carol123");
        assertEquals(login.getString(R.string.error_0101), told(login));
        // Failed logins leave the saved id absent, so getString returns null rather than an empty
        // string.
        assertNull(Prefs.getString("id"));
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAnyRequest() {
        LoginActivity login = login("", "alice123");
        // The empty-field alert is read without waiting, because it appears before any request is
        // made.
        assertEquals("아이디를 입력해주세요", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        login = login("alice", "");
        assertEquals("비밀번호를 입력해주세요", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
