/*
 * Runs one full launch with Robolectric's log streamed to standard output, then closes the
 * activity, so the run prints the sequence of engine calls.
 */
package com.belnevik.ttrh;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app: `mvn -q test -Dtest=Launcher`. Does the host's part through GameTest.launch
 * (runs the intro that TTRHuawei starts and hands its result back) and prints the log, the engine
 * stand-in's among it.
 */
public class Launcher extends GameTest {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        launch();
        // This reads intro directly, so it relies on this launch having started one.
        System.out.println("intro run: " + intro.getComponent().getClassName());
        // Gives the ticker time to run before the activity is paused, stopped and destroyed.
        Thread.sleep(300);
        game.pause().stop().destroy();
    }
}
