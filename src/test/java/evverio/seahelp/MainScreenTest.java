package evverio.seahelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import evverio.seahelp.data.LocationManager;
import evverio.seahelp.data.SeaHelpDataManager;
import evverio.seahelp.enums.LocationName;
import evverio.seahelp.firebase.MyFirebaseMessagingService;
import evverio.seahelp.gasstations.GasStationsFragment;
import evverio.seahelp.info.fragment.InfoFragment;
import evverio.seahelp.info.userwizard.P1_BecomeMemberActivity;
import evverio.seahelp.news.NewsListFragment;
import evverio.seahelp.notifications.NotificationFragment;
import evverio.seahelp.weather.WeatherFragment;
import evverio.seahelp.weather.WeatherPageFragment;

/** Start-up, the main screen's drawer, notifications, settings, news and push messages. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        // Clears the singletons so that no user or data from an earlier test in the same JVM leaks
        // into this one.
        AppHost.backend();
    }

    @Test
    public void launcherSyncsTheDataAndOpensTheSosPage() {
        // launch ends on the screen reached after syncing, so its type and its container's
        // fragment show where a first start lands.
        Activity screen = AppHost.launch();

        assertTrue(screen instanceof SeaHelpActivity);
        assertTrue(((SeaHelpActivity) screen).getSupportFragmentManager().findFragmentById(R.id.container) instanceof SeaHelpFragment);
        assertTrue(SeaHelpDataManager.getInstance().alreadyDownloaded());
        assertFalse(SeaHelpDataManager.getInstance().getMembershippackages().isEmpty());
    }

    @Test
    public void withoutBackendAndDataTheSplashShowsTheError() throws Exception {
        // API_BASEURL is the one static field that AppHost.backend leaves untouched. It is changed
        // by reflection and put back in finally, or later tests would keep this address.
        java.lang.reflect.Field base = evverio.seahelp.server.SHServer_Singleton.class.getDeclaredField("API_BASEURL");
        base.setAccessible(true);
        Object url = base.get(null);
        // The splash's update request is expected to fail against this address.
        base.set(null, "http://127.0.0.1:9");
        try {
            Activity splash = Robolectric.buildActivity(UpdateActivity.class).setup().get();
            TextView status = splash.findViewById(R.id.updatestatus);
            // Waits up to 20 s for the error text. The splash must not move on to another
            // activity.
            AppHost.idleUntil(() -> status.getText().toString().equals(splash.getString(R.string.Error_updating_)));
            assertTrue(shadowOf(splash).peekNextStartedActivity() == null);
        } finally {
            base.set(null, url);
        }
    }

    @Test
    public void eachDrawerEntryOpensItsScreen() {
        SeaHelpActivity activity = (SeaHelpActivity) AppHost.launch();

        // Each pair maps a drawer entry to the fragment class it must leave in the container. The
        // last pair returns to the start page.
        Object[][] screens = {{R.id.nav_notifications, NotificationFragment.class}, {R.id.nav_news, NewsListFragment.class},
                {R.id.nav_weather, WeatherFragment.class}, {R.id.nav_tides, WeatherPageFragment.class},
                {R.id.nav_gps, GPSFragment.class}, {R.id.nav_compass, CompassFragment.class}, {R.id.nav_map, MapFragment.class},
                {R.id.nav_gasstations, GasStationsFragment.class}, {R.id.nav_insurance, InsuranceFragment.class},
                {R.id.nav_mysea, MyseaFragment.class}, {R.id.nav_settings, SettingsFragment.class}, {R.id.nav_seahelp, SeaHelpFragment.class}};
        for (Object[] screen : screens) {
            assertEquals(screen[1], Screens.open(activity, (Integer) screen[0]).getClass());
        }

        // Without a signed-in user the profile entry starts the sign-in.
        Screens.open(activity, R.id.nav_profile);
        // getNextStartedActivity also takes the intent off the queue, so later checks do not see
        // it again.
        assertEquals(P1_BecomeMemberActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After sign-in the same entry shows the profile in place, with no new activity.
        AppHost.signIn(AppHost.MEMBER_PHONE);
        assertEquals(InfoFragment.class, Screens.open(activity, R.id.nav_profile).getClass());
    }

    @Test
    public void unreadNotificationsShowAsBadgeUntilTheListIsOpened() {
        SeaHelpActivity activity = (SeaHelpActivity) AppHost.launch();
        // Waits for the notification list to arrive from the backend before the badge is counted.
        AppHost.idleUntil(() -> SeaHelpDataManager.getInstance().getnotif() != null);
        activity.initializeCountDrawer(false);

        MenuItem entry = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_notifications);
        assertTrue(entry.getTitle().toString().matches("Notifications +2 "));

        Fragment list = Screens.open(activity, R.id.nav_notifications);
        // Opening the list clears the badge and the unread counter, while the list still shows
        // both entries.
        assertEquals("Notifications", entry.getTitle().toString());
        assertEquals(2, ((android.widget.ListView) list.getView().findViewById(R.id.notifications_list)).getAdapter().getCount());
        assertEquals(0, SeaHelpDataManager.getInstance().getNumNot());
    }

    @Test
    public void regionChosenInSettingsIsKeptAndSentToTheServer() throws Exception {
        AppHost.signIn(AppHost.MEMBER_PHONE);
        SeaHelpActivity activity = (SeaHelpActivity) AppHost.launch();
        Fragment settings = Screens.open(activity, R.id.nav_settings);

        // Item 2 of the region dialog's list must reach the server as BALTIC. Each wait round
        // fetches the backend's copy of the user.
        settings.getView().findViewById(R.id.SettingsRegion).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(2);
        AppHost.idleUntil(() -> "BALTIC".equals(AppHost.serverUser().optString("current_region")));

        // The singletons are cleared again, so the BalticSea read back here comes from state
        // outside them.
        AppHost.backend();
        assertEquals(LocationName.BalticSea, LocationManager.getInstance().getLocation());
    }

    @Test
    public void newsShowsThePageOfTheChosenLanguageOrTheOfflineText() {
        SeaHelpActivity activity = (SeaHelpActivity) AppHost.launch();
        WebView page = Screens.open(activity, R.id.nav_news).getView().findViewById(R.id.web_view);
        // With English the page loads with a language segment in its path. After German is set, it
        // loads without one.
        assertEquals("http://www.marine-news.example/en/magazine-all-posts/", shadowOf(page).getLastLoadedUrl());

        SeaHelpDataManager.getInstance().setNewsLang("de");
        page = Screens.open(activity, R.id.nav_news).getView().findViewById(R.id.web_view);
        assertEquals("http://www.marine-news.example/magazine-all-posts/", shadowOf(page).getLastLoadedUrl());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network so it can be put back after the offline check.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, a freshly opened news screen shows the offline text instead of
        // the page.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        View news = Screens.open(activity, R.id.nav_news).getView();
        TextView offline = news.findViewById(R.id.no_internet_connection);
        assertTrue(offline.isShown());

        // The network comes back: the page loads and replaces the offline text.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The activity passes the network change on to the shown fragment. The shadow WebView
        // loads nothing, so the test finishes the load itself with onPageFinished, after which the
        // page shows and the offline text hides.
        activity.sendNetworkUpdateToFragment();
        WebView reloaded = news.findViewById(R.id.web_view);
        shadowOf(reloaded).getWebViewClient().onPageFinished(reloaded, shadowOf(reloaded).getLastLoadedUrl());
        assertTrue(reloaded.isShown());
        assertFalse(offline.isShown());
    }

    @Test
    public void aScreenRestoredByTheSystemStaysAndItsDialogsOpen() {
        // setup takes the activity through create, start and resume. recreate then destroys it and
        // builds a new one from the saved state.
        ActivityController<SeaHelpActivity> controller = Robolectric.buildActivity(SeaHelpActivity.class).setup();
        Screens.open(controller.get(), R.id.nav_settings);

        controller.recreate();
        Fragment settings = Screens.shown(controller.get());
        assertEquals(SettingsFragment.class, settings.getClass());
        // The restored fragment has its listener again. The region row is clicked to show that its
        // dialog still opens.
        assertNotNull(((FragmentWrapper) settings).listener);
        settings.getView().findViewById(R.id.SettingsRegion).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pushMessageBecomesANotificationAndANewTokenReachesTheServer() {
        // Sign-in comes first so that the service has a user token, which the token upload needs.
        AppHost.signIn(AppHost.MEMBER_PHONE);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        // Title and body come as data fields, and they still end up as exactly one shown
        // notification with that title.
        service.onMessageReceived(new RemoteMessage.Builder("seahelp").addData("title", "Bora warning").addData("body", "Strong bora tonight").build());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Bora warning", shadowOf(shown.get(0)).getContentTitle());

        // The new token is stored locally at once. Reaching the server is asynchronous, so the
        // test polls the backend's user until fcm_token matches.
        service.onNewToken("token-42");
        assertEquals("token-42", SeaHelpDataManager.getToken(service));
        AppHost.idleUntil(() -> "token-42".equals(AppHost.serverUser().optString("fcm_token")));
    }

    @Test
    public void gpsTurnedOffShowsTheBannerThatOpensTheLocationSettings() {
        // The location permission is granted and the GPS provider disabled before the activity
        // starts, so the banner is shown from creation.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager gps = (android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        SeaHelpActivity activity = Robolectric.buildActivity(SeaHelpActivity.class).setup().get();

        TextView banner = activity.findViewById(R.id.error_messages);
        assertEquals(activity.getString(R.string.no_gps), banner.getText().toString());
        banner.performClick();
        // Tapping the banner opens the system's location settings.
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void notificationPermissionIsExplainedBeforeItIsAskedAgain() {
        // With the rationale flag set, the activity explains before it asks. This AlertDialog is
        // the AppCompat one, unlike the framework dialog in the region test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        SeaHelpActivity activity = Robolectric.buildActivity(SeaHelpActivity.class).setup().get();

        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.Notifications_racionale_msg), ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets any work queued by the click run before the last permission request is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void ratingIsAskedEveryFifthStartUntilAnswered() {
        // Each round clears the singletons and builds a fresh activity, as a new start would. Only
        // the fifth shows a dialog, so the start count survives the clearing.
        for (int start = 1; start <= 5; start++) {
            AppHost.backend();
            Robolectric.buildActivity(SeaHelpActivity.class).setup();
            assertEquals(start == 5, ShadowDialog.getLatestDialog() != null);
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button answers the prompt. reset forgets that dialog, so the null below
        // means none of starts six to ten asked again.
        ShadowDialog.reset();
        for (int start = 6; start <= 10; start++) {
            AppHost.backend();
            Robolectric.buildActivity(SeaHelpActivity.class).setup();
        }
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
