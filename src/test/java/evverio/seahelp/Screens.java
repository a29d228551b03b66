package evverio.seahelp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.RuntimeEnvironment;

/** What the screen tests share: the drawer, a fix from the location host, touches, started intents. */
final class Screens {

    /** The app started from its launcher, with what it asked to start on the way (permissions) put aside. */
    static Activity launch() {
        Activity activity = AppHost.launch();
        while (started() != null) {
            // the permission requests of the main screen
        }
        return activity;
    }

    /** Chooses a drawer entry as a tap on it does. */
    static Fragment open(Activity activity, int entry) {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(entry, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return shown(activity);
    }

    static Fragment shown(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Hands the activity a fix as the fused location host does. */
    static Location fix(Activity activity, double lat, double lon, float speed, float bearing) {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setSpeed(speed);
        location.setBearing(bearing);
        ((SeaHelpActivity) activity).onLocationChanged(location);
        shadowOf(Looper.getMainLooper()).idle();
        return location;
    }

    /** The next activity the app asked to start, or null. */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Presses a button of a shown dialog (its click arrives through the main looper). */
    static void press(android.app.Dialog dialog, int button) {
        View view = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(button)
                : ((android.app.AlertDialog) dialog).getButton(button);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger on the window at x, y (window pixels). */
    static void touch(Activity activity, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int[] inWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at;
    }
}
