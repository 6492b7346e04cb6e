/*
 * Drives AddressMapActivity with a Lisbon location saved, with stub() either answering or failing,
 * and checks that confirming leads on to RestaurantListActivity. The helpers next, assertList,
 * dialog and click come from ScanActivityTest. They poll for the started activity or the shown
 * dialog, because the sync finishes asynchronously.
 */
package com.brivolio.theseafoodshack.page;

import static com.brivolio.theseafoodshack.TestSupport.*;
import static com.brivolio.theseafoodshack.page.ScanActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.brivolio.theseafoodshack.R;
import com.brivolio.theseafoodshack.data.LocationDataHandler;
import com.brivolio.theseafoodshack.dialogs.MyDialog;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** AddressMapActivity: confirm loads the list, a server error offers a retry. */
@RunWith(RobolectricTestRunner.class)
public class AddressMapActivityTest {
    private AddressMapActivity map;

    @Before
    public void setUp() {
        stub();
        resetSingletons();
        LocationDataHandler.Companion.instance(app()).saveCurrent(new LatLng(38.7223, -9.1393));
        map = Robolectric.buildActivity(AddressMapActivity.class).setup().get();
    }

    private void confirm() {
        map.findViewById(R.id.button_address_map_confirm).performClick();
    }

    @Test
    public void confirmLoadsRestaurantList() {
        confirm();
        assertList(next(map));
        // Besides opening the list, the map reports RESULT_OK to its caller; ScanActivityTest
        // shows that this result finishes the scan screen.
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
    }

    @Test
    public void serverErrorOffersRetry() {
        stub().setFailing(true);
        confirm();
        MyDialog d = dialog(MyDialog.class);
        // The failure is lifted before the retry tap so that the second sync succeeds.
        stub().setFailing(false);
        click(d, R.id.button_dialog_cancel);
        assertList(next(map));
    }
}
