/*
 * The host's part under Robolectric: this JVM has no Play Store, so Play services would answer
 * SERVICE_INVALID to the app's check. On a phone with Play services that check answers SUCCESS, as
 * this shadow does. The maps library keeps its own (unshadowed) check, so a MapView shows its
 * "unavailable" view and never calls onMapReady, as the maps module can't be loaded here.
 */
package com.brivolio.theseafoodshack.host;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
