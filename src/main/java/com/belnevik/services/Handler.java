/*
 * onStart and onStop bracket a session on one activity; the page, selection and logging calls take
 * a context or plain strings.
 */
package com.belnevik.services;

import android.app.Activity;
import android.content.Context;

/**
 * The store: its pages, leaderboard selection, session and event log.
 */
public interface Handler {
    void select(String leaderboardId);
    void show(Context context);
    void showItem(Context context, String itemID);
    void onStart(Activity activity, String licenseKey);
    void onStop(Activity activity);
    void logEvent(String event);
}
