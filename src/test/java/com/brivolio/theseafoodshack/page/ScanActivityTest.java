package com.brivolio.theseafoodshack.page;

import static com.brivolio.theseafoodshack.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;

import com.brivolio.theseafoodshack.host.ShadowGoogleApiAvailability;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class ScanActivityTest {

    @Before
    public void setUp() {
        stub();
        resetSingletons();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void fixLeadsToRestaurantList() {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        Location fix = new Location("gps");
        fix.setLatitude(38.72);
        fix.setLongitude(-9.14);
        scan.onLocationChanged(fix);
        waitUntil(() -> shadowOf(scan).peekNextStartedActivity() != null);
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(RestaurantListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("SHOW_CURRENT_LOCATION_ON_MAP", false));
    }
}
