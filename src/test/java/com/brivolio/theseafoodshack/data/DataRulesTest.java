/*
 * Checks the data rules the sync relies on without calling the network: language pack lookup in
 * ResourceMng, list sorting in RestaurantsDataHandler, status parsing, picture names per screen
 * class, and how ApiResponseErrorConverter maps HTTP responses. Restaurants are built by parsing
 * lenient JSON with the shared Gson. Statuses go into the singleton RestaurantStatusListHandler
 * before a list is saved, and resetSingletons keeps one test's state out of the next.
 */
package com.brivolio.theseafoodshack.data;

import static com.brivolio.theseafoodshack.TestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.brivolio.theseafoodshack.R;
import com.brivolio.theseafoodshack.ResourceMng;
import com.brivolio.theseafoodshack.restaurant.RestaurantDB;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the jobs rest on: pack texts, sorting, statuses, pictures, API answers. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    static final Gson G = new Gson();
    static final String PICS = ",pictures:{native_theme:{filename:'t.jpg',density:2},native_teaser:{filename:'s.jpg',density:1}}";

    @Before
    public void setUp() {
        resetSingletons();
    }

    /**
     * Every restaurant gets the same city, locale, distance and flags, with uid, name and street
     * derived from the id. extra is spliced in before the closing brace, so it must start with a
     * comma; it may repeat a flag such as order_later with a new value.
     */
    public static RestaurantDB r(long id, String extra) {
        return G.fromJson("{id:" + id + ",uid:u" + id + ",name:'R " + id + "',city:Lisboa,street:'Rua " + id + "',locale:pt_PT,distance:1.25,"
                + "has_delivery:true,has_pickup:false,has_reservation:false,has_preserve:false,order_later:false" + extra + "}", RestaurantDB.class);
    }

    public static String st(boolean open) {
        return "{opening_status:{opening:{open:" + open + "}}}";
    }

    @Test
    public void packTextWinsOverBundledString() {
        ResourceMng m = ResourceMng.getInstance(app());
        assertEquals("NO_L", m.getSelectedLanguageCode());
        m.saveLanguage("fr", "{\"screen_restaurant_page_open\":\"Ouvert\"}");
        // Saving a pack alone does not switch texts; the bundled string comes back until the
        // language is also selected.
        assertEquals("Open", m.getString(R.string.screen_restaurant_page_open, "screen_restaurant_page_open"));
        m.saveSelectedLanguage("fr", "Francais", 3, "1", "u");
        assertEquals("Ouvert", m.getString(R.string.screen_restaurant_page_open, "screen_restaurant_page_open"));
        assertEquals("Retry", m.getString(R.string.dialog_retry, "dialog_retry"));
    }

    @Test
    public void sortsFavouriteThenOpenPreorderClosedReview() {
        RestaurantStatusListHandler.Companion.getInstance().updateRestaurantStatusList(
                "{1:" + st(false) + ",2:" + st(true) + ",3:" + st(false) + ",4:" + st(false) + ",5:" + st(true) + "}");
        RestaurantsDataHandler h = RestaurantsDataHandler.Companion.getInstance(app());
        RestaurantDB fav = r(4, "");
        h.saveRestaurantsList(asList(r(5, ",brivolio:REVIEW"), r(1, ""), r(3, ",order_later:true"), fav, r(2, "")));
        // Open 2 comes first, then pre-order 3, then closed 1 and 4, and 5 comes last because it
        // is marked REVIEW, even though it is open.
        assertEquals("[2, 3, 1, 4, 5]", ids(h));
        h.setFavoriteRestaurant(fav);
        assertEquals("[4, 2, 3, 1, 5]", ids(h));
        h.saveRestaurantsList(asList(r(1, ""), r(6, ",order_later:true"), r(2, "")));
        // Favourite 4 is absent from the new list, so nothing is forced first; 6, which has no
        // status entry, follows closed 1.
        assertEquals("[2, 1, 6]", ids(h));
    }

    @Test
    public void noLocationUntilOneIsSaved() {
        LocationDataHandler l = LocationDataHandler.Companion.instance(app());
        assertNull(l.getLocation());
        l.saveCurrent(new LatLng(38.7, -9.1));
        assertEquals(-9.1, l.getLocation().longitude, 1e-5);
    }

    static String ids(RestaurantsDataHandler h) {
        return h.getRestaurants().stream().map(x -> x.id).collect(java.util.stream.Collectors.toList()).toString();
    }

    @Test
    public void statusesFromJsonAndFromRestaurants() {
        RestaurantStatusListHandler s = RestaurantStatusListHandler.Companion.getInstance();
        s.updateRestaurantStatusList("{7:{opening_status:{opening:{open:false},delivery:{open:true}}}}");
        assertTrue(s.getRestaurantStatus(7).isOpen(true, false));
        // With opening closed and delivery open, the check passes with only the first flag set and
        // fails with only the second set.
        assertFalse(s.getRestaurantStatus(7).isOpen(false, true));
        s.updateRestaurantStatusList("{7:{opening_");
        // Unparseable JSON leaves no status for 7, so the earlier entry is not kept.
        assertNull(s.getRestaurantStatus(7));
        s.updateRestaurantStatusList(asList(r(8, ",opening_status:{opening:{open:true}}")));
        assertTrue(s.getRestaurantStatus(8).isOpen(false, true));
    }

    @Test
    public void phoneKeepsPictureNames() {
        assertEquals("t.jpg s.jpg", pics());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletTakesD2ForDensityTwo() {
        // On a sw600dp screen the density-2 theme picture gains a _d2 suffix before its extension;
        // the density-1 teaser keeps its name.
        assertEquals("t_d2.jpg s.jpg", pics());
    }

    static String pics() {
        Map<String, String> u = r(1, PICS).getPicturesUrlHash(app());
        return u.get("native_theme") + " " + u.get("native_teaser");
    }

    @Test
    public void apiAnswersBecomeBodyEmptyOrErrors() throws Throwable {
        ApiResponseErrorConverter<String> c = new ApiResponseErrorConverter<>();
        c.apply(Response.success("b")).test().assertValues("b");
        c.apply(Response.success(204, null)).test().assertNoValues().assertComplete();
        new ApiResponseErrorConverter<>("e").apply(Response.success(204, (String) null)).test().assertValues("e");
        assertEquals(ResponseCode.APP_NEEDS_UPDATE, error(c, 460));
        assertEquals(ResponseCode.UNKNOWN, error(c, 500));
    }

    static ResponseCode error(ApiResponseErrorConverter<String> c, int code) {
        Throwable[] e = new Throwable[1];
        // e[0] is read right after subscribe, so this relies on the error being delivered
        // synchronously; the one-element array lets the lambda store it.
        c.apply(Response.error(code, ResponseBody.create(null, ""))).subscribe(x -> { }, t -> e[0] = t);
        return ((ApiErrorThrowable) e[0]).getError();
    }
}
