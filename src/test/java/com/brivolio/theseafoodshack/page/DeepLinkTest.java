/*
 * Opens ScanActivity with a Branch app link as a VIEW intent and checks that the linked restaurant
 * becomes the favourite. DeepLinkWithoutPathTest shares open. open resets stub() and the
 * singletons first, so each launch starts with no favourite, and it returns the data handler for
 * the test to watch.
 */
package com.brivolio.theseafoodshack.page;

import static com.brivolio.theseafoodshack.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;

import com.brivolio.theseafoodshack.Utils;
import com.brivolio.theseafoodshack.data.RestaurantsDataHandler;
import com.brivolio.theseafoodshack.host.ShadowGoogleApiAvailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A Branch link whose $deeplink_path names restaurant 42 makes it the favourite. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class DeepLinkTest {

    static RestaurantsDataHandler open(String link) {
        stub();
        resetSingletons();
        Robolectric.buildActivity(ScanActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        return RestaurantsDataHandler.Companion.getInstance(app());
    }

    @Test
    public void linkMakesRestaurantFavourite() {
        RestaurantsDataHandler data = open("https://theseafoodshack.app.link/fav42");
        // The link is handled after setup returns, so the test polls for favourite 42 before
        // checking the user-chose flag.
        waitUntil(() -> data.getFavoriteRestaurantId() == 42);
        assertTrue(Utils.GetUserChoseFavorite(app()));
    }
}
