package com.belnevik.expansion;

import android.content.Context;

import java.io.File;

/**
 * Checks the APK expansion files in the app's OBB folder, named
 * "main|patch.VERSION.PACKAGE.obb".
 */
public class ExpansionHelper {

    public static class ExpansionFile {
        public boolean isMain;
        public int version;
        public long fileSize;
    }

    private final ExpansionFile[] files;

    public ExpansionHelper(ExpansionFile[] files) {
        this.files = files;
    }

    /**
     * True when every file is there with its expected size.
     */
    public boolean hasFiles(Context context) {
        for (ExpansionFile f : files) {
            String name = (f.isMain ? "main." : "patch.") + f.version + "." + context.getPackageName() + ".obb";
            File file = new File(context.getObbDir(), name);
            if (!file.exists() || file.length() != f.fileSize) return false;
        }
        return true;
    }
}
