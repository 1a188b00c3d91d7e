package com.belnevik.expansion;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the store's expansion file downloader. There is no store server to download
 * from, so it downloads nothing and returns RESULT_CANCELED; TTR then checks for the files itself.
 */
public class TTRDownloaderActivity extends Activity {
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setResult(RESULT_CANCELED);
        finish();
    }
}
