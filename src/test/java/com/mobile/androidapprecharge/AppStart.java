/*
 * Drives one activity inside a JVM test. Host.signIn first writes the prefs the screen reads, then
 * Robolectric creates, starts and resumes the chosen activity, and the main looper runs for a
 * fixed time so replies can arrive. After that, print walks the view tree depth first and writes
 * one line for each visible text view or spinner row. Any showing dialog and the latest toast are
 * printed last.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Starts a screen of the app in its host, Robolectric, on a running recharge service, signed in as the login
// screen would do it, and prints what the screen shows once the replies have come (see README.md):
// mvn test -Dtest=AppStart -Dscreen=Prepaid|EditProfile -Durl=http://localhost:8080/ -Duser=demo -Dpassword=demo123 -Dbalance=500
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        Host.signIn(System.getProperty("url", "http://localhost:8080/"), System.getProperty("user", "demo"),
                System.getProperty("password", "demo123"), System.getProperty("balance", "500"));
        // Any value other than EditProfile, including no value at all, opens Prepaid.
        Class<? extends Activity> screen = "EditProfile".equals(System.getProperty("screen")) ? EditProfile.class : Prepaid.class;
        // Passes the same title and opcode extras that PrepaidTest gives Prepaid. setup() returns
        // with the screen resumed, so its requests have already started.
        Activity activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("title", "Prepaid").putExtra("opcode", "0")).setup().get();
        // The condition never holds, so the looper runs for the full 3000 ms and every reply that
        // arrives in that time is delivered.
        Host.waitFor(() -> false, 3000);
        System.out.println("== " + screen.getSimpleName() + " (" + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView());
        // Only the most recent dialog is printed, and only while it is showing, so a dismissed
        // progress dialog adds nothing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view with an id prints under its resource entry name, for example etMobile; a view
        // without an id prints under its class name.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
        // Spinner is tested before ViewGroup because a Spinner is itself a ViewGroup; its rows
        // come from the adapter's drop-down views, not from its children.
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                // Builds a fresh drop-down row with no view to reuse, and expects it to contain
                // R.id.title as CustomAdapter1's rows do.
                TextView row = spinner.getAdapter().getDropDownView(i, null, spinner).findViewById(R.id.title);
                System.out.println(name + " row " + i + (i == spinner.getSelectedItemPosition() ? " (selected)" : "") + ": " + row.getText());
            }
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(name + ": " + text.getText() + (text.getError() != null ? " (error: " + text.getError() + ")" : "")
                    + (text instanceof Checkable && ((Checkable) text).isChecked() ? " (checked)" : ""));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
