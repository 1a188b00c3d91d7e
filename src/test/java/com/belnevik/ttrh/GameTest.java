/*
 * Base class for the Robolectric tests. Before each test, newProcess resets the once-per-process
 * intro flag. launch builds TTRHuawei and plays the host's part for the intro, and after the test
 * stopTicker ends the activity's ticker. The static helpers run the paused main looper and read
 * the engine calls as the messages logged under the JNI tag, in order.
 */
package com.belnevik.ttrh;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belnevik.ttrbase.Sting;
import com.belnevik.ttrbase.TTR;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Launches TTRHuawei as the host does and reads what the engine stand-in was told.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

    /**
     * Holds the last launched activity, which the after-test cleanup stops. It stays null when a
     * test launches nothing.
     */
    ActivityController<TTRHuawei> game;
    /** The intro that the last launch started, or null. */
    Intent intro;

    /**
     * Each test is a new process for the intro, which TTR shows once per process.
     */
    @Before
    public void newProcess() throws Exception {
        // stingShown is a private static on TTR that survives from one test to the next in the
        // same JVM. Without this reset, a flag left true by an earlier launch would skip the
        // intro.
        Field stingShown = TTR.class.getDeclaredField("stingShown");
        stingShown.setAccessible(true);
        stingShown.set(null, false);
    }

    @After
    public void stopTicker() {
        if (game != null) game.get().stopTicker();
    }

    /**
     * Launches TTRHuawei; when it starts the intro, runs it and hands its result back.
     */
    TTRHuawei launch() {
        game = Robolectric.buildActivity(TTRHuawei.class).setup();
        // This is null when the activity started nothing, such as when the intro is skipped.
        intro = shadowOf(game.get()).getNextStartedActivity();
        if (intro != null) {
            Sting sting = Robolectric.buildActivity(Sting.class, intro).setup().get();
            // Pausing and stopping the game matches the system covering it with the intro.
            // idle(3000) passes Sting's 2000 ms delay, so Sting sets RESULT_OK and finishes.
            game.pause().stop();
            idle(3000);
            // Hands the intro's code to the game as the result for the intent it started, then
            // brings the game back to the front.
            shadowOf(game.get()).receiveResult(intro, shadowOf(sting).getResultCode(), null);
            game.restart().resume();
        }
        return game.get();
    }

    /**
     * Launches with the intro already seen.
     */
    TTRHuawei launchWithoutIntro() {
        // commit writes synchronously, so the value is in place before launch reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("Sting", Context.MODE_PRIVATE).edit().putBoolean("as", true).commit();
        return launch();
    }

    static void idle(long millis) {
        // Advances the main looper's clock by millis and runs everything that falls due. With 0 it
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static List<String> told() {
        List<String> calls = new ArrayList<>();
        // Returns a fresh copy on each call, in logging order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JNI")) calls.add(item.msg);
        return calls;
    }

    /**
     * Waits, running the UI thread, until the engine is told the call; false when it never is.
     */
    static boolean waitUntilTold(String call, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The log is checked before the deadline, so a call that is already logged returns true at
        // once. For example, millis 1000 allows about 50 rounds of a 20 ms sleep plus an idle.
        while (!told().contains(call)) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
            idle(0);
        }
        return true;
    }

    static int count(String call) {
        // Only exact matches count, so Online(true) and Online(false) are different calls.
        return Collections.frequency(told(), call);
    }
}
