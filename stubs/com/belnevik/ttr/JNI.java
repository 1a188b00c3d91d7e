package com.belnevik.ttr;

import android.util.Log;

/**
 * Stand-in for the native game engine. It runs no game: it logs each call under the tag "JNI",
 * so a run shows what the activity told the engine.
 */
public class JNI {

    private static void told(String what) {
        Log.i("JNI", what);
    }

    public void init(int width, int height) { told("init(" + width + ", " + height + ")"); }
    public void SetLocale(String locale) { told("SetLocale(" + locale + ")"); }
    public void created() { told("created"); }
    public void pause() { told("pause"); }
    public void resume() { told("resume"); }
    public void shutdown() { told("shutdown"); }
    public void Poll() { told("Poll"); }
    public void rotationChanged() { told("rotationChanged"); }
    public void Online(boolean online) { told("Online(" + online + ")"); }
    public void immersionLost() { told("immersionLost"); }
    public void gfxTestAccepted() { told("gfxTestAccepted"); }
    public void gfxTestDeclined() { told("gfxTestDeclined"); }
    public void backPressed() { told("backPressed"); }
    public void Twitter(boolean installed) { told("Twitter(" + installed + ")"); }
    public void Purchased(int result) { told("Purchased(" + result + ")"); }
}
