// Stand-in for a_2, a name from a shrunk AndroidX build that no registry serves: requests runtime permissions.
package androidx.core.app;

import android.app.Activity;

public class a_2 {
    public static void q(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
