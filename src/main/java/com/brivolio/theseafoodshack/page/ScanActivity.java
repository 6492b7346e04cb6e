/*
 * Runs the launch screen that decides how the user starts. It sets texts, downloads the language
 * pack, starts a restaurant status service, then tries to get a device location through Play
 * Services. Several triggers race to decide: a timer, the first location fix, the location
 * settings check and activity results. All of them go through getRestaurantsOrShowDialog, whose
 * done flag lets only the first one act. With a fix it saves the location and syncs restaurants;
 * without one it asks for an address. The GET_RESTAURANTS_SUCCESS broadcast then leads to the
 * restaurant list, sometimes after a favourite is chosen.
 */
package com.brivolio.theseafoodshack.page;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.brivolio.theseafoodshack.MyDelegate;
import com.brivolio.theseafoodshack.R;
import com.brivolio.theseafoodshack.ResourceMng;
import com.brivolio.theseafoodshack.Utils;
import com.brivolio.theseafoodshack.data.ApiHandler;
import com.brivolio.theseafoodshack.data.LanguageApiHandler;
import com.brivolio.theseafoodshack.data.LocationApiHandler;
import com.brivolio.theseafoodshack.data.LocationDataHandler;
import com.brivolio.theseafoodshack.data.RestaurantsApiHandler;
import com.brivolio.theseafoodshack.data.RestaurantsDataHandler;
import com.brivolio.theseafoodshack.data.models.LanguageModel;
import com.brivolio.theseafoodshack.dialogs.AddressDialog;
import com.brivolio.theseafoodshack.dialogs.MyDialog;
import com.brivolio.theseafoodshack.dialogs.UpdateDialog;
import com.brivolio.theseafoodshack.page.choosefavorites.ChooseFavoriteDialog;
import com.brivolio.theseafoodshack.restaurant.RestaurantDB;
import com.brivolio.theseafoodshack.services.CheckRestaurantsStatusService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Play Services connection listener, location update listener and settings check
 * callback, so all these callbacks land on this instance and share its fields.
 */
public class ScanActivity extends BaseActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, ResultCallback<LocationSettingsResult> {

    /**
     * Request code for the address map screen; its result either ends this screen or restarts
     * scanning, see onActivityResult.
     */
    final static public int CHOOSE_LOCATION_MAP_REQUEST = 1001;

    /**
     * Request code for the system location settings dialog started in onResult and matched in
     * onActivityResult.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    /**
     * Holds the one pending decision timer; it is replaced when the settings dialog is accepted
     * and cancelled in onDestroy.
     */
    private Timer timerToDecision;
    /**
     * Fires on the GET_RESTAURANTS_SUCCESS action registered in onCreate and moves on to the
     * restaurant list.
     */
    private BroadcastReceiver mReceiverRestaurantsLoaded = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            goToRestaurantList();
        }
    };

    /**
     * Handles GET_RESTAURANTS_ERROR by offering exit or a retry that runs the same sync again.
     */
    private BroadcastReceiver mReceiverConnectionError = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            MyDelegate retryDelegate = new MyDelegate() {

                @Override
                public void execute(Object... params) {
                    syncRestaurants();
                }

            };


           // In showDialog the OK button exits and the cancel button retries, so this delegate is
           // the retry action.
           ScanActivity.this.showDialog(
                    mResMng.getString(R.string.dialog_connection_title,"dialog_connection_title"),
                    mResMng.getString(R.string.dialog_connection_no_internet,"dialog_connection_no_internet"),
                    retryDelegate);

        }
    };

    /**
     * Handles APP_NEEDS_UPDATE by showing an update dialog whose button opens the store listing
     * for this package.
     */
    private BroadcastReceiver mReceiverAppNeedsUpdate = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

           final UpdateDialog updateDialog = new UpdateDialog(context);
            updateDialog.SetTitleText(mResMng.getString(R.string.screen_scan_app_update,"screen_scan_app_update"));
            updateDialog.SetContentText(mResMng.getString(R.string.screen_scan_app_update_content,"screen_scan_app_update_content"));

            MyDelegate onUpdateDelegate = new MyDelegate() {

                @Override
                public void execute(Object... params) {
                    // Tries the store app's URI first; if no installed activity can open it,
                    // startActivity throws ActivityNotFoundException and the web listing is opened
                    // instead.
                    try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.brivolio.theseafoodshack")));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.brivolio.theseafoodshack")));
                            }
                }

            };

            updateDialog.SetButtonOkText("Update");

            updateDialog.SetOkDelegate(onUpdateDelegate);
            updateDialog.show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        // Texts are set before anything loads, so the launch screen shows its slogan at once.
        setInitialStrings();

        // The language pack download runs alongside scanning; its subscriptions live in
        // compositeDisposable.
        downloadSelectedLanguage();

        // If we open the app, without restaurants - we should see progress bar.
        // If called from tests - hide the progress bar and skip scanning
        if(getIntent().getExtras() != null && getIntent().getExtras().getBoolean("STARTED_FROM_TEST_ONLY",false)){
            ImageView circleProgressBar = findViewById(R.id.image_view_scan_progress_circle);
            circleProgressBar.setVisibility(View.GONE);
        }else{
            initScreen();
        }

        // The service start and the receiver registration are skipped when the activity is already
        // finishing.
        if (!this.isFinishing()) {

            // Each action below gets its own filter, so each receiver handles one outcome; all
            // three are unregistered in onDestroy.
            Intent intent = new Intent(this, CheckRestaurantsStatusService.class);
            startService(intent);

            IntentFilter mFilterRestLoaded = new IntentFilter();
            mFilterRestLoaded.addAction("GET_RESTAURANTS_SUCCESS");
            registerReceiver(mReceiverRestaurantsLoaded, mFilterRestLoaded);

            IntentFilter mFilterNetworkErr = new IntentFilter();
            mFilterNetworkErr.addAction("GET_RESTAURANTS_ERROR");
            registerReceiver(mReceiverConnectionError, mFilterNetworkErr);

            IntentFilter mFilterAppNeedsUpdate = new IntentFilter();
            mFilterAppNeedsUpdate.addAction("APP_NEEDS_UPDATE");
            registerReceiver(mReceiverAppNeedsUpdate, mFilterAppNeedsUpdate);

        }
    }

    /**
     * Checks Play Services and then the location permission before startScanning. When the
     * permission is missing it asks for it and returns; onRequestPermissionsResult resumes
     * scanning.
     */
    private void initScreen(){


        GoogleApiAvailability api = GoogleApiAvailability.getInstance();

        int googlePlayServicesAvailable = api.isGooglePlayServicesAvailable(this);

        if(googlePlayServicesAvailable == ConnectionResult.SUCCESS){
            // Google Play Services are available

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From Android 6.0 fine location is a runtime permission; below that it is granted
                // at install, so scanning starts directly.
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    startScanning();
                } else {
                    requestLocationPermission();
                    return;
                }
            }else{
                startScanning();
            }

        }else if(api.isUserResolvableError(googlePlayServicesAvailable)) {
            // Google Play Services are not available
            int requestCode = 9000; // RequestCode of requesting Play Service again.
            // Shows Play Services' own dialog to fix the problem. If the error cannot be fixed by
            // the user, nothing is started and the screen stays as it is.
            api.getErrorDialog(this, googlePlayServicesAvailable, requestCode).show();

        }


    }
    /**
     * Starts the location lookup and, alongside it, a 2000 ms timer, so a decision is made even if
     * no location fix arrives.
     */
    private void startScanning(){
        configureAndStartLocation();
        startTimeoutToDecision(2000L);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Stores the new intent so the Branch session in onStart reads the latest link data
        // through getIntent().
        setIntent(intent);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Branch init
        Branch branch = Branch.getInstance();
        // Branch reads the deep link from the launching intent's data; on success the link path
        // carries a favourite restaurant id.
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {

                if (error == null) {
                    // params are the deep linked params associated with the link that the user clicked before showing up
                    try {
                        // A missing $deeplink_path key, or a path without a numeric id, is
                        // ignored.
                        String path = referringParams.getString("$deeplink_path");
                        // Takes the second path segment as the id: "/42" splits into "" and "42",
                        // which gives 42.
                        String favId = path.split("/")[1];
                        long restaurantId = Long.parseLong(favId);
                        RestaurantsDataHandler handler = RestaurantsDataHandler.Companion.getInstance(ScanActivity.this);
                        // Stores the favourite and marks the choice as made, so goToRestaurantList
                        // skips the favourite dialog.
                        handler.setFavoriteRestaurant(restaurantId);
                        Utils.SetUserChoseFavorite(ScanActivity.this);
                    } catch (JSONException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, this.getIntent().getData(), this);
    }

    @Override
    protected void onStop() {
        // Disconnecting stops location updates while the screen is not visible.
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onPause() {
        // onPause also runs while the settings dialog covers this screen, so the client
        // disconnects then too; onActivityResult reconnects it.
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
        super.onPause();
    }

    /**
     * The TimerTask runs on the timer's own thread, so the decision is posted to the UI thread. It
     * acts only while location services count as on, and the done flag still applies.
     */
    public void startTimeoutToDecision(long timeout) {
        timerToDecision = new Timer();
        timerToDecision.schedule(new TimerTask() {
            @Override
            public void run() {
                ScanActivity.this.runOnUiThread( () -> {
                    // With location off, the decision is left to the settings check in onResult
                    // instead.
                    if (ScanActivity.this.mLocationEnabled) {
                        getRestaurantsOrShowDialog(false);
                    }

                });
            }
        }, timeout);
    }


    //****************** LOCATION ***********************

    private GoogleApiClient mGoogleApiClient;

    /**
     * Records whether a location provider is on, builds a high accuracy request with a 1000 ms
     * interval and connects the client; onConnected continues from there.
     */
    private void configureAndStartLocation() {

        LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Either the GPS provider or the network provider counts as enabled.
        boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER) || service
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (enabled) {
            mLocationEnabled = true;
        } else {
            mLocationEnabled = false;
        }

        // The spinner is animated unless the launching intent sets the test flag.
        if(getIntent().getExtras() == null || !getIntent().getExtras().getBoolean("STARTED_FROM_TEST_ONLY",false)){
            ImageView circleProgressBar = findViewById(R.id.image_view_scan_progress_circle);
            Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.progress_indeterminate_anim);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            circleProgressBar.startAnimation(rotateAnimation);
        }

        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(1000);

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        // connect is asynchronous; onConnected or onConnectionFailed is called later.
        mGoogleApiClient.connect();

        // When no provider is on, Play Services is asked whether the settings can be changed, and
        // the answer arrives in onResult.
        if (mGoogleApiClient != null && !mLocationEnabled) {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
            result.setResultCallback(this);
        }
    }

    /**
     * Either starts the system dialog to turn location on, whose outcome comes back in
     * onActivityResult, or decides at once. Without a fix, deciding at once shows the address
     * dialog.
     */
    @Override
    public void onResult(@NonNull final LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    // Set before the dialog starts, so onConnected does not decide early and the
                    // decision waits for the dialog result.
                    mUserEnablesLocationSettings = true;
                    status.startResolutionForResult(this, REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException ignored) {
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
            // Every other status code, success included, decides at once with whatever location is
            // known.
            default:
                getRestaurantsOrShowDialog(false);
                break;
        }
    }

    /**
     * This is the single decision point: the done flag lets only the first caller act, unless
     * forceFlag is true. With a fix it saves the fix and syncs; with none it asks for an address.
     */
    public void getRestaurantsOrShowDialog(Boolean forceFlag) {
        if(!mGetRestaurantsOrShowDialogDone || forceFlag){
            mGetRestaurantsOrShowDialogDone = true;
            if (mCurrentLocation != null) {
                saveCurrentLocation();
                syncRestaurants();
            } else {
                showAddressChooseDialog();
            }
        }

    }
    /**
     * Also runs as the retry action of the connection error dialog.
     */
    private void syncRestaurants() {
        // Followup update of restaurant list
        RestaurantsApiHandler handler = RestaurantsApiHandler.Companion.getInstance();
        handler.sync(this);
    }

    private void showAddressChooseDialog() {
        // Posted to the UI thread because timer and location callbacks call it. One dialog is
        // built lazily and reused, and show is skipped while it is already visible, so repeated
        // calls never stack dialogs.
        this.runOnUiThread( () -> {
            if (!this.isFinishing()) {
                if (this.addressDialog == null) {
                    this.addressDialog = new AddressDialog(this);
                    this.addressDialog.setOkClickListener(new MyDelegate() {

                        @Override
                        public void execute(Object... objs) {

                            // The OK delegate receives the chosen address key as its first
                            // argument; a null array does nothing.
                            if (objs != null) {
                                LocationDataHandler handler = LocationDataHandler.Companion.instance(ScanActivity.this);
                                String addressKey = (String)objs[0];
                                // The lookup is held in compositeDisposable so onDestroy disposes
                                // it; the result is observed on the main thread before the map
                                // screen starts.
                                compositeDisposable.add(
                                        new LocationApiHandler().getLocationInfo(addressKey)
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(location -> {
                                                    // The resolved location is saved before
                                                    // AddressMapActivity opens. That screen's result is
                                                    // handled under CHOOSE_LOCATION_MAP_REQUEST.
                                                    handler.saveCurrent(location);
                                                    Intent intent = new Intent(ScanActivity.this, AddressMapActivity.class);
                                                    ScanActivity.this.startActivityForResult(intent, CHOOSE_LOCATION_MAP_REQUEST);
                                                }, e -> {
                                                    ApiHandler.Companion.getApiHandlerInstance().handleCommonError(ScanActivity.this, e,"AddressDialog","error",true);
                                                }));
                                }
                            }
                        });
                    }
                    if (!this.addressDialog.isShowing()) {
                        this.addressDialog.show();
                    }
                }
        });
    }

    /**
     * Holds the latest fix, set by onConnected and onLocationChanged; null means there is no fix
     * yet and leads to the address dialog.
     */
    public Location mCurrentLocation = null;

    /**
     * Builds a two button dialog on the UI thread. The OK button, labelled exit, finishes this
     * activity; the cancel button, labelled retry, runs retryDelegate.
     */
    private void showDialog(String title, String message, MyDelegate retryDelegate) {
        runOnUiThread( () -> {
            MyDialog dialog = new MyDialog(ScanActivity.this,true);
            dialog.SetTitleText(title);
            dialog.SetContentText(message);

            MyDelegate myOkDelegate = new MyDelegate() {

                @Override
                public void execute(Object... params) {
                    ScanActivity.this.finish();
                }

            };
            dialog.SetButtonOkText(mResMng.getString(R.string.dialog_exit,"dialog_exit"));
            dialog.SetButtonCancelText(mResMng.getString(R.string.dialog_retry,"dialog_retry"));
            dialog.SetCancelDelegate(retryDelegate);
            dialog.SetOkDelegate(myOkDelegate);
            dialog.show();
        });
    }

    /**
     * Created in configureAndStartLocation and reused for the settings check and the location
     * updates.
     */
    private LocationRequest mLocationRequest = null;

    @Override
    public void onLocationChanged(Location location) {
        // Each fix replaces the last one. After the first decision the done flag blocks the call
        // below, so later fixes only update the field.
        mCurrentLocation = location;
        getRestaurantsOrShowDialog(false);
    }

    /**
     * Starts true and is set from the provider state in configureAndStartLocation; the timer
     * decides only while it is true.
     */
    boolean mLocationEnabled = true;


    /**
     * Set when the settings dialog is shown; while it is true, onConnected leaves the decision to
     * the timer.
     */
    private boolean mUserEnablesLocationSettings = false;

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // A location permission is required
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        FusedLocationProviderClient mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        mFusedLocationProviderClient.getLastLocation().addOnCompleteListener( task -> {
                // The last known location can be null; the decision then shows the address dialog.
                mCurrentLocation = task.getResult();
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    // Updates at the 1000 ms interval are requested only while the client is still
                    // connected, and they arrive in onLocationChanged.
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                }
                if (mLocationEnabled && !mUserEnablesLocationSettings) {
                        getRestaurantsOrShowDialog(false);
                }
        });

    }

    /**
     * Asks for fine location only; the answer arrives in onRequestPermissionsResult.
     */
    public void requestLocationPermission() {
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_CODE_ASK_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Scanning restarts whatever the answer. If permission was denied, onConnected
                // returns early and the 2000 ms timer decides with no fix, which shows the address
                // dialog.
                startScanning();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHECK_SETTINGS){
            // Location counts as on whether or not the user accepted, so the timer may decide
            // later.
            mLocationEnabled = true;
            if (resultCode == RESULT_OK) {
                // On acceptance the old timer is replaced by a 5000 ms one, which gives the newly
                // enabled providers time to produce a fix.
                if (timerToDecision != null) { timerToDecision.cancel(); }

                startTimeoutToDecision(5000);

                // Reconnects the client if onPause disconnected it while the settings dialog was
                // shown.
                if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                }
            } else {
                // Declined: decide now, which without a fix shows the address dialog.
                getRestaurantsOrShowDialog(false);
            }
        } else if(requestCode == CHOOSE_LOCATION_MAP_REQUEST) {
            if(resultCode == RESULT_OK) {
                // The map screen confirmed an address, so this screen ends.
                finish();
            }else if(resultCode == RESULT_CANCELED) {
                // The map was cancelled: clearing the done flag lets the next trigger decide
                // again, and the checks restart.
                mGetRestaurantsOrShowDialogDone = false;
                initScreen();
            }
        }
    }

    /**
     * Guards getRestaurantsOrShowDialog so that only one decision runs per scan; it is reset only
     * when the map screen is cancelled.
     */
    private boolean mGetRestaurantsOrShowDialogDone = false;
    /**
     * Opens the restaurant list, but first asks for a favourite when none was chosen, restaurants
     * exist and Utils.isWLA is false.
     */
    private void goToRestaurantList() {
        final RestaurantsDataHandler restaurantsDataHandler = RestaurantsDataHandler.Companion.getInstance(this);

        if (!Utils.GetUserChoseFavorite(this) && restaurantsDataHandler.getRestaurants().size() > 0 && !Utils.isWLA(this)) {

            MyDelegate chooseFavoriteDelegate = new MyDelegate() {
                @Override
                public void execute(Object... params) {
                    RestaurantDB favoriteRestaurantSet = null;

                    // The dialog may pass no restaurant; then nothing is saved, but the list still
                    // opens.
                    if (params != null) {
                        favoriteRestaurantSet = (RestaurantDB) params[0];
                    }

                    if (favoriteRestaurantSet != null) {
                        restaurantsDataHandler.setFavoriteRestaurant(favoriteRestaurantSet);
                        Utils.SetUserChoseFavorite(ScanActivity.this);
                    }

                    Intent intent = new Intent(ScanActivity.this, RestaurantListActivity.class);
                    // Passes on the caller's SHOW_CURRENT_LOCATION_ON_MAP extra, with true as the
                    // default when it is absent.
                    intent.putExtra("SHOW_CURRENT_LOCATION_ON_MAP", getIntent().getBooleanExtra("SHOW_CURRENT_LOCATION_ON_MAP", true));
                    // NEW_TASK with CLEAR_TASK empties the task, so going back from the list does
                    // not return to this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.screen_next_to_left, R.anim.screen_current_to_left);
                    finish();
                }
            };

            ChooseFavoriteDialog dialog = new ChooseFavoriteDialog(this, true);
            // The dialog cannot be cancelled, so the list opens only through the choose delegate.
            dialog.setCancelable(false);
            dialog.setChooseDelegate(chooseFavoriteDelegate);
            dialog.show();


        } else {
            Intent intent = new Intent(this, RestaurantListActivity.class);
            intent.putExtra("SHOW_CURRENT_LOCATION_ON_MAP", getIntent().getBooleanExtra("SHOW_CURRENT_LOCATION_ON_MAP", true));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.screen_next_to_left, R.anim.screen_current_to_left);
            finish();

        }

    }

    /**
     * Stores the fix as a LatLng. A null fix would store 0,0, but the only caller checks for null
     * first.
     */
    private void saveCurrentLocation() {
        double latitude = 0;
        double longitude = 0;
        if (mCurrentLocation != null) {
            latitude = mCurrentLocation.getLatitude();
            longitude = mCurrentLocation.getLongitude();
        }
        LatLng latLng = new LatLng(latitude, longitude);
        LocationDataHandler handler = LocationDataHandler.Companion.instance(this);
        handler.saveCurrent(latLng);
    }

    /**
     * With Utils.isWLA the first line comes from the bundled slogan and the second line is hidden;
     * otherwise both lines come from mResMng by id and key name.
     */
    private void setInitialStrings() {
        TextView firstLineTextView = findViewById(R.id.text_view_enjoy);
        TextView secondLineTextView = findViewById(R.id.text_view_rest_you_love);
        if (Utils.isWLA(this)) {
            firstLineTextView.setText(getResources().getString(R.string.launch_screen_first_slogan).toUpperCase());
            secondLineTextView.setVisibility(View.GONE);
        } else {
            firstLineTextView.setText(mResMng.getString(R.string.launch_screen_first_line, "launch_screen_first_line").toUpperCase());
            secondLineTextView.setText(mResMng.getString(R.string.launch_screen_second_line, "launch_screen_second_line"));
        }
    }

    private AddressDialog addressDialog = null;

    CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Fetches the list of language packs; the matching pack is downloaded in
     * getLanguagePackSuccess.
     */
    private void downloadSelectedLanguage() {

        compositeDisposable.add(
                new LanguageApiHandler().getLanguagePack()
                        .subscribe( lanPack -> getLanguagePackSuccess(lanPack), e -> getLanguagePackError(e))
        );

    }

    private void getLanguagePackError(Throwable e) {
        ApiHandler.Companion.getApiHandlerInstance().handleCommonError(ScanActivity.this, e,"ScanActivity","DownloadSelectedLanguage",false);
    }

    /**
     * Uses the stored language code or derives one, then downloads only the first pack whose code
     * matches exactly; with no match nothing is downloaded.
     */
    private void getLanguagePackSuccess(List<LanguageModel> allLanguages) {

        ResourceMng resourceMng = ResourceMng.getInstance(this);
        String sel_language_code = resourceMng.getSelectedLanguageCode();
        // When the stored code equals "NO_L", the device locale decides. Three regional pairs keep
        // the country, so pt with BR gives "pt-br", while fr with FR gives just "fr".
        if(sel_language_code.contentEquals("NO_L")){

            Locale defaultLocale = Locale.getDefault();
            String language = defaultLocale.getLanguage().toLowerCase();
            String country = defaultLocale.getCountry().toLowerCase();
            if((language.contentEquals("pt") && country.contentEquals("br")) ||
                    (language.contentEquals("zh") && country.contentEquals("tw")) ||
                    (language.contentEquals("es") && country.contentEquals("mx"))){

                sel_language_code = language + "-" + country;
            }else{

                sel_language_code = language;

            }

        }

        for(int i = 0; i < allLanguages.size(); i++){

            LanguageModel languageModel= allLanguages.get(i);

            if(languageModel.getLanguageCode().contentEquals(sel_language_code)){

                    compositeDisposable.add(
                             new LanguageApiHandler().getSpecificLanguage(languageModel.getLanguageUrl())
                                    .map(body -> {
                                    // The pack metadata and its body are saved inside map, so both
                                    // are written before the success callback runs.
                                    resourceMng.saveSelectedLanguage(languageModel.getLanguageCode(),
                                            languageModel.getName(),
                                            languageModel.getId(),
                                            languageModel.getAppVersion(),
                                            languageModel.getLanguageUrl());
                                    resourceMng.saveLanguage(languageModel.getLanguageCode(),body.string());
                                    // The true value is unused; only errors get handled, on the
                                    // main thread.
                                    return true;
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(success -> {
                                    },
                                    e -> {
                                        ApiHandler.Companion.getApiHandlerInstance().handleCommonError(this, e, "ScanActivity", "getSpecificLanguage", false);
                                    }
                            )
                    );

                // Stops after the first match, so only one pack is downloaded.
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing cancels pending language and address requests, so their callbacks do not run
        // against a destroyed activity.
        compositeDisposable.dispose();
        // Cancelling the timer stops a pending decision from running after destroy.
        if (timerToDecision != null) {
            timerToDecision.cancel();
        }

        // Releases the three receivers registered in onCreate.
        unregisterReceiver(mReceiverConnectionError);
        unregisterReceiver(mReceiverAppNeedsUpdate);
        unregisterReceiver(mReceiverRestaurantsLoaded);

        super.onDestroy();
    }
}
