/*
 * Checks the camera moves of RestaurantListActivity's map without a real map. A dynamic proxy
 * records animateCamera calls and answers every other delegate call with a wrapped string. One
 * kind of proxy serves as both the camera update factory delegate and the GoogleMap delegate. As a
 * result, each recorded entry names the factory call that built its update. The captured callback
 * is fired by hand to run the step that follows the first animation.
 */
package com.brivolio.theseafoodshack.page;

import static com.brivolio.theseafoodshack.TestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.brivolio.theseafoodshack.data.LocationDataHandler;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzd;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The list's map: the camera goes to the user's location, then the callback handed to animateCamera zooms to 13. */
@RunWith(RobolectricTestRunner.class)
public class MapCameraTest {

    private final List<String> camera = new ArrayList<>();
    private zzd callback;

    /**
     * Calls other than animateCamera return a wrapper around their method name and first argument.
     * For example, newLatLng for (38.5,-9.5) yields "newLatLng lat/lng: (38.5,-9.5)", which
     * animateCamera later unwraps and records. When animateCamera has a second argument, it is
     * kept as the finish callback.
     */
    private <T> T record(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            if (m.getName().startsWith("animateCamera")) {
                camera.add(m.getName() + " " + ObjectWrapper.unwrap((com.google.android.gms.dynamic.IObjectWrapper) args[0]));
                if (args.length > 1) callback = (zzd) args[1];
                return null;
            }
            return ObjectWrapper.wrap(m.getName() + " " + args[0]);
        }));
    }

    @Test
    public void cameraMovesToLocationThenZooms() throws Exception {
        stub();
        LocationDataHandler.Companion.instance(app()).saveCurrent(new LatLng(38.5, -9.5));
        CameraUpdateFactory.zza(record(ICameraUpdateFactoryDelegate.class));
        RestaurantListActivity list = Robolectric.buildActivity(RestaurantListActivity.class,
                new Intent(app(), RestaurantListActivity.class).putExtra("SHOW_CURRENT_LOCATION_ON_MAP", true)).setup().get();
        list.onMapReady(new GoogleMap(record(IGoogleMapDelegate.class)));
        callback.zzc(); // the maps library's onFinish
        assertEquals(List.of("animateCameraWithCallback newLatLng lat/lng: (38.5,-9.5)", "animateCamera zoomTo 13.0"), camera);
    }
}
