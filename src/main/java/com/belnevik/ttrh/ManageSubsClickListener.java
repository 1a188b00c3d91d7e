/*
 * Forwards each click to TTRHuawei.manageSubs, which runs the billing library's subscription
 * management on the UI thread.
 */
package com.belnevik.ttrh;

import android.view.View;

class ManageSubsClickListener implements View.OnClickListener {
    final TTRHuawei huawei;

    ManageSubsClickListener(TTRHuawei huawei) {
        this.huawei = huawei;
    }

    public void onClick(View view) {
        huawei.manageSubs();
    }
}
