/*
 * Checks the restaurant sync when the build runs under ShadowNotWLA. Each test saves a location,
 * may set a favourite id, then runs ApiJobsTest.sync and reads the resulting
 * RestaurantsDataHandler. sync waits for a broadcast recorded on the application, so a test that
 * syncs twice clears the recorded broadcasts in between. It also calls resetSingletons so the
 * second run gets fresh handlers.
 */
package com.brivolio.theseafoodshack.data;

import static com.brivolio.theseafoodshack.TestSupport.*;
import static com.brivolio.theseafoodshack.data.ApiJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.brivolio.theseafoodshack.TestSupport;
import com.google.android.gms.maps.model.LatLng;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The sync of a build that is not the chain's own app: a favourite outside the near list, list errors. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ShadowNotWLA.class)
public class ApiJobsNotWlaTest {

    @Before
    public void setUp() {
        stub();
        resetSingletons();
    }

    /**
     * The location is saved before the favourite so that both are in place when the sync starts;
     * the method returns only after GET_RESTAURANTS_SUCCESS has been broadcast.
     */
    static RestaurantsDataHandler syncWith(long favourite, double lat, double lng) {
        LocationDataHandler.Companion.instance(app()).saveCurrent(new LatLng(lat, lng));
        RestaurantsDataHandler.Companion.getInstance(app()).setFavoriteRestaurant(favourite);
        return sync("GET_RESTAURANTS_SUCCESS");
    }

    @Test
    public void farFavouriteIsFetchedAndKeptFirst() {
        RestaurantsDataHandler d = syncWith(42, 38.72, -9.14);
        assertEquals(42L, (long) ids(d).get(0));
        // Favourite 42 heads the eight ids, yet looking it up by id gives null.
        assertNull(d.getRestaurantById(42));
        assertEquals(8, ids(d).size());
    }

    @Test
    public void hiddenFavouriteIsDroppedUnknownKept() {
        RestaurantsDataHandler d = syncWith(43, 41.1579, -8.6291);
        assertEquals(RestaurantsDataHandler.NO_ID, d.getFavoriteRestaurantId());
        assertTrue(ids(d).isEmpty());
        // Clears the first run's success broadcast; otherwise the second sync's wait would be
        // satisfied at once by the old one.
        shadowOf(app()).clearBroadcastIntents();
        resetSingletons();
        assertEquals(99, syncWith(99, 38.72, -9.14).getFavoriteRestaurantId());
    }

    @Test
    public void listErrors() {
        LocationDataHandler.Companion.instance(app()).saveCurrent(new LatLng(38.72, -9.14));
        stub().setFailing(true);
        sync("GET_RESTAURANTS_ERROR");
        // A plain failure must not be reported as an update need; only the raised minimum client
        // version of 7000 makes the error broadcast come with APP_NEEDS_UPDATE.
        assertFalse(broadcastSent("APP_NEEDS_UPDATE"));
        shadowOf(app()).clearBroadcastIntents();
        stub().setMinClientVersion(7000);
        sync("GET_RESTAURANTS_ERROR");
        assertTrue(broadcastSent("APP_NEEDS_UPDATE"));
    }
}
