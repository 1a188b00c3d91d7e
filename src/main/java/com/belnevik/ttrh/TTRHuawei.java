/*
 * Platform activity that replaces the game's services with no-op handlers or null factories and
 * shows a billing test screen once the game is ready. Its buttons call the billing library on
 * background threads. Results return to the UI thread through the ListRefresh runnables, which
 * replace the list adapter via refreshList. A single field holds the SKU tapped in the list and is
 * shared by the select, purchase and consume listeners. The orientation buttons request a screen
 * orientation chosen by their view id.
 */
package com.belnevik.ttrh;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belnevik.services.Analytics;
import com.belnevik.services.Handler;
import com.belnevik.services.Provider;
import com.belnevik.services.Reporter;
import com.belnevik.services.Settings2;
import com.belnevik.expansion.files.ExpansionFile;
import com.belnevik.ttrbase.AppInfo;
import com.belnevik.ttrbase.InAppPurchase;
import com.belnevik.ttrbase.Platform;
import com.belnevik.ttrbase.TTR;
import com.buongiorno.wrapper.billing.BillingManager;
import com.buongiorno.wrapper.billing.SkuDetail;

import java.util.ArrayList;

public class TTRHuawei extends TTR {
    /**
     * Created once when the class loads and shared by every instance.
     */
    static Platform platform = new Platform(Platform.Kind.kHuawei);
    /**
     * Starts as a handler whose methods all do nothing and is never reassigned, so getStore never
     * returns null.
     */
    private Handler store = new NullHandler();
    /**
     * Null until a list row is tapped; purchase and consume clicks do nothing while it is null.
     */
    private SkuDetail selectedSku;
    public TTRHuawei() {
        log("Construct");
    }

    @Override
    protected String getExpansionKey() {
        // No expansion key; needsExpansion and usesExpansion also return false.
        return null;
    }

    @Override
    protected Settings2 createCloudInterface() {
        // This factory and the achievement, leaderboard, purchase and graphics-helper factories
        // below all return null, so none of those services is created on this platform.
        return null;
    }

    @Override
    protected Provider createAchievements() {
        return null;
    }

    @Override
    protected Reporter createLeaderboards() {
        return null;
    }

    @Override
    public InAppPurchase createPurchaseInterface() {
        // Logs the call under tag TTR but creates no interface; purchases here go through
        // BillingManager instead.
        log("createIAP");
        return null;
    }

    @Override
    public Handler getStore() {
        return store;
    }

    @Override
    protected String getLicenseKey() {
        return "YOUR_APP_KEY";
    }

    @Override
    public String getPublicKey() {
        return "bazaar://details?id=" + AppInfo.PACKAGE_NAME;
    }

    @Override
    protected Analytics createGfxHelper() {
        return null;
    }

    @Override
    protected boolean needsExpansion() {
        return false;
    }

    @Override
    protected ExpansionFile[] getExpansionFiles() {
        // An empty array rather than null, so callers can iterate over it without a null check.
        return new ExpansionFile[0];
    }

    @Override
    protected String getPackageId() {
        return "https://cafebazaar.ir/app/" + AppInfo.PACKAGE_NAME;
    }

    /**
     * Shows the billing screen and joins its listeners.
     */
    @Override
    protected void onGameReady() {
        // The layout must be set first, because every findViewById below looks up a view inside
        // it.
        setContentView(R.layout.billing);
        ListView listView = findViewById(R.id.list);
        // Tapping a row records the selection that the purchase and consume buttons act on.
        listView.setOnItemClickListener(new SkuSelectListener(this));
        findViewById(R.id.auth).setOnClickListener(new AuthClickListener(this));
        // The SKU-details, purchases and consume buttons share this one ListView, so each result
        // replaces whatever the list showed before.
        findViewById(R.id.skuDetails).setOnClickListener(new RetrieveSkuDetailsClickListener(this, listView));
        findViewById(R.id.purchases).setOnClickListener(new RetrievePurchasesClickListener(this, listView));
        findViewById(R.id.purchase).setOnClickListener(new PurchaseClickListener(this));
        findViewById(R.id.consume).setOnClickListener(new ConsumeClickListener(this, listView));
        findViewById(R.id.manageSubs).setOnClickListener(new ManageSubsClickListener(this));
        OrientationListener orientationListener = new OrientationListener(this);
        // Walks the ids numerically from orientLandscape to orientFullSensor. This relies on the
        // orientation button ids forming a contiguous range in R, each with a view in this layout.
        for (int id = R.id.orientLandscape; id <= R.id.orientFullSensor; ++id) {
            findViewById(id).setOnClickListener(orientationListener);
        }
    }

    /**
     * Returns the activity itself; AuthClickListener passes it to BillingManager.doAuthActions.
     */
    Activity getAuthTarget() {
        return this;
    }

    SkuDetail getSelectedSku() {
        return selectedSku;
    }

    void setSelectedSku(SkuDetail sku) {
        selectedSku = sku;
    }

    /**
     * Called from a background thread: the billing query runs here, and only the adapter swap is
     * posted to the UI thread, since views may only be touched there.
     */
    void retriveSkuDetails(String packageName, ListView listView) {
        runOnUiThread(new ListRefreshRunnableA(this, listView, BillingManager.getSkuDetails(packageName)));
    }

    void retrievePurchases(String packageName, ListView listView) {
        runOnUiThread(new ListRefreshRunnableB(this, listView, BillingManager.getPurchases(packageName)));
    }

    /**
     * Consumes first, then fetches the purchases, so the list is read only after the consume call
     * returns. Both billing calls run on the caller's background thread.
     */
    void consumePurchase(String packageName, String title, String productId, ListView listView) {
        log("consume " + title);
        BillingManager.consume(packageName, productId);
        runOnUiThread(new ListRefreshRunnableC(this, listView, BillingManager.getPurchases(packageName)));
    }

    /**
     * Called directly from the click listener, so this runs on the UI thread with no background
     * task.
     */
    void manageSubs() {
        BillingManager.manageSubscriptions(this);
    }

    void refreshList(ListView listView, ArrayList list) {
        // Builds a fresh adapter on each call, showing each item's toString in a single-line row;
        // the previous adapter is dropped.
        listView.setAdapter(new ArrayAdapter<SkuDetail>(this, android.R.layout.simple_list_item_1, list));
    }

    void log(String s) {
        // Every message goes to logcat at info level with tag TTR and a TTRI prefix.
        Log.i("TTR", "TTRI: "+s);
    }

    @Override
    public boolean usesExpansion() {
        return false;
    }

    /**
     * Handler whose every method ignores its arguments; installed as the default store.
     */
    private class NullHandler implements  Handler {
        @Override
        public void select(String leaderboardId) {

        }
        @Override
        public void show(Context context) {

        }
        @Override
        public void showItem(Context context, String itemID) {
        }
        @Override
        public void onStart(Activity activity, String licenseKey) {
        }
        @Override
        public void onStop(Activity activity) {
        }
        @Override
        public void logEvent(String event) {
        }
    }

    /**
     * Maps an orientation button's view id to an ActivityInfo orientation constant and requests it
     * on the activity given at construction.
     */
    private static class OrientationListener implements View.OnClickListener {
        private Activity activity;
        public OrientationListener(Activity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            int orientationID = v.getId();
            // Buttons without a mapping fall back to landscape
            int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            // A tap on orientSensorPortrait, for example, leaves orientation as
            // SCREEN_ORIENTATION_SENSOR_PORTRAIT after the switch.
            switch(orientationID) {
                case R.id.orientLandscape:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case R.id.orientReverseLandscape:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case R.id.orientSensorLandscape:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                    break;
                case R.id.orientPortrait:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case R.id.orientReversePortrait:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case R.id.orientSensorPortrait:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                    break;
                case R.id.orientFullSensor:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
                    break;

            }
            // Requested on every click, even when the value matches the current orientation.
            activity.setRequestedOrientation(orientation);
        }
    }

}
