/*
 * Robolectric tests of the chart screen. Each test launches the app, gives it a location fix
 * through Screens, opens the map drawer entry and hands MapFragment a FakeMap through onMapReady,
 * then calls the listeners the fragment registered on that map directly. The helpers share the
 * activity field, so a second chart call in one test reuses the launched activity and only changes
 * the fix. The assertions read marker titles and visibility from the FakeMap's pins, the
 * info-window views it draws, and the intents or dialogs the app produces. The fix must come
 * before onMapReady, because the markers drawn depend on the region of the fix.
 */
package evverio.seahelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import evverio.seahelp.data.GasStationManager;
import evverio.seahelp.data.LocationManager;
import evverio.seahelp.enums.LocationName;
import evverio.seahelp.panorama.PanoramaActivity;

/**
 * The nautical chart. Google Play services' map host is missing here, so the chart is handed a
 * FakeMap in onMapReady, as the host would hand it the real one.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    /**
     * Every marker title expected for a fix at 43.5, 16.4, in the order the pins are recorded; the
     * tests compare whole lists, so order matters as much as content.
     */
    private static final List<String> ADRIATIC = Arrays.asList("SIDRIŠTE Uvala Stiniva", "Marina Split", "Marina Hvar",
            "DOM ZDRAVLJA Hvar", "Ambulanta Vis", "HITNA POMOĆ Split", "Konoba Porat", "LUČKA KAPETANIJA Split",
            "Granični prijelaz Umag", "Kamera Trogir", "Panorama Rovinj", "Most Čiovo");

    /**
     * JUnit makes a new test instance per test method, so this starts null in each test and is
     * launched by the first chart call.
     */
    private Activity activity;

    /** Opens the chart after a fix at lat, lon, and hands it a map as the map host would. */
    private FakeMap chart(double lat, double lon) {
        // A second chart call keeps the same activity, so one test can move the fix to another
        // region without relaunching.
        if (activity == null) {
            activity = Screens.launch();
        }
        // Speed and bearing are zero because only the position matters for choosing the region's
        // markers.
        Screens.fix(activity, lat, lon, 0f, 0f);
        MapFragment chart = (MapFragment) Screens.open(activity, R.id.nav_map);
        // A new FakeMap on each call means the returned pins hold only what the fragment drew for
        // this fix, not markers from an earlier chart call.
        FakeMap fake = new FakeMap();
        chart.onMapReady(fake.map);
        return fake;
    }

    /**
     * With visibleOnly false it returns every pin the fragment added; with true it drops hidden
     * pins, which tells apart markers that exist but are toggled off.
     */
    private static List<String> titles(FakeMap fake, boolean visibleOnly) {
        List<String> titles = new ArrayList<>();
        for (FakeMap.Pin pin : fake.pins) {
            if (pin.visible || !visibleOnly) {
                titles.add(pin.title());
            }
        }
        return titles;
    }

    /** Taps a marker as the map does: the app's click listener, then the info window it draws. */
    private static View tap(FakeMap fake, String title) {
        FakeMap.Pin pin = fake.pin(title);
        // Returning false means the listener did not consume the click, so the map would go on to
        // show the marker's info window; the helper then asks the fake for that window.
        assertFalse(fake.listener("setOnMarkerClickListener", GoogleMap.OnMarkerClickListener.class).onMarkerClick(pin.marker));
        return fake.window(pin);
    }

    private static String text(View window, int id) {
        return ((TextView) window.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheMarkersOfTheRegionOfTheFix() {
        // A Croatian fix yields all twelve Adriatic markers.
        assertEquals(ADRIATIC, titles(chart(43.5, 16.4), false));

        // The same activity is given a fix at 54.3, 12.0, and the new map gets only the five
        // Baltic markers.
        assertEquals(Arrays.asList("Yachthafen Kiel", "Hafenamt Stralsund", "Klinik Warnemünde", "Ziegelgrabenbrücke", "Rügenbrücke"),
                titles(chart(54.3, 12.0), false));
    }

    @Test
    public void aRegionChosenAfterTheChartHasLoadedGetsItsMarkersAndTheCameraMoves() {
        FakeMap fake = chart(43.5, 16.4);
        // The map-loaded callback produces the first camera move, which gives a count of 1 before
        // any region change.
        fake.listener("setOnMapLoadedCallback", GoogleMap.OnMapLoadedCallback.class).onMapLoaded();
        assertEquals(1, fake.cameraMoves);

        // The region is switched through LocationManager and pushed to the fragment without a new
        // fix; the same map then holds only Baltic titles and the camera moves once more, giving
        // 2.
        LocationManager.getInstance().setSelectedLocation(LocationName.BalticSea);
        ((SeaHelpActivity) activity).sendLocationUpdateToFragment();

        assertEquals(Arrays.asList("Yachthafen Kiel", "Hafenamt Stralsund", "Klinik Warnemünde", "Ziegelgrabenbrücke", "Rügenbrücke"),
                titles(fake, false));
        assertEquals(2, fake.cameraMoves);
    }

    @Test
    public void eachCategoryToggleHidesAndShowsItsMarkers() {
        FakeMap fake = chart(43.5, 16.4);
        // Seven toggles, matched by index to the seven groups below; Most Čiovo belongs to none of
        // them, so it stays visible throughout.
        int[] toggles = {R.id.i1, R.id.i2, R.id.i3, R.id.i4, R.id.i5, R.id.i6, R.id.i7};
        String[][] categories = {{"SIDRIŠTE Uvala Stiniva"}, {"Marina Split", "Marina Hvar"},
                {"DOM ZDRAVLJA Hvar", "Ambulanta Vis", "HITNA POMOĆ Split"}, {"LUČKA KAPETANIJA Split"}, {"Konoba Porat"},
                {"Granični prijelaz Umag"}, {"Kamera Trogir", "Panorama Rovinj"}};
        // Each toggle is clicked twice, first to hide its group and then to show it again, so
        // every pass starts from all twelve visible and checks one group alone.
        for (int i = 0; i < toggles.length; i++) {
            activity.findViewById(toggles[i]).performClick();
            // Copy of the full list minus this group, keeping the original order, which matches
            // the order of the visible pins.
            List<String> rest = new ArrayList<>(ADRIATIC);
            rest.removeAll(Arrays.asList(categories[i]));
            assertEquals(rest, titles(fake, true));

            activity.findViewById(toggles[i]).performClick();
            assertEquals(ADRIATIC, titles(fake, true));
        }
    }

    @Test
    public void infoWindowsShowPartnerDiscountPhoneOrAddressAndBridgeData() throws Exception {
        FakeMap fake = chart(43.5, 16.4);

        // A partner marker shows its phone, a visible partner badge and its discount text.
        View partner = tap(fake, "Marina Split");
        assertEquals("Marina Split", text(partner, R.id.map_marker_name));
        assertEquals("+385210000201", text(partner, R.id.map_marker_phone));
        assertEquals(View.VISIBLE, partner.findViewById(R.id.partner).getVisibility());
        assertEquals("Berth -15%", text(partner, R.id.discount));

        // A marker that is not a partner uses the phone field for its address and hides the
        // partner badge.
        View plain = tap(fake, "Marina Hvar");
        assertEquals("Riva 1, 21450 Hvar", text(plain, R.id.map_marker_phone));
        assertEquals(View.GONE, plain.findViewById(R.id.partner).getVisibility());

        // The title prefix is replaced by the localized SIDRIŠTE string, and the phone field holds
        // the position with a leading space.
        View anchorage = tap(fake, "SIDRIŠTE Uvala Stiniva");
        assertEquals(activity.getString(R.string.SIDRIŠTE) + " Uvala Stiniva", text(anchorage, R.id.map_marker_name));
        assertEquals(" 43°01.230'N  016°10.080'E", text(anchorage, R.id.map_marker_phone));

        View bridge = tap(fake, "Most Čiovo");
        // The expected hours are computed at run time from the first bridge record, so the
        // assertion holds on any day: an empty open-time string shows the out-of-order text,
        // otherwise each comma becomes a line break.
        JSONObject record = evverio.seahelp.data.SeaHelpDataManager.getInstance().getBridges().getJSONObject(0);
        String hours = GasStationManager.getInstance().getWorkingHoursToday(record).openTimeString;
        assertEquals("Most Čiovo", text(bridge, R.id.map_marker_name));
        assertEquals("43°30.930'N  016°15.120'E\n\n" + activity.getString(R.string.max_depth) + " 3.5 m\n"
                        + activity.getString(R.string.closed_height) + " 2.8 m\n\n"
                        + (hours.isEmpty() ? activity.getString(R.string.out_of_order) : hours.replace(",", "\n")),
                text(bridge, R.id.map_marker_phone));
    }

    @Test
    public void tappingAnInfoWindowOffersToCallThePhoneOfThePlace() {
        FakeMap fake = chart(43.5, 16.4);
        GoogleMap.OnInfoWindowClickListener windows = fake.listener("setOnInfoWindowClickListener", GoogleMap.OnInfoWindowClickListener.class);

        // Marina Hvar's window shows an address rather than a phone, and clicking it opens no
        // dialog.
        windows.onInfoWindowClick(fake.pin("Marina Hvar").marker);
        assertNull(ShadowDialog.getLatestDialog());

        // For a place with a phone, the click asks for confirmation first; only the positive
        // button starts the dial intent.
        windows.onInfoWindowClick(fake.pin("Marina Split").marker);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Call +385210000201?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        Screens.press(dialog, DialogInterface.BUTTON_POSITIVE);

        Intent dial = Screens.started();
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+385210000201", dial.getDataString());
    }

    @Test
    public void aWebcamMarkerOpensTheYouTubePopup() {
        FakeMap fake = chart(43.5, 16.4);
        View popup = activity.findViewById(R.id.youtubePopUp);
        assertFalse(popup.isShown());

        View window = tap(fake, "Kamera Trogir");
        // A webcam marker's window hides its R.id.all view, and the popup does not appear yet.
        assertEquals(View.GONE, window.findViewById(R.id.all).getVisibility());
        // The popup opens only once the camera stops moving, which is reported here by the idle
        // callback.
        fake.listener("setOnCameraIdleListener", GoogleMap.OnCameraIdleListener.class).onCameraIdle();

        assertTrue(popup.isShown());
        assertEquals("Kamera Trogir", ((TextView) activity.findViewById(R.id.youtubeheader)).getText().toString());

        // A camera move started by a user gesture closes the popup again.
        fake.listener("setOnCameraMoveStartedListener", GoogleMap.OnCameraMoveStartedListener.class)
                .onCameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
        assertFalse(popup.isShown());
    }

    @Test
    public void aPanoramaMarkerOpensThePanoramaViewer() {
        // Gyroscope and accelerometer are reported present before the chart opens, so the viewer
        // runs with both sensors available.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        FakeMap fake = chart(43.5, 16.4);

        // Tapping a panorama marker starts PanoramaActivity, which is then built from that exact
        // intent.
        tap(fake, "Panorama Rovinj");
        Intent intent = Screens.started();
        assertEquals(PanoramaActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PanoramaActivity> controller = Robolectric.buildActivity(PanoramaActivity.class, intent).setup();
        Activity viewer = controller.get();

        Toolbar toolbar = viewer.findViewById(R.id.toolbar);
        assertEquals("Panorama Rovinj", toolbar.getTitle().toString());
        ImageView image = (ImageView) ((ViewGroup) viewer.findViewById(R.id.panorama_view)).getChildAt(0);
        // The image loads asynchronously, so the test waits until a drawable is set before reading
        // it.
        AppHost.idleUntil(() -> image.getDrawable() != null);
        Bitmap panorama = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The decoded panorama is 64 by 32 pixels, a 2:1 image, and the progress bar is gone once
        // it has loaded.
        assertEquals(64, panorama.getWidth());
        assertEquals(32, panorama.getHeight());
        assertEquals(View.GONE, viewer.findViewById(R.id.progressBarLoadingPanorama).getVisibility());

        // The hand and phone actions take turns: choosing one hides it and shows the other, and
        // choosing the phone brings the hand back.
        Menu menu = toolbar.getMenu();
        assertTrue(menu.findItem(R.id.action_panorama_hand).isVisible());
        assertFalse(menu.findItem(R.id.action_panorama_phone).isVisible());
        menu.performIdentifierAction(R.id.action_panorama_hand, 0);
        assertFalse(menu.findItem(R.id.action_panorama_hand).isVisible());
        assertTrue(menu.findItem(R.id.action_panorama_phone).isVisible());
        menu.performIdentifierAction(R.id.action_panorama_phone, 0);
        assertTrue(menu.findItem(R.id.action_panorama_hand).isVisible());

        // Closed, the viewer shuts its panorama view down, which lets the image go.
        controller.pause().stop().destroy();
        assertNull(image.getDrawable());
    }
}
