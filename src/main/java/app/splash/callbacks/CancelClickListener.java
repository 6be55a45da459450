package app.splash.callbacks;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * "Cancel" in the permanent-denial dialog: the user has refused, so the splash closes.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    public CancelClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
