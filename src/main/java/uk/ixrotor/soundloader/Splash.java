/*
 * Runs a splash screen that lets the user continue only once external storage read and write
 * permissions are granted. When both are already granted at creation, the permission prompt is
 * hidden and a SplashDelayRunnable is posted to run after 3000 ms. Otherwise the accept button
 * either requests both permissions or, when both count as permanently denied, shows a dialog that
 * cannot be cancelled and offers Settings and Cancel. Denials are saved per permission name in
 * GENERIC_PREFERENCES, and isPermissionPermanentlyDenied compares those saved flags with the
 * system's rationale flag.
 */
package uk.ixrotor.soundloader;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.splash.callbacks.CancelClickListener;
import app.splash.callbacks.SettingsClickListener;
import app.splash.callbacks.SplashDelayRunnable;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class Splash extends AppCompatActivity {

    /**
     * These views are looked up in onCreate after setContentView, so they are null until then.
     */
    public TextView noThanksView;
    public Button acceptButton;
    public LinearLayout permissionLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_splash);
        SharedPreferences pref = getSharedPreferences("filename",MODE_PRIVATE);
        acceptButton = findViewById(R.id.buttonAccess);
        noThanksView = findViewById(R.id.nothanks);
        permissionLayout = findViewById(R.id.PermissionLayout);
        // Only when both permissions are granted does the splash skip the prompt and hand off to
        // SplashDelayRunnable after 3000 ms; otherwise the layout stays visible and waits for a
        // tap.
        int writepermission = ContextCompat.checkSelfPermission(getApplicationContext(),WRITE_EXTERNAL_STORAGE);
        int readpermissions = ContextCompat.checkSelfPermission(getApplicationContext(),READ_EXTERNAL_STORAGE);
        if(writepermission == PackageManager.PERMISSION_GRANTED &&
                readpermissions == PackageManager.PERMISSION_GRANTED){
            permissionLayout.setVisibility(View.GONE);
            new Handler().postDelayed(new SplashDelayRunnable(Splash.this), 3000);
        }

        noThanksView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAffinity closes this activity together with any activities below it in the
                // same task.
                finishAffinity();

            }
        });

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int writeexternalPermission = ContextCompat.checkSelfPermission(Splash.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int readexternalPermission = ContextCompat.checkSelfPermission(Splash.this, READ_EXTERNAL_STORAGE);

                // The request path runs unless both permissions are granted.
                if (writeexternalPermission != PackageManager.PERMISSION_GRANTED ||
                        readexternalPermission != PackageManager.PERMISSION_GRANTED) {
                    // Runtime permission requests exist only from API 23; on older versions the
                    // click does nothing further.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The dialog appears only when both permissions count as permanently
                        // denied; if either does not, the system permission request is made
                        // instead.
                        if (isPermissionPermanentlyDenied(Splash.this,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) && isPermissionPermanentlyDenied(Splash.this,
                                READ_EXTERNAL_STORAGE)) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(Splash.this);
                            builder.setMessage("Storage permission is require to download videos." +
                                    "Settings screen.\n\n" + "Select Permissions -> Enable permission");
                            builder.setCancelable(false);
                            builder.setPositiveButton("Settings", new SettingsClickListener(Splash.this));
                            builder.setNegativeButton("Cancel", new CancelClickListener(Splash.this));


                            builder.show();


                        } else {
                            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE};
                            ActivityCompat.requestPermissions(Splash.this, permissions, 1000);
                        }

                    }
                }
            }
        });
    }


    // True when the stored "denied" flag and the rationale flag disagree.
    public static boolean isPermissionPermanentlyDenied(Activity activity, String permission) {
        // With a saved true and no rationale shown, true != false gives true; with a saved true
        // and a rationale shown, true != true gives false; before any denial is saved, false !=
        // false gives false.
        return wasPermissionDenied(activity, permission) != activity.shouldShowRequestPermissionRationale(permission);
    }

    private static boolean wasPermissionDenied(Activity activity, String permission) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("GENERIC_PREFERENCES", Activity.MODE_PRIVATE);
        // Returns false when nothing has been saved under this permission name.
        return sharedPreferences.getBoolean(permission, false);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // 1000 matches the request code that the accept handler passes to requestPermissions.
            case 1000: {
                // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE given the
                // order of the requested array, so the READ result does not affect this branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i("SPLASH", "Permission granted successfully");
                    new Handler().postDelayed(new SplashDelayRunnable(Splash.this), 3000);
                    Toast.makeText(this, "Permission granted successfully", Toast.LENGTH_LONG).show();

                }else {


                    // Any denial marks both permissions as denied in GENERIC_PREFERENCES, which
                    // wasPermissionDenied reads on the next accept tap; commit writes
                    // synchronously.
                    SharedPreferences.Editor writeperm = getSharedPreferences("GENERIC_PREFERENCES", Activity.MODE_PRIVATE).edit();
                    writeperm.putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, true).commit();

                    SharedPreferences.Editor readperm = getSharedPreferences("GENERIC_PREFERENCES", Activity.MODE_PRIVATE).edit();
                    readperm.putBoolean(Manifest.permission.READ_EXTERNAL_STORAGE, true).commit();

                }
            }
        }
    }
}
