/*
 * Confirming starts a restaurant sync and shows a spinner. The sync's outcome comes back as a
 * "GET_RESTAURANTS_SUCCESS" or "GET_RESTAURANTS_ERROR" broadcast, caught by the two receivers
 * registered in onCreate and removed in onDestroy. Success opens the restaurant list as a fresh
 * task and finishes this screen. An error shows a dialog that either stops loading or runs the
 * sync again. The map shows the location LocationDataHandler holds, and the MapView gets the
 * activity's lifecycle calls forwarded to it.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivolio.theseafoodshack.MyDelegate;
import com.brivolio.theseafoodshack.R;
import com.brivolio.theseafoodshack.data.LocationDataHandler;
import com.brivolio.theseafoodshack.data.RestaurantsApiHandler;
import com.brivolio.theseafoodshack.dialogs.MyDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows the location found for the typed address; confirming it loads the restaurants there.
 * Its result tells ScanActivity whether to end (RESULT_OK) or to scan again (RESULT_CANCELED).
 */
public class AddressMapActivity extends BaseActivity implements OnMapReadyCallback {

    private MapView mMapView;

    private BroadcastReceiver mReceiverRestaurantsLoaded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The result is set before finish(), so it is the result this activity ends with.
            AddressMapActivity.this.setResult(RESULT_OK);
            Intent listIntent = new Intent(AddressMapActivity.this, RestaurantListActivity.class);
            // Tells the list screen to move its map to the current location.
            listIntent.putExtra("SHOW_CURRENT_LOCATION_ON_MAP", true);
            // NEW_TASK with CLEAR_TASK removes every activity in the task, so Back from the list
            // does not return to the address screens.
            listIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(listIntent);
            // Called right after startActivity, so it applies to this transition.
            overridePendingTransition(R.anim.screen_next_to_left, R.anim.screen_current_to_left);
            finish();
        }
    };

    private BroadcastReceiver mReceiverConnectionError = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MyDialog dialog = new MyDialog(AddressMapActivity.this, true);
            dialog.SetTitleText(mResMng.getString(R.string.dialog_connection_title, "dialog_connection_title"));
            dialog.SetContentText(mResMng.getString(R.string.dialog_connection_no_internet, "dialog_connection_no_internet"));
            // The labels are crossed on purpose: the OK button reads "cancel" and the cancel
            // button reads "retry". The delegates below follow the labels, not the button names.
            dialog.SetButtonOkText(mResMng.getString(R.string.dialog_cancel, "dialog_cancel"));
            dialog.SetButtonCancelText(mResMng.getString(R.string.dialog_retry, "dialog_retry"));
            dialog.SetOkDelegate(new MyDelegate() {
                @Override
                public void execute(Object... params) {
                    // Hides the spinner and shows the confirm button again, so the user can retry
                    // by hand.
                    showLoading(false);
                }
            });
            dialog.SetCancelDelegate(new MyDelegate() {
                @Override
                public void execute(Object... params) {
                    // Retry keeps the spinner visible; the new outcome arrives through the same
                    // two receivers.
                    RestaurantsApiHandler.Companion.getInstance().sync(AddressMapActivity.this);
                }
            });
            dialog.show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_map);

        ((TextView) findViewById(R.id.text_view_address_map_title)).setText(
                mResMng.getString(R.string.screen_address_map_title, "screen_address_map_title"));
        Button confirmButton = findViewById(R.id.button_address_map_confirm);
        confirmButton.setText(mResMng.getString(R.string.screen_address_map_confirm, "screen_address_map_confirm"));
        ((TextView) findViewById(R.id.text_view_address_map_loading)).setText(
                mResMng.getString(R.string.screen_restaurant_list_finding_restaurants, "screen_restaurant_list_finding_restaurants"));
        confirmButton.setOnClickListener(v -> {
            // The confirm button is hidden while loading, so a second sync cannot be started until
            // an error dialog stops the loading.
            showLoading(true);
            RestaurantsApiHandler.Companion.getInstance().sync(this);
        });

        mMapView = findViewById(R.id.map_view_address);
        // The MapView must receive onCreate with the saved state before the map is requested.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);

        // Registered in onCreate rather than onResume, so an outcome that arrives while this
        // screen is paused is still handled. The matching unregister is in onDestroy.
        registerReceiver(mReceiverRestaurantsLoaded, new IntentFilter("GET_RESTAURANTS_SUCCESS"));
        registerReceiver(mReceiverConnectionError, new IntentFilter("GET_RESTAURANTS_ERROR"));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // With no known location the map keeps its default camera and shows no marker.
        LatLng location = LocationDataHandler.Companion.instance(this).getLocation();
        if (location != null) {
            googleMap.addMarker(new MarkerOptions().position(location));
            // Places the marker at the centre of the screen at zoom level 15.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15f));
        }
    }

    private void showLoading(boolean loading) {
        ImageView progress = findViewById(R.id.image_view_address_map_progress);
        findViewById(R.id.button_address_map_confirm).setVisibility(loading ? View.GONE : View.VISIBLE);
        findViewById(R.id.text_view_address_map_loading).setVisibility(loading ? View.VISIBLE : View.GONE);
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            Animation rotation = AnimationUtils.loadAnimation(this, R.anim.progress_indeterminate_anim);
            // Set in code so the rotation repeats until clearAnimation, whatever the animation
            // resource says.
            rotation.setRepeatCount(Animation.INFINITE);
            progress.startAnimation(rotation);
        } else {
            progress.clearAnimation();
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
        // Each receiver registered in onCreate must be unregistered here, or the activity leaks.
        unregisterReceiver(mReceiverRestaurantsLoaded);
        unregisterReceiver(mReceiverConnectionError);
        mMapView.onDestroy();
        super.onDestroy();
    }
}
