/*
 * Presses the lock screen's digit keys and checks both the code display and the result. The screen
 * can check a code against KEY_LOCK_PASSWORD in Prefs, or, in LOCK mode, set a new code that must
 * be typed twice. enter() turns each character of a string into a click on the matching key. The
 * Prefs keys KEY_LOCK_PASSWORD and password_use are shared between PassWordActivity and
 * SettingActivity, which reads them on resume to set its lock checkbox.
 */
package kr.selmelor.smartcrew3down.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.selmelor.smartcrew3down.Host;
import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.common.Prefs;

/** The PIN pad of the lock screen: four digits make a code, checked against the saved one or set anew. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    @Rule
    public Host host = new Host();

    /**
     * The keys are indexed by digit value, so KEYS[d] is the key for d. The order must stay 0 to
     * 9.
     */
    private static final int[] KEYS = {R.id.lock_key_0, R.id.lock_key_1, R.id.lock_key_2, R.id.lock_key_3, R.id.lock_key_4,
            R.id.lock_key_5, R.id.lock_key_6, R.id.lock_key_7, R.id.lock_key_8, R.id.lock_key_9};

    private static void enter(PassWordActivity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            // digit - '0' turns '7' into 7. A character that is not a digit would index outside
            // the array.
            activity.findViewById(KEYS[digit - '0']).performClick();
        }
    }

    private static String text(PassWordActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aWrongCodeIsClearedAndTheSavedOneOpensTheMainScreen() {
        Prefs.put("KEY_LOCK_PASSWORD", "1234");
        PassWordActivity activity = Robolectric.buildActivity(PassWordActivity.class).setup().get();

        enter(activity, "1235");
        // Four wrong digits empty the display back to four open circles, and the screen stays
        // open.
        assertEquals("○○○○", text(activity, R.id.lock_code));
        assertFalse(activity.isFinishing());

        // Typing "129" and then deleting leaves "12", so the display shows two filled circles.
        // Adding "34" completes the saved 1234, which finishes the screen.
        enter(activity, "129");
        activity.findViewById(R.id.lock_key_del).performClick();
        assertEquals("●●○○", text(activity, R.id.lock_code));
        enter(activity, "34");
        assertTrue(activity.isFinishing());
        assertEquals(MainTabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingACodeAsksTwiceAndStartsOverAfterAMismatch() {
        // The LOCK mode extra makes the screen set a new code instead of checking the saved one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PassWordActivity.class)
                .putExtra(PassWordActivity.KEY_LOCK_MODE, PassWordActivity.LOCK);
        PassWordActivity activity = Robolectric.buildActivity(PassWordActivity.class, intent).setup().get();

        enter(activity, "1234");
        assertEquals("확인을 위해 한번 더 입력해 주세요.", text(activity, R.id.lock_description));
        enter(activity, "5678");
        assertEquals("비밀번호가 일치하지 않습니다. 처음부터 다시 시도해 주세요.", text(activity, R.id.lock_description));

        // After the mismatch, "2468" is taken as a fresh first entry, and the same code typed
        // again is saved.
        enter(activity, "2468");
        assertEquals("확인을 위해 한번 더 입력해 주세요.", text(activity, R.id.lock_description));
        enter(activity, "2468");
        assertTrue(activity.isFinishing());
        assertEquals("2468", Prefs.getString("KEY_LOCK_PASSWORD"));
        assertTrue(Prefs.getBoolean("password_use"));
    }

    @Test
    public void fiveMissesAtStartAdviseReinstalling() {
        Prefs.put("KEY_LOCK_PASSWORD", "1234");
        PassWordActivity activity = Robolectric.buildActivity(PassWordActivity.class).setup().get();
        // Sixteen digits are four wrong codes, and still no alert appears. The fifth wrong code,
        // "5555", brings up the reinstall advice, and the screen stays open.
        enter(activity, "1111222233334444");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        enter(activity, "5555");
        assertEquals("비밀번호를 잊어버리신 경우 어플 삭제 후 재설치 하셔야합니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theSettingsLockSwitchSetsACodeThatOnlyItselfClears() {
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        CheckBox lock = settings.get().findViewById(R.id.setting_lock);
        lock.performClick();
        // The intent that the settings screen started is reused to build the lock screen, so it
        // runs in the mode the checkbox asked for.
        PassWordActivity set = Robolectric.buildActivity(PassWordActivity.class, shadowOf(settings.get()).getNextStartedActivity()).setup().get();
        // Eight digits are the code 1357 and its confirmation.
        enter(set, "13571357");
        assertTrue(set.isFinishing());
        // Pausing and resuming makes the settings screen read the saved state again into the
        // checkbox.
        settings.pause().resume();
        assertTrue(lock.isChecked());

        lock.performClick();
        PassWordActivity clear = Robolectric.buildActivity(PassWordActivity.class, shadowOf(settings.get()).getNextStartedActivity()).setup().get();
        // Clearing the lock needs the current code. A wrong "2468" leaves the screen open and
        // password_use still true.
        enter(clear, "2468");
        assertFalse(clear.isFinishing());
        assertTrue(Prefs.getBoolean("password_use"));
        enter(clear, "1357");
        assertTrue(clear.isFinishing());
        // A cleared code is stored as an empty string, not removed.
        assertEquals("", Prefs.getString("KEY_LOCK_PASSWORD"));
        settings.pause().resume();
        assertFalse(lock.isChecked());
    }
}
