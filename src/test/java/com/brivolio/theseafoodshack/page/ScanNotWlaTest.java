/*
 * Launches ScanActivity under Robolectric with Play services reported as available and
 * ShadowNotWLA applied, then taps a row in the ChooseFavoriteDialog it shows. Each test checks
 * that the list screen opens next and what favourite state was stored. Both tests go through row:
 * the first test takes the first row, and the second takes the last row, which it treats as the
 * "other" choice.
 */
package com.brivolio.theseafoodshack.page;

import static com.brivolio.theseafoodshack.TestSupport.*;
import static com.brivolio.theseafoodshack.page.ScanActivityTest.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivolio.theseafoodshack.R;
import com.brivolio.theseafoodshack.TestSupport;
import com.brivolio.theseafoodshack.Utils;
import com.brivolio.theseafoodshack.data.RestaurantsDataHandler;
import com.brivolio.theseafoodshack.host.ShadowGoogleApiAvailability;
import com.brivolio.theseafoodshack.page.choosefavorites.ChooseFavoriteDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** ScanActivity outside the white-label build: the first choice of a favourite before the list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, TestSupport.ShadowNotWLA.class})
public class ScanNotWlaTest {

    @Before
    public void setUp() {
        prepare();
    }

    private View row(boolean other) {
        RecyclerView list = dialog(ChooseFavoriteDialog.class).findViewById(R.id.chooseFavoriteRecyclerView);
        // other=false takes position 0 and other=true takes the last position, itemCount - 1, so a
        // 5-item adapter gives position 4.
        int at = other ? list.getAdapter().getItemCount() - 1 : 0;
        list.scrollToPosition(at);
        // findViewHolderForAdapterPosition returns null until the RecyclerView has laid out a
        // holder for that position, so the scroll must be followed by this wait before reading
        // itemView.
        waitUntil(() -> list.findViewHolderForAdapterPosition(at) != null);
        return list.findViewHolderForAdapterPosition(at).itemView;
    }

    @Test
    public void choosingRestaurantSavesFavourite() {
        ScanActivity scan = launchWithFix();
        View row = row(false);
        row.performClick();
        assertList(next(scan));
        RestaurantsDataHandler data = RestaurantsDataHandler.Companion.getInstance(app());
        // The tapped row's displayed name must equal the name of the restaurant stored under the
        // saved favourite id, which ties the stored choice to the row that was clicked.
        assertEquals(((TextView) row.findViewById(R.id.itemChooseFavoriteName)).getText().toString(),
                data.getRestaurantById(data.getFavoriteRestaurantId()).name);
        assertTrue(Utils.GetUserChoseFavorite(app()));
    }

    @Test
    public void otherOpensListWithoutFavourite() {
        ScanActivity scan = launchWithFix();
        row(true).performClick();
        assertList(next(scan));
        // The last row must leave no favourite: the id stays NO_ID and the chose-favourite flag
        // stays false, even though the list still opens.
        assertEquals(RestaurantsDataHandler.NO_ID, RestaurantsDataHandler.Companion.getInstance(app()).getFavoriteRestaurantId());
        assertFalse(Utils.GetUserChoseFavorite(app()));
    }
}
