/*
 * Tests the Prepaid recharge screen against a local RechargeServer restarted for every test.
 * open() starts the server, opens Prepaid and waits until the operator spinner has been filled
 * from the service. The helpers then type into, click and read views, and drive the confirm and
 * PIN dialogs and the offer and plan screens that Prepaid starts for a result. Outcomes are
 * checked in the views, in MyPrefs and in the server's user record, where field 5 is expected to
 * hold the balance.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrepaidTest {
    private Prepaid prepaid;
    private Spinner spOp;

    @Before
    public void open() throws Exception {
        Host.startServer();
        // The title extra is expected to appear in title_text, as opensWithBalanceAndOperators
        // checks.
        prepaid = Robolectric.buildActivity(Prepaid.class, new Intent(RuntimeEnvironment.getApplication(), Prepaid.class)
                .putExtra("title", "Prepaid").putExtra("opcode", "0")).setup().get();
        spOp = prepaid.findViewById(R.id.spOp);
        // The spinner only gets rows once the operator reply has been delivered, so every test
        // starts with the operators loaded.
        assertTrue(Host.waitFor(() -> spOp.getCount() > 0));
    }

    @After
    public void close() {
        // Frees the port; each test's open started its own server.
        Host.server.stop();
    }

    private String text(int id) {
        return ((TextView) prepaid.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((TextView) prepaid.findViewById(id)).setText(text);
    }

    private void click(int id) {
        prepaid.findViewById(id).performClick();
    }

    private int logoColour() {
        // Returns 0 while no image has loaded and the drawable is still null, a value the tests
        // never expect from a loaded logo.
        BitmapDrawable logo = (BitmapDrawable) ((ImageView) prepaid.findViewById(R.id.imgLogo)).getDrawable();
        // Samples the pixel at (24, 24) so logos can be told apart by colour without comparing
        // whole images.
        return logo == null ? 0 : logo.getBitmap().getPixel(24, 24);
    }

    // types a number of Airtel's series and waits until the lookup has selected Airtel
    private void typeAirtelNumber() {
        // Ten digits start the operator lookup, and this number is in a series the server maps to
        // Airtel.
        type(R.id.etMobile, "9876500000");
        // Position 1 is Airtel in the spinner order checked by opensWithBalanceAndOperators.
        // tvOperator is checked as well, so the screen has finished reacting to the selection.
        assertTrue(Host.waitFor(() -> spOp.getSelectedItemPosition() == 1 && text(R.id.tvOperator).equals("Airtel")));
    }

    // the confirm dialog of a recharge of the amount
    private Dialog confirm(String amount) {
        type(R.id.etAmount, amount);
        click(R.id.bttnRecharge);
        // Expects the click to open the confirm dialog; if validation fails, the latest dialog is
        // the message dialog instead.
        return ShadowDialog.getLatestDialog();
    }

    // submits the confirm dialog, enters the PIN in the PIN dialog unless pin is null, and gives the reply's message
    private String submit(Dialog confirm, String pin) {
        // Submitting opens the PIN dialog when PIN security is on; with it off, the recharge is
        // sent at once and pin should be null.
        confirm.findViewById(R.id.bttnSubmit).performClick();
        if (pin != null) {
            Dialog pinDialog = ShadowDialog.getLatestDialog();
            ((TextView) pinDialog.findViewById(R.id.etRemarks2)).setText(pin);
            pinDialog.findViewById(R.id.bttnOK).performClick();
        }
        // Waits for the reply's message dialog rather than for a fixed time.
        assertTrue(Host.waitFor(() -> Host.dialogText() != null));
        return Host.dialogText();
    }

    // starts the screen that Prepaid asked for, taps a row and gives back what Prepaid then shows as the amount
    private String pick(Class<? extends Activity> screen, int row) {
        // getNext removes the pending request, so each pick consumes exactly one start.
        ShadowActivity.IntentForResult started = shadowOf(prepaid).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // Builds the started screen from the same intent Prepaid sent, so the no1 and operator1
        // extras reach the request. Both offer screens are SelectOffer, so the cast holds.
        SelectOffer list = (SelectOffer) Robolectric.buildActivity(screen, started.intent).setup().get();
        ListView lvOffer = list.findViewById(R.id.lvOffer);
        // Waits until the list has more rows than the index to tap, that is, until the reply has
        // been parsed.
        assertTrue(Host.waitFor(() -> lvOffer.getCount() > row));
        shadowOf(lvOffer).performItemClick(row);
        assertTrue(list.isFinishing());
        // The two activities were built separately, so the result is handed to Prepaid explicitly.
        // offerFillsTheAmount expects etAmount to read 149 for a result of "Rs. 149", so Prepaid
        // drops the prefix.
        shadowOf(prepaid).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        return text(R.id.etAmount);
    }

    @Test
    public void opensWithBalanceAndOperators() {
        assertEquals("\u20B9 500", text(R.id.tvBalance));
        assertEquals("Prepaid", text(R.id.title_text));
        // Row 0 is the prompt entry. The positions other tests select (1 Airtel, 2 VI, 3 Jio)
        // follow this list.
        String[] rows = {" - Select Operator - ", "Airtel", "VI", "Jio", "BSNL"};
        assertEquals(rows.length, spOp.getCount());
        for (int i = 0; i < rows.length; i++) {
            // Each drop-down row is created fresh and cast straight to TextView, so the row is
            // itself the text view.
            assertEquals(rows[i], ((TextView) spOp.getAdapter().getDropDownView(i, null, spOp)).getText().toString());
        }
    }

    @Test
    public void choosingAnOperatorShowsItsNameLogoAndOfferButton() {
        // The selection listener runs through the looper, so the name and logo are checked only
        // after waitFor.
        spOp.setSelection(1);
        // The logo loads asynchronously, so the wait is on its sampled colour, the one expected
        // for Airtel's logo.
        assertTrue(Host.waitFor(() -> logoColour() == 0xFFE53935));
        assertEquals("Airtel", text(R.id.tvOperator));
        assertEquals(View.VISIBLE, prepaid.findViewById(R.id.bttnOffer).getVisibility());
        // Jio must hide the offer button that Airtel shows.
        spOp.setSelection(3);
        assertTrue(Host.waitFor(() -> text(R.id.tvOperator).equals("Jio")));
        assertEquals(View.GONE, prepaid.findViewById(R.id.bttnOffer).getVisibility());
        spOp.setSelection(0);
        // With the prompt row selected, the operator name falls back to the screen title and the
        // logo to the one expected at 0xFF9E9E9E.
        assertTrue(Host.waitFor(() -> text(R.id.tvOperator).equals("Prepaid")));
        assertEquals(0xFF9E9E9E, logoColour());
    }

    @Test
    public void aTenDigitNumberSelectsItsOperator() {
        type(R.id.etMobile, "99887");
        // Fewer than ten digits sets an inline error on the field and starts no lookup.
        assertEquals("Please enter mobile number", ((TextView) prepaid.findViewById(R.id.etMobile)).getError().toString());
        type(R.id.etMobile, "9988700000");
        // This series belongs to VI, at position 2.
        assertTrue(Host.waitFor(() -> spOp.getSelectedItemPosition() == 2));
        type(R.id.etMobile, "9000000000");
        // A number the server maps to no operator leads to a message dialog.
        assertTrue(Host.waitFor(() -> "No operator found for this number".equals(Host.dialogText())));
    }

    @Test
    public void rechargeChecksItsInput() {
        // Each case is mobile, amount and expected message, ordered by the screen's validation so
        // the first failing rule decides the message; the texts keep the screen's exact wording.
        String[][] cases = {{"", "", "Please enter mobile no"}, {"98765", "", "Mobile no must be 10 digit"},
                {"9000000000", "", "Please enter amount"}, {"9000000000", "0", "Please enter  vaild amount"}};
        for (String[] input : cases) {
            type(R.id.etMobile, input[0]);
            type(R.id.etAmount, input[1]);
            click(R.id.bttnRecharge);
            // Each click opens a new message dialog, so dialogText reads the one for this case.
            assertEquals(input[2], Host.dialogText());
        }
    }

    @Test
    public void rechargeWithThePinDebitsTheBalance() {
        typeAirtelNumber();
        Dialog confirm = confirm("149");
        assertEquals("Airtel", ((TextView) confirm.findViewById(R.id.tvOperator)).getText().toString());
        assertEquals("\u20B9 149", ((TextView) confirm.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals("9876500000", ((TextView) confirm.findViewById(R.id.tvMobile)).getText().toString());
        // 1234 is the PIN the server is expected to accept for the demo user.
        assertEquals("Recharge of Rs. 149 to 9876500000 on Airtel is successful", submit(confirm, "1234"));
        // The balance was 500 before the recharge; minus 149 gives 351, which must show on screen,
        // in MyPrefs and in field 5 of the server record.
        assertEquals("\u20B9 351", text(R.id.tvBalance));
        assertEquals("351", prepaid.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("Balance", null));
        assertEquals("351", Host.server.user("demo")[5]);
        // A successful recharge clears both inputs, so their concatenation is empty.
        assertEquals("", text(R.id.etMobile) + text(R.id.etAmount));
    }

    @Test
    public void withPinSecurityTurnedOffInEditProfileRechargeNeedsNoPin() {
        // Starts with PIN security on, so the tap in EditProfile is what turns it off.
        prepaid.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("pinsecurity", "on").commit();
        EditProfile profile = Robolectric.setupActivity(EditProfile.class);
        profile.findViewById(R.id.rbOff).performClick();
        // Waiting for the toast means the change has been stored before the recharge is made.
        assertTrue(Host.waitFor(() -> "PIN Security is now OFF".equals(ShadowToast.getTextOfLatestToast())));
        typeAirtelNumber();
        // null means the confirm dialog must lead straight to the reply with no PIN dialog in
        // between.
        assertEquals("Recharge of Rs. 149 to 9876500000 on Airtel is successful", submit(confirm("149"), null));
    }

    @Test
    public void refusedRechargesShowTheMessageAndKeepTheBalance() {
        typeAirtelNumber();
        // Each refusal arrives as a message dialog on the same screen, so a second confirm can
        // follow straight away.
        assertEquals("Invalid PIN", submit(confirm("149"), "0000"));
        // 600 exceeds the 500 balance. After both refusals, the balance must still be 500 on the
        // server and on screen.
        assertEquals("Insufficient balance", submit(confirm("600"), "1234"));
        assertEquals("500", Host.server.user("demo")[5]);
        assertEquals("\u20B9 500", text(R.id.tvBalance));
    }

    @Test
    public void aRechargeThatCannotReachTheServiceShowsAnErrorAndHidesTheProgress() {
        // With PIN security off, the submit click sends the request at once, so the latest dialog
        // right after it is the progress dialog.
        prepaid.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("pinsecurity", "off").commit();
        typeAirtelNumber();
        Dialog confirm = confirm("149");
        // Stopping the server once the confirm dialog is up makes only the recharge request fail.
        Host.server.stop();
        confirm.findViewById(R.id.bttnSubmit).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(Host.waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast())));
        // The progress dialog must also be dismissed on the error path.
        assertFalse(progress.isShowing());
    }

    @Test
    public void offerFillsTheAmount() {
        click(R.id.bttnOffer);
        // The offer button checks the number first, then the operator.
        assertEquals("Please enter mobile no", Host.dialogText());
        type(R.id.etMobile, "98765");
        click(R.id.bttnOffer);
        assertEquals("Please Select Operator", Host.dialogText());
        typeAirtelNumber();
        click(R.id.bttnOffer);
        // peek leaves the request in place for pick to take.
        Intent started = shadowOf(prepaid).peekNextStartedActivityForResult().intent;
        assertEquals("9876500000", started.getStringExtra("no1"));
        assertEquals("Airtel", started.getStringExtra("operator1"));
        assertEquals("149", pick(SelectOffer.class, 0));
        // A SelectOffer opened with a short number receives a message element in the reply, which
        // it shows as a toast.
        Robolectric.buildActivity(SelectOffer.class, new Intent().putExtra("no1", "98765").putExtra("operator1", "Airtel")).setup();
        assertTrue(Host.waitFor(() -> "Invalid mobile number".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void planFillsTheAmount() {
        // Plan needs only an operator, whereas offer also needs a number.
        click(R.id.bttnPlan);
        assertEquals("Please Select Operator", Host.dialogText());
        spOp.setSelection(1);
        assertTrue(Host.waitFor(() -> text(R.id.tvOperator).equals("Airtel")));
        click(R.id.bttnPlan);
        // Row 1 of the plan list must give 299 as the amount.
        assertEquals("299", pick(ActivityOffer.class, 1));
    }

    // the device's contacts, which are not the project's: one contact with one number
    public static class Contacts extends ContentProvider {
        /**
         * A contact URI returns one row for contact 7, with a name and a has-number flag. A phone
         * query returns a number only when the selection is exactly CONTACT_ID = 7.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (uri.getPath().startsWith("/contacts/")) {
                MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER});
                contact.addRow(new Object[]{"Asha", "7", "1"});
                return contact;
            }
            MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            // The selection is matched as an exact string, so Prepaid must build it with this
            // spacing for the number to be found.
            if (selection.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = 7")) {
                // The number carries a country code, spaces, brackets and a dash, so the test
                // checks that Prepaid reduces it to the ten digits 9876500000.
                phones.addRow(new Object[]{"+91 (98765) 000-00"});
            }
            return phones;
        }

        @Override
        public boolean onCreate() {
            // Needs no set-up; returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void contactFillsTheNumberAndARefusalShowsAToast() {
        click(R.id.imgContact);
        // The click both requests READ_CONTACTS and starts the picker, and both are checked before
        // any permission answer is given.
        ShadowActivity.PermissionsRequest request = shadowOf(prepaid).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        ShadowActivity.IntentForResult picker = shadowOf(prepaid).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.intent.getData());
        // A denial is answered with a toast, and the picker result below is still handled
        // afterwards.
        prepaid.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Canceled, Now your application cannot access CONTACTS.", ShadowToast.getTextOfLatestToast());
        // Registered only now, under the contacts authority, so the queries made while handling
        // the result reach Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The picked URI ends in 7, the contact id Contacts recognises.
        shadowOf(prepaid).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("9876500000", text(R.id.etMobile));
        // The filled number then starts the operator lookup, which selects Airtel.
        assertTrue(Host.waitFor(() -> spOp.getSelectedItemPosition() == 1));
    }

    @Test
    public void backImageClosesTheScreen() {
        // imgBack must finish the activity.
        click(R.id.imgBack);
        assertTrue(prepaid.isFinishing());
    }
}
