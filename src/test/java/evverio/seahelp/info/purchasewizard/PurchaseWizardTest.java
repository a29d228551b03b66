/*
 * Drives the membership purchase under Robolectric, from the buy row on the Memberships tab
 * through package, activation date and checkout, to the screen after payment. Each test signs in
 * and launches the main screen first, then either follows the wizard or starts a single step with
 * the extras an earlier step would pass. Steps are moved on by clicking views by their label text,
 * and started finds the next launch of a given type in the application's queue. The joda clock is
 * fixed in some tests to make the activation dates predictable, and tearDown gives it back to the
 * system. The card payment cannot reach Stripe, so the relay activity's result is handed back by
 * hand.
 */
package evverio.seahelp.info.purchasewizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.stripe.android.view.CardInputWidget;
import com.stripe.android.view.PaymentRelayActivity;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import evverio.seahelp.AppHost;
import evverio.seahelp.R;
import evverio.seahelp.SeaHelpActivity;
import evverio.seahelp.data.SeaHelpDataManager;
import evverio.seahelp.data.UserManager;

/** The membership purchase, from the Memberships tab's button to the (unpaid) payment. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseWizardTest {

    @Before
    public void setUp() {
        AppHost.signIn(AppHost.MEMBER_PHONE);
        AppHost.launch();
    }

    @After
    public void tearDown() {
        // The fixed joda clock is global to the JVM; without this, later tests would see the fixed
        // time.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void ownerGetsTheStandInsPackagesAndPricesForRegionAndLength() {
        SeaHelpActivity main = (SeaHelpActivity) AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SeaHelpActivity.class)
                .putExtra(SeaHelpActivity.EXTRA_OPEN_MEMBERS, true));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.MembershipList);
        // The last row is the buy row, built fresh by the adapter.
        View lastRow = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        click(lastRow, main.getString(R.string.Buy_membership));
        Activity p1 = AppHost.start(started(P1_PurchaseMembershipActivity.class));

        // The length is required for an owner.
        click(p1, R.string.Next);
        // Without a length, Next starts no package step and shows a dialog instead.
        assertNull(started(P4_MembershipPackageActivity.class));
        assertNotNull(ShadowDialog.getLatestDialog());

        // Regions are chosen by clicking their label text.
        click(p1, R.string.ADRIATIC_SEA);
        ((TextView) p1.findViewById(R.id.length)).setText("12");
        click(p1, R.string.Next);
        Activity p4 = AppHost.start(started(P4_MembershipPackageActivity.class));
        TextView price = p4.findViewById(R.id.textView_packagePrice);
        // The package step opens with SMART chosen, and each package view's click rewrites the
        // same price line.
        assertEquals("SMART: 229 EUR", price.getText().toString());
        p4.findViewById(R.id.layout_packageStandard).performClick();
        assertEquals("STANDARD: 169 EUR", price.getText().toString());
        p4.findViewById(R.id.layout_packagePremium).performClick();
        assertEquals("PREMIUM: 299 EUR", price.getText().toString());

        click(p4, R.string.Next);
        Intent checkout = started(P6_CheckoutPurchaseMembershipActivity.class);
        // The package id and length reach the checkout as extras, under the keys the checkout
        // reads.
        assertEquals(6, checkout.getIntExtra("EXTRA_MEMBERSHIP_PACKAGE_ID", 0));
        // A delta of 0 asks for the exact float.
        assertEquals(12f, checkout.getFloatExtra("EXTRA_MEMBERSHIP_LENGHT", 0), 0);
    }

    @Test
    public void charterGetsTheRegionsPackageFromItsFirstActivationDate() {
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2030, 6, 15, 12, 0).getMillis());
        Activity p1 = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), P1_PurchaseMembershipActivity.class));
        click(p1, R.string.BALTIC_SEA);
        click(p1, R.string._CHARTER_MEMBERSHIP_);
        // A charter membership hides the length field, and Next goes straight to the activation
        // date, skipping the package step.
        assertEquals(View.GONE, p1.findViewById(R.id.layout_length).getVisibility());
        click(p1, R.string.Next);

        // The stand-in's charter package activates 24 hours after the purchase.
        Activity p5 = AppHost.start(started(P5_ActivationDatePurchaseMembershipActivity.class));
        NumberPicker day = p5.findViewById(R.id.daypicker);
        // The wheel opens one day after the fixed clock's day, 15 becoming 16, since the package
        // activates 24 hours after purchase.
        assertEquals(16, day.getValue());
        day.setValue(15);
        click(p5, R.string.Next);
        assertNull(started(P6_CheckoutPurchaseMembershipActivity.class));
        // A day before the earliest allowed one blocks Next and puts the wheel back on the 16th.
        assertEquals(16, day.getValue());

        click(p5, R.string.Next);
        Intent checkout = started(P6_CheckoutPurchaseMembershipActivity.class);
        assertEquals(24, checkout.getIntExtra("EXTRA_MEMBERSHIP_PACKAGE_ID", 0));
        // The date goes out without zero padding on the month.
        assertEquals("2030-6-16", checkout.getStringExtra("EXTRA_DATE_MEMB"));
    }

    @Test
    public void activationDayKeepsToTheDaysOfTheChosenMonthAndYear() {
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2032, 2, 10, 12, 0).getMillis());
        Activity p5 = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), P5_ActivationDatePurchaseMembershipActivity.class)
                .putExtra("EXTRA_MEMBERSHIP_REGION", RegionEnum.BALTIC.id));
        NumberPicker day = p5.findViewById(R.id.daypicker);
        NumberPicker year = p5.findViewById(R.id.yearpicker);

        // February of a leap year opens with 29 days: the wheel's last day is the 29th.
        day.setValue(day.getMaxValue());
        click(p5, R.string.Next);
        assertEquals("2032-2-29", started(P6_CheckoutPurchaseMembershipActivity.class).getStringExtra("EXTRA_DATE_MEMB"));

        // The 29th is gone in the next year's February.
        year.setValue(2033);
        // NumberPicker.setValue does not call the change listener, so the test calls it as a
        // user's scroll would.
        shadowOf(year).getOnValueChangeListener().onValueChange(year, 2032, 2033);
        click(p5, R.string.Next);
        // With 2033 chosen, the test expects the day to read 1.
        assertEquals("2033-2-1", started(P6_CheckoutPurchaseMembershipActivity.class).getStringExtra("EXTRA_DATE_MEMB"));
    }

    @Test
    public void withNoPackagesStoredTheHeldOnesAreGiven() {
        // commit() writes at once, so the next read finds no stored packages.
        SeaHelpDataManager.pgetPrefs(RuntimeEnvironment.getApplication()).edit().remove("membershipPackages").commit();

        // The fallback list has 15 packages.
        assertEquals(15, SeaHelpDataManager.getInstance().getMembershippackages().size());
    }

    @Test
    public void checkoutShowsTheSummaryAndACardPaymentEndsInThePaymentError() {
        Activity p6 = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), P6_CheckoutPurchaseMembershipActivity.class)
                .putExtra("EXTRA_MEMBERSHIP_PACKAGE_ID", 24).putExtra("EXTRA_DATE_MEMB", "2030-6-16"));
        assertEquals("Membership: CHARTER", text(p6, R.id.Membership_));
        assertEquals("Region Baltic Sea", text(p6, R.id.Region_));
        assertEquals("Price: 29 EUR", text(p6, R.id.Price_));
        // mSecret is a private field read through reflection; it stays null until the checkout's
        // request for a secret returns.
        AppHost.idleUntil(() -> ReflectionHelpers.getField(p6, "mSecret") != null);
        // Only the shape of the secret is checked, not its value.
        assertTrue(((String) ReflectionHelpers.getField(p6, "mSecret")).matches("pi_\\w+_secret_\\w+"));

        click(p6, R.string.Enter_credit_card);
        CardInputWidget card = p6.findViewById(R.id.cardinput);
        assertEquals(View.VISIBLE, card.getVisibility());
        card.setCardNumber("4242424242424242");
        card.setExpiryDate(12, 2034);
        card.setCvcCode("123");
        click(p6, R.string.Purchase);

        // Stripe's servers are out of reach: the SDK hands the failure to its relay activity,
        // whose result comes back to the checkout as Android would return it.
        AppHost.idleUntil(() -> shadowOf(p6).peekNextStartedActivityForResult() != null);
        // The relay was started for a result, so the test starts it itself and passes its result
        // code and intent back to the checkout under the same request intent.
        ShadowActivity.IntentForResult relay = shadowOf(p6).getNextStartedActivityForResult();
        assertEquals(PaymentRelayActivity.class.getName(), relay.intent.getComponent().getClassName());
        Activity relayed = AppHost.start(relay.intent);
        // The relay finishes at once, having set its result.
        assertTrue(relayed.isFinishing());
        shadowOf(p6).receiveResult(relay.intent, shadowOf(relayed).getResultCode(), shadowOf(relayed).getResultIntent());

        AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(p6.getString(R.string._PAYMENT_ERROR_)));
        // A failed payment starts no payment-done screen.
        assertNull(started(P7_PaymentPurchaseMembershipActivity.class));
    }

    @Test
    public void paymentDoneScreenReloadsTheMembershipsAndReturnsToThem() throws Exception {
        // As the checkout starts it once Stripe reports success, with the app's copy of the user
        // from before the purchase (here: stripped of its memberships).
        String token = UserManager.getInstance().getUserToken();
        // put changes and returns the same JSON object, so the app keeps the server user's data
        // and token but no memberships.
        UserManager.getInstance().setUserdataandtoken(AppHost.serverUser().put("memberships", new JSONArray()), token);
        Activity p7 = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), P7_PaymentPurchaseMembershipActivity.class));
        View ok = p7.findViewById(R.id.done);
        // The done button is enabled only once the reload ends, and then the four memberships are
        // back.
        AppHost.idleUntil(ok::isEnabled);
        assertEquals(4, UserManager.getInstance().getMemberships().length());

        ok.performClick();
        Intent main = started(SeaHelpActivity.class);
        assertTrue(main.getBooleanExtra(SeaHelpActivity.EXTRA_OPEN_MEMBERS, false));
        // Equality checks that exactly these two flags are set, so the main screen starts a new
        // task in place of the wizard's.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
    }

    // ---- helpers ----

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int label) {
        // Searches the whole window for the label's text.
        click(activity.getWindow().getDecorView(), activity.getString(label));
    }

    private static void click(View root, String label) {
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, label, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text contains the label, ignoring case; it throws if none
        // does.
        views.get(0).performClick();
    }

    /**
     * The started activity of that type, or null; the main screen's own starts (permission
     * requests) are passed over.
     */
    private static Intent started(Class<?> type) {
        Intent intent;
        // Reads and discards queued starts until one matches the type; the discarded ones are lost
        // to later calls.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) return intent;
        }
        return null;
    }
}
