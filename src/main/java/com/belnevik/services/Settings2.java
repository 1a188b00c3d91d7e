/*
 * Declares two sides: lifecycle hooks and activity results come in, while calls to request,
 * dispatch, send, flush and sync data go out, with isConnected reporting link state.
 */
package com.belnevik.services;

import android.app.Activity;
import android.content.Intent;

/**
 * Cloud save, driven by TTR through the activity lifecycle and by native code.
 */
public interface Settings2 {
    void onStart(Activity activity);
    void onResume();
    void onPause();
    void onStop();
    void onActivityResult(int reqCode, int resCode, Intent data);
    void request(int id);
    void dispatch(int what, int how, int blah);
    void activate();
    void deactivate();
    void send(byte[] data);
    void flush();
    void sync();
    boolean isConnected();
}
