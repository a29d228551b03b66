/*
 * Walks the boat data wizard under Robolectric for both kinds of membership and checks the saved
 * boat on the server and on the Memberships tab. The charter path starts from the tab's enter-boat
 * button and ends at C4_CharterBoat. The owner path starts P1_LocationBoat directly with owner
 * extras and runs on to P6_CascoBoat. Each step is driven through the same helpers: type fills a
 * field, next clicks Next and starts the step that was launched, and save clicks the last Next and
 * checks the reopened list. All tests edit one shared boat record, so setUp takes a copy of it and
 * restoreBoat writes that copy back after each test.
 */
package evverio.seahelp.info.boatwizard;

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

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import evverio.seahelp.AppHost;
import evverio.seahelp.R;
import evverio.seahelp.SeaHelpActivity;
import evverio.seahelp.data.UserManager;
import evverio.seahelp.server.SHBoat;
import evverio.seahelp.server.SHServer_Singleton;

/** The boat data wizard, from a membership without boat data to the saved boat on the Memberships tab. */
@RunWith(RobolectricTestRunner.class)
public class BoatWizardTest {

    /** The stand-in member's charter boat, which has no registration yet. */
    private static final String BOAT = "504";

    /**
     * The server's boat record as it stood after sign-in, written back by restoreBoat.
     */
    private JSONObject boatBefore;

    @Before
    public void setUp() {
        AppHost.signIn(AppHost.MEMBER_PHONE);
        AppHost.launch();
        // Read only after signIn, so the snapshot belongs to the member whose boat the tests
        // change.
        boatBefore = serverBoat();
    }

    /** The stand-in lives as long as the JVM: give the boat back its missing data for the next test. */
    @After
    public void restoreBoat() throws Exception {
        // If the seahelp.api property is unset, the URL begins with "null" and the constructor
        // throws a MalformedURLException.
        HttpURLConnection patch = (HttpURLConnection) new URL(System.getProperty("seahelp.api") + "/api/boat/" + BOAT).openConnection();
        patch.setRequestMethod("PATCH");
        // Uses the token of whoever is signed in at teardown, which in this class is always the
        // member from setUp.
        patch.setRequestProperty("Authorization", "Token " + UserManager.getInstance().getUserToken());
        patch.setDoOutput(true);
        patch.getOutputStream().write(boatBefore.toString().getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request; asserting 200 makes a failed restore fail the test
        // instead of leaving the boat changed.
        assertEquals(200, patch.getResponseCode());
    }

    @Test
    public void charterPathSavesTheBoatAndShowsItOnTheMembershipsTab() {
        Activity step = enterBoatClick(memberships());
        assertTrue(step instanceof P1_LocationBoat);
        // type returns its step, so fields are filled and Next is pressed in one chain; next hands
        // back the step that was started.
        step = next(type(step, R.id.location, "Marina Kastela"));
        step = next(type(type(step, R.id.name, "Vila"), R.id.registration, "ST-4242"));
        step = next(type(type(step, R.id.make, "Bavaria"), R.id.model, "Cruiser 46"));
        // On the charter path the fourth step is C4_CharterBoat, not the owner's P4_YearFlagBoat.
        assertTrue(step instanceof C4_CharterBoat);
        save(type(step, R.id.chartercom, "Adria Charter"), "ST-4242");

        JSONObject boat = serverBoat();
        assertEquals("ST-4242", boat.optString("registration"));
        assertEquals("Adria Charter", boat.optString("charter_company"));
        // The charter step now finds the saved boat by its id and offers its company.
        Activity again = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), C4_CharterBoat.class).putExtra("EXTRA_ID_BOAT", BOAT));
        assertEquals("Adria Charter", text(again, R.id.chartercom));
    }

    @Test
    public void ownerPathSavesTheBoatAndShowsItOnTheMembershipsTab() {
        // The extras of the enter-boat button of an owner's membership row.
        Activity step = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), P1_LocationBoat.class)
                .putExtra("EXTRA_TYPE_BOAT", 1).putExtra("EXTRA_ID_BOAT", BOAT));
        step = next(type(step, R.id.location, "ACI Rovinj"));
        step = next(type(type(step, R.id.name, "Dupin"), R.id.registration, "RV-88"));
        step = next(type(type(step, R.id.make, "Elan"), R.id.model, "GT6"));
        assertTrue(step instanceof P4_YearFlagBoat);
        // The flag2 picker lists country names, while the flag1 field takes the code sent to the
        // server.
        assertTrue(Arrays.asList(((NumberPicker) step.findViewById(R.id.flag2)).getDisplayedValues()).contains("Croatia"));
        step = next(type(type(step, R.id.year, "2021"), R.id.flag1, "HR"));
        step = next(type(step, R.id.engines, "Volvo D2-75"));
        assertTrue(step instanceof P6_CascoBoat);
        save(type(step, R.id.casco, "yes"), "RV-88");

        JSONObject boat = serverBoat();
        // One list comparison reports every field at once when any of them differs.
        assertEquals(Arrays.asList("ACI Rovinj", "Dupin", "RV-88", "Elan", "GT6", "2021", "HR", "Volvo D2-75", "yes"),
                Arrays.asList(boat.optString("marina"), boat.optString("name"), boat.optString("registration"), boat.optString("make"),
                        boat.optString("model"), boat.optString("year"), boat.optString("flag"), boat.optString("engine"), boat.optString("casco")));
    }

    @Test
    public void yearAndFlagStepDoesNotGoOnWithAnEmptyField() {
        Activity step = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), P4_YearFlagBoat.class)
                .putExtra("EXTRA_TYPE_BOAT", 1).putExtra("EXTRA_ID_BOAT", BOAT));
        type(step, R.id.year, "2021");
        // Uses click rather than next, because next would start whatever was launched, and here
        // nothing should be.
        click(step, R.string.Next);

        assertNull(started(P5_EnginesBoat.class));
        // Only checks that some dialog exists, not its text.
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    // ---- helpers ----

    /** The main screen opened on the Memberships tab, as the wizard's end and cancel open it. */
    private static SeaHelpActivity memberships() {
        SeaHelpActivity main = (SeaHelpActivity) AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SeaHelpActivity.class)
                .putExtra(SeaHelpActivity.EXTRA_OPEN_MEMBERS, true));
        // Lets the memberships load into the list before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Clicks the enter-boat button of the membership row that has one and gives the started intent. */
    private static Activity enterBoatClick(SeaHelpActivity main) {
        // Returns on the first visible button and throws if no row has one.
        for (View button : visible(main, R.id.enterboat)) {
            button.performClick();
            return AppHost.start(started(P1_LocationBoat.class));
        }
        throw new AssertionError("no enter-boat button");
    }

    private static ArrayList<View> visible(SeaHelpActivity main, int id) {
        ListView list = main.findViewById(R.id.MembershipList);
        ArrayList<View> found = new ArrayList<>();
        // Every row as the list's adapter makes it: the screen is too short to lay them all out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh row from the adapter, not the list's child, so rows beyond the screen are
            // included; the returned views belong to these detached rows.
            View row = list.getAdapter().getView(i, null, list);
            View view = row.findViewById(id);
            if (view != null && shown(view, row)) found.add(view);
        }
        return found;
    }

    private static boolean shown(View view, View row) {
        // Walks from the view up to its row, so a GONE parent also hides it; findViewById
        // guarantees the row is an ancestor or the view itself.
        for (View v = view; v != row; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }

    @Test
    public void aBoatSentAfterAnotherIsBuiltKeepsItsOwnData() {
        SHBoat first = new SHBoat(BOAT, "Vila", "ST-4242", null, null, null, null, null, null, null, null, null, null, null, null, null);
        // Built and discarded to check that it does not change what the first boat sends.
        new SHBoat("502", "Lastavica", "ST-0987", null, null, null, null, null, null, null, null, null, null, null, null, null);

        AppHost.call(listener -> SHServer_Singleton.getInstance(RuntimeEnvironment.getApplication()).updateBoat(first, listener));
        assertEquals("Vila", serverBoat().optString("name"));
        assertEquals("ST-4242", serverBoat().optString("registration"));
    }

    private static Activity type(Activity step, int id, String text) {
        ((TextView) step.findViewById(id)).setText(text);
        return step;
    }

    private static String text(Activity step, int id) {
        return ((TextView) step.findViewById(id)).getText().toString();
    }

    private static void click(Activity step, int label) {
        ArrayList<View> views = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the label, ignoring case; get(0)
        // throws if none matched.
        step.getWindow().getDecorView().findViewsWithText(views, step.getString(label), View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    private static Activity next(Activity step) {
        click(step, R.string.Next);
        // Every step type a Next can lead to, so one helper serves both paths.
        return AppHost.start(started(P2_NameBoat.class, P3_ModelBoat.class, C4_CharterBoat.class,
                P4_YearFlagBoat.class, P5_EnginesBoat.class, P6_CascoBoat.class));
    }

    /**
     * The started activity of one of those types, or null; the main screen's own starts
     * (permission requests) are passed over.
     */
    private static Intent started(Class<?>... types) {
        Intent intent;
        // Drains the application's started-activity queue: intents that do not match are lost to
        // later calls, and intents with no component are skipped.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            for (Class<?> type : types) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) return intent;
            }
        }
        return null;
    }

    /**
     * The last step sends the boat; once the stand-in answers, the main screen opens on the
     * memberships, where the row shows the boat's registration and no enter-boat button.
     */
    private static void save(Activity step, String registration) {
        click(step, R.string.Next);
        AtomicReference<Intent> opened = new AtomicReference<>();
        // started consumes what it reads, so updateAndGet keeps the first match instead of
        // searching again on later polls.
        AppHost.idleUntil(() -> opened.updateAndGet(i -> i != null ? i : started(SeaHelpActivity.class)) != null);
        assertTrue(opened.get().getBooleanExtra(SeaHelpActivity.EXTRA_OPEN_MEMBERS, false));
        SeaHelpActivity main = (SeaHelpActivity) AppHost.start(opened.get());
        shadowOf(Looper.getMainLooper()).idle();
        // After saving, no row may still offer the enter-boat button.
        assertTrue(visible(main, R.id.enterboat).isEmpty());
        ArrayList<String> boats = new ArrayList<>();
        for (View row : visible(main, R.id.memb_Boat_TV)) boats.add(((TextView) row).getText().toString());
        assertTrue(boats.toString(), boats.contains(registration));
    }

    private static JSONObject serverBoat() {
        // The fourth membership holds the tests' boat; a missing array or entry gives null and a
        // NullPointerException here.
        return AppHost.serverUser().optJSONArray("memberships").optJSONObject(3).optJSONObject("boat");
    }
}
