/*
 * Wraps the InAppPurchase backend returned by TTR.createPurchaseInterface and forwards lifecycle,
 * purchase and result calls to it whenever it is non-null. Without a backend a purchase reports -2
 * to native code at once, and isReady is false.
 */
package com.belnevik.ttrbase;

import android.content.Context;
import android.content.Intent;

public class PurchaseBridge {

    void log( String str ) {
    }
    
    public PurchaseBridge( Context context ) {

        log( "Create" );

        backend = TTR.getInstance().createPurchaseInterface();
    }

    public void resume() {

        log( "resume" );

        if ( backend != null ) backend.onResume();
    }

    public void purchase( int which ) {

        if ( backend != null ) {
            
            backend.purchase( which );
        }
        else {
            
            TTR.getInstance().getJni().Purchased( -2 );
        }
    }

    public boolean handleResult( int reqCode, int resCode, Intent data ) {

        boolean handled = false;
        
        // Request codes 10001 to 10005 belong to the backend and count as handled even with no
        // backend, so TTR.onActivityResult does not pass them on to the intro, downloader or cloud
        // branches.
        if ( reqCode >= 10001 && reqCode <= 10005 ) {
            if ( backend != null ) backend.onActivityResult( reqCode, resCode, data );
            handled = true;
        }

        return handled;
    }

    public void destroy() {

        log( "destroy" );

        if ( backend != null ) backend.onDestroy();
    }

    public boolean isReady() {

        return backend != null ? backend.isReady() : false;
    }

    public void pauseBackend() {

        if ( backend != null ) backend.pause();
    }

    public void resumeBackend() {

        if ( backend != null ) backend.resume();
    }
        
    InAppPurchase backend;
}
