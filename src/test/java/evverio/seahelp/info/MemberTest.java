/*
 * Drives the member screens under Robolectric: signing in by phone and code, naming a new user,
 * the contact page and the memberships tab. Each test either walks the wizard through codeStepFor
 * or signs in straight away with AppHost.signIn, then starts the app and checks three things: the
 * views, the UserManager singleton, and the user record that AppHost.serverUser reads back.
 * UserManager holds the signed-in user across calls, so each assertion about it depends on which
 * sign-in ran before. The text helper reads a row's text views, and type fills the code field.
 */
package evverio.seahelp.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import evverio.seahelp.AppHost;
import evverio.seahelp.R;
import evverio.seahelp.SeaHelpActivity;
import evverio.seahelp.data.UserManager;
import evverio.seahelp.info.fragment.ContactFragment;
import evverio.seahelp.info.fragment.InfoFragment;
import evverio.seahelp.info.fragment.MembershipsFragment;
import evverio.seahelp.info.fragment.MembershipsListAdapter;
import evverio.seahelp.info.userwizard.E1_NameMemberActivity;
import evverio.seahelp.info.userwizard.P1_BecomeMemberActivity;
import evverio.seahelp.info.userwizard.P2_ValidateMemberActivity;
import evverio.seahelp.server.SHServer_Singleton;
import evverio.seahelp.server.SHUser;

/** Sign-in by phone and SMS code, the member's name and contact page, and the memberships tab. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

    /**
     * Runs before every test; the returned backend is not kept, and the tests that need it call
     * AppHost.backend() again.
     */
    @Before
    public void setUp() {
        AppHost.backend();
    }

    /** From the main screen's drawer button to the code step, with the phone number typed in. */
    private static Activity codeStepFor(String phone) {
        SeaHelpActivity main = (SeaHelpActivity) AppHost.launch();
        // Drops the starts the main screen made while launching, so that following main after the
        // click sees the wizard's start and not an earlier one.
        shadowOf(main).clearNextStartedActivities();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // The sign-in button sits in the drawer's first header view, not in its menu.
        drawer.getHeaderView(0).findViewById(R.id.membebut).performClick();
        Activity phoneStep = AppHost.follow(main);
        // Checking each hop's type makes a failure point at the step that went wrong rather than
        // at a later cast.
        assertTrue(phoneStep instanceof P1_BecomeMemberActivity);

        ((EditText) phoneStep.findViewById(R.id.phone_number)).setText(phone);
        phoneStep.findViewById(R.id.next).performClick();
        Activity codeStep = AppHost.follow(phoneStep);
        assertTrue(codeStep instanceof P2_ValidateMemberActivity);
        return codeStep;
    }

    /**
     * Only sets the text; no test presses a button after it, so the code step must act on the
     * typed code by itself.
     */
    private static void type(Activity codeStep, String code) {
        ((EditText) codeStep.findViewById(R.id.editText_activation_code)).setText(code);
    }

    @Test
    public void theCodeFromTheSmsSignsIn() {
        Activity codeStep = codeStepFor(AppHost.MEMBER_PHONE);

        // lastCode needs the code request that codeStepFor sent for this phone, so it is read only
        // after that helper returns.
        type(codeStep, AppHost.backend().lastCode(AppHost.MEMBER_PHONE));

        assertTrue(AppHost.follow(codeStep) instanceof SeaHelpActivity);
        assertTrue(UserManager.isUserLoaded());
        assertEquals("Ivan Horvat", UserManager.getInstance().getFullName());
    }

    @Test
    public void aWrongCodeDoesNotSignIn() {
        Activity codeStep = codeStepFor(AppHost.MEMBER_PHONE);
        String code = AppHost.backend().lastCode(AppHost.MEMBER_PHONE);

        // Only the first digit changes: a code starting with 1 gets a 2, any other gets a 1, so
        // the result keeps its length but never equals the real code, e.g. "1843" becomes "2843"
        // and "5521" becomes "1521".
        type(codeStep, code.startsWith("1") ? "2" + code.substring(1) : "1" + code.substring(1));

        // A failed check starts nothing, so the test waits for the failure's log tag before
        // asserting that no activity was started.
        AppHost.idleUntil(() -> !ShadowLog.getLogsForTag("VALIDATION CODE FAILED").isEmpty());
        assertNull(shadowOf(codeStep).peekNextStartedActivity());
        assertFalse(UserManager.isUserLoaded());
    }

    @Test
    public void aNamelessUserIsAskedForTheNameWhichThenShowsOnTheContactPage() {
        // A number unlike MEMBER_PHONE and the other tests' numbers; the test expects its user to
        // have no name yet.
        String phone = "+385987650009";
        AppHost.signIn(phone);

        // With a nameless user signed in, launching opens the name step instead of the main
        // screen.
        Activity nameStep = AppHost.launch();
        assertTrue(nameStep instanceof E1_NameMemberActivity);
        ((EditText) nameStep.findViewById(R.id.first_name)).setText("Ana");
        ((EditText) nameStep.findViewById(R.id.last_name)).setText("Kovač");
        ((EditText) nameStep.findViewById(R.id.city)).setText("Zadar");
        nameStep.findViewById(R.id.next).performClick();

        SeaHelpActivity main = (SeaHelpActivity) AppHost.follow(nameStep);
        assertEquals("Ana", AppHost.serverUser().optString("first_name"));
        InfoFragment info = (InfoFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        View contact = null;
        // The contact page is found by type among InfoFragment's child fragments; if none is
        // found, contact stays null and the next line throws a NullPointerException.
        for (Fragment page : info.getChildFragmentManager().getFragments()) {
            if (page instanceof ContactFragment) contact = page.getView();
        }
        assertEquals("Ana Kovač", ((TextView) contact.findViewById(R.id.info_name)).getText().toString());
        assertEquals(phone, ((TextView) contact.findViewById(R.id.info_phone)).getText().toString());
        // trim() lets the city match whatever whitespace the address view puts around it.
        assertEquals("Zadar", ((TextView) contact.findViewById(R.id.info_address)).getText().toString().trim());

        contact.findViewById(R.id.info_edit).performClick();
        // Compared by class name, since the started intent is only inspected and never launched.
        assertEquals(E1_NameMemberActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAFirstNameNothingIsSent() {
        AppHost.signIn("+385987650010");
        Activity nameStep = AppHost.launch();

        ((EditText) nameStep.findViewById(R.id.last_name)).setText("Babić");
        nameStep.findViewById(R.id.next).performClick();
        // Lets posted work on the main looper run before the error text is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(nameStep.getString(R.string.Enter_your_first_name_), ((EditText) nameStep.findViewById(R.id.first_name)).getError());
        // optString gives "" for a missing key too, so this holds whether the server has no last
        // name or an empty one.
        assertEquals("", AppHost.serverUser().optString("last_name"));
    }

    @Test
    public void membershipsShowTheirStateAndRenewMailsTheMembersData() {
        AppHost.signIn(AppHost.MEMBER_PHONE);
        SeaHelpActivity main = (SeaHelpActivity) AppHost.launch();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Selects the profile item through the listener method rather than by clicking inside the
        // drawer.
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_profile));
        shadowOf(Looper.getMainLooper()).idle();
        InfoFragment info = (InfoFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // The tab strip's first child holds one view per tab; child 1 is the second tab, which
        // this test expects to show the memberships.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) info.getView().findViewById(R.id.sliding_tabs)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = null;
        for (Fragment page : info.getChildFragmentManager().getFragments()) {
            if (page instanceof MembershipsFragment) list = page.getView().findViewById(R.id.MembershipList);
        }
        // Four memberships plus the buy row, which the assertions below check as row 4.
        assertEquals(5, list.getAdapter().getCount());
        View[] rows = new View[5];
        // Each row is built through the adapter with no recycled view, so all five exist even if
        // the list would not lay them all out.
        for (int i = 0; i < 5; i++) rows[i] = list.getAdapter().getView(i, null, list);

        // active, expired, pending activation, missing boat; then the "buy" row
        assertEquals("Valid till:", text(rows[0], R.id.memb_Acti));
        assertEquals(main.getString(R.string.Extend_Membership), text(rows[0], R.id.renew));
        assertEquals("ST-1234", text(rows[0], R.id.memb_Boat_TV));
        assertEquals(main.getString(R.string.expired), text(rows[1], R.id.memb_Acti_TV));
        assertEquals(Color.RED, ((TextView) rows[1].findViewById(R.id.memb_Acti_TV)).getCurrentTextColor());
        assertEquals(View.VISIBLE, rows[1].findViewById(R.id.renew).getVisibility());
        assertEquals("Activation:", text(rows[2], R.id.memb_Acti));
        assertEquals(View.GONE, rows[2].findViewById(R.id.renew).getVisibility());
        assertEquals(main.getString(R.string.Missing_boat_info_), text(rows[3], R.id.memb_Boat_TV));
        assertEquals(View.VISIBLE, rows[3].findViewById(R.id.enterboat).getVisibility());
        assertEquals(View.VISIBLE, rows[4].findViewById(R.id.lastOne).getVisibility());

        rows[1].findViewById(R.id.renew).performClick();
        // The renew button starts a chooser; the mail intent travels inside it as EXTRA_INTENT,
        // and the scheme-specific part of its mailto data is the bare address.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@membership.example", mail.getData().getSchemeSpecificPart());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Ivan Horvat\nObala 12\n21000 Split\nCroatia"));
        // The mail names the expired row's membership and card, which shows that the data comes
        // from the clicked row.
        assertTrue(body, body.contains("membership id: 102\ncard: 100117"));
    }

    @Test
    public void aRecycledRowOfAMembershipWithoutACardShowsNoOtherCard() {
        AppHost.signIn(AppHost.MEMBER_PHONE);
        // The adapter is built outside any list, on the signed-in user's memberships, so getView
        // can be called with chosen recycled views.
        MembershipsListAdapter adapter = new MembershipsListAdapter(RuntimeEnvironment.getApplication(), UserManager.getInstance().getMemberships());

        // the pending membership has no card yet; its row reuses the view of the active one
        View row = adapter.getView(2, adapter.getView(0, null, null), null);
        assertEquals("", text(row, R.id.memb_Card_TV));
    }

    @Test
    public void anotherUsersProfileWithoutAnAddressShowsNoAddressOfTheUserBefore() throws Exception {
        AppHost.signIn(AppHost.MEMBER_PHONE);

        // Replaces the whole user with one that has only a first name, keeping the earlier user's
        // address out of the new data.
        UserManager.getInstance().setUserdataandtoken(new JSONObject().put("first_name", "Marko"), "token-of-marko");
        assertEquals("", UserManager.getInstance().getFullAddress());
    }

    @Test
    public void aUserSentAfterAnotherIsBuiltKeepsItsOwnData() {
        AppHost.signIn("+385987650011");
        SHUser first = new SHUser("Ana", "Kovač", null, null, null, "Zadar", null, null, null);
        // The second user is built and dropped at once; the test checks that building it leaves
        // the first user's data as it was when sent.
        new SHUser("Marko", "Marić", null, null, null, "Pula", null, null, null);

        // AppHost.call supplies the listener that updateUser reports to.
        AppHost.call(listener -> SHServer_Singleton.getInstance(RuntimeEnvironment.getApplication()).updateUser(first, listener));
        assertEquals("Ana", AppHost.serverUser().optString("first_name"));
        // The city is read from the nested "address" object of the server's record.
        assertEquals("Zadar", AppHost.serverUser().optJSONObject("address").optString("city"));
    }

    /**
     * Throws a ClassCastException if the id is not a TextView and a NullPointerException if the
     * row lacks it.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
