// Stand-in for androidx.core's ActivityCompat (not served here): only the permission check
// that Location calls, answered by Android itself.
package androidx.core.app;

import android.content.Context;

public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
