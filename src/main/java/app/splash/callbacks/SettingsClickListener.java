/*
 * Builds an app-details settings intent for the hosting activity's own package and starts it when
 * the dialog button is clicked.
 */
package app.splash.callbacks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * "Settings" in the permanent-denial dialog: opens this app's page in the system settings.
 */
public class SettingsClickListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    public SettingsClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Uri.fromParts yields package:<name> with no fragment, the form the app-details screen
        // reads.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
