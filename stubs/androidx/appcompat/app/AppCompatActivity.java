// Stand-in for androidx.appcompat's AppCompatActivity (not served here): the activity type that
// Cordova's CordovaInterface returns. A plain Activity is all the plug-ins and Cordova need.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
