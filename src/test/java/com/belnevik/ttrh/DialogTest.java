/*
 * Checks TTRHuawei's dialogs through Robolectric's record of the latest AlertDialog. The
 * two-button engine dialog reports accept or decline, a one-button dialog reports nothing, and a
 * delayed dialog appears later. The quit dialog, the quit prompt, quit and the back key are also
 * checked against the engine calls that GameTest reads from the JNI log.
 */
package com.belnevik.ttrh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DialogTest extends GameTest {

    static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(int button) {
        latest().getButton(button).performClick();
        // The dialog delivers a button click as a message on the main looper, so idle(0) runs it
        // before the test reads the log.
        idle(0);
    }

    @Test
    public void theEnginesDialogAnswersAcceptOrDeclineOneAtATime() {
        TTRHuawei ttr = launchWithoutIntro();
        ttr.showDialog("Run the test?", "Yes", "No", 0);
        AlertDialog first = latest();
        ttr.showDialog("Again?", "Yes", "No", 0);
        // A dialog that is still showing is not replaced by a second request.
        assertSame(first, latest());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(told().contains("gfxTestAccepted"));
        ttr.showDialog("Run the test?", "Yes", "No", 0);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, count("gfxTestDeclined"));
        ttr.showDialog("Run the test?", "Yes", "No", 0);
        // Cancelling, as the back key would, counts as a decline: after the idle the count goes
        // from 1 to 2.
        latest().cancel();
        idle(0);
        assertEquals(2, count("gfxTestDeclined"));
    }

    @Test
    public void aSingleButtonGivesNoAnswerAndADelayedDialogShowsLater() throws Exception {
        TTRHuawei ttr = launchWithoutIntro();
        ttr.showDialog("Done", "OK", null, 0);
        // With no second text, OK sits on the neutral button and the positive button is hidden.
        assertEquals(View.GONE, latest().getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        press(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(told().contains("gfxTestAccepted") || told().contains("gfxTestDeclined"));
        AlertDialog before = latest();
        // With a 200 ms delay nothing new appears at once, so latest is still the dismissed
        // one-button dialog.
        ttr.showDialog("Later", "Yes", "No", 200);
        assertSame(before, latest());
        // The test sleeps past the delay in real time and only then runs the looper, so it does
        // not depend on advancing the looper's clock alone.
        Thread.sleep(500);
        idle(0);
        assertNotSame(before, latest());
        assertTrue(latest().isShowing());
    }

    @Test
    public void theQuitDialogShutsDownOnYesOnly() {
        TTRHuawei ttr = launchWithoutIntro();
        ttr.showQuitDialog();
        assertEquals("Do you want to quit?", shadowOf(latest()).getMessage().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        // No leaves the engine running and the activity open.
        assertFalse(told().contains("shutdown") || ttr.isFinishing());
        ttr.showQuitDialog();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(told().contains("shutdown") && ttr.isFinishing());
    }

    @Test
    public void theQuitPromptShowsAndCancelsAtOnce() {
        TTRHuawei ttr = launchWithoutIntro();
        ttr.showQuitPrompt();
        AlertDialog prompt = latest();
        // The prompt is cancelled as soon as it is shown, so it is no longer showing. It also does
        // not block the quit dialog, which comes up as a separate, new dialog.
        assertFalse(prompt.isShowing());
        ttr.showQuitDialog();
        assertNotSame(prompt, latest());
    }

    @Test
    public void quitTerminatesAndStopsImmersionReports() {
        TTRHuawei ttr = launchWithoutIntro();
        ttr.quit();
        assertTrue(told().contains("shutdown") && ttr.isFinishing());
        // LifecycleTest expects this same visibility change to report immersionLost. After quit it
        // must not be reported.
        ttr.getWindow().getDecorView().dispatchSystemUiVisibilityChanged(0);
        assertFalse(told().contains("immersionLost"));
    }

    @Test
    public void backReachesTheEngine() {
        launchWithoutIntro().onBackPressed();
        assertTrue(told().contains("backPressed"));
    }
}
