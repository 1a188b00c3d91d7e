/*
 * The constructor records the store kind in a static field, and every static query reads that
 * field. Before any Platform is built, the queries answer as a non-store build: isStoreBuild is
 * false and getSku is null.
 */
package com.belnevik.ttrbase;

/**
 * Which store this build is for. The store build creates one at class load, which sets the kind
 * for the static queries.
 */
public class Platform {

    public enum Kind {
        kHuawei("huawei");

        final String sku;

        Kind(String sku) {
            this.sku = sku;
        }
    }

    /**
     * This field is shared by all instances, so the last Platform constructed wins.
     */
    private static Kind kind;

    public Platform(Kind k) {
        kind = k;
    }

    public static boolean isStoreBuild() {
        return kind != null;
    }

    /**
     * No store build needs the system UI visibility changes ignored.
     */
    public static boolean ignoreUiVisibility() {
        return false;
    }

    public static String getSku() {
        return kind == null ? null : kind.sku;
    }

    /**
     * The sanity check: only the application's own package passes.
     */
    public static boolean checkPackage(String name) {
        // The comparison is exact and written constant-first: null fails, and so does a longer
        // name with the same prefix.
        return AppInfo.PACKAGE_NAME.equals(name);
    }
}
