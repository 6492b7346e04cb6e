package com.brivolio.theseafoodshack.views;

import static com.brivolio.theseafoodshack.TestSupport.*;
import static com.brivolio.theseafoodshack.data.DataRulesTest.r;
import static com.brivolio.theseafoodshack.data.DataRulesTest.st;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivolio.theseafoodshack.MyDelegate;
import com.brivolio.theseafoodshack.R;
import com.brivolio.theseafoodshack.data.RestaurantStatusListHandler;
import com.brivolio.theseafoodshack.data.RestaurantsDataHandler;
import com.brivolio.theseafoodshack.dialogs.*;
import com.brivolio.theseafoodshack.page.FavoriteActivity;
import com.brivolio.theseafoodshack.page.RestaurantListActivity;
import com.brivolio.theseafoodshack.page.choosefavorites.ChooseFavoriteDialog;
import com.brivolio.theseafoodshack.restaurant.RestaurantDB;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The first commit's dialogs and views, inflated in a screen, with their texts and callbacks. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    final List<Object> calls = new ArrayList<>();
    RestaurantsDataHandler h;

    @Before
    public void setUp() {
        stub();
        resetSingletons();
        h = RestaurantsDataHandler.Companion.getInstance(app());
    }

    MyDelegate rec(String tag) {
        return new MyDelegate() {
            @Override
            public void execute(Object... p) {
                calls.add(p.length == 0 ? tag : p[0]);
            }
        };
    }

    static Activity fav() {
        return Robolectric.buildActivity(FavoriteActivity.class).setup().get();
    }

    static String text(Object parent, int id) {
        View v = parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    static int vis(Object parent, int id) {
        return (parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id)).getVisibility();
    }

    @Test
    public void roundedLayoutClipsTopCornersOnly() throws Exception {
        RoundedLinearLayout l = new RoundedLinearLayout(app());
        l.layout(0, 0, 100, 50);
        java.lang.reflect.Field f = RoundedLinearLayout.class.getDeclaredField("path");
        f.setAccessible(true);
        List<String> points = new ArrayList<>();
        float[] p = ((android.graphics.Path) f.get(l)).approximate(1f);
        for (int k = 0; k < p.length; k += 3) points.add(p[k + 1] + "," + p[k + 2]);
        assertTrue(points.containsAll(asList("0.0,50.0", "100.0,50.0", "20.0,0.0", "0.0,20.0")));
        assertFalse(points.contains("0.0,0.0") || points.contains("100.0,0.0"));
    }

    @Test
    public void myDialogTextsAndDelegates() {
        MyDialog d = new MyDialog(fav(), true);
        d.SetTitleText("T");
        d.SetContentText("C");
        d.SetButtonOkText("Retry");
        d.SetButtonCancelText("Exit");
        d.SetOkDelegate(rec("ok"));
        d.SetCancelDelegate(rec("cancel"));
        d.show();
        assertEquals("T C Retry Exit", text(d, R.id.text_view_dialog_title) + " " + text(d, R.id.text_view_dialog_content)
                + " " + text(d, R.id.button_dialog_ok) + " " + text(d, R.id.button_dialog_cancel));
        click(d, R.id.button_dialog_cancel);
        assertFalse(d.isShowing());
        d.show();
        click(d, R.id.button_dialog_ok);
        assertEquals(asList("cancel", "ok"), calls);
        MyDialog n = new MyDialog(fav(), false);
        n.show();
        assertEquals(View.GONE, vis(n, R.id.button_dialog_cancel));
    }

    @Test
    public void updateDialogTextsAndDelegate() {
        UpdateDialog d = new UpdateDialog(fav());
        d.SetTitleText("New version");
        d.SetContentText("Please update");
        d.SetButtonOkText("x");
        d.SetOkDelegate(rec("store"));
        d.show();
        assertEquals("New version Please update OK", text(d, R.id.text_view_dialog_title) + " "
                + text(d, R.id.text_view_dialog_content) + " " + text(d, R.id.button_dialog_ok));
        click(d, R.id.button_dialog_ok);
        assertEquals(asList("store"), calls);
        assertFalse(d.isShowing());
    }

    @Test
    public void addressDialogIgnoresEmptyAndHandsOnAddress() {
        AddressDialog d = new AddressDialog(fav());
        d.setOkClickListener(rec(null));
        d.show();
        assertEquals("Where are you? Find our restaurants", text(d, R.id.text_view_dialog_title) + " " + text(d, R.id.button_dialog_ok));
        click(d, R.id.button_dialog_ok);
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.edit_text_address_dialog_address)).setText("Lisbon");
        click(d, R.id.button_dialog_ok);
        assertFalse(d.isShowing());
        assertEquals(asList("Lisbon"), calls);
    }

    @Test
    public void filterDialogEntriesAndOk() {
        FilterDialog d = new FilterDialog(fav());
        d.SetOkDelegate(rec("filter"));
        d.show();
        Spinner s = d.findViewById(R.id.spinner_filter_dialog);
        assertEquals(3, s.getAdapter().getCount());
        assertEquals("By rating", s.getAdapter().getItem(2));
        click(d, R.id.button_dialog_ok);
        assertEquals(asList("filter"), calls);
        assertFalse(d.isShowing());
    }

    @Test
    public void removeFavoriteDialogTextsAndBack() {
        RestaurantDB one = r(1, "");
        h.saveRestaurantsList(asList(one));
        h.setFavoriteRestaurant(one);
        Activity a = fav();
        a.findViewById(R.id.button_favorite_action).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof RemoveFavoriteDialog);
        assertEquals("Remove favourite?|This restaurant will no longer be your favourite.|Back|Remove",
                String.join("|", text(d, R.id.text_view_dialog_title), text(d, R.id.text_view_dialog_content),
                        text(d, R.id.text_view_dialog_back), text(d, R.id.text_view_dialog_remove)));
        click(d, R.id.text_view_dialog_back);
        assertFalse(d.isShowing());
        assertSame(one, h.getFavoriteRestaurant());
    }

    RecyclerView choose(boolean other) {
        ChooseFavoriteDialog d = new ChooseFavoriteDialog(fav(), other);
        d.setChooseDelegate(rec(null));
        d.show();
        shadowOf(Looper.getMainLooper()).idle();
        return d.findViewById(R.id.chooseFavoriteRecyclerView);
    }

    @Test
    public void chooseFavoriteRowsAndChoices() {
        h.saveRestaurantsList(asList(r(1, ""), r(2, "")));
        RecyclerView rv = choose(true);
        assertEquals(3, rv.getAdapter().getItemCount());
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        rv = choose(false);
        assertEquals(2, rv.getAdapter().getItemCount());
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(asList(null, h.getRestaurants().get(1)), calls);
    }

    @Test
    public void hintEditTextKeepsHintAboveText() {
        HintEditText v = new HintEditText(fav());
        v.SetHint("Name");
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
        OpenHourView v = new OpenHourView(a, "Mon", "9-17", true, Color.RED, Color.BLACK);
        assertEquals("Mon 9-17", text(v, R.id.text_view_days) + " " + text(v, R.id.text_view_hours));
        assertNotNull(v.findViewById(R.id.view_circle).getBackground().getColorFilter());
        View arrow = new OpenHourView(a, "Tue", "", true, -1, Color.BLACK).findViewById(R.id.view_circle);
        assertEquals(R.drawable.arrow_right, shadowOf(arrow.getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, vis(new OpenHourView(a, "Wed", "", false, Color.RED, Color.BLACK), R.id.view_circle));
    }

    @Test
    public void languageViewNameAndCheck() {
        Activity a = fav();
        LanguageView v = new LanguageView(a, "fr", "Francais", 1, "FR", "u", true);
        assertEquals("Francais", text(v, R.id.text_view_name));
        assertEquals(View.VISIBLE, vis(v, R.id.image_view_checked));
        assertEquals(View.GONE, vis(new LanguageView(a, "en", "English", 1, "GB", "u", false), R.id.image_view_checked));
    }

    @Test
    public void restaurantItemBadgesAndDetails() {
        RestaurantStatusListHandler.Companion.getInstance().updateRestaurantStatusList("{1:" + st(true) + ",2:" + st(false) + ",3:" + st(false) + "}");
        RestaurantListActivity a = Robolectric.buildActivity(RestaurantListActivity.class).setup().get();
        WLChainRestaurantItemView v = item(a, r(1, ",has_pickup:true,has_reservation:true,locale:en_US"));
        assertEquals("Open|R 1|Lisboa, Rua 1|0.8 mi", String.join("|", text(v, R.id.text_view_restaurant_offline),
                text(v, R.id.text_view_name), text(v, R.id.text_view_address), text(v, R.id.text_view_distance)));
        assertEquals(asList(0, 0, 0, 8), asList(vis(v, R.id.image_view_delivery), vis(v, R.id.image_view_pickup),
                vis(v, R.id.image_view_reservation), vis(v, R.id.image_view_preserve)));
        assertEquals("Pre-order", text(item(a, r(2, ",order_later:true")), R.id.text_view_restaurant_offline));
        assertEquals("Closed", text(item(a, r(3, "")), R.id.text_view_restaurant_offline));
        WLChainRestaurantItemView none = item(a, r(4, ""));
        assertEquals("Closed 1.3 km", text(none, R.id.text_view_restaurant_offline) + " " + text(none, R.id.text_view_distance));
        assertEquals(8, vis(none, R.id.image_view_pickup));
    }

    static WLChainRestaurantItemView item(Activity a, RestaurantDB r) {
        WLChainRestaurantItemView v = new WLChainRestaurantItemView(a);
        v.setRestaurant(r);
        return v;
    }
}
