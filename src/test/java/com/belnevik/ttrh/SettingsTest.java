/*
 * Checks DeviceSettings and the expansion check in a launched app. Settings survive a relaunch,
 * and gfx performance results go to the store's event log. A listed device model gets default gfx
 * values, and the Android ID comes with a checksum. Filling all three slots creates the purchase
 * bridge, and expansion files must match their size.
 */
package com.belnevik.ttrh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import com.belnevik.expansion.ExpansionHelper;
import com.belnevik.expansion.files.ExpansionFile;
import com.belnevik.services.Handler;
import com.belnevik.ttrbase.DeviceSettings;
import com.belnevik.ttrbase.PurchaseBridge;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class SettingsTest extends GameTest {

    @Test
    public void settingsPersistAndAreReadBackByTheNextLaunch() {
        launchWithoutIntro();
        DeviceSettings.setGamepadConfig(3);
        assertEquals(3, DeviceSettings.getGamepadConfig());
        DeviceSettings.setGfxSetting(1);
        DeviceSettings.setGfxPerformance(1, true);
        game.pause().stop().destroy();
        // Zeroes the in-memory statics, so the values seen after the next launch can only come
        // from what was stored.
        DeviceSettings.gamepadConfig = DeviceSettings.gfxSetting = DeviceSettings.gfxPerformance = 0;
        launchWithoutIntro();
        assertEquals(3, DeviceSettings.getGamepadConfig());
        assertEquals(1, DeviceSettings.getGfxSetting());
        assertEquals(1, DeviceSettings.getGfxPerformance());
    }

    @Test
    public void gfxPerformanceIsLoggedToTheStoreUnlessToldNot() throws Exception {
        TTRHuawei ttr = launchWithoutIntro();
        final List<String> events = new ArrayList<>();
        Field store = TTRHuawei.class.getDeclaredField("store");
        store.setAccessible(true);
        // Swaps the private store field for a proxy that records logEvent arguments. Returning
        // null for every method is enough, since every Handler method is void.
        store.set(ttr, Proxy.newProxyInstance(Handler.class.getClassLoader(), new Class<?>[] {Handler.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("logEvent")) events.add((String) args[0]);
                    return null;
                }));
        DeviceSettings.setGfxPerformance(2, true);
        DeviceSettings.setGfxPerformance(2, false);
        DeviceSettings.setGfxPerformance(7, false);
        // Three calls produce two events: value 2 gives Pass and value 7 gives Unknown, so one of
        // the two calls with 2 logs nothing. Both events end in ^robolectric.
        assertEquals(List.of("GfxBench|Pass^robolectric", "GfxBench|Unknown^robolectric"), events);
    }

    @Test
    public void aListedModelWithNoStoredResultGetsSetting2AndPerformance2() {
        // The model property is overridden before launch, with nothing stored yet, so launch sees
        // only this model.
        ShadowSystemProperties.override("ro.product.model", "Nexus 6");
        launchWithoutIntro();
        assertEquals(2, DeviceSettings.getGfxSetting());
        assertEquals(2, DeviceSettings.getGfxPerformance());
    }

    @Test
    public void theAndroidIdIsKeptWithItsCrc() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        launchWithoutIntro();
        assertEquals("abc", DeviceSettings.getAndroidId());
        // This is a fixed checksum for "abc". Clearing the ID makes the checksum 0.
        assertEquals(0x352441C2L, DeviceSettings.getAndroidIdCrc());
        DeviceSettings.setAndroidId(null);
        assertEquals(0, DeviceSettings.getAndroidIdCrc());
    }

    @Test
    public void threeSlotsCreateTheBridgeWhichAnswersMinus2WithoutABackend() {
        TTRHuawei ttr = launchWithoutIntro();
        // All three slots are cleared first, so only the fills below can create the bridge.
        for (int slot = 0; slot < 3; ++slot) DeviceSettings.setSlot(slot, null, false);
        DeviceSettings.setSlot(0, "a", true);
        DeviceSettings.setSlot(1, "b", true);
        // Two filled slots out of three are not enough for a bridge.
        assertNull(ttr.getPurchaseBridge());
        DeviceSettings.setSlot(2, "c", true);
        PurchaseBridge bridge = ttr.getPurchaseBridge();
        assertNotNull(bridge);
        bridge.purchase(1);
        // The test expects a purchase with no backend behind the bridge to report -2.
        assertTrue(told().contains("Purchased(-2)"));
        // These are the codes on each edge: 10001 and 10005 are handled, while 10000 and 10006
        // just outside are not. || and && short-circuit, so each second call runs only when the
        // first did not already decide.
        assertFalse(bridge.handleResult(10000, 0, null) || bridge.handleResult(10006, 0, null));
        assertTrue(bridge.handleResult(10001, 0, null) && bridge.handleResult(10005, 0, null));
    }

    @Test
    public void expansionFilesMustBeThereWithTheirSize() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ExpansionFile main = new ExpansionFile();
        main.isMain = true;
        main.version = 3;
        main.fileSize = 4;
        // An array of the subclass is accepted as ExpansionHelper.ExpansionFile[] through array
        // covariance.
        ExpansionHelper helper = new ExpansionHelper(new ExpansionFile[] {main});
        // There is no file yet, so the check is false.
        assertFalse(helper.hasFiles(context));
        // This is the same folder that hasFiles derives from the application's package,
        // com.belnevik.ttrh.
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.belnevik.ttrh");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "main.3.com.belnevik.ttrh.obb"))) {
            out.write(new byte[3]);
            out.flush();
            // 3 bytes are flushed against a fileSize of 4: the file is present but the wrong size,
            // so the check is still false.
            assertFalse(helper.hasFiles(context));
            out.write(1);
        }
        // The fourth byte, followed by the close from try-with-resources, brings the length to 4,
        // which passes.
        assertTrue(helper.hasFiles(context));
    }
}
