/*
 * A helper is built once from the list of expected files, and hasFiles can be asked again at any
 * time. Each call reads the disk afresh and keeps no result. The loop stops at the first file that
 * is missing or has the wrong size.
 */
package com.belnevik.expansion;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Checks the APK expansion files in the app's OBB folder, Android/obb/PACKAGE/ on external storage,
 * named "main|patch.VERSION.PACKAGE.obb".
 */
public class ExpansionHelper {

    public static class ExpansionFile {
        public boolean isMain;
        public int version;
        public long fileSize;
    }

    /**
     * The array is held as given, not copied, so later changes to the caller's array or its
     * entries show up in later checks.
     */
    private final ExpansionFile[] files;

    public ExpansionHelper(ExpansionFile[] files) {
        this.files = files;
    }

    /**
     * True when every file is there with its expected size.
     */
    public boolean hasFiles(Context context) {
        String packageName = context.getPackageName();
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
        for (ExpansionFile f : files) {
            // For isMain true, version 3 and package com.belnevik.ttrh, this builds
            // main.3.com.belnevik.ttrh.obb.
            File file = new File(dir, (f.isMain ? "main." : "patch.") + f.version + "." + packageName + ".obb");
            // File.length gives 0 for a missing file, so the exists test keeps a fileSize of 0
            // from passing when there is no file. Any other length, shorter or longer, fails.
            if (!file.exists() || file.length() != f.fileSize) return false;
        }
        // An empty array reaches here and passes. A null array throws NullPointerException in the
        // loop instead.
        return true;
    }
}
