// Stand-in for a_2, a name from a shrunk AndroidX build that no registry serves: the action bar of d_2.
package androidx.appcompat.app;

import android.app.ActionBar;

public class a_2 {
    private final ActionBar actionBar;

    a_2(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    // shows home as up
    public void u(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    // hides the bar
    public void l() {
        actionBar.hide();
    }
}
