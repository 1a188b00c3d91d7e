/*
 * Starts a purchase of the selected SKU: it hands the purchase details to BillingManager, then
 * launches the billing activity for a result with request code 0.
 */
package com.belnevik.ttrh;

import android.content.Intent;
import android.view.View;

import com.buongiorno.wrapper.MainApplication;
import com.buongiorno.wrapper.StartActivity;
import com.buongiorno.wrapper.billing.BillingActivity_;
import com.buongiorno.wrapper.billing.BillingManager;

class PurchaseClickListener implements View.OnClickListener {
    final TTRHuawei huawei;

    PurchaseClickListener(TTRHuawei huawei) {
        this.huawei = huawei;
    }

    public void onClick(View view) {
        if (huawei.getSelectedSku() != null) {
            final Intent intent = new Intent(MainApplication.context, BillingActivity_.class);
            // The SKU details go through BillingManager.setInfo, not the intent, which carries no
            // extras. That is why this call comes before the activity is launched.
            BillingManager.setInfo(3, "com.buongiorno.android.billingtest.trivialdrivesample.huawei", huawei.getSelectedSku().productId, huawei.getSelectedSku().type, "d3v3l0p3r");
            StartActivity.startActivityForResult(huawei, intent, 0);
        }
    }
}
