package com.buongiorno.wrapper.billing;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the billing service's purchase screen: makes the purchase that
 * BillingManager.setInfo described and returns RESULT_OK if it went through, else
 * RESULT_CANCELED. Opened with SUBSCRIPTIONS it is the subscription screen, and shows nothing.
 */
public class BillingActivity_ extends Activity {

    static final String SUBSCRIPTIONS = "subscriptions";

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        if (!getIntent().getBooleanExtra(SUBSCRIPTIONS, false)) {
            setResult(BillingManager.purchase() ? RESULT_OK : RESULT_CANCELED);
        }
        finish();
    }
}
