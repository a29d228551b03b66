/*
 * Shows two fragments in the container of the activity from Screens.launch and checks them. The
 * calculator must give a fee from a length and an engine power, updated as each field is typed.
 * The welcome screen's button must reach the listener set on the fragment.
 */
package evverio.seahelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The two screens that nothing in the app opens, shown here in the main screen's container: the
 * navigation-fee calculator and the welcome screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CalcAndWelcomeTest {

    /**
     * Swaps the fragment into R.id.container with commitNow, so its views exist when this returns.
     * The activity must be a FragmentActivity, or the cast fails.
     */
    private static Activity show(Fragment fragment) {
        Activity activity = Screens.launch();
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment).commitNow();
        return activity;
    }

    /**
     * Types both fields and reads the result at once, with no button press, so the result must
     * follow each text change. An empty power string is typed as it is.
     */
    private static String fee(Activity activity, String length, String power) {
        ((EditText) activity.findViewById(R.id.calc_length)).setText(length);
        ((EditText) activity.findViewById(R.id.calc_strength)).setText(power);
        return ((TextView) activity.findViewById(R.id.calc_result)).getText().toString();
    }

    @Test
    public void theCalculatorGivesTheFeeForLengthAndEnginePower() {
        Activity activity = show(CalcFragment.newInstance(1));
        // With nothing typed yet the result already reads 85,00, the same value that length 1 with
        // no power gives below.
        assertEquals("85,00 kN", ((TextView) activity.findViewById(R.id.calc_result)).getText().toString());

        // A length of 12 with a power of 100 gives 740,00.
        assertEquals("740,00 kN", fee(activity, "12", "100"));
    }

    @Test
    public void theFeeRaisesSmallValuesAndCapsLargeOnes() {
        Activity activity = show(CalcFragment.newInstance(1));

        // Length 11.99 at power 5 gives 369,70, but 12 at the same power jumps to 550,00.
        assertEquals("85,00 kN", fee(activity, "1", ""));
        assertEquals("369,70 kN", fee(activity, "11.99", "5"));
        assertEquals("550,00 kN", fee(activity, "12", "5"));
        // Plain, narrow no-break and no-break spaces are stripped first, since the locale may put
        // a grouping separator inside 16000.
        assertEquals("16000,00kN", fee(activity, "40", "3000").replaceAll("\\s|\u202f|\u00a0", ""));
    }

    @Test
    public void theWelcomeButtonCallsItsListener() {
        WelcomeFragment welcome = new WelcomeFragment();
        AtomicBoolean called = new AtomicBoolean();
        // The listener is set before the fragment is shown, so it is in place when the view is
        // first built.
        welcome.setListener(() -> called.set(true));
        Activity activity = show(welcome);

        activity.findViewById(R.id.go_to_contact_form).performClick();

        assertTrue(called.get());
    }
}
