/*
 * Builds the app's custom views, either directly or with FavoriteActivity or
 * RestaurantListActivity as the context, and checks their text, visibility, drawables, clip path
 * and constraints. The small helpers read a child view by id from a given parent, so each
 * assertion names only the id it checks.
 */
package com.brivolio.theseafoodshack.views;

import static com.brivolio.theseafoodshack.TestSupport.*;
import static com.brivolio.theseafoodshack.data.DataRulesTest.r;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.brivolio.theseafoodshack.R;
import com.brivolio.theseafoodshack.ResourceMng;
import com.brivolio.theseafoodshack.page.FavoriteActivity;
import com.brivolio.theseafoodshack.page.RestaurantListActivity;
import com.brivolio.theseafoodshack.page.choosefavorites.ChooseFavoritesAdapter;
import com.brivolio.theseafoodshack.restaurant.RestaurantDB;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The first commit's controls and the restaurant item, inflated in a screen. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    @Before
    public void setUp() {
        stub();
        resetSingletons();
    }

    /**
     * A set-up FavoriteActivity serves as a themed activity context for inflating the views under
     * test.
     */
    static Activity fav() {
        return Robolectric.buildActivity(FavoriteActivity.class).setup().get();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static int vis(View parent, int id) {
        return parent.findViewById(id).getVisibility();
    }

    @Test
    public void roundedLayoutClipsTopCornersOnly() throws Exception {
        RoundedLinearLayout l = new RoundedLinearLayout(app());
        l.layout(0, 0, 100, 50);
        // The clip path is a private field, so it is read by reflection after layout has sized the
        // view to 100 x 50.
        java.lang.reflect.Field f = RoundedLinearLayout.class.getDeclaredField("path");
        f.setAccessible(true);
        List<String> points = new ArrayList<>();
        // approximate returns flat triples of (fraction, x, y), hence the step of 3 and the reads
        // at k + 1 and k + 2.
        float[] p = ((android.graphics.Path) f.get(l)).approximate(1f);
        for (int k = 0; k < p.length; k += 3) points.add(p[k + 1] + "," + p[k + 2]);
        // Both bottom corners are sharp points, while (20,0) and (0,20) mark where the top-left
        // curve starts and ends. The top corners themselves must not be on the path.
        assertTrue(points.containsAll(asList("0.0,50.0", "100.0,50.0", "20.0,0.0", "0.0,20.0")));
        assertFalse(points.contains("0.0,0.0") || points.contains("100.0,0.0"));
    }

    @Test
    public void hintEditTextKeepsHintAboveText() {
        HintEditText v = new HintEditText(fav());
        v.SetHint("Name");
        // While the field is empty the hint lives in the EditText itself and the label above stays
        // invisible. Once text is set, the label shows the same hint.
        assertEquals(View.INVISIBLE, vis(v, R.id.text_view_hint));
        assertEquals("Name", ((EditText) v.findViewById(R.id.edit_text_main)).getHint().toString());
        v.SetText("Ana");
        assertEquals("Ana", v.GetText());
        assertEquals(View.VISIBLE, vis(v, R.id.text_view_hint));
        assertEquals("Name", text(v, R.id.text_view_hint));
    }

    @Test
    public void openHourViewCircleArrowOrNone() {
        Activity a = fav();
        // There are three cases: a colour tints the circle with a colour filter, -1 swaps in the
        // arrow_right drawable, and false hides the circle.
        OpenHourView v = new OpenHourView(a, "Mon", "9-17", true, Color.RED, Color.BLACK);
        assertEquals("Mon 9-17", text(v, R.id.text_view_days) + " " + text(v, R.id.text_view_hours));
        assertNotNull(v.findViewById(R.id.view_circle).getBackground().getColorFilter());
        View arrow = new OpenHourView(a, "Tue", "", true, -1, Color.BLACK).findViewById(R.id.view_circle);
        assertEquals(R.drawable.arrow_right, shadowOf(arrow.getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, vis(new OpenHourView(a, "Wed", "", false, Color.RED, Color.BLACK), R.id.view_circle));
    }

    @Test
    public void restaurantItemWithoutStatusShowsClosed() {
        RestaurantListActivity a = Robolectric.buildActivity(RestaurantListActivity.class).setup().get();
        // r(4, "") adds no extra fields, so with no opening status the item must read Closed and
        // hide the pickup icon.
        WLChainRestaurantItemView none = item(a, r(4, ""));
        assertEquals("Closed 1.3 km", text(none, R.id.text_view_restaurant_offline) + " " + text(none, R.id.text_view_distance));
        assertEquals(View.GONE, vis(none, R.id.image_view_pickup));
    }

    @Test
    public void recycledFavoriteRowShowsItsOwnBadges() {
        ChooseFavoritesAdapter adapter = new ChooseFavoritesAdapter(asList(r(1, ",has_delivery:false"), r(2, ",has_pickup:true")),
                ResourceMng.getInstance(app()), false, x -> null);
        // One holder is bound to row 0 and then rebound to row 1, so a badge hidden for the first
        // restaurant must be shown again for the second.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(fav()), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.GONE, vis(row.itemView, R.id.itemChooseFavoriteDelivery));
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, vis(row.itemView, R.id.itemChooseFavoriteDelivery));
        assertEquals(View.VISIBLE, vis(row.itemView, R.id.itemChooseFavoritePickup));
        View cuisine = row.itemView.findViewById(R.id.itemChooseFavoriteCuisine);
        // With the delivery badge visible, the cuisine text must end at the start of that badge.
        assertEquals(R.id.itemChooseFavoriteDelivery, ((ConstraintLayout.LayoutParams) cuisine.getLayoutParams()).endToStart);
    }

    static WLChainRestaurantItemView item(Activity a, RestaurantDB r) {
        // setRestaurant fills the item view from the given restaurant, without any list adapter.
        WLChainRestaurantItemView v = new WLChainRestaurantItemView(a);
        v.setRestaurant(r);
        return v;
    }
}
