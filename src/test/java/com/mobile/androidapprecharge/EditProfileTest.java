package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
    @Before
    public void start() throws Exception {
        Host.startServer();
    }

    @After
    public void stop() {
        Host.server.stop();
    }

    private EditProfile open() {
        EditProfile profile = Robolectric.setupActivity(EditProfile.class);
        assertTrue(Host.waitFor(() -> text(profile, R.id.etCity).length() > 0 || Host.dialogText() != null));
        return profile;
    }

    private static String text(EditProfile profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithTheProfile() {
        EditProfile profile = open();
        String[] shown = {"demo", "Demo User", "9876500000", "demo@example.com", "Demo Traders", "Pune", "411001", "12 MG Road"};
        int[] ids = {R.id.etUsername, R.id.etName, R.id.etNumber, R.id.etEmail, R.id.etCompanyName, R.id.etCity, R.id.etPostalCode, R.id.etAddress};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(profile, ids[i]));
        }
    }

    @Test
    public void wrongPasswordShowsTheRefusal() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("Password", "wrong").commit();
        open();
        assertEquals("Invalid username or password", Host.dialogText());
    }
}
