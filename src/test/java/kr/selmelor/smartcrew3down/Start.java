package kr.selmelor.smartcrew3down;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: the replacement server, then the app under Robolectric from its launcher activity as a user
 * opens it (the permissions it asks for allowed), printing each screen it reaches with its shown texts.
 * Run with `mvn -q test -Dtest=Start`; surefire's name patterns leave it out of the normal run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Rule
    public Host host = new Host();

    /** Launches the launcher activity, allows what it asks, and follows it until the main screen. */
    public static Activity open(Application app, boolean print) throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = launch(launch);
        // The system's permission dialog: the user allows all that it asks
        shadowOf(app).getNextStartedActivity();
        PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] allowed = new int[asked.requestedPermissions.length];
        Arrays.fill(allowed, PackageManager.PERMISSION_GRANTED);
        if (print) {
            print(screen);
            System.out.println("  ALLOWED " + Arrays.toString(asked.requestedPermissions));
        }
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, allowed);
        Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            screen = launch(next);
            long settled = System.currentTimeMillis() + 2000;
            Host.waitFor(() -> System.currentTimeMillis() > settled);
            if (print) print(screen);
        }
        return screen;
    }

    /** Starts the activity the intent names, as the system does with an intent it is handed. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static void print(Activity screen) {
        System.out.println("SCREEN " + screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView()));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing())
                System.out.println("  DIALOG " + dialog.getClass().getSimpleName() + ": " + texts(dialog.getWindow().getDecorView()));
        }
    }

    private static List<String> texts(View view) {
        List<String> shown = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            shown.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                shown.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return shown;
    }

    @Test
    public void start() throws Exception {
        open(RuntimeEnvironment.getApplication(), true);
    }
}
