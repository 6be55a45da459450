// Stand-in for androidx.appcompat's AppCompatActivity, whose theme and resources Debian's aapt can't link: a plain Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
