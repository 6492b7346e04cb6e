/*
 * When a camera animation on the restaurant list map finishes, starts a second camera animation
 * that zooms that map to level 13; a cancelled animation leads to no zoom.
 */
package com.brivolio.theseafoodshack.page;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

class RestaurantListActivity$4 implements GoogleMap.CancelableCallback {
    final RestaurantListActivity activity;

    RestaurantListActivity$4(RestaurantListActivity activity) {
        this.activity = activity;
    }

    public void onCancel() {
    }

    public void onFinish() {
        this.activity.mMap.animateCamera(CameraUpdateFactory.zoomTo(13.0F));
    }
}
