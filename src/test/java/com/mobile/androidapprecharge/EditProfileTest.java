/*
 * Tests the EditProfile screen against a local RechargeServer. The server is started fresh from
 * its data file before every test, with the demo user signed in through MyPrefs. Each test opens
 * the screen and waits until the profile fields or a message dialog appear. It then checks what
 * the screen shows, what MyPrefs stores and, for PIN security, what the server's user record
 * holds. Stopping the server after each test means the next one starts from unchanged data.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
    @Before
    public void start() throws Exception {
        // Runs before every test, giving each one a new port, the demo user's original data, and
        // MyPrefs rewritten with the URL and credentials.
        Host.startServer();
    }

    @After
    public void stop() {
        Host.server.stop();
    }

    private static SharedPreferences prefs() {
        // Uses the same file and mode as the app and Host, so values written here are the ones the
        // screen reads.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    private EditProfile open() {
        // setupActivity returns with the activity resumed, so the profile request is already under
        // way.
        EditProfile profile = Robolectric.setupActivity(EditProfile.class);
        // Returns once the city field has text, meaning the profile loaded, or once a message
        // dialog shows, as after a refusal. If neither happens within 10 seconds, the assertion
        // fails.
        assertTrue(Host.waitFor(() -> text(profile, R.id.etCity).length() > 0 || Host.dialogText() != null));
        return profile;
    }

    private static String text(EditProfile profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithTheProfileAndKeepsThePasswordOutOfTheAddress() {
        // Redirects System.out to a buffer only while the screen opens, so it captures what the
        // in-process server prints while serving. The finally block restores System.out even if
        // open fails.
        PrintStream out = System.out;
        ByteArrayOutputStream accessLog = new ByteArrayOutputStream();
        System.setOut(new PrintStream(accessLog, true));
        EditProfile profile;
        try {
            profile = open();
        } finally {
            System.setOut(out);
        }
        // The page must appear in that output but the password must not, so the password has to
        // travel outside the requested address.
        assertTrue(accessLog.toString().contains("/getprofile.aspx"));
        assertFalse(accessLog.toString().contains("demo123"));
        // shown and ids are parallel arrays: shown[i] is the expected text of the field ids[i] for
        // the demo user.
        String[] shown = {"demo", "Demo User", "9876500000", "demo@example.com", "Demo Traders", "Pune", "411001", "12 MG Road"};
        int[] ids = {R.id.etUsername, R.id.etName, R.id.etNumber, R.id.etEmail, R.id.etCompanyName, R.id.etCity, R.id.etPostalCode, R.id.etAddress};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(profile, ids[i]));
        }
    }

    @Test
    public void anUnreachableServiceShowsAnErrorAndHidesTheProgress() {
        // With the server already stopped, the profile request cannot connect. The screen must
        // then show an "Error" toast and hide its progress bar rather than leave it visible.
        Host.server.stop();
        EditProfile profile = Robolectric.setupActivity(EditProfile.class);
        assertTrue(Host.waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, profile.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void wrongPasswordShowsTheRefusal() {
        // commit writes synchronously, so the wrong password is stored before the screen reads it.
        prefs().edit().putString("Password", "wrong").commit();
        open();
        // The refusal arrives as the message dialog, so open() returns through its dialog
        // condition.
        assertEquals("Invalid username or password", Host.dialogText());
    }

    @Test
    public void saveKeepsTheProfileAndTheNewUsername() {
        EditProfile profile = open();
        ((TextView) profile.findViewById(R.id.etUsername)).setText("asha");
        ((TextView) profile.findViewById(R.id.etName)).setText("Asha Rao");
        ((TextView) profile.findViewById(R.id.etCity)).setText("Mumbai");
        // mybutton is the menu item that saves; its reply is awaited through the message dialog.
        shadowOf(profile).clickMenuItem(R.id.mybutton);
        assertTrue(Host.waitFor(() -> Host.dialogText() != null));
        assertEquals("Profile updated successfully", Host.dialogText());
        // The new username must be stored so later requests sign in with it. Reopening then shows
        // the server itself saved the name and city, not just the screen's fields.
        assertEquals("asha", prefs().getString("Username", null));
        EditProfile reopened = open();
        assertEquals("Asha Rao", text(reopened, R.id.etName));
        assertEquals("Mumbai", text(reopened, R.id.etCity));
    }

    @Test
    public void refusedSaveShowsTheMessageAndKeepsTheUsername() {
        EditProfile profile = open();
        ((TextView) profile.findViewById(R.id.etUsername)).setText("");
        // The server refuses an empty username, and the stored Username must stay demo so later
        // requests still sign in.
        shadowOf(profile).clickMenuItem(R.id.mybutton);
        assertTrue(Host.waitFor(() -> Host.dialogText() != null));
        assertEquals("Username is empty or already taken", Host.dialogText());
        assertEquals("demo", prefs().getString("Username", null));
    }

    @Test
    public void pinSecurityTurnsOffAndOn() {
        // Seeds the stored setting so the screen opens with rbOn checked.
        prefs().edit().putString("pinsecurity", "on").commit();
        EditProfile profile = open();
        RadioButton rbOn = profile.findViewById(R.id.rbOn);
        assertTrue(rbOn.isChecked());
        // Each tap sends the change to the server and confirms it with a toast, so waiting for the
        // toast means the reply has been handled.
        profile.findViewById(R.id.rbOff).performClick();
        assertTrue(Host.waitFor(() -> "PIN Security is now OFF".equals(ShadowToast.getTextOfLatestToast())));
        // The setting must be written both to MyPrefs and to the server's record, where field 4 is
        // expected to read off, then on.
        assertEquals("off", prefs().getString("pinsecurity", null));
        assertEquals("off", Host.server.user("demo")[4]);
        rbOn.performClick();
        assertTrue(Host.waitFor(() -> "PIN Security is now ON".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("on", prefs().getString("pinsecurity", null));
        assertEquals("on", Host.server.user("demo")[4]);
    }

    @Test
    public void homeClosesTheScreen() {
        EditProfile profile = open();
        // android.R.id.home is the action bar's up item, and selecting it must finish the
        // activity.
        shadowOf(profile).clickMenuItem(android.R.id.home);
        assertTrue(profile.isFinishing());
    }
}
