/*
 * Exercises RestaurantListActivity after a real sync with a Lisbon location, reading the list back
 * as columns of item views. Before each activity is built, load syncs and waits for
 * GET_RESTAURANTS_SUCCESS, so the list is populated from the start. Statuses are changed directly
 * in RestaurantStatusListHandler. The shown order changes only after a re-sort: the status poll,
 * the filter dialog's OK, or sortRestaurants followed by a new activity.
 */
package com.brivolio.theseafoodshack.page;

import static android.os.Looper.getMainLooper;
import static android.view.View.*;
import static com.brivolio.theseafoodshack.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.*;
import android.widget.*;
import com.brivolio.theseafoodshack.R;
import com.brivolio.theseafoodshack.data.*;
import com.brivolio.theseafoodshack.dialogs.FilterDialog;
import com.brivolio.theseafoodshack.restaurant.RestaurantDB;
import com.brivolio.theseafoodshack.services.CheckRestaurantsStatusService;
import com.brivolio.theseafoodshack.views.WLChainRestaurantItemView;
import com.google.android.gms.maps.model.LatLng;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** The restaurant list: items, badges, the status poll, taps, web view, menu, filter. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantListActivityTest {
    /**
     * The order of the five names before and after changeStatuses, with the chain prefix already
     * stripped by col.
     */
    static final String FIRST = "Baixa|Cascais|Alfama|Sintra|Belem", LATER = "Sintra|Baixa|Cascais|Alfama|Belem";
    RestaurantListActivity act;

    static void load() {
        stub();
        resetSingletons();
        LocationDataHandler.Companion.instance(app()).saveCurrent(new LatLng(38.72, -9.14));
        RestaurantsApiHandler.Companion.getInstance().sync(app());
        waitUntil(() -> broadcastSent("GET_RESTAURANTS_SUCCESS"));
    }

    @Before
    public void setUp() {
        load();
        act = Robolectric.buildActivity(RestaurantListActivity.class).setup().get();
    }

    static RestaurantsDataHandler data() {
        return RestaurantsDataHandler.Companion.getInstance(app());
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Joins one value per list child with |. A TextView gives its text; any other view gives its
     * visibility as a number, so 0 is VISIBLE and 8 is GONE. The chain name prefix is removed so
     * that names read as place names.
     */
    static String col(ViewGroup g, int id) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i).findViewById(id);
            s.append(i > 0 ? "|" : "").append(v instanceof TextView ? text(v) : "" + v.getVisibility());
        }
        return s.toString().replace("The Seafood Shack ", "");
    }

    String col(int id) {
        return col(act.findViewById(R.id.layout_restaurants), id);
    }

    WLChainRestaurantItemView item(int i) {
        return (WLChainRestaurantItemView) ((ViewGroup) act.findViewById(R.id.layout_restaurants)).getChildAt(i);
    }

    static void changeStatuses() {
        String s = "{";
        // Builds JSON keyed by id in which even ids are open and odd ids closed, so id 2 gets
        // "open":true and id 1 gets "open":false.
        for (int id = 1; id <= 5; id++) s += (id > 1 ? ",\"" : "\"") + id + "\":{\"opening_status\":{\"opening\":{\"open\":" + (id % 2 == 0) + "}}}";
        RestaurantStatusListHandler.Companion.getInstance().updateRestaurantStatusList(s + "}");
    }

    static int buttons(View v) {
        return v.findViewById(R.id.layout_buttons).getVisibility();
    }

    String url() {
        return shadowOf(act.mContentWebView).getLastLoadedUrl();
    }

    @Test
    public void listShowsRestaurantsBadgesAndDistances() {
        assertEquals(FIRST, col(R.id.text_view_name));
        assertEquals("Open|Pre-order|Closed|Closed|Open", col(R.id.text_view_restaurant_offline));
        assertTrue(col(R.id.text_view_address).startsWith("Lisboa, Rua Augusta 120|"));
        assertTrue(col(R.id.text_view_distance).matches("1.1 km\\|.*\\|3.7 mi"));
        // Only the third item hides its delivery icon.
        assertEquals("0|0|8|0|0", col(R.id.image_view_delivery));
    }

    @Test
    public void statusPollUpdatesBadgesAndOrder() throws Exception {
        changeStatuses();
        // A fresh activity is built after sorting so that the list is drawn from the re-sorted
        // data.
        data().sortRestaurants();
        act = Robolectric.buildActivity(RestaurantListActivity.class).setup().get();
        assertEquals(LATER, col(R.id.text_view_name));
        // The service's polling TimerTask, the anonymous class CheckRestaurantsStatusService$1, is
        // built by reflection with the started service as its outer instance and run once by hand
        // instead of waiting for the timer.
        Constructor<?> poll = Class.forName(CheckRestaurantsStatusService.class.getName() + "$1")
                .getDeclaredConstructor(CheckRestaurantsStatusService.class);
        poll.setAccessible(true);
        ServiceController<CheckRestaurantsStatusService> service = Robolectric.buildService(CheckRestaurantsStatusService.class).create().startCommand(0, 1);
        ((TimerTask) poll.newInstance(service.get())).run();
        // After the poll, the order differs from both FIRST and LATER, while the badges match
        // those after the first sync.
        waitUntil(() -> "Baixa|Cascais|Sintra|Alfama|Belem".equals(col(R.id.text_view_name)));
        assertEquals("Open|Pre-order|Closed|Closed|Open", col(R.id.text_view_restaurant_offline));
        Field timer = CheckRestaurantsStatusService.class.getDeclaredField("mTimer");
        timer.setAccessible(true);
        Timer polling = (Timer) timer.get(service.get());
        service.destroy();
        // Destroying the service must cancel its Timer; java.util.Timer rejects scheduling on a
        // cancelled timer with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> polling.schedule(new TimerTask() { public void run() { } }, 1));
    }

    @Test
    public void tapShowsButtonsSeeMenuOpensPageBackSlidesOut() {
        View baixa = item(0), cascais = item(1);
        baixa.performClick();
        assertEquals(VISIBLE, buttons(baixa));
        cascais.performClick();
        // Tapping a second item hides the first item's buttons.
        assertEquals(GONE, buttons(baixa));
        assertEquals(VISIBLE, buttons(cascais));
        // The buttons also hide by themselves after a while, and this waits for that.
        waitUntil(() -> buttons(cascais) == GONE);
        baixa.findViewById(R.id.text_view_see_menu).performClick();
        assertEquals(stub().rootUrl() + "ordering/restaurant/shack-baixa", url());
        assertEquals(VISIBLE, act.mContentWebView.getVisibility());
        act.onBackPressed();
        // Lets the web view's slide-out run before checking that it is hidden; the first back only
        // hides the page, and the second finishes the activity.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(INVISIBLE, act.mContentWebView.getVisibility());
        assertFalse(act.isFinishing());
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    @Test
    public void reservationOnlyAndMenuOnlyGoStraightOn() {
        item(2).performClick();
        // A tap on Alfama loads its table reservation anchor directly.
        assertTrue(url().endsWith("/shack-alfama#table_reservation"));
        item(0).findViewById(R.id.text_view_table_reservation).performClick();
        assertTrue(url().endsWith("/shack-baixa#table_reservation"));
        RestaurantDB sintra = item(3).getRestaurant();
        // With reservation and preserve both cleared, a tap on Sintra goes straight to its
        // ordering URL.
        sintra.hasReservation = sintra.hasPreserve = false;
        item(3).setRestaurant(sintra);
        item(3).performClick();
        assertEquals(sintra.orderingUrl, url());
    }

    @Test
    public void menuEntriesStartTheirScreens() {
        View menu = act.findViewById(R.id.layout_side_menu), open = act.findViewById(R.id.text_view_toolbar_menu);
        String started = "";
        for (int id : new int[]{R.id.text_view_menu_address, R.id.text_view_menu_favorite, R.id.text_view_menu_language,
                R.id.text_view_menu_profile, R.id.text_view_menu_privacy, R.id.text_view_menu_terms}) {
            open.performClick();
            assertEquals(VISIBLE, menu.getVisibility());
            act.findViewById(id).performClick();
            assertEquals(GONE, menu.getVisibility());
            // Keeps only the simple class name, with a leading space, of the activity each entry
            // started.
            started += shadowOf(act).getNextStartedActivity().getComponent().getClassName().replaceAll(".*\\.", " ");
        }
        assertEquals(" AddressWebViewActivity FavoriteActivity LanguageActivity ProfileWebViewActivity"
                + " PrivacyWebViewActivity TermsWebViewActivity", started);
    }

    @Test
    public void filterOkResortsList() {
        act.findViewById(R.id.text_view_toolbar_filter).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof FilterDialog && d.isShowing());
        assertEquals(3, ((Spinner) d.findViewById(R.id.spinner_filter_dialog)).getAdapter().getCount());
        changeStatuses();
        // New statuses alone leave the shown order unchanged; only OK re-sorts it.
        assertEquals(FIRST, col(R.id.text_view_name));
        d.findViewById(R.id.button_dialog_ok).performClick();
        assertFalse(d.isShowing());
        assertEquals(LATER, col(R.id.text_view_name));
    }
}
