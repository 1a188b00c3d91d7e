/*
 * Declares the callbacks that an activity forwards from its lifecycle, window focus and back key,
 * plus start, stop and a periodic tick.
 */
package com.belnevik.services;

import android.app.Activity;

/**
 * The graphics helper that TTR drives through the activity lifecycle and the game tick.
 */
public interface Analytics {
    void tick();
    void start(Activity activity);
    void stop(Activity activity);
    void onStart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
    void onWindowFocusChanged(Activity activity, boolean hasFocus);
    /**
     * Returns true when the helper consumed the back press.
     */
    boolean onBackPressed();
}
