// Stand-in for androidx.appcompat's AppCompatActivity (its AAR does not build here, see README):
// a plain Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
