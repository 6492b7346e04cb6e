/*
 * Runs the white-label sync and the geocoder against stub(), with a Lisbon location saved before
 * every test. Other test classes import sync and ids statically. sync starts the API handler,
 * blocks until the named broadcast appears and returns the data handler. ids maps that handler's
 * list to restaurant ids in list order.
 */
package com.brivolio.theseafoodshack.data;

import static com.brivolio.theseafoodshack.TestSupport.*;
import static java.util.Arrays.asList;
import static java.util.concurrent.TimeUnit.SECONDS;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.*;

import com.brivolio.theseafoodshack.WLRestaurantMng;
import com.google.android.gms.maps.model.LatLng;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The white-label sync and geocoding against the stub. */
@RunWith(RobolectricTestRunner.class)
public class ApiJobsTest {

    @Before
    public void setUp() {
        stub();
        resetSingletons();
        LocationDataHandler.Companion.instance(app()).saveCurrent(new LatLng(38.72, -9.14));
    }

    static RestaurantsDataHandler sync(String action) {
        RestaurantsApiHandler.Companion.getInstance().sync(app());
        waitUntil(() -> broadcastSent(action));
        return RestaurantsDataHandler.Companion.getInstance(app());
    }

    static List<Long> ids(RestaurantsDataHandler d) {
        return d.getRestaurants().stream().map(r -> r.id).collect(toList());
    }

    @Test
    public void syncLoadsSubscribedRestaurantsSorted() {
        RestaurantsDataHandler d = sync("GET_RESTAURANTS_SUCCESS");
        assertEquals(6, WLRestaurantMng.getInstance(app()).GetWLRestaurantsData().GetWLRestaurants().size());
        // Six restaurants reach the white-label manager, but the near list holds five, in the
        // handler's sorted order.
        assertEquals(asList(1L, 3L, 5L, 4L, 2L), ids(d));
    }

    @Test
    public void geocodes() {
        LocationApiHandler h = new LocationApiHandler();
        assertEquals(new LatLng(38.7223, -9.1393), h.getLocationInfo("Lisbon, Portugal").blockingFirst());
        for (String a : asList("Nowhere street 1, Portugal", "Atlantis")) {
            // Both an unknown street and an unknown place must end in IllegalStateException within
            // 20 seconds rather than yield a location.
            h.getLocationInfo(a).test().awaitDone(20, SECONDS).assertError(IllegalStateException.class);
        }
    }
}
