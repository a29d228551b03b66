/*
 * Exercises the GPS screen through a fix given by Screens.fix. The tests check the speed, heading
 * and coordinates it prints, the tap that cycles speed units, and that the chosen unit is kept
 * when the screen is reopened. They also check the share button's chooser. The last test restores
 * the main activity with location updates off, grants the location permission and checks location
 * access afterwards.
 */
package evverio.seahelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The GPS read-out: the fix, the speed unit cycled by a tap, the position shared. */
@RunWith(RobolectricTestRunner.class)
public class GpsScreenTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheFixCyclesUnitsAndSharesThePosition() {
        Activity activity = Screens.launch();
        Screens.open(activity, R.id.nav_gps);
        // Before any fix the share button is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.share_location).getVisibility());

        // Read by the asserts below as latitude 43.5, longitude 16.4, speed 10 m/s and heading
        // 7.9.
        Screens.fix(activity, 43.5, 16.4, 10f, 7.9f);
        assertEquals("10 m/s", text(activity, R.id.gps_speed));
        // Heading 7.9 shows as 007, cut down rather than rounded and padded to three digits.
        assertEquals("007°", text(activity, R.id.gps_heading));
        // 0.5° is 30 minutes and 0.4° is 24 minutes, so 43.5 and 16.4 print as degrees and decimal
        // minutes with the hemisphere letter.
        assertEquals("43°30.000'N", text(activity, R.id.gps_latitude));
        assertEquals("016°24.000'E", text(activity, R.id.gps_longitude));

        // Each tap moves to the next unit. 10 m/s is 36 km/h, about 22.4 mph and about 19.44
        // knots, and the fourth tap returns to m/s.
        String[] units = {"36 km/h", "22 mph", "19.4 kn", "10 m/s"};
        for (String unit : units) {
            activity.findViewById(R.id.change_units).performClick();
            assertEquals(unit, text(activity, R.id.gps_speed));
        }

        activity.findViewById(R.id.gps_share).performClick();
        // The shared text ends with both coordinates, then a map link built from the raw decimal
        // values.
        Intent chooser = Screens.started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT),
                share.getStringExtra(Intent.EXTRA_TEXT).endsWith("43°30.000'N  016°24.000'E  - http://maps.google.com/?q=43.5,16.4"));
    }

    @Test
    public void theChosenUnitIsKeptForTheNextVisit() {
        Activity activity = Screens.launch();
        // The fix comes before the screen is opened, so the fragment must show a position it did
        // not receive while open.
        Screens.fix(activity, 43.5, 16.4, 10f, 0f);
        Screens.open(activity, R.id.nav_gps);
        activity.findViewById(R.id.change_units).performClick();

        // Going to another screen and back builds the fragment again. km/h is still shown, so the
        // unit outlived the fragment.
        Screens.open(activity, R.id.nav_seahelp);
        Screens.open(activity, R.id.nav_gps);

        assertEquals("36 km/h", text(activity, R.id.gps_speed));
    }

    @Test
    public void locationGrantedAfterARestoreWithUpdatesOffStartsThemWithoutAClient() {
        AppHost.backend();
        Bundle saved = new Bundle();
        // The saved bundle brings the activity up as restored, with location updates off.
        saved.putBoolean(SeaHelpActivity.REQUESTING_LOCATION_UPDATES_KEY, false);
        SeaHelpActivity activity = Robolectric.buildActivity(SeaHelpActivity.class).create(saved).start().resume().get();

        // 9021: the request code of the app's location permission request
        activity.onRequestPermissionsResult(9021, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs what the main looper has due within one second after the grant.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(SeaHelpActivity.hasAccessToLocation());
    }
}
