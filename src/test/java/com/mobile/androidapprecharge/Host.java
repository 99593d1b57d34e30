/*
 * Shares set-up and waiting helpers across the test classes. signIn writes the prefs the app reads
 * at start. startServer launches a RechargeServer on a port the system picks and signs in against
 * it. waitFor drives the main looper in real time, because replies come from background threads
 * that post back to that looper.
 */
package com.mobile.androidapprecharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import rechargeservice.RechargeServer;

// The host's part and the login screen's, for the tests and AppStart: the signed-in user in MyPrefs, the setting
// pointed at the recharge service, the Picasso provider that a device creates, and running the main looper.
class Host {
    /**
     * Set by startServer and used by tests to stop the server and read its users; each test's
     * startServer replaces the previous instance.
     */
    static RechargeServer server;

    static void signIn(String url, String username, String password, String balance) {
        // commit rather than apply, so the values are written before the activity under test reads
        // them.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putString("DomailUrl", url).putString("Username", username).putString("Password", password)
                .putString("Balance", balance).commit();
        // Done on every sign-in because Robolectric gives each test a new application, which needs
        // the provider registered again.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    // the stand-in on a free port, fresh from its data file, with its demo user signed in
    static void startServer() throws IOException {
        server = new RechargeServer("stubs/recharge-data.txt");
        // start(0) binds any free port and returns it, so tests never clash on a fixed port. The
        // URL ends in / because page names are appended directly to it.
        signIn("http://localhost:" + server.start(0) + "/", "demo", "demo123", "500");
    }

    // runs the main looper, its clock and the replies until done holds or the time is up
    static boolean waitFor(BooleanSupplier done, long millis) {
        // Uses wall-clock time rather than the looper's clock, because the threads doing HTTP run
        // in real time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Each round advances the paused main looper by 50 ms and runs whatever is due, which
            // delivers callbacks posted by background threads; done is checked only after that.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                // The short sleep lets background threads make progress between rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
        return false;
    }

    static boolean waitFor(BooleanSupplier done) {
        // Allows 10 seconds for a reply from the local server.
        return waitFor(done, 10000);
    }

    // the message of the showing message dialog (my_dialog), or null
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null for a missing or dismissed latest dialog, or for one without tvDialogText
        // such as a progress dialog, so callers can wait for a message by polling for a non-null
        // result.
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tvDialogText);
        return text == null ? null : text.getText().toString();
    }
}
