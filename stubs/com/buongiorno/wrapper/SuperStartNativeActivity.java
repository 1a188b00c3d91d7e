package com.buongiorno.wrapper;

import android.app.Activity;

/**
 * Stand-in for the publisher's wrapper SDK activity that the game's activity extends: a plain
 * Activity.
 */
public class SuperStartNativeActivity extends Activity {
}
