/*
 * Reads the base URL from MyPrefs on every call, so a changed setting applies to the next request
 * without a restart.
 */
package com.mobile.androidapprecharge;

import android.content.Context;

public class clsVariables {
    // the recharge service's base URL, ending in "/"; a run points the setting DomailUrl in MyPrefs at its server
    public static String DomailUrl(Context context) {
        return context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("DomailUrl", "http://localhost:8080/");
    }
}
