/*
 * Robolectric tests drive the launcher Splash activity through its storage-permission flow. launch
 * grants the chosen permissions and starts the activity from the manifest's launch intent. Each
 * test then clicks views or feeds onRequestPermissionsResult with request code 1000. It checks the
 * prompt layout, the requested permissions, toasts, stored preference flags, dialog buttons and
 * started activities. Main-looper time is advanced explicitly so delayed posts and dialog clicks
 * run at known moments.
 */
package uk.ixrotor.soundloader;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Robolectric's application for the current test; permission grants, the launch intent and the
     * preferences file are read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Launches the manifest's launcher activity, as the system does when the app starts. */
    private Splash launch(String... granted) {
        // Grants are made before the activity is built, since the tests expect the splash to check
        // permissions while it starts up.
        shadowOf(app).grantPermissions(granted);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails unless the manifest's launcher is Splash, so the tests follow the same entry point
        // as a real app start.
        assertEquals(Splash.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so whatever the splash posts or shows on startup
        // already exists when the activity is returned.
        return Robolectric.buildActivity(Splash.class, intent).setup().get();
    }

    private void assertMovesOnThreeSecondsAfter(long postedAt, Splash splash) {
        // Runs the looper to one millisecond before the three-second mark: posted at 100 with the
        // clock now at 150 idles 2949 ms, landing at 3099, and nothing may have started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(postedAt + 2999 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The final millisecond reaches postedAt + 3000, when MainActivity must start and the
        // splash must finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** Denies the request, then clicks "Allow" again with no rationale shown. */
    private AlertDialog deniedDialog(Splash splash) {
        // The tests expect an empty result to be treated as denied and to store one flag per
        // permission, which the next Allow then reads.
        splash.onRequestPermissionsResult(1000, new String[0], new int[0]);
        // With no rationale set on the shadow package manager, this second Allow is expected to
        // open the permanent-denial dialog instead of requesting again.
        splash.acceptButton.performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void startWithoutPermissionShowsPrompt() {
        Splash splash = launch();
        assertEquals(View.VISIBLE, splash.permissionLayout.getVisibility());
        assertEquals("No thanks", splash.noThanksView.getText().toString());
    }

    @Test
    public void noThanksClosesApp() {
        Splash splash = launch();
        splash.noThanksView.performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void allowRequestsBothPermissions() {
        Splash splash = launch();
        splash.acceptButton.performClick();
        // The request code the splash is expected to use; the result handler in the other tests is
        // fed the same value.
        assertEquals(1000, shadowOf(splash).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE},
                shadowOf(splash).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void allowWithOnePermissionGrantedRequestsBoth() {
        // Only one of the two permissions is granted, which must still trigger a request for both
        // rather than moving on.
        Splash splash = launch(READ_EXTERNAL_STORAGE);
        splash.acceptButton.performClick();
        assertEquals(1000, shadowOf(splash).getLastRequestedPermission().requestCode);
    }

    @Test
    public void startWithPermissionsMovesOnAfterThreeSeconds() {
        // Read before launch because the splash is expected to post its delayed move during setup,
        // so the three seconds count from here.
        long postedAt = SystemClock.uptimeMillis();
        Splash splash = launch(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        assertEquals(View.GONE, splash.permissionLayout.getVisibility());
        assertMovesOnThreeSecondsAfter(postedAt, splash);
    }

    @Test
    public void grantedResultToastsAndMovesOn() {
        Splash splash = launch();
        // Only one of the two results is granted, yet the toast and the move-on are expected, so a
        // single grant is enough.
        splash.onRequestPermissionsResult(1000, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission granted successfully", ShadowToast.getTextOfLatestToast());
        // Measured from now, since the delayed move is expected to be posted while the result is
        // handled.
        assertMovesOnThreeSecondsAfter(SystemClock.uptimeMillis(), splash);
    }

    @Test
    public void deniedResultStoresFlagsAndShowsDialogOnNextAllow() {
        Splash splash = launch();
        AlertDialog dialog = deniedDialog(splash);
        // The denial flags live in this private preferences file, keyed by permission name.
        SharedPreferences flags = app.getSharedPreferences("GENERIC_PREFERENCES", Activity.MODE_PRIVATE);
        assertTrue(flags.getBoolean(WRITE_EXTERNAL_STORAGE, false));
        assertTrue(flags.getBoolean(READ_EXTERNAL_STORAGE, false));
        assertTrue(dialog.isShowing());
        // The dialog cannot be dismissed, so the user has to choose Settings or Cancel.
        assertFalse(shadowOf(dialog).isCancelable());
        // Null because the denial came straight from the result call, and the dialog takes the
        // place of a new request.
        assertNull(shadowOf(splash).getLastRequestedPermission());
    }

    @Test
    public void deniedWithRationaleShownRequestsAgain() {
        Splash splash = launch();
        // A rationale for the write permission makes the second Allow request again instead of
        // showing the dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        deniedDialog(splash);
        assertEquals(1000, shadowOf(splash).getLastRequestedPermission().requestCode);
    }

    @Test
    public void settingsOpensAppDetails() {
        Splash splash = launch();
        deniedDialog(splash).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dialog button clicks are delivered through the main looper's handler, so it is idled
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The URI carries the app's own package name under the package scheme that
        // SettingsClickListener builds.
        assertEquals("package:uk.ixrotor.soundloader", settings.getDataString());
    }

    @Test
    public void cancelClosesSplash() {
        Splash splash = launch();
        deniedDialog(splash).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }
}
