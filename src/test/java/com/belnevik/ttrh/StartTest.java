/*
 * Checks the start paths. A first launch runs the Sting intro before the engine starts polling,
 * and a later launch or a stored preference skips it. checkPackage accepts only the exact package
 * name.
 */
package com.belnevik.ttrh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belnevik.ttrbase.Platform;
import com.belnevik.ttrbase.Sting;

import org.junit.Test;

import java.util.Arrays;

public class StartTest extends GameTest {

    @Test
    public void firstLaunchGoesThroughTheIntroToTheEngine() throws Exception {
        launch();
        assertEquals(Sting.class.getName(), intro.getComponent().getClassName());
        // init and SetLocale must be the first two engine calls, with exactly these arguments.
        assertEquals(Arrays.asList("init(320, 470)", "SetLocale(en_US)"), told().subList(0, 2));
        assertTrue(told().contains("created"));
        assertTrue(waitUntilTold("Poll", 1000));
    }

    @Test
    public void aLaterLaunchSkipsTheIntro() throws Exception {
        launch();
        game.pause().stop().destroy();
        // With the static cleared, a skip here must come from what the first launch left behind
        // outside that static.
        newProcess();
        launch();
        assertNull(intro);
        assertTrue(told().contains("created"));
    }

    @Test
    public void theIntroIsSkippedWhenItsPreferencesSaySo() {
        launchWithoutIntro();
        assertNull(intro);
        assertTrue(told().contains("created"));
    }

    @Test
    public void onlyTheAppsOwnPackagePassesTheSanityCheck() {
        assertTrue(Platform.checkPackage("com.belnevik.ttrh"));
        // A longer name with the same prefix fails, because the comparison is exact.
        assertFalse(Platform.checkPackage("com.belnevik.ttrh.copy"));
    }
}
