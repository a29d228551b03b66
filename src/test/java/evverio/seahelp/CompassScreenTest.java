/*
 * Drives the compass screen with shadow sensors added to the SensorManager before the activity
 * starts. An orientation event sets the heading text and turns the compass image, and a pressure
 * event fills in pressure and altitude. Where a sensor is absent, the readouts are hidden or the
 * drawer drops the compass entry.
 */
package evverio.seahelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The compass: turned by the orientation sensor; pressure and altitude where there is a barometer. */
@RunWith(RobolectricTestRunner.class)
public class CompassScreenTest {

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Adds a shadow sensor of the given type. Only sensors added this way exist, so a test that
     * installs none runs as a device without them.
     */
    private static Sensor install(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensors()).addSensor(sensor);
        return sensor;
    }

    /**
     * Sends one event to every registered listener, with the value in the first slot and zeros in
     * the other two.
     */
    private static void sense(Sensor sensor, float value) {
        shadowOf(sensors()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{value, 0f, 0f}).build());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void turnsWithTheOrientationSensorAndShowsPressureAndAltitude() throws Exception {
        Sensor orientation = install(Sensor.TYPE_ORIENTATION);
        Sensor barometer = install(Sensor.TYPE_PRESSURE);
        Activity activity = Screens.launch();
        Screens.open(activity, R.id.nav_compass);

        sense(orientation, 270.4f);
        // 270.4 shows as 270°.
        assertEquals("270°", text(activity, R.id.tvHeading));
        // The image's rotation ends at -270, turning the dial against the heading. mToDegrees is
        // private in RotateAnimation, so it is read by reflection.
        RotateAnimation turn = (RotateAnimation) activity.findViewById(R.id.imageViewCompass).getAnimation();
        Field to = RotateAnimation.class.getDeclaredField("mToDegrees");
        to.setAccessible(true);
        assertEquals(-270f, to.getFloat(turn), 0f);

        // 1001 hPa is shown as a whole number, with an altitude of 102 m.
        sense(barometer, 1001f);
        assertTrue(text(activity, R.id.tvpressure).equals("Pressure: 1001 hPa"));
        assertTrue(text(activity, R.id.tvaltitude).equals("Altitude: 102 m"));
    }

    @Test
    public void withoutABarometerPressureAndAltitudeAreHidden() {
        install(Sensor.TYPE_ORIENTATION);
        Activity activity = Screens.launch();
        Screens.open(activity, R.id.nav_compass);

        // INVISIBLE rather than GONE, so both views keep their place in the layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tvpressure).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tvaltitude).getVisibility());
    }

    @Test
    public void withoutAnOrientationSensorTheDrawerHasNoCompass() {
        // With no sensor installed at all, the drawer hides the compass entry.
        Activity activity = Screens.launch();

        NavigationView drawer = activity.findViewById(R.id.nav_view);
        assertFalse(drawer.getMenu().findItem(R.id.nav_compass).isVisible());
    }
}
