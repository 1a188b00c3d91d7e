/*
 * Drives TTRHuawei's billing screen through its buttons against BillingManager's in-memory store.
 * Product and purchase lists fill the ListView, purchase opens BillingActivity_ for a result,
 * consume removes an owned product, and one shared listener sets the screen orientation. Each test
 * starts from an emptied store holding one product. click waits for the background work each
 * button queues before anything is asserted.
 */
package com.belnevik.ttrh;

import static android.content.pm.ActivityInfo.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.buongiorno.wrapper.billing.BillingActivity_;
import com.buongiorno.wrapper.billing.BillingManager;
import com.buongiorno.wrapper.billing.SkuDetail;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BillingScreenTest extends GameTest {

    /**
     * Products and purchases are stored under this name, so the list fills only when the activity
     * asks BillingManager with exactly this string.
     */
    static final String PACKAGE = "com.buongiorno.android.billingtest.trivialdrivesample.huawei";
    static final SkuDetail GEMS = new SkuDetail("gems", "Gems", "inapp");

    TTRHuawei ttr;
    ListView list;

    /**
     * BillingManager keeps its store in statics that outlive a single test, so reset must run
     * first. Afterwards GEMS is the only product and sits at row 0.
     */
    @Before
    public void openTheScreen() {
        BillingManager.reset();
        BillingManager.addProduct(PACKAGE, GEMS);
        ttr = launchWithoutIntro();
        list = ttr.findViewById(R.id.list);
    }

    /**
     * Clicks, then waits for the billing tasks queued on AsyncTask's serial executor and the UI.
     */
    void click(int id) throws InterruptedException {
        ttr.findViewById(id).performClick();
        CountDownLatch done = new CountDownLatch(1);
        // The count-down is queued behind earlier tasks on the serial executor, so when it runs
        // those tasks have finished. The 5-second bound fails the test rather than hanging it.
        // idle(0) then runs whatever those tasks posted to the UI thread.
        AsyncTask.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        idle(0);
    }

    void select(int position) {
        // Builds a fresh row view for the click and passes the position as the row id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Runs the purchase screen that the click started; returns its result.
     */
    int purchase() throws InterruptedException {
        click(R.id.purchase);
        // The click must have started an activity for result. That screen is then built on its own
        // from the same intent, so its result code is read directly and is never delivered back to
        // ttr.
        Intent intent = shadowOf(ttr).getNextStartedActivityForResult().intent;
        assertEquals(BillingActivity_.class.getName(), intent.getComponent().getClassName());
        return shadowOf(Robolectric.buildActivity(BillingActivity_.class, intent).setup().get()).getResultCode();
    }

    @Test
    public void skuDetailsFillTheList() throws Exception {
        BillingManager.addProduct(PACKAGE, new SkuDetail("coins", "Coins", "inapp"));
        click(R.id.skuDetails);
        // The count is two because GEMS from setup and coins both sit under PACKAGE. Insertion
        // order keeps GEMS first.
        assertEquals(2, list.getCount());
        assertSame(GEMS, list.getItemAtPosition(0));
    }

    @Test
    public void purchaseNeedsASelectedSkuAndUnpaidOwnsNothing() throws Exception {
        click(R.id.purchase);
        // With no sku selected yet, the purchase click must start nothing.
        assertNull(shadowOf(ttr).getNextStartedActivity());
        click(R.id.skuDetails);
        select(0);
        assertSame(GEMS, ttr.getSelectedSku());
        // The result is canceled because reset left the store unpaid, so BillingManager.purchase
        // returns false before it looks at the catalogue.
        assertEquals(Activity.RESULT_CANCELED, purchase());
        click(R.id.purchases);
        // The list now shows purchases, and there are none.
        assertEquals(0, list.getCount());
    }

    @Test
    public void aPaidPurchaseShowsUnderPurchasesAndConsumeTakesItAway() throws Exception {
        BillingManager.setPaid(true);
        click(R.id.skuDetails);
        select(0);
        // With setPaid(true), the selected GEMS is in the catalogue, so the purchase goes through
        // and GEMS becomes owned.
        assertEquals(Activity.RESULT_OK, purchase());
        click(R.id.purchases);
        assertSame(GEMS, list.getItemAtPosition(0));
        // With the selection cleared, the consume click below must leave GEMS owned, as the next
        // line checks.
        ttr.setSelectedSku(null);
        click(R.id.consume);
        assertEquals(List.of(GEMS), BillingManager.getPurchases(PACKAGE));
        // The list still shows purchases, so row 0 is the owned GEMS. Selecting it lets the second
        // consume remove it, leaving an empty list.
        select(0);
        click(R.id.consume);
        assertEquals(0, list.getCount());
    }

    @Test
    public void authSignsInOnTheGameAndManageSubsOpensTheStoresScreen() throws Exception {
        click(R.id.auth);
        // doAuthActions logs under the Billing tag, so any entry there shows the auth click
        // reached it.
        assertFalse(ShadowLog.getLogsForTag("Billing").isEmpty());
        click(R.id.manageSubs);
        // Manage subscriptions uses a plain start, not for result, and the test expects it to open
        // the same BillingActivity_ class.
        assertEquals(BillingActivity_.class.getName(), shadowOf(ttr).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void orientationButtonsSetTheirOrientationAndOtherIdsLandscape() {
        // These are the expected orientations, one for each clicked id in turn.
        int[] orientations = {SCREEN_ORIENTATION_LANDSCAPE, SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
                SCREEN_ORIENTATION_SENSOR_LANDSCAPE, SCREEN_ORIENTATION_PORTRAIT, SCREEN_ORIENTATION_REVERSE_PORTRAIT,
                SCREEN_ORIENTATION_SENSOR_PORTRAIT, SCREEN_ORIENTATION_FULL_SENSOR};
        for (int i = 0; i < orientations.length; ++i) {
            // Seven consecutive ids counted up from a fixed literal are clicked in order. Each
            // must set the orientation at the same index.
            ttr.findViewById(2131296350 + i).performClick();
            assertEquals(orientations[i], ttr.getRequestedOrientation());
        }
        // The loop ended on FULL_SENSOR, so landscape afterwards can only come from the shared
        // listener getting a view whose id, R.id.auth, is none of the orientation buttons.
        View other = new View(ttr);
        other.setId(R.id.auth);
        shadowOf((View) ttr.findViewById(R.id.orientLandscape)).getOnClickListener().onClick(other);
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, ttr.getRequestedOrientation());
    }
}
