/*
 * The tap listener and the delayed post both run the same done runnable, so either path sets the
 * same result and finishes the activity.
 */
package com.belnevik.ttrbase;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

/**
 * The intro: shows a plain placeholder for a while, or until tapped, then hands RESULT_OK back.
 */
public class Sting extends Activity {

    /**
     * The delay is in milliseconds, so 2000 is 2 seconds. GameTest.launch idles the looper for
     * 3000 to get past it.
     */
    static final int SHOW_MILLIS = 2000;

    private final Runnable done = new Runnable() {
        @Override
        public void run() {
            // The result is set before finish so that the caller of startActivityForResult
            // receives RESULT_OK rather than the default RESULT_CANCELED.
            setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        View view = new View(this);
        view.setBackgroundColor(Color.rgb(0, 64, 128));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done.run();
            }
        });
        setContentView(view);
        // Posting on the view queues done on the main thread, so it never runs alongside the click
        // listener.
        view.postDelayed(done, SHOW_MILLIS);
    }
}
