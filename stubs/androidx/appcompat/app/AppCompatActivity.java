// Stand-in for androidx.appcompat's AppCompatActivity (its resources stop Debian's aapt): an Activity, nothing more is called.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Unlike AndroidX, this extends Activity directly, without FragmentActivity.
 */
public class AppCompatActivity extends Activity {
}
