/*
 * Robolectric tests of the SOS start screen, which covers the position and speed read-out, the
 * slide-to-SOS text message and the hotline call. Each test launches through Screens.launch, which
 * drains the permission requests, and optionally gives a fix whose region decides the numbers
 * used. The slider is driven with real touch events dispatched to the decor view, one main-looper
 * idle per event. The results are read from the next started intent or the latest dialog.
 */
package evverio.seahelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The SOS screen, the app's start screen: read-out, slide-to-SOS text message, hotline call. */
@RunWith(RobolectricTestRunner.class)
public class SosScreenTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Drags the knob with a finger, in moves of step pixels and a last longer one, from its place to past the end of its track, then lifts it. */
    private static void slideKnob(Activity activity, int step) {
        // The track is looked up inside the SOS layout because the activity also uses
        // R.id.container for its fragment container, and a lookup on the whole activity could find
        // that instead.
        View sos = activity.findViewById(R.id.seahelp_layout);
        View knob = sos.findViewById(R.id.slider);
        View track = sos.findViewById(R.id.container);
        int[] at = Screens.inWindow(knob);
        // Touches start at the knob's centre in window coordinates, matching what Screens.touch
        // dispatches to the decor view.
        float x = at[0] + knob.getWidth() / 2f, y = at[1] + knob.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        Screens.touch(activity, down, MotionEvent.ACTION_DOWN, x, y);
        // Moves go from dx 0 up to the track width in steps; for example, a 300-pixel track with
        // step 12 gives 26 moves, at 0, 12, …, 300.
        for (int dx = 0; dx <= track.getWidth(); dx += step) {
            Screens.touch(activity, down, MotionEvent.ACTION_MOVE, x + dx, y);
        }
        // A final move 20 pixels beyond the track makes sure the knob reaches the end, and the
        // lift happens at the track width.
        Screens.touch(activity, down, MotionEvent.ACTION_MOVE, x + track.getWidth() + 20, y);
        Screens.touch(activity, down, MotionEvent.ACTION_UP, x + track.getWidth(), y);
    }

    @Test
    public void showsSpeedCourseAndPositionOfTheFix() {
        Activity activity = Screens.launch();
        assertEquals(activity.getString(R.string.Waiting_for_GPS_location), text(activity, R.id.gps_lock_text));

        Screens.fix(activity, 43.5, 16.4, 5f, 123.7f);

        // 5 m/s is 5 × 1.94384 ≈ 9.72, which shows as 9.7 kn; a bearing of 123.7 shows as 123°, so
        // the course is truncated, not rounded.
        assertEquals("Speed: 9.7 kn, Course: 123°", text(activity, R.id.speed_course_text));
        // 43.5 becomes 43° and 0.5 × 60 = 30.000'; 16.4 becomes 016° and 0.4 × 60 = 24.000', with
        // the longitude degrees padded to three digits.
        assertEquals("43°30.000'N  016°24.000'E", text(activity, R.id.gps_lock_text));
    }

    @Test
    public void slidingTheKnobToTheEndTextsTheSosNumbersOfTheRegion() {
        // With a member signed in, the message body names the member and their numbers.
        AppHost.signIn(AppHost.MEMBER_PHONE);
        Activity activity = Screens.launch();
        Screens.fix(activity, 43.5, 16.4, 0f, 0f);

        slideKnob(activity, 12);

        Intent sms = Screens.started();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("smsto", sms.getData().getScheme());
        // Both regional SOS numbers go in one smsto URI, separated by a semicolon.
        assertEquals("+385210000101;+385210000102", sms.getData().getSchemeSpecificPart());
        assertEquals("SOS! Member Ivan Horvat (100234,100117,C-200045) needs help at 43.5, 16.4 (43°30.000'N 016°24.000'E)",
                sms.getStringExtra("sms_body"));
        // The knob is back at the start of its track, and slow moves drag it again.
        View track = activity.findViewById(R.id.seahelp_layout).findViewById(R.id.container);
        // After sending, the knob sits at the track's left padding again; the second slide uses
        // slow 3-pixel moves and must still trigger the message.
        assertEquals(track.getPaddingLeft(), activity.findViewById(R.id.slider).getX(), 0f);
        slideKnob(activity, 3);
        assertEquals("+385210000101;+385210000102", Screens.started().getData().getSchemeSpecificPart());
    }

    @Test
    public void theScreenTakenOffAndPutBackShowsTheFix() {
        Activity activity = Screens.launch();
        Screens.fix(activity, 43.5, 16.4, 5f, 123.7f);
        Fragment sos = Screens.shown(activity);
        FragmentManager fragments = ((FragmentActivity) activity).getSupportFragmentManager();

        // The same fragment instance is removed and added back, so its view is rebuilt; the
        // read-out must come back from the last fix with no new fix given.
        fragments.beginTransaction().remove(sos).commitNow();
        fragments.beginTransaction().add(R.id.container, sos).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Speed: 9.7 kn, Course: 123°", text(activity, R.id.speed_course_text));
    }

    @Test
    public void sosNumbersFollowTheRegionOfTheFix() {
        Activity activity = Screens.launch();
        // A fix in the Baltic region selects that region's two SOS numbers instead of the Adriatic
        // ones.
        Screens.fix(activity, 54.4, 10.2, 0f, 0f);

        slideKnob(activity, 12);

        assertEquals("+49431000101;+49431000102", Screens.started().getData().getSchemeSpecificPart());
    }

    @Test
    public void withoutAFixTheSosOffersTheSettings() {
        Activity activity = Screens.launch();

        slideKnob(activity, 12);

        // Without a fix, no message intent is started, and a dialog says the location cannot be
        // detected.
        assertNull(Screens.started());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.cannot_detect_location),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        Screens.press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The positive button leads to SettingsFragment; the test waits because the switch happens
        // on a later loop pass.
        AppHost.idleUntil(() -> Screens.shown(activity) instanceof SettingsFragment);
    }

    @Test
    public void callAsksThenDialsTheHotlineOfTheRegion() {
        Activity activity = Screens.launch();
        Screens.fix(activity, 43.5, 16.4, 0f, 0f);

        // The call button only asks first; no intent is started until the positive button is
        // pressed.
        activity.findViewById(R.id.call_sea_help).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNull(Screens.started());
        Screens.press(dialog, DialogInterface.BUTTON_POSITIVE);

        Intent dial = Screens.started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+385210000100", dial.getDataString());
    }
}
