/*
 * On click, fetches purchases for a fixed package name off the UI thread;
 * TTRHuawei.retrievePurchases then posts the list back to the UI thread for display in the
 * ListView.
 */
package com.belnevik.ttrh;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

class RetrievePurchasesClickListener implements View.OnClickListener {
    final TTRHuawei huawei;
    final ListView listView;

    RetrievePurchasesClickListener(TTRHuawei huawei, ListView listView) {
        this.huawei = huawei;
        this.listView = listView;
    }

    public void onClick(View view) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                huawei.retrievePurchases("com.buongiorno.android.billingtest.trivialdrivesample.huawei", listView);
            }
        });
    }
}
