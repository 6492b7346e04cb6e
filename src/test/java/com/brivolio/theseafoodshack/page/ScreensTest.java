/*
 * Starts the address, profile, privacy, terms, favourite and language activities under Robolectric
 * after load(), drives them through their views or the web view's native interface, and checks
 * stored state, visible text and the next started activity. The address tests share the field a,
 * which the first address call creates; later payloads in the same test reach that same activity,
 * so dialogs and retries act on one screen.
 */
package com.brivolio.theseafoodshack.page;

import static android.view.View.*;
import static com.brivolio.theseafoodshack.TestSupport.*;
import static com.brivolio.theseafoodshack.page.RestaurantListActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.recyclerview.widget.RecyclerView;
import com.brivolio.theseafoodshack.R;
import com.brivolio.theseafoodshack.ResourceMng;
import com.brivolio.theseafoodshack.data.*;
import com.brivolio.theseafoodshack.dialogs.*;
import com.brivolio.theseafoodshack.page.address.AddressWebViewActivity;
import com.brivolio.theseafoodshack.page.base.BaseWebViewActivity;
import com.brivolio.theseafoodshack.page.choosefavorites.ChooseFavoriteDialog;
import com.brivolio.theseafoodshack.page.privacy.PrivacyWebViewActivity;
import com.brivolio.theseafoodshack.page.profile.ProfileWebViewActivity;
import com.brivolio.theseafoodshack.page.terms.TermsWebViewActivity;
import com.brivolio.theseafoodshack.restaurant.RestaurantDB;
import com.google.android.gms.maps.model.LatLng;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

/** Address, profile, privacy, terms, favourite and language screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * SET and REMOVED are the JSON messages handed to the web view's native interface; SET carries
     * latitude 38.7, which the first address test reads back.
     */
    static final String SET = "{\"action\":\"locationSet\",\"location\":{\"latitude\":38.7,\"longitude\":-9.1}}",
            REMOVED = "{\"action\":\"allLocationsRemoved\"}";
    /**
     * JUnit creates a new test instance per method, so a starts as null in every test and each
     * test gets its own address activity.
     */
    AddressWebViewActivity a;

    @Before
    public void setUp() {
        load();
    }

    static <T extends Activity> T start(Class<T> c) {
        // setup() drives the activity through create, start and resume until it is visible, so
        // views and web views exist when start returns.
        return Robolectric.buildActivity(c).setup().get();
    }

    static LocationDataHandler loc() {
        return LocationDataHandler.Companion.instance(app());
    }

    void address(String payload) {
        if (a == null) a = start(AddressWebViewActivity.class);
        // The payload goes straight to the interface object, as if the page's script had called
        // it, with no page load involved.
        a.getWebViewInterface().onNativeCalled(payload);
    }

    void opensList() {
        // The next activity is started only after asynchronous work, hence the wait; peek leaves
        // the intent queued, so getNextStartedActivity on the following line still returns it.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(RestaurantListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    int webView() {
        return a.findViewById(R.id.baseWebView).getVisibility();
    }

    @Test
    public void addressLocationSetSavesAndOpensList() {
        address(SET);
        assertEquals(38.7, loc().getLocation().latitude, 1e-5);
        assertEquals(GONE, webView());
        opensList();
    }

    @Test
    public void addressAllLocationsRemovedFallsBackToCurrent() {
        loc().saveSelected(new LatLng(1, 2));
        address(REMOVED);
        // The expected 38.72 differs from both the saved (1, 2) and SET's 38.7, so this shows the
        // saved selection was dropped in favour of another location.
        assertEquals(38.72, loc().getLocation().latitude, 1e-5);
        opensList();
    }

    @Test
    public void addressConnectionErrorCancelOrRetry() {
        // setFailing makes the stub answer 500 to every /api/ request, which produces the
        // connection-error MyDialog.
        stub().setFailing(true);
        address(SET);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        // The ok button carries the Cancel label and the cancel button carries Retry, so later
        // clicks on button_dialog_ok cancel and clicks on button_dialog_cancel retry.
        assertEquals("Cancel/Retry", text(d.findViewById(R.id.button_dialog_ok)) + "/" + text(d.findViewById(R.id.button_dialog_cancel)));
        d.findViewById(R.id.button_dialog_ok).performClick();
        // Cancelling leaves the user on the address page with the web view visible again, and no
        // list activity is started.
        assertEquals(VISIBLE, webView());
        address(REMOVED);
        // Still failing, the second payload must raise a new dialog, distinct from d. Failing is
        // switched off before Retry is pressed, so that retry succeeds and the list opens.
        waitUntil(() -> ShadowDialog.getLatestDialog() != d);
        stub().setFailing(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_cancel).performClick();
        opensList();
    }

    @Test
    public void webPagesLoadLanguageUrlShowTitleAndGoBack() {
        // Saving "fr" as the selected language is what puts the fr parameters into every page URL
        // checked below.
        ResourceMng.getInstance(app()).saveSelectedLanguage("fr", "Français", 3, "1", "x");
        // Each row holds the activity class, a fragment its last loaded URL must contain, and its
        // expected toolbar title.
        Object[][] pages = {{ProfileWebViewActivity.class, "android&language_code=fr", "My contact info"},
                {PrivacyWebViewActivity.class, "language=fr&type=privacy&", "Privacy policy"},
                {TermsWebViewActivity.class, "language=fr&type=eula_", "Terms and conditions"}};
        BaseWebViewActivity p = null;
        for (Object[] page : pages) {
            p = start((Class<BaseWebViewActivity>) page[0]);
            assertTrue(shadowOf((WebView) p.findViewById(R.id.baseWebView)).getLastLoadedUrl().contains((String) page[1]));
            assertEquals(page[2], text(p.findViewById(R.id.toolbarTitleTextView)));
        }
        // After the loop p is the terms activity, the last row, and the back-button checks run on
        // it.
        WebView w = p.findViewById(R.id.baseWebView);
        // With history the back icon calls goBack once and keeps the activity; without history the
        // same icon finishes it.
        shadowOf(w).setCanGoBack(true);
        p.findViewById(R.id.toolbarBackIconView).performClick();
        assertFalse(p.isFinishing());
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        shadowOf(w).setCanGoBack(false);
        p.findViewById(R.id.toolbarBackIconView).performClick();
        assertTrue(p.isFinishing());
    }

    @Test
    public void favoriteRemoveThenChoose() {
        RestaurantsDataHandler h = data();
        // Restaurant id 3 is made the favourite before the screen starts, so its name shows on
        // creation.
        h.setFavoriteRestaurant(h.getRestaurantById(3));
        FavoriteActivity f = start(FavoriteActivity.class);
        assertEquals("The Seafood Shack Cascais", text(f.findViewById(R.id.text_view_favorite_name)));
        // The loop runs twice: first the dialog's back action, which must keep the favourite
        // (checked by assertNotNull at the start of the second pass), then remove. Each pass must
        // dismiss the dialog.
        for (int id : new int[]{R.id.text_view_dialog_back, R.id.text_view_dialog_remove}) {
            assertNotNull(h.getFavoriteRestaurant());
            f.findViewById(R.id.button_favorite_action).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d instanceof RemoveFavoriteDialog);
            d.findViewById(id).performClick();
            assertFalse(d.isShowing());
        }
        assertNull(h.getFavoriteRestaurant());
        assertEquals("No favorite restaurant chosen yet", text(f.findViewById(R.id.text_view_favorite_name)));
        f.findViewById(R.id.button_favorite_action).performClick();
        Dialog c = ShadowDialog.getLatestDialog();
        assertTrue(c instanceof ChooseFavoriteDialog);
        RecyclerView rv = c.findViewById(R.id.chooseFavoriteRecyclerView);
        assertEquals(5, rv.getAdapter().getItemCount());
        // Measuring and laying the list out by hand on a 1000 x 2000 area gives position 4 a view
        // holder without any scrolling.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        // The fifth restaurant in the handler's list must be the one bound at adapter position 4,
        // and the asserts below check both the stored favourite and the refreshed name.
        RestaurantDB pick = h.getRestaurants().get(4);
        rv.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals(pick, h.getFavoriteRestaurant());
        assertEquals(pick.name, text(f.findViewById(R.id.text_view_favorite_name)));
    }

    @Test
    public void languageScreenListsPacksAndSavesTappedOne() {
        ResourceMng r = ResourceMng.getInstance(app());
        // With pt-br saved, only the second row should show the check mark.
        r.saveSelectedLanguage("pt-br", "Português (Brasil)", 2, "1", "x");
        LanguageActivity l = start(LanguageActivity.class);
        ViewGroup rows = l.findViewById(R.id.layout_languages);
        // The rows are added to layout_languages after the activity starts, so the test waits for
        // all three before reading them.
        waitUntil(() -> rows.getChildCount() == 3);
        assertEquals("English|Português (Brasil)|Français", col(rows, R.id.text_view_name));
        assertEquals(GONE + "|" + VISIBLE + "|" + GONE, col(rows, R.id.image_view_checked));
        // Tapping the third row, French, must save "fr" and finish the screen. After that,
        // getString resolves the open label from the French pack, giving "Ouvert".
        rows.getChildAt(2).performClick();
        waitUntil(l::isFinishing);
        assertEquals("fr", r.getSelectedLanguageCode());
        assertEquals("Ouvert", r.getString(R.string.screen_restaurant_page_open, "screen_restaurant_page_open"));
    }
}
