/*
 * The app's start on this host (not a test): starts the ordering API stand-in, launches
 * ScanActivity under Robolectric, delivers a location fix as Play services would, follows the
 * launch to RestaurantListActivity and prints what each screen shows.
 * It starts the stand-in as the tests do (TestSupport). Run: mvn -q test -Dtest=LaunchRun -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.brivolio.theseafoodshack.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivolio.theseafoodshack.TestSupport;
import com.brivolio.theseafoodshack.page.ScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class LaunchRun {

    @Test
    public void launch() throws Exception {
        TestSupport.stub();
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        show(scan);
        Location fix = new Location("gps");
        fix.setLatitude(38.7223);
        fix.setLongitude(-9.1393);
        System.out.println("-- location fix " + fix.getLatitude() + ", " + fix.getLongitude());
        scan.onLocationChanged(fix);

        TestSupport.waitUntil(() -> shadowOf(scan).peekNextStartedActivity() != null);
        Intent next = shadowOf(scan).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        show(Robolectric.buildActivity(screen, next).setup().get());
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
