package com.brivolio.theseafoodshack.data;

import static com.brivolio.theseafoodshack.TestSupport.*;
import static java.util.Arrays.asList;
import static java.util.concurrent.TimeUnit.SECONDS;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import com.brivolio.theseafoodshack.WLRestaurantMng;
import com.brivolio.theseafoodshack.data.models.LanguageModel;
import com.brivolio.theseafoodshack.services.CheckRestaurantsStatusService;
import com.google.android.gms.maps.model.LatLng;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.TimerTask;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The white-label sync, geocoding, language packs and the status poll against the stub. */
@RunWith(RobolectricTestRunner.class)
public class ApiJobsTest {

    @Before
    public void setUp() {
        stub();
        resetSingletons();
        LocationDataHandler.Companion.instance(app()).saveCurrent(new LatLng(38.72, -9.14));
    }

    static RestaurantsDataHandler sync(Context c, String action) {
        RestaurantsApiHandler.Companion.getInstance().sync(c);
        waitUntil(() -> broadcastSent(action));
        return RestaurantsDataHandler.Companion.getInstance(app());
    }

    static List<Long> ids(RestaurantsDataHandler d) {
        return d.getRestaurants().stream().map(r -> r.id).collect(toList());
    }

    @Test
    public void syncLoadsSubscribedRestaurantsSorted() {
        RestaurantsDataHandler d = sync(app(), "GET_RESTAURANTS_SUCCESS");
        assertEquals(6, WLRestaurantMng.getInstance(app()).GetWLRestaurantsData().GetWLRestaurants().size());
        assertEquals(asList(1L, 3L, 5L, 4L, 2L), ids(d));
    }

    @Test
    public void unknownBundleFails() {
        sync(new ContextWrapper(app()) {
            @Override
            public String getPackageName() {
                return "com.example.unknown";
            }
        }, "GET_RESTAURANTS_ERROR");
        assertTrue(ids(RestaurantsDataHandler.Companion.getInstance(app())).isEmpty());
    }

    @Test
    public void oldClientNeedsUpdate() {
        stub().setMinClientVersion(7000);
        sync(app(), "GET_RESTAURANTS_ERROR");
        assertTrue(broadcastSent("APP_NEEDS_UPDATE"));
    }

    @Test
    public void geocodes() {
        LocationApiHandler h = new LocationApiHandler();
        LatLng lisbon = new LatLng(38.7223, -9.1393);
        assertEquals(lisbon, h.getLocationInfo("Lisbon").blockingFirst());
        assertEquals(lisbon, h.getLocationInfo("Lisbon, Portugal").blockingFirst());
        for (String a : asList("Nowhere street 1, Portugal", "Atlantis")) {
            h.getLocationInfo(a).test().awaitDone(20, SECONDS).assertError(IllegalStateException.class);
        }
    }

    @Test
    public void languagePacks() throws Exception {
        LanguageApiHandler h = new LanguageApiHandler();
        List<LanguageModel> packs = h.getLanguagePack().blockingFirst();
        assertEquals(asList("en", "pt-br", "fr"), packs.stream().map(LanguageModel::getLanguageCode).collect(toList()));
        assertTrue(h.getSpecificLanguage(packs.get(1).getLanguageUrl()).blockingFirst().string().contains("Fresquinho do mar"));
    }

    @Test
    public void statusPollUpdatesStatuses() throws Exception {
        sync(app(), "GET_RESTAURANTS_SUCCESS");
        RestaurantStatusListHandler s = RestaurantStatusListHandler.Companion.getInstance();
        s.updateRestaurantStatusList((String) null);
        Constructor<?> c = Class.forName(CheckRestaurantsStatusService.class.getName() + "$1")
                .getDeclaredConstructor(CheckRestaurantsStatusService.class);
        c.setAccessible(true);
        ((TimerTask) c.newInstance(Robolectric.buildService(CheckRestaurantsStatusService.class).create().get())).run();
        waitUntil(() -> broadcastSent("com.brivolio.theseafoodshack.UPDATE_RESTAURANT_ONLINE_STATUS"));
        assertTrue(s.getRestaurantStatus(1).isOpen(true, true));
        assertFalse(s.getRestaurantStatus(4).isOpen(true, true));
    }
}
