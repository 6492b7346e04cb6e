/*
 * The screen is built in onCreate. It sets up a hidden content web view, a map, the side menu and
 * the restaurant rows. Rows are rebuilt from RestaurantsDataHandler by showRestaurants, which runs
 * on creation, after either registered broadcast, and after the filter dialog's OK. goToNextScreen
 * loads the selected restaurant's page into the web view and slides it in; Back slides it out
 * before leaving the screen. The screen also listens on EventMng, and onDestroy undoes each
 * registration made in onCreate.
 */
package com.brivolio.theseafoodshack.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivolio.theseafoodshack.MyDelegate;
import com.brivolio.theseafoodshack.R;
import com.brivolio.theseafoodshack.data.LocationDataHandler;
import com.brivolio.theseafoodshack.data.RestaurantsDataHandler;
import com.brivolio.theseafoodshack.dialogs.FilterDialog;
import com.brivolio.theseafoodshack.events.Event;
import com.brivolio.theseafoodshack.events.EventMng;
import com.brivolio.theseafoodshack.page.address.AddressWebViewActivity;
import com.brivolio.theseafoodshack.page.privacy.PrivacyWebViewActivity;
import com.brivolio.theseafoodshack.page.profile.ProfileWebViewActivity;
import com.brivolio.theseafoodshack.page.terms.TermsWebViewActivity;
import com.brivolio.theseafoodshack.restaurant.RestaurantDB;
import com.brivolio.theseafoodshack.views.WLChainRestaurantItemView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the loaded restaurants under a map and opens a restaurant's ordering page in its content
 * web view.
 */
public class RestaurantListActivity extends BaseActivity implements OnMapReadyCallback, EventMng.EventListener {

    /**
     * Null until onMapReady; the zoom callback uses it only after it has been set.
     */
    GoogleMap mMap;
    WebView mContentWebView;

    private MapView mMapView;
    /**
     * Holds the rows currently shown, so onEvent can reach each of them.
     */
    private final List<WLChainRestaurantItemView> mItemViews = new ArrayList<>();
    private final BroadcastReceiver mReceiverRestaurantsUpdate = new RestaurantsUpdateReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_list);

        mContentWebView = findViewById(R.id.web_view_content);
        // The ordering page that goToNextScreen loads runs here with script and DOM storage
        // enabled.
        mContentWebView.getSettings().setJavaScriptEnabled(true);
        mContentWebView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps followed links inside this view instead of passing them to a
        // browser.
        mContentWebView.setWebViewClient(new WebViewClient());
        // Hidden but still laid out. Its visibility is also what onBackPressed checks to tell
        // whether a page is showing.
        mContentWebView.setVisibility(View.INVISIBLE);

        mMapView = findViewById(R.id.map_view_restaurants);
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);

        initMenu();
        showRestaurants();

        // One receiver serves both actions; either one rebuilds the whole list.
        IntentFilter filter = new IntentFilter("com.brivolio.theseafoodshack.UPDATE_RESTAURANT_ONLINE_STATUS");
        filter.addAction("GET_RESTAURANTS_SUCCESS");
        registerReceiver(mReceiverRestaurantsUpdate, filter);
        // EventMng is a singleton, so it keeps this activity until onDestroy removes it.
        EventMng.getInstance().addListener(this);
    }

    private void initMenu() {
        View sideMenu = findViewById(R.id.layout_side_menu);
        findViewById(R.id.text_view_toolbar_menu).setOnClickListener(v ->
                sideMenu.setVisibility(sideMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        findViewById(R.id.text_view_toolbar_filter).setOnClickListener(v -> {
            FilterDialog dialog = new FilterDialog(this);
            dialog.SetOkDelegate(new FilterOkDelegate());
            dialog.show();
        });
        ((TextView) findViewById(R.id.text_view_toolbar_title)).setText(R.string.app_name);
        initMenuEntry(R.id.text_view_menu_address, R.string.left_drawer_menu_address, "left_drawer_menu_address", AddressWebViewActivity.class);
        initMenuEntry(R.id.text_view_menu_favorite, R.string.left_drawer_menu_favorite, "left_drawer_menu_favorite", FavoriteActivity.class);
        initMenuEntry(R.id.text_view_menu_language, R.string.left_drawer_menu_language, "left_drawer_menu_language", LanguageActivity.class);
        initMenuEntry(R.id.text_view_menu_profile, R.string.screen_profile_my_contact_info, "screen_profile_my_contact_info", ProfileWebViewActivity.class);
        initMenuEntry(R.id.text_view_menu_privacy, R.string.screen_privacy_title, "screen_privacy_title", PrivacyWebViewActivity.class);
        initMenuEntry(R.id.text_view_menu_terms, R.string.screen_terms_title, "screen_terms_title", TermsWebViewActivity.class);
    }

    private void initMenuEntry(int viewId, int stringId, String key, Class<?> screen) {
        TextView entry = findViewById(viewId);
        entry.setText(mResMng.getString(stringId, key));
        entry.setOnClickListener(v -> {
            // The menu is closed first, so it is already closed when the user comes back.
            findViewById(R.id.layout_side_menu).setVisibility(View.GONE);
            startActivity(new Intent(this, screen));
        });
    }

    private void showRestaurants() {
        LinearLayout restaurantsLayout = findViewById(R.id.layout_restaurants);
        // The views and mItemViews are cleared together, so events reach only the rows on screen.
        restaurantsLayout.removeAllViews();
        mItemViews.clear();
        // Rows follow the handler's current order, which sortRestaurants can change.
        for (RestaurantDB restaurant : RestaurantsDataHandler.Companion.getInstance(this).getRestaurants()) {
            WLChainRestaurantItemView itemView = new WLChainRestaurantItemView(this);
            itemView.setRestaurant(restaurant);
            restaurantsLayout.addView(itemView);
            mItemViews.add(itemView);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        LatLng location = LocationDataHandler.Companion.instance(this).getLocation();
        // The camera moves only when the launching intent asks for it, as AddressMapActivity's
        // does, and a location is known. It first pans to the location, then zooms when the pan
        // finishes.
        if (getIntent().getBooleanExtra("SHOW_CURRENT_LOCATION_ON_MAP", false) && location != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLng(location), new ZoomInWhenMovedCallback());
        }
    }

    @Override
    public void onEvent(Event event) {
        // Hides every row's menu button; other events are ignored.
        if (event == Event.NAVIGATE_TO_RESTAURANT_VIEW) {
            for (WLChainRestaurantItemView itemView : mItemViews) {
                itemView.hideMenuButton();
            }
        }
    }

    /**
     * Opens the selected restaurant's ordering page, or its table reservation part, in the
     * content web view.
     */
    public void goToNextScreen(boolean tableReservation) {
        RestaurantDB restaurant = RestaurantsDataHandler.Companion.getInstance(this).getSelectedRestaurant();
        // Without a selected restaurant or an ordering URL, nothing opens.
        if (restaurant == null || restaurant.orderingUrl == null) {
            return;
        }
        // For a table reservation, "#table_reservation" is appended to the whole URL; an ordering
        // URL U loads as U#table_reservation.
        mContentWebView.loadUrl(tableReservation ? restaurant.orderingUrl + "#table_reservation" : restaurant.orderingUrl);
        mContentWebView.setVisibility(View.VISIBLE);
        mContentWebView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.screen_next_to_left));
    }

    @Override
    public void onBackPressed() {
        // A visible web view means a restaurant page is showing, so Back closes it instead of the
        // screen.
        if (mContentWebView.getVisibility() == View.VISIBLE) {
            Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.screen_current_to_right);
            // The view is hidden only when the slide-out ends, and it keeps its loaded page.
            slideOut.setAnimationListener(new HideContentWebViewListener());
            mContentWebView.startAnimation(slideOut);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        // The map is paused before the activity, the reverse of the order in onResume.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in onCreate, so neither EventMng nor the system keeps this
        // activity.
        EventMng.getInstance().removeListener(this);
        unregisterReceiver(mReceiverRestaurantsUpdate);
        mMapView.onDestroy();
        super.onDestroy();
    }

    private class RestaurantsUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            showRestaurants();
        }
    }

    /**
     * When a camera animation on the restaurant list map finishes, starts a second camera
     * animation that zooms that map to level 13; a cancelled animation leads to no zoom.
     */
    private class ZoomInWhenMovedCallback implements GoogleMap.CancelableCallback {
        public void onCancel() {
        }

        public void onFinish() {
            // Changes only the zoom and keeps the centre the first animation reached.
            mMap.animateCamera(CameraUpdateFactory.zoomTo(13.0F));
        }
    }

    /**
     * Hides the content web view when the watched animation ends. It uses INVISIBLE, so the view
     * keeps its layout space. Start and repeat events are ignored.
     */
    private class HideContentWebViewListener implements Animation.AnimationListener {
        public void onAnimationEnd(Animation animation) {
            mContentWebView.setVisibility(View.INVISIBLE);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    }

    private class FilterOkDelegate extends MyDelegate {
        @Override
        public void execute(Object... params) {
            // The handler re-sorts its list, then the rows are rebuilt from it so the new order
            // appears.
            RestaurantsDataHandler.Companion.getInstance(RestaurantListActivity.this).sortRestaurants();
            showRestaurants();
        }
    }
}
