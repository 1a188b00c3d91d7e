/*
 * Runs the billing library's authentication flow on a background thread when the view is clicked,
 * passing the activity that TTRHuawei returns from getAuthTarget.
 */
package com.belnevik.ttrh;

import android.os.AsyncTask;
import android.view.View;

import com.buongiorno.wrapper.billing.BillingManager;

class AuthClickListener implements View.OnClickListener {
    final TTRHuawei huawei;

    AuthClickListener(TTRHuawei huawei) {
        this.huawei = huawei;
    }

    public void onClick(View view) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Any exception from the auth call is discarded, so a failure never reaches the
                // UI.
                try {
                    BillingManager.doAuthActions(huawei.getAuthTarget());
                } catch (Exception ignored) {
                }
            }
        });
    }
}
