package com.buongiorno.wrapper.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the publisher's billing service: an in-memory store per package, with no sign-in
 * and no payment. It answers unpaid: the catalogue is empty and a purchase owns nothing, unless a
 * test's own call adds products (addProduct) or lets purchases through (setPaid).
 */
public class BillingManager {

    private static final Map<String, List<SkuDetail>> catalogue = new HashMap<>();
    private static final Map<String, List<SkuDetail>> owned = new HashMap<>();
    private static boolean paid;
    private static String infoPackage;
    private static String infoProductId;

    public static void doAuthActions(Activity activity) {
        Log.i("Billing", "auth for " + activity.getPackageName() + ": no sign-in service here");
    }

    /**
     * The purchase that BillingActivity_ makes next.
     */
    public static synchronized void setInfo(int apiVersion, String packageName, String productId, String type, String payload) {
        infoPackage = packageName;
        infoProductId = productId;
    }

    public static synchronized ArrayList<SkuDetail> getSkuDetails(String packageName) {
        return list(catalogue, packageName);
    }

    public static synchronized ArrayList<SkuDetail> getPurchases(String packageName) {
        return list(owned, packageName);
    }

    public static synchronized void consume(String packageName, String productId) {
        List<SkuDetail> skus = owned.get(packageName);
        if (skus != null) skus.removeIf(sku -> sku.productId.equals(productId));
    }

    /**
     * Opens the store's subscription screen.
     */
    public static void manageSubscriptions(Activity activity) {
        activity.startActivity(new Intent(activity, BillingActivity_.class).putExtra(BillingActivity_.SUBSCRIPTIONS, true));
    }

    /**
     * Makes the purchase that setInfo described; true when it went through.
     */
    static synchronized boolean purchase() {
        if (!paid) return false;
        for (SkuDetail sku : list(catalogue, infoPackage)) {
            if (sku.productId.equals(infoProductId)) {
                put(owned, infoPackage, sku);
                return true;
            }
        }
        return false;
    }

    /** A test's own call: the store sells this product. */
    public static synchronized void addProduct(String packageName, SkuDetail sku) {
        put(catalogue, packageName, sku);
    }

    /** A test's own call: purchases go through. */
    public static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** A test's own call: back to an empty, unpaid store. */
    public static synchronized void reset() {
        catalogue.clear();
        owned.clear();
        paid = false;
    }

    private static ArrayList<SkuDetail> list(Map<String, List<SkuDetail>> map, String packageName) {
        List<SkuDetail> skus = map.get(packageName);
        return skus == null ? new ArrayList<SkuDetail>() : new ArrayList<>(skus);
    }

    private static void put(Map<String, List<SkuDetail>> map, String packageName, SkuDetail sku) {
        map.computeIfAbsent(packageName, key -> new ArrayList<>()).add(sku);
    }
}
