package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrepaidTest {
    private Prepaid prepaid;
    private Spinner spOp;

    @Before
    public void open() throws Exception {
        Host.startServer();
        prepaid = Robolectric.buildActivity(Prepaid.class, new Intent(RuntimeEnvironment.getApplication(), Prepaid.class)
                .putExtra("title", "Prepaid").putExtra("opcode", "0")).setup().get();
        spOp = prepaid.findViewById(R.id.spOp);
        assertTrue(Host.waitFor(() -> spOp.getCount() > 0));
    }

    @After
    public void close() {
        Host.server.stop();
    }

    private String text(int id) {
        return ((TextView) prepaid.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithBalanceAndOperators() {
        assertEquals("\u20B9 500", text(R.id.tvBalance));
        assertEquals("Prepaid", text(R.id.title_text));
        String[] rows = {" - Select Operator - ", "Airtel", "VI", "Jio", "BSNL"};
        assertEquals(rows.length, spOp.getCount());
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], ((TextView) spOp.getAdapter().getDropDownView(i, null, spOp)).getText().toString());
        }
    }
}
