/*
 * Keeps the device's last known position and the user's chosen sea area, caching both in memory
 * and persisting them in the "PREFSSEAHELP" preferences. setLastLocation stores a fix, classifies
 * it into an automatic area with coarse longitude and latitude thresholds, and saves it; the
 * getters fall back to the preferences when the in-memory value is missing. getLocation gives the
 * effective area: the selected one, or the automatic one when the selection is Automatic. Changing
 * the selection saves it, calls MyFirebaseMessagingService.subscribeToSeaHelpTopics and sets a
 * "region" analytics user property.
 */
package evverio.seahelp.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import evverio.seahelp.SeaHelpApplication;
import evverio.seahelp.analytics.AnalyticsUtils;
import evverio.seahelp.enums.LocationName;
import evverio.seahelp.firebase.MyFirebaseMessagingService;

/***
 * Singleton to keep and manage customer location.
 */

public class LocationManager {
    private static final String PREFS_FILENAME = "PREFSSEAHELP";
    private static LocationManager instance;
    private Context context;
    private Location mLastKnownLocation;
    private LocationName automaticLocation;
    private LocationName selectedLocation;

    public static LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
            instance.context = SeaHelpApplication.getContext();
        }
        return instance;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
    }

    public void setLastLocation(Location newLocation) {
        mLastKnownLocation = newLocation;

        // All location changes filter through here, this is where we can determine
        // our LocationManager area.
        setAutomaticLocation(mLastKnownLocation);

        saveLastKnownLocation(mLastKnownLocation);
    }

    public Location getLastLocation() {
        if (mLastKnownLocation != null) {
            return mLastKnownLocation;
        }
        mLastKnownLocation = readLastKnownLocation();
        return mLastKnownLocation;
    }

    /**
     * Coordinates are saved as floats, so they keep only about seven significant digits; commit
     * writes synchronously.
     */
    public void saveLastKnownLocation(Location location) {
        if (location == null) {
            return;
        }
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("seahelp_lastLong", (float) location.getLongitude());
        editor.putFloat("seahelp_lastLati", (float) location.getLatitude());
        editor.commit();
    }

    /**
     * When nothing has been saved, this returns null (no fix yet), which setAutomaticLocation
     * treats as unknown.
     */
    public Location readLastKnownLocation() {
        SharedPreferences prefs = getPrefs(context);
        // Presence of the latitude key alone decides whether a fix was saved.
        if (!prefs.contains("seahelp_lastLati")) return null;
        double longitude = prefs.getFloat("seahelp_lastLong", 0.0F);
        double latitude = prefs.getFloat("seahelp_lastLati", 0.0F);

        Location location = new Location("LastKnown");
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        return location;
    }

    /**
     * A missing fix, or one with a coordinate of exactly 0 or -180, falls back to AdriaticSea.
     * Otherwise longitude below 10 gives BalearicIslands and latitude 49 or more gives BalticSea;
     * the latitude test runs last and wins, so 55 N, 5 E is BalticSea and 39.5 N, 2.6 E is
     * BalearicIslands.
     */
    public void setAutomaticLocation(Location location) {
        if (location == null || location.getLongitude() == 0.0 ||
                location.getLatitude() == 0.0 ||
                location.getLongitude() == -180.0 ||
                location.getLatitude() == -180.0) {

            automaticLocation = LocationName.AdriaticSea;
            return;
        }

        automaticLocation = LocationName.AdriaticSea;
        if (location.getLongitude() < 10) {
            automaticLocation = LocationName.BalearicIslands;
        }
        if (location.getLatitude() >= 49) {
            automaticLocation = LocationName.BalticSea;
        }
    }

    public LocationName getAutomaticLocation() {
        // Classified lazily from the saved fix; with nothing saved this yields AdriaticSea.
        if (automaticLocation == null) {
            setAutomaticLocation(readLastKnownLocation());
        }
        return automaticLocation;
    }

    public LocationName getLocation() {
        LocationName location = getSelectedLocation();
        if (location == LocationName.Automatic) {
            return getAutomaticLocation();
        }
        return location;
    }

    public void setSelectedLocation(LocationName location) {
        // Only a real change is written, so reselecting the current area skips the save, the topic
        // call and the analytics property. The stored key is read back with LocationName.valueOf,
        // so it must match an enum constant name.
        if (selectedLocation != location) {
            selectedLocation = location;
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("seahelp_area", selectedLocation.getKey());
            editor.commit();

            MyFirebaseMessagingService.subscribeToSeaHelpTopics();

            AnalyticsUtils.setUserProperty("region", location.getKey());
        }
    }

    public LocationName getSelectedLocation() {
        if (selectedLocation == null) {
            SharedPreferences prefs = getPrefs(context);
            // Defaults to Automatic when no area has been saved.
            selectedLocation = LocationName.valueOf(prefs.getString("seahelp_area", "Automatic"));
        }
        return selectedLocation;
    }
}
