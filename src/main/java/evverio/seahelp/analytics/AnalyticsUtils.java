/*
 * Wraps one lazily created FirebaseAnalytics instance in static helpers that report screen views,
 * events and user properties. Every public method calls setupAnalytics first, so callers need no
 * setup step and the first call of any of them creates the instance from the application context.
 * Each event carries a single bundle entry: either the label mapped to true or the label mapped to
 * a given string. The string constants supply screen names and event categories, and SC_SH_ is a
 * pattern with one %s slot.
 */
package evverio.seahelp.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import evverio.seahelp.SeaHelpApplication;

/* Analytics Utilities */

public class AnalyticsUtils {

    public static final String SC_SH_GPS = "sh_gps";
    public static final String SC_SH_GAS = "sh_gas";
    public static final String SC_SH_SOS = "sh_sos";
    public static final String SC_SH_TIDES = "sh_tides";
    public static final String SC_SH_NAUTIC = "sh_nautic";
    public static final String SC_SH_COMPASS = "sh_compass";
    public static final String SC_SH_WEATHER = "sh_weather";
    public static final String SC_SH_NEWS = "sh_news";
    public static final String SC_SH_TVNOTIFICATIONS = "sh_tvnotifications";
    public static final String SC_SH_MYSEA = "sh_mysea";
    public static final String SC_SH_USER = "sh_user";
    public static final String SC_SH_INSURANCE = "sh_insurance";
    public static final String SC_SH_SETTINGS = "sh_settings";
    public static final String SC_USER_PURCHASE = "sh_user_purchase_membership";
    /**
     * Used through String.format, so formatting it with "tides" yields "sh_tides".
     */
    public static final String SC_SH_ = "sh_%s";

    public static final String SC_USER_WIZZ = "sh_user_wizzard";
    public static final String SC_BOAT_WIZZ = "sh_boat_wizzard";
    public static final String SC_LOGIN = "sh_login";

    public static final String CAT_SHBOATWIZZARD = "sh_boat_wizzard";
    public static final String CAT_SHUSERWIZZARD = "sh_user_wizzard";
    public static final String CAT_SHGPS = "sh_gps";
    public static final String CAT_SHGAS = "sh_gas";
    public static final String CAT_SHSOS = "sh_sos";
    public static final String CAT_SHNAUTIC = "sh_nautic";
    public static final String CAT_SHWEATHER = "sh_weather";
    public static final String CAT_PAYMENT = "sh_payment";
    public static final String CAT_SHLOGIN = "sh_login";

    /**
     * Null until the first helper call, then shared by all of them.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Runs under the class lock, so the null check and the creation happen together and two
     * threads cannot each build an instance.
     */
    private synchronized static void setupAnalytics() {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(SeaHelpApplication.getContext());
        }
    }

    public synchronized static void sendScreen(Activity activity, String screenName) {
        AnalyticsUtils.setupAnalytics();

        mFirebaseAnalytics.setCurrentScreen(activity, screenName, null);
    }

    public synchronized static void sendEvent(String action, String label) {
        AnalyticsUtils.setupAnalytics();
        Bundle bundle = new Bundle();
        // The label becomes the bundle key with the flag true, so the event only records that the
        // label occurred.
        bundle.putBoolean(label, true);

        mFirebaseAnalytics.logEvent(action, bundle);
    }

    public synchronized static void sendEvent(String action, String label, String value) {
        AnalyticsUtils.setupAnalytics();
        Bundle bundle = new Bundle();
        // Same shape as the flag overload, but the label key carries the given text value.
        bundle.putString(label, value);

        mFirebaseAnalytics.logEvent(action, bundle);
    }

    public static void setUserProperty(String property, String value) {
        AnalyticsUtils.setupAnalytics();
        mFirebaseAnalytics.setUserProperty(property, value);
    }


}
