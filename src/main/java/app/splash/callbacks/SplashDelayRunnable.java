package app.splash.callbacks;

import android.app.Activity;
import android.content.Intent;

import uk.ixrotor.soundloader.MainActivity;

/**
 * Posted by the splash once storage permission is granted: moves on to the main screen.
 */
public class SplashDelayRunnable implements Runnable {

    private final Activity activity;

    public SplashDelayRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
