/*
 * Opens the settings from the main screen's title bar after switching to the buy tab, then taps
 * each switch and checks where its value lands. The autologin and telecom_check switches land in
 * preferences, the telecom switch also in the shared Common.telecomDownClick flag, and the SD card
 * box in the storage path that Common reports. The order matters: the title button and its news
 * mark are waited for before tapping, and the SD card box only stays checked once a card exists.
 */
package kr.selmelor.smartcrew3down.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import kr.selmelor.smartcrew3down.Host;
import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.common.Prefs;

/** The settings, opened from the title bar's right button (marked while there is news), store each switch where its readers look. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Rule
    public Host host = new Host();

    @Test
    public void theTitleBarOpensTheSettingsWhoseSwitchesTheReadersFollow() {
        host.login("alice", "alice123");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The buy tab is selected first, and the settings button is then looked for in the title
        // bar it shows.
        main.findViewById(R.id.tab_buy).performClick();
        View settingButton = main.findViewById(R.id.right_btn_layout);
        // The wait also checks that the news mark is visible next to the button while there is
        // news.
        Host.waitFor(() -> settingButton.isShown() && main.findViewById(R.id.new_top_mark).isShown());
        settingButton.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, opened).setup().get();
        settings.findViewById(R.id.setting_autologin).performClick();
        // Passing true as the default means this check only passes if the tap actually stored
        // false under the key.
        assertFalse(Prefs.getBoolean("autologin", true));
        settings.findViewById(R.id.setting_telecom).performClick();
        assertFalse(Prefs.getBoolean("telecom_check", true));
        assertFalse(Common.telecomDownClick);

        CheckBox sdcard = settings.findViewById(R.id.setting_sdcard);
        // With no external card yet, the tap cannot turn SD storage on, so the box ends unchecked.
        sdcard.performClick();
        assertFalse(sdcard.isChecked());
        // Once a card directory exists, the same tap sticks, and the storage path Common reports
        // then lies under the card's path.
        File card = ShadowEnvironment.addExternalDir("sdcard1");
        sdcard.performClick();
        assertTrue(sdcard.isChecked());
        assertTrue(Common.getSdcardStorage().startsWith(card.getPath()));
    }
}
