/*
 * Asks PackageManager for one fixed package's info and treats NameNotFoundException as not
 * installed.
 */
package com.belnevik.ttrbase;

import android.content.Context;
import android.content.pm.PackageManager;

public class SocialHelper {
    /**
     * Whether the Twitter app is installed.
     */
    public static boolean getTwitter(Context context) {
        try {
            // Flags 0 ask for no extra info, since only whether the call throws matters.
            context.getPackageManager().getPackageInfo("com.twitter.android", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
