/*
 * Robolectric tests of the check-in screen: the extras it is opened with fill the task fields, a
 * value of "1" shows the signed state, and location fixes fed straight to its private listener
 * switch the sign button between enabled and disabled by distance.
 */
package com.dorvizo.qixun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LocationSDKActivityTest {

    /** Opens the check-in as MainActivity's bridge does: every value under the page's one key. */
    private static LocationSDKActivity open(String value) {
        Intent intent = new Intent();
        for (int i = 0; i < 14; i++) {
            intent.putExtra("", value);
        }
        // setup() runs create through resume, so the screen has bound its extras and started
        // locating before the test reads it.
        return Robolectric.buildActivity(LocationSDKActivity.class, intent).setup().get();
    }

    private static Button fix(LocationSDKActivity activity, double latitude, double longitude) throws Exception {
        // The listener is read from a private field so fixes can be fed in without a real location
        // service.
        Field field = LocationSDKActivity.class.getDeclaredField("locationListener");
        field.setAccessible(true);
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        ((AMapLocationListener) field.get(activity)).onLocationChanged(location);
        // Runs the UI work the listener posted to the main looper before the button is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.sign_button);
    }

    @Test
    public void showsTheTaskAndASignedTaskShowsSigned() {
        // Opened with "0" the task's title and address show that value, and the sign time stays
        // hidden.
        LocationSDKActivity open = open("0");
        assertEquals("0", open.<TextView>findViewById(R.id.table_title).getText().toString());
        assertEquals("0", open.<TextView>findViewById(R.id.address).getText().toString());
        assertEquals(View.GONE, open.findViewById(R.id.sign_time).getVisibility());

        // Opened with "1" the button is disabled with the completed background and the sign time
        // shows.
        LocationSDKActivity signed = open("1");
        assertFalse(signed.findViewById(R.id.sign_button).isEnabled());
        assertEquals(R.drawable.rectangle_completed,
                shadowOf(signed.findViewById(R.id.sign_button).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, signed.findViewById(R.id.sign_time).getVisibility());
    }

    @Test
    public void locationFixSetsTheSignButtonByDistance() throws Exception {
        LocationSDKActivity activity = open("0");
        // The screen starts a service on open; resolving it checks that the manifest declares it.
        Intent locating = shadowOf(activity.getApplication()).getNextStartedService();
        assertNotNull("the location service is declared", activity.getPackageManager().resolveService(locating, 0));
        // A fix at (0, 0) leaves the button enabled with its normal background.
        Button inside = fix(activity, 0, 0);
        assertTrue(inside.isEnabled());
        assertEquals(R.drawable.rectangle, shadowOf(inside.getBackground()).getCreatedFromResId());

        // A fix at (0.01, 0.01), about 1.6 km from (0, 0), disables the button and gives it the
        // disabled background.
        Button outside = fix(activity, 0.01, 0.01);
        assertFalse(outside.isEnabled());
        assertEquals(R.drawable.rectangle_disabled, shadowOf(outside.getBackground()).getCreatedFromResId());
    }
}
