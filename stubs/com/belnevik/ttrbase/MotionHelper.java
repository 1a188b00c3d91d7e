package com.belnevik.ttrbase;

/**
 * Stand-in for the gamepad device helper. There is no gamepad here, so it follows the activity
 * lifecycle and does nothing.
 */
class MotionHelper {
    void onResume() {}
    void onPause() {}
    void onDestroy() {}
}
