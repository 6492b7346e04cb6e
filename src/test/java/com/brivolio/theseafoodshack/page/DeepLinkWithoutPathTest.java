/*
 * Opens a Branch link with no deep link path through DeepLinkTest.open and checks that the
 * favourite and the user-chose flag stay unset.
 */
package com.brivolio.theseafoodshack.page;

import static com.brivolio.theseafoodshack.TestSupport.*;
import static org.junit.Assert.*;

import com.brivolio.theseafoodshack.Utils;
import com.brivolio.theseafoodshack.data.RestaurantsDataHandler;
import com.brivolio.theseafoodshack.host.ShadowGoogleApiAvailability;

import io.branch.referral.Branch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A Branch link without $deeplink_path leaves the favourite alone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class DeepLinkWithoutPathTest {

    @Test
    public void linkWithoutPathChangesNothing() {
        RestaurantsDataHandler data = DeepLinkTest.open("https://theseafoodshack.app.link/promo");
        // Waiting until Branch's referring params carry ~campaign shows the link has been
        // processed; without this, the assertions below could pass before anything happened.
        waitUntil(() -> Branch.getInstance().getLatestReferringParams().has("~campaign"));
        assertEquals(RestaurantsDataHandler.NO_ID, data.getFavoriteRestaurantId());
        assertFalse(Utils.GetUserChoseFavorite(app()));
    }
}
