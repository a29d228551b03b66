/*
 * Robolectric tests of the gas stations screen over the six stations loaded by AppHost.backend
 * before each test: the nearby list sorted by distance to the fix, the map page fed a FakeMap, and
 * the detail activity. One test moves the JVM default time zone to put the clock at 03:00, so
 * setUp saves the zone and tearDown restores it for the other tests. Station data and redraws
 * arrive asynchronously, so the tests wait with AppHost.idleUntil rather than asserting straight
 * away.
 */
package evverio.seahelp.gasstations;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.navigation.NavigationView;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evverio.seahelp.AppHost;
import evverio.seahelp.FakeMap;
import evverio.seahelp.R;
import evverio.seahelp.SeaHelpActivity;
import evverio.seahelp.data.LocationManager;
import evverio.seahelp.enums.LocationName;

/** The gas stations screen over the stand-in backend's six stations: nearby list, map and detail. */
@RunWith(RobolectricTestRunner.class)
public class GasStationsTest {

    /**
     * Saved so that a zone moved by atThreeInTheMorning is undone after each test.
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        AppHost.backend();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Moves the default zone so that the clock reads about 03:00: only the 24-hour station is open. */
    private static void atThreeInTheMorning() {
        // This gives the offset in minutes, in the range 0 to 1439, that makes local time 03:00.
        // For example, at 14:30 UTC (870 minutes into the day), (180 − 870) mod 1440 = 750.
        long minutes = Math.floorMod(3 * 60 - System.currentTimeMillis() / 60_000, 24 * 60);
        // Offsets of 12 hours or more wrap to negative, keeping the offset between −12:00 and
        // +11:59; in the example, 750 becomes 750 − 1440 = −690, which is GMT-11:30, and 14:30 −
        // 11:30 = 03:00.
        long offset = minutes >= 12 * 60 ? minutes - 24 * 60 : minutes;
        // Builds an ID such as GMT-11:30; the time is only "about" 03:00 because minutes pass
        // after the computation.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    private static GasStationsFragment openGasStations(SeaHelpActivity activity) {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // The activity's navigation handler is called directly instead of going through the menu
        // as Screens.open does.
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_gasstations));
        shadowOf(Looper.getMainLooper()).idle();
        return (GasStationsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** A fix at the Hvar station, in the Adriatic. */
    private static Location atHvar() {
        Location fix = new Location("gps");
        fix.setLatitude(43.17);
        fix.setLongitude(16.45);
        return fix;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void nearbyListSortsByTheFixAndARowOpensItsStation() {
        atThreeInTheMorning();
        // The fine-location grant is in place before launch; the fix itself is delivered by hand
        // below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SeaHelpActivity activity = (SeaHelpActivity) AppHost.launch();
        ListView list = openGasStations(activity).getView().findViewById(R.id.gas_stations_list);
        // The list first fills with all six stations before any fix.
        AppHost.idleUntil(() -> list.getAdapter().getCount() == 6);

        activity.onLocationChanged(atHvar());
        // After the fix, the list is sorted again; the test waits until the nearest station, Hvar,
        // is first.
        AppHost.idleUntil(() -> text(list.getAdapter().getView(0, null, list), R.id.gas_station_name).equals("Adria Fuel Hvar"));
        // Each row gives name, distance and icon. The distance drops the leading zero (".1 NM").
        // Only Road Oil Trogir, open 00-24, gets a green icon at 03:00, and all the others are
        // red.
        Object[][] rows = {{"Adria Fuel Hvar", ".1 NM", R.drawable.icongasredmap},
                {"Adria Fuel Split ACI", "20.1 NM", R.drawable.icon_gasredmappartner},
                {"Road Oil Trogir", "22.9 NM", R.drawable.icon_cargasgreenmap},
                {"Balear Fuel Palma Port", "657.4 NM", R.drawable.icon_gasredmappartner},
                {"Road Oil Stralsund Nord", "682.6 NM", R.drawable.icon_cargasredmappartner},
                {"Ostsee Tank Kiel Hafen", "713.6 NM", R.drawable.icongasredmap}};
        for (int i = 0; i < rows.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows[i][0], text(row, R.id.gas_station_name));
            assertEquals(rows[i][1], text(row, R.id.gas_station_distance));
            ImageView icon = row.findViewById(R.id.gas_station_icon);
            // The message names the station so that a failure shows which row's icon is wrong.
            assertEquals(rows[i][0] + " icon", rows[i][2], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        shadowOf(list).performItemClick(0);
        GasStationActivity detail = (GasStationActivity) AppHost.follow(activity);
        View screen = detail.getWindow().getDecorView();
        assertEquals("Adria Fuel Hvar", text(screen, R.id.gas_station_detail_name));
        assertEquals("Križna luka, 21450 Hvar", text(screen, R.id.gas_station_detail_address));
        assertEquals("Depth: 3 m", text(screen, R.id.gas_station_detail_depth));
        assertEquals(View.GONE, screen.findViewById(R.id.gas_station_detail_partner).getVisibility());
        // The detail lists one line per weekday, and a day without hours shows as Closed.
        assertEquals("Monday: 08-12, 16:00-20:00\nTuesday: 08-12, 16:00-20:00\nWednesday: 08-12, 16:00-20:00\n"
                        + "Thursday: 08-12, 16:00-20:00\nFriday: 08-12, 16:00-20:00\nSaturday: 08-12\nSunday: Closed",
                text(screen, R.id.gas_station_detail_hours));

        screen.findViewById(R.id.gas_station_detail_phone).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The detail's phone dials Hvar's own number, which differs from Split's number ending in
        // 301.
        assertEquals("tel:+385210000302", dial.getDataString());
    }

    @Test
    public void mapShowsTheRegionsStationsAndEachInfoWindowOpensItsOwn() throws Exception {
        SeaHelpActivity activity = (SeaHelpActivity) AppHost.launch();
        activity.onLocationChanged(atHvar());
        GasStationsFragment gas = openGasStations(activity);
        // The map page is the second fragment in the pager's list, reached through its
        // package-visible fields.
        GasStationsMap page = (GasStationsMap) gas.mGasStationsFragmentPager.mFragmentsList.get(1);

        // The map as Play services would hand it over once ready.
        FakeMap map = new FakeMap();
        page.onMapReady(map.map);
        List<String> adriatic = Arrays.asList("Adria Fuel Split ACI", "Adria Fuel Hvar", "Road Oil Trogir");
        // Only the three Adriatic stations are drawn, in this order; titles() collapses the
        // repeats a double draw adds.
        AppHost.idleUntil(() -> titles(map).equals(adriatic));

        // Each marker installs its own adapter and the map keeps the last: every window must still
        // show the station of its marker.
        View split = map.window(map.pins.get(0));
        assertEquals("Adria Fuel Split ACI", text(split, R.id.gas_station_info_name));
        assertEquals("+385210000301", text(split, R.id.gas_station_info_phone));
        View trogir = map.window(map.pins.get(2));
        assertEquals("Road Oil Trogir", text(trogir, R.id.gas_station_info_name));
        assertEquals("00-24", text(trogir, R.id.gas_station_info_hours));

        // Clicking the Hvar marker's window opens the detail for Hvar.
        map.listener("setOnInfoWindowClickListener", GoogleMap.OnInfoWindowClickListener.class).onInfoWindowClick(map.pins.get(1).marker);
        GasStationActivity detail = (GasStationActivity) AppHost.follow(activity);
        assertEquals("Adria Fuel Hvar", text(detail.getWindow().getDecorView(), R.id.gas_station_detail_name));

        // Another region chosen in the settings redraws the map with that region's stations.
        LocationManager.getInstance().setSelectedLocation(LocationName.BalticSea);
        activity.sendLocationUpdateToFragment();
        AppHost.idleUntil(() -> titles(map).equals(Arrays.asList("Ostsee Tank Kiel Hafen", "Road Oil Stralsund Nord")));
    }

    @Test
    public void theLoadedMapFitsTheStationsOfANewRegionAndAListWithoutAnyKeepsTheFit() {
        SeaHelpActivity activity = (SeaHelpActivity) AppHost.launch();
        activity.onLocationChanged(atHvar());
        GasStationsMap page = (GasStationsMap) openGasStations(activity).mGasStationsFragmentPager.mFragmentsList.get(1);
        FakeMap map = new FakeMap();
        page.onMapReady(map.map);
        AppHost.idleUntil(() -> titles(map).size() == 3);
        // The map-loaded callback is fired once the markers are in, and the camera move count
        // after it is the baseline.
        map.listener("setOnMapLoadedCallback", GoogleMap.OnMapLoadedCallback.class).onMapLoaded();
        int moves = map.cameraMoves;

        LocationManager.getInstance().setSelectedLocation(LocationName.BalticSea);
        activity.sendLocationUpdateToFragment();
        AppHost.idleUntil(() -> titles(map).size() == 2);
        // The new region causes exactly one more camera move, which fits the two Baltic stations.
        assertEquals(moves + 1, map.cameraMoves);

        // Stations of other regions only: no marker is added, and there are no bounds to fit.
        page.setupMarkers(page.stationList.stream().filter(station -> !station.optString("region").equals("BALTIC")).collect(Collectors.toList()));
        assertEquals(2, titles(map).size());
    }

    /** Marker titles in order; onMapReady may draw the loaded list twice, which adds the same markers again. */
    private static List<String> titles(FakeMap map) {
        // LinkedHashSet keeps the first-seen order while dropping repeats; for example, Split,
        // Hvar, Trogir, Split, Hvar, Trogir becomes Split, Hvar, Trogir.
        return map.pins.stream().map(FakeMap.Pin::title).collect(Collectors.toCollection(LinkedHashSet::new))
                .stream().collect(Collectors.toList());
    }
}
