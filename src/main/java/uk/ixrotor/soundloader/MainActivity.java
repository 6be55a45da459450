package uk.ixrotor.soundloader;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Main screen that the splash moves on to once storage permission is granted.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
