/*
 * Checks how TTRHuawei's ticker and lifecycle reach the engine. Pause and resume are reported, and
 * a paused or stopped ticker stops polling. Rotation and connectivity changes are reported. Lost
 * immersive mode is reported and reapplied later, unless goUnImmersive2 has been called. All waits
 * are real sleeps with the main looper run after them.
 */
package com.belnevik.ttrh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.Surface;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDisplay;

public class LifecycleTest extends GameTest {

    /**
     * These are the three flags that make up the immersive state. Tests mask with them, so any
     * other bits on the decor view are ignored.
     */
    static final int IMMERSIVE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE;

    @Test
    public void pauseAndResumeReachTheEngineAndThePausedTickerIdles() throws Exception {
        launchWithoutIntro();
        assertTrue(waitUntilTold("Poll", 1000));
        game.pause();
        assertTrue(told().contains("pause"));
        // The 50 ms lets a poll already under way land before counting. After 300 ms more, at most
        // one extra poll is allowed.
        Thread.sleep(50);
        int polls = count("Poll");
        Thread.sleep(300);
        assertTrue(count("Poll") <= polls + 1);
        game.resume();
        assertTrue(told().contains("resume"));
    }

    @Test
    public void theTickerReportsRotationAndConnectivityChanges() throws Exception {
        launchWithoutIntro();
        assertTrue(waitUntilTold("Online(true)", 1000));
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        assertTrue(waitUntilTold("rotationChanged", 1000));
        shadowOf(game.get().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // This allows up to 9 seconds, against 1 second for the rotation report.
        assertTrue(waitUntilTold("Online(false)", 9000));
    }

    @Test
    public void stopTickerEndsTheTicker() throws Exception {
        launchWithoutIntro();
        assertTrue(waitUntilTold("Poll", 1000));
        game.get().stopTicker();
        // The 100 ms lets a running tick finish. Unlike the paused case, the count must then stay
        // exactly the same.
        Thread.sleep(100);
        int polls = count("Poll");
        Thread.sleep(200);
        assertEquals(polls, count("Poll"));
    }

    @Test
    public void lostImmersionIsReportedAndTheTickerReappliesIt() throws Exception {
        View decor = launchWithoutIntro().getWindow().getDecorView();
        // Launch leaves all three immersive flags set.
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertTrue(told().contains("immersionLost"));
        // The flags are still 0 after 2 seconds, so the reapply is not immediate.
        Thread.sleep(2000);
        idle(0);
        assertEquals(0, decor.getSystemUiVisibility());
        // The flags must then return within 6 more seconds, so the test accepts a reapply between
        // 2 and about 8 seconds after the loss.
        long end = System.currentTimeMillis() + 6000;
        while (decor.getSystemUiVisibility() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle(0);
        }
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
    }

    @Test
    public void unImmersiveCancelsTheReapplyAndFocusReappliesOnlyWhileWanted() throws Exception {
        TTRHuawei ttr = launchWithoutIntro();
        View decor = ttr.getWindow().getDecorView();
        // Dispatching 0 without clearing the flags reports a loss while the flags stay set.
        decor.dispatchSystemUiVisibilityChanged(0);
        ttr.goUnImmersive2();
        ttr.onWindowFocusChanged(true);
        Thread.sleep(4500);
        idle(0);
        // The flags were still set before goUnImmersive2, so 0 here shows that it cleared them.
        // Neither the focus change nor any pending reapply set them back during the 4.5 seconds.
        assertEquals(0, decor.getSystemUiVisibility() & IMMERSIVE);
        ttr.goImmersive2();
        decor.setSystemUiVisibility(0);
        ttr.onWindowFocusChanged(true);
        // After goImmersive2, a focus change alone sets the flags back at once, with no looper run
        // needed.
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
    }
}
