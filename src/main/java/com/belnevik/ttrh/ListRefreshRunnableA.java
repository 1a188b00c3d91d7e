/*
 * Carries a ListView and a result list so that TTRHuawei.retriveSkuDetails can have refreshList
 * show the list once this runs on the UI thread.
 */
package com.belnevik.ttrh;

import android.widget.ListView;

import java.util.ArrayList;

class ListRefreshRunnableA implements Runnable {
    final TTRHuawei huawei;
    final ListView listView;
    final ArrayList list;

    ListRefreshRunnableA(TTRHuawei huawei, ListView listView, ArrayList list) {
        this.huawei = huawei;
        this.listView = listView;
        this.list = list;
    }

    public void run() {
        huawei.refreshList(listView, list);
    }
}
