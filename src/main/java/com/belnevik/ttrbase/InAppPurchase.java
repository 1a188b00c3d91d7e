/*
 * Declares what a purchase backend offers: buy by index, take activity results, report readiness,
 * and follow resume, pause and destroy.
 */
package com.belnevik.ttrbase;

import android.content.Intent;

/**
 * A store's purchase backend, driven by PurchaseBridge.
 */
public interface InAppPurchase {
    void purchase(int which);
    void onActivityResult(int reqCode, int resCode, Intent data);
    boolean isReady();
    void onResume();
    void onDestroy();
    void pause();
    void resume();
}
