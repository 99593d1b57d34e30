/*
 * Overrides only the page the request is sent to; the request, parsing and result handling are all
 * inherited.
 */
package com.mobile.androidapprecharge;

// lists all the plans of operator1, the same way as SelectOffer
public class ActivityOffer extends SelectOffer {
    @Override
    String page() {
        return "getplan.aspx";
    }
}
