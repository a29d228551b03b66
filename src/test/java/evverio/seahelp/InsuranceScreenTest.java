/*
 * Signs the member in, opens the insurance screen and checks that the form takes the name, phone,
 * boat details, engine and marina from the profile that the backend returns. Sending the form must
 * then open a chooser around an e-mail whose subject and body carry those values.
 */
package evverio.seahelp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The insurance request: a form filled from the member's profile, sent as an e-mail. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceScreenTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theFormIsFilledFromTheProfileAndSentByEmail() {
        // Sign-in comes before the launch, so the profile is already held when the form is built.
        AppHost.signIn(AppHost.MEMBER_PHONE);
        Activity activity = Screens.launch();
        Screens.open(activity, R.id.nav_insurance);

        assertEquals("Ivan Horvat", text(activity, R.id.nameEdit));
        assertEquals(AppHost.MEMBER_PHONE, text(activity, R.id.phoneEdit));
        assertEquals("Sun Odyssey 36", text(activity, R.id.boatEdit));
        assertEquals("2015", text(activity, R.id.boatyearEdit));
        assertEquals("HR", text(activity, R.id.boatflagEdit));
        // The engine label is checked as well as the field's value.
        assertEquals("Engine power (kW):", text(activity, R.id.engineText));
        assertEquals("Yanmar 30 HP", text(activity, R.id.engineEdit));
        assertEquals("Marina Split", text(activity, R.id.marinaEdit));
        ((EditText) activity.findViewById(R.id.insuredEdit)).setText("60000");

        // The insured sum typed just above is the one field that does not come from the profile.
        activity.findViewById(R.id.getInsurance).performClick();

        Intent chooser = Screens.started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"contact@marine-cover.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject puts the phone, in spaced brackets, after the name.
        assertEquals("Insurance: Ivan Horvat ( +385911234567 )", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // Each body entry is a label line, then the value on its own line, then a blank line. The
        // sum gets a euro sign appended.
        assertTrue(body, body.contains("Boat Model: \nSun Odyssey 36\n\n"));
        assertTrue(body, body.contains("Insured sum : \n60000€"));
    }
}
