/*
 * Holds the package name that Platform.checkPackage compares against.
 */
package com.belnevik.ttrbase;

public class AppInfo {
    /**
     * The application's package, as in AndroidManifest.xml.
     */
    public static final String PACKAGE_NAME = "com.belnevik.ttrh";
}
