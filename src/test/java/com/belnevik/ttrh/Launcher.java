package com.belnevik.ttrh;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belnevik.ttrbase.Sting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Starts the app: `mvn -q test -Dtest=Launcher`. Does the host's part (runs the intro that
 * TTRHuawei starts and hands its result back) and prints the log, the engine stand-in's among it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        ActivityController<TTRHuawei> game = Robolectric.buildActivity(TTRHuawei.class).setup();
        Intent intro = shadowOf(game.get()).getNextStartedActivity();
        System.out.println("started " + intro.getComponent().getClassName());
        ActivityController<Sting> sting = Robolectric.buildActivity(Sting.class, intro).setup();
        game.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int result = shadowOf(sting.get()).getResultCode();
        System.out.println("intro finished: " + sting.get().isFinishing() + ", result " + result);
        shadowOf(game.get()).receiveResult(intro, result, null);
        game.restart().resume();
        Thread.sleep(300);
        game.pause().stop().destroy();
    }
}
