/*
 * Walks ScanActivity through its flows. A GPS fix leads to the restaurant list, and no fix leads
 * to an address prompt and AddressMapActivity. The device locale picks a language pack, a failed
 * sync offers retry or exit, and a too-old client offers an update. Many steps finish
 * asynchronously, so helpers poll with waitUntil for the next started activity or shown dialog;
 * AddressMapActivityTest reuses them. tearDown restores the default Locale and the RxJava hooks
 * that some tests change.
 */
package com.brivolio.theseafoodshack.page;

import static android.os.Looper.getMainLooper;
import static com.brivolio.theseafoodshack.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.widget.EditText;

import com.brivolio.theseafoodshack.R;
import com.brivolio.theseafoodshack.ResourceMng;
import com.brivolio.theseafoodshack.data.LocationDataHandler;
import com.brivolio.theseafoodshack.dialogs.*;
import com.brivolio.theseafoodshack.host.ShadowGoogleApiAvailability;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** ScanActivity (white-label build): fix, address, language pack, connection error and update flows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class ScanActivityTest {
    private static final String WEB = "http://play.google.com/store/apps/details?id=com.brivolio.theseafoodshack";
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        prepare();
    }

    static void prepare() {
        stub();
        resetSingletons();
        // Grants fine location for every test; noFixAsksAddressAndOpensMap shows that when no fix
        // is delivered, the activity asks for an address.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        RxJavaPlugins.reset();
    }

    static ScanActivity launch() {
        return Robolectric.buildActivity(ScanActivity.class).setup().get();
    }

    /**
     * Feeds a Lisbon GPS fix straight to the activity's location callback after setup.
     */
    static ScanActivity launchWithFix() {
        ScanActivity scan = launch();
        Location fix = new Location("gps");
        fix.setLatitude(38.72);
        fix.setLongitude(-9.14);
        scan.onLocationChanged(fix);
        return scan;
    }

    static Intent next(Activity a) {
        // Peeking leaves the intent in place, so once one exists, getNextStartedActivity can take
        // it.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    static void assertList(Intent i) {
        assertEquals(RestaurantListActivity.class.getName(), i.getComponent().getClassName());
    }

    /**
     * Polls until a dialog of the given type is showing, then returns the last matching one in
     * ShadowDialog's shown list.
     */
    static <T extends Dialog> T dialog(Class<T> type) {
        waitUntil(() -> showing(type) != null);
        return showing(type);
    }

    private static <T extends Dialog> T showing(Class<T> type) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> type.isInstance(d) && d.isShowing())
                .map(type::cast).reduce((a, b) -> b).orElse(null);
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        // Idles the main looper so that work posted by the click handler runs before the test goes
        // on.
        shadowOf(getMainLooper()).idle();
    }

    private static double savedLatitude() {
        return LocationDataHandler.Companion.instance(app()).getLocation().latitude;
    }

    @Test
    public void fixLeadsToRestaurantList() {
        ScanActivity scan = launchWithFix();
        // A later null location must not undo the fix or bring up a dialog.
        scan.onLocationChanged(null);
        Intent next = next(scan);
        assertList(next);
        assertTrue(next.getBooleanExtra("SHOW_CURRENT_LOCATION_ON_MAP", false));
        assertEquals(38.72, savedLatitude(), 1e-4);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noFixAsksAddressAndOpensMap() {
        ScanActivity scan = launch();
        AddressDialog d = dialog(AddressDialog.class);
        click(d, R.id.button_dialog_ok);
        // OK with an empty address keeps the dialog open.
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.edit_text_address_dialog_address)).setText("Lisbon");
        click(d, R.id.button_dialog_ok);
        waitUntil(() -> shadowOf(scan).peekNextStartedActivityForResult() != null);
        IntentForResult map = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(AddressMapActivity.class.getName(), map.intent.getComponent().getClassName());
        assertEquals(ScanActivity.CHOOSE_LOCATION_MAP_REQUEST, map.requestCode);
        // The typed address was geocoded and saved before the map opened.
        assertEquals(38.7223, savedLatitude(), 1e-4);
        shadowOf(scan).receiveResult(map.intent, Activity.RESULT_CANCELED, null);
        // Cancelling the map brings back the same address dialog; RESULT_OK finishes the scan
        // screen.
        assertSame(d, dialog(AddressDialog.class));
        shadowOf(scan).receiveResult(map.intent, Activity.RESULT_OK, null);
        assertTrue(scan.isFinishing());
    }

    @Test
    public void ptBrDevicePicksPtBrPack() {
        assertPack(new Locale("pt", "BR"), "pt-br", "Fresquinho do mar");
    }

    @Test
    public void frDevicePicksFrPack() {
        assertPack(Locale.FRANCE, "fr", "Tout droit de la mer");
    }

    private void assertPack(Locale device, String code, String text) {
        Locale.setDefault(device);
        launch();
        ResourceMng res = ResourceMng.getInstance(app());
        waitUntil(() -> text.equals(res.getString(R.string.launch_screen_first_line, "launch_screen_first_line")));
        assertEquals(code, res.getSelectedLanguageCode());
    }

    @Test
    public void deviceWithoutPackDownloadsNothing() {
        AtomicInteger todo = new AtomicInteger(), ran = new AtomicInteger();
        // Counts every task RxJava schedules and every one that has run. The wait ends only when
        // all scheduled work is done, so the language code is checked without racing a download.
        RxJavaPlugins.setScheduleHandler(r -> { todo.incrementAndGet(); return () -> { r.run(); ran.incrementAndGet(); }; });
        Locale.setDefault(Locale.GERMANY);
        launch();
        waitUntil(() -> ran.get() > 0 && ran.get() == todo.get());
        assertEquals("NO_L", ResourceMng.getInstance(app()).getSelectedLanguageCode());
    }

    private ScanActivity failedSync() {
        stub().setFailing(true);
        return launchWithFix();
    }

    @Test
    public void connectionErrorRetrySyncsAgain() {
        ScanActivity scan = failedSync();
        MyDialog d = dialog(MyDialog.class);
        // The failure is cleared before tapping cancel, which retries the sync.
        stub().setFailing(false);
        click(d, R.id.button_dialog_cancel);
        assertList(next(scan));
    }

    @Test
    public void connectionErrorExitFinishes() {
        ScanActivity scan = failedSync();
        click(dialog(MyDialog.class), R.id.button_dialog_ok);
        assertTrue(scan.isFinishing());
    }

    @Test
    public void updateOpensMarket() {
        assertEquals("market://details?id=com.brivolio.theseafoodshack", update(false));
    }

    @Test
    public void updateWithoutMarketOpensWebListing() {
        assertEquals(WEB, update(true));
    }

    private String update(boolean noMarket) {
        // A minimum client version of 7000 makes the sync report that the app needs an update,
        // which shows UpdateDialog.
        stub().setMinClientVersion(7000);
        ScanActivity scan = launchWithFix();
        UpdateDialog d = dialog(UpdateDialog.class);
        if (noMarket) {
            // With activity checks on, only intents that resolve can start; registering just the
            // web listing makes the market intent fail, so the web address opens instead.
            shadowOf(app()).checkActivities(true);
            shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB)), new ResolveInfo());
        }
        click(d, R.id.button_dialog_ok);
        return shadowOf(scan).getNextStartedActivity().getDataString();
    }
}
