/*
 * Records the tapped list row as the selected SKU on TTRHuawei, which the purchase and consume
 * buttons then read.
 */
package com.belnevik.ttrh;

import android.view.View;
import android.widget.AdapterView;

import com.buongiorno.wrapper.billing.SkuDetail;

class SkuSelectListener implements AdapterView.OnItemClickListener {
    final TTRHuawei huawei;

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        view.setSelected(true);
        // The cast assumes the list rows hold SkuDetail objects, as the adapter built in
        // refreshList declares.
        huawei.setSelectedSku((SkuDetail)parent.getItemAtPosition(position));
    }

    SkuSelectListener(TTRHuawei huawei) {
        this.huawei = huawei;
    }
}
