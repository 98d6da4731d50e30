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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import kr.selmelor.smartcrew3down.activity.MainTabActivity;

/**
 * The start: the replacement server, then the app under Robolectric from its launcher activity as a user
 * opens it (the permissions it asks for allowed), printing each screen it reaches with its shown texts.
 * Run with `mvn -q test -Dtest=Start`; surefire's name patterns leave it out of the normal run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Rule
    public Host host = new Host();

    /** The intent the launcher starts the app with. */
    public static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * Does the system's part from the intent on: starts each screen asked for (one already on top with
     * SINGLE_TOP gets it as a new intent), allows the permissions asked for, until a screen of the class
     * until is up with nothing more asked; each screen settles settleMs before it is printed.
     */
    public static ActivityController<? extends Activity> open(Intent intent, Class<?> until, long settleMs, boolean print)
            throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<? extends Activity> screen = null;
        for (Intent next = intent; ; next = shadowOf(app).getNextStartedActivity()) {
            // the system's permission dialog is answered on the screen that asked (below)
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                boolean onTop = screen != null && next.getComponent().equals(screen.get().getComponentName())
                        && (next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
                if (onTop)
                    screen.pause().newIntent(next).resume();
                else
                    screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                long settled = System.currentTimeMillis() + settleMs;
                Host.waitFor(() -> System.currentTimeMillis() >= settled);
                if (print) print(screen.get());
                if (!onTop && shadowOf(screen.get()).getLastRequestedPermission() != null) allow(screen.get(), print);
            }
            if (until.isInstance(screen.get()) && shadowOf(app).peekNextStartedActivity() == null)
                return screen;
            Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        }
    }

    /** The user's "allow" on the system's permission dialog. */
    private static void allow(Activity screen, boolean print) {
        PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(screen.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] allowed = new int[asked.requestedPermissions.length];
        Arrays.fill(allowed, PackageManager.PERMISSION_GRANTED);
        if (print) System.out.println("  ALLOWED " + Arrays.toString(asked.requestedPermissions));
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, allowed);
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
        open(launcher(), MainTabActivity.class, 2000, true);
    }
}
