/*
 * On click, consumes the purchase of the currently selected SKU on a background thread; TTRHuawei
 * then posts the refreshed purchase list to the given ListView on the UI thread.
 */
package com.belnevik.ttrh;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

class ConsumeClickListener implements View.OnClickListener {
    final TTRHuawei huawei;
    final ListView listView;

    public void onClick(View view) {
        // Nothing happens until a list row has been tapped, because only SkuSelectListener sets
        // the selection.
        if (huawei.getSelectedSku() != null) {

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    huawei.consumePurchase("com.buongiorno.android.billingtest.trivialdrivesample.huawei", huawei.getSelectedSku().title, huawei.getSelectedSku().productId, listView);
                }
            });
        }
    }

    ConsumeClickListener(TTRHuawei huawei, ListView listView) {
        this.huawei = huawei;
        this.listView = listView;
    }
}
