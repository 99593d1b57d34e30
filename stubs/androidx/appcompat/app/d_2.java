// Stand-in for d_2, a name from a shrunk AndroidX build that no registry serves: the activity base of the screens.
package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;

public class d_2 extends Activity {
    public a_2 getSupportActionBar() {
        ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new a_2(actionBar);
    }
}
