/*
 * Checks the Weather and Tides screens that the drawer opens in the app's main activity. The
 * helper open picks a drawer item, runs the main looper, and returns whatever fragment then sits
 * in the container. The helper tabUrl clicks one tab of the Weather screen and reads the URL that
 * the page's WebView last loaded. The tests compare these against fixed URLs, and they change the
 * device locale, the selected location and the network state to see how the screens respond.
 */
package evverio.seahelp.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evverio.seahelp.AppHost;
import evverio.seahelp.R;
import evverio.seahelp.SeaHelpActivity;
import evverio.seahelp.data.LocationManager;
import evverio.seahelp.enums.LocationName;

/** The drawer's Weather tabs and Tides page, loaded from the stand-in's app config. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    /**
     * Saved before any test changes the default locale, so that restoreLocale can put it back.
     */
    private final Locale deviceLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // Locale.setDefault changes a JVM-wide setting, so if it were not restored here the "hr"
        // locale set by one test would carry over into the tests that run after it.
        Locale.setDefault(deviceLocale);
    }

    /**
     * Calls the activity's own drawer listener rather than tapping the menu item, then returns the
     * fragment found in R.id.container.
     */
    private static Fragment open(SeaHelpActivity activity, int itemId) {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(drawer.getMenu().findItem(itemId));
        // The fragment change is only carried out once the main looper runs its queued work, so
        // without this idle call findFragmentById could still return the previous fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Clicks the tab and returns the URL its page loaded. */
    private static String tabUrl(Fragment weather, int position) {
        // The first child of sliding_tabs holds one view per tab, in tab order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) weather.getView().findViewById(R.id.sliding_tabs)).getChildAt(0);
        tabs.getChildAt(position).performClick();
        // Lets the pager act on the click before its page is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = weather.getView().findViewById(R.id.gas_stations_fragment_pager);
        Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
        // Robolectric's shadow records the URL most recently given to loadUrl, or null if loadUrl
        // was never called.
        return shadowOf((WebView) page.getView().findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void weatherHasATabPerConfiguredTypeInTheDeviceLanguage() {
        // Set before the app is launched, so the screen is built with Croatian as the device
        // language.
        Locale.setDefault(new Locale("hr"));
        SeaHelpActivity activity = (SeaHelpActivity) AppHost.launch();

        Fragment weather = open(activity, R.id.nav_weather);
        assertEquals("Weather", activity.getTitle().toString());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) weather.getView().findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("Nautical", ((TextView) tabs.getChildAt(0)).getText().toString());
        // The first two tabs follow the device language: lang=hr.
        assertEquals("https://weather.example/adriatic/nautical?lang=hr", tabUrl(weather, 0));
        assertEquals("https://weather.example/adriatic/forecast?lang=hr", tabUrl(weather, 1));
        // No Croatian winds page: the English one.
        assertEquals("https://weather.example/adriatic/winds?lang=en", tabUrl(weather, 2));

        // After switching the selected location and opening the screen again, the test expects the
        // tab strip to be empty.
        LocationManager.getInstance().setSelectedLocation(LocationName.BalticSea);
        weather = open(activity, R.id.nav_weather);
        assertEquals(0, ((ViewGroup) ((ViewGroup) weather.getView().findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildCount());
    }

    @Test
    public void forecastPageOpenedFromTheForecastIsKeptForNextTime() {
        SeaHelpActivity activity = (SeaHelpActivity) AppHost.launch();
        Fragment weather = open(activity, R.id.nav_weather);
        // Clicks the forecast tab so that its page and WebView are built before they are read
        // below.
        tabUrl(weather, 1);
        WebView forecast = ((FragmentStatePagerAdapter) ((ViewPager) weather.getView().findViewById(R.id.gas_stations_fragment_pager))
                .getAdapter()).getItem(1).getView().findViewById(R.id.web_view);

        String split = "http://meteo.hr/prognoze.php?section=prognoze_specp&param=ala_3&el=split";
        // A false return means the WebView itself goes on to load the Split forecast link.
        assertFalse(shadowOf(forecast).getWebViewClient().shouldOverrideUrlLoading(forecast, split));
        // The return value here is not checked; the assertion below only requires that this second
        // link does not replace the kept Split page.
        shadowOf(forecast).getWebViewClient().shouldOverrideUrlLoading(forecast, "http://meteo.hr/prognoze.php?param=other");

        assertEquals(split, tabUrl(open(activity, R.id.nav_weather), 1));
    }

    @Test
    public void tidesLoadsTheTidesPageOrTheOfflineText() {
        SeaHelpActivity activity = (SeaHelpActivity) AppHost.launch();
        Fragment tides = open(activity, R.id.nav_tides);
        assertEquals("Tides", activity.getTitle().toString());
        WebView page = tides.getView().findViewById(R.id.web_view);
        assertEquals("https://weather.example/adriatic/tides?lang=en", shadowOf(page).getLastLoadedUrl());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the same network can be restored further down.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the device counts as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Opens the screen again so that it reads the connectivity state while its views are being
        // built.
        tides = open(activity, R.id.nav_tides);
        page = tides.getView().findViewById(R.id.web_view);
        TextView offline = tides.getView().findViewById(R.id.no_internet_connection);
        assertTrue(offline.isShown());
        // A null value means loadUrl was never called on this new WebView while the device was
        // offline.
        assertEquals(null, shadowOf(page).getLastLoadedUrl());

        // Back online: the connectivity broadcast reloads the page.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast reaches the app's receiver only once the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(offline.isShown());
        assertEquals("https://weather.example/adriatic/tides?lang=en", shadowOf(page).getLastLoadedUrl());
    }
}
