/*
 * Main screen of the app: a navigation drawer whose items swap one fragment into R.id.container,
 * and the activity forwards GPS, network and location-setting changes to that fragment when it is
 * a FragmentWrapper. Location comes from two sources: the platform LocationManager, watched for
 * the GPS provider being switched on or off to toggle a banner, and a GoogleApiClient fused stream
 * whose fixes go to the app's own LocationManager singleton and to the fragment. onCreate builds
 * the client when location updates are wanted, onResume connects it and starts both sources,
 * onPause stops them, onStop disconnects and onDestroy releases the rest. Permission answers for
 * location and calls arrive in onRequestPermissionsResult and set static flags that other code
 * reads through static helpers. The activity also starts the membership and purchase flows,
 * registers the device token and region with the server, and draws badges on drawer items for
 * unread notifications and unpaid invoices.
 */
package evverio.seahelp;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import evverio.seahelp.analytics.AnalyticsUtils;
import evverio.seahelp.data.SeaHelpDataManager;
import evverio.seahelp.data.UserManager;
import evverio.seahelp.dialogs.RatingDialog;
import evverio.seahelp.dialogs.RatingUtils;
import evverio.seahelp.enums.LocationName;
import evverio.seahelp.enums.WeatherType;
import evverio.seahelp.firebase.MyFirebaseMessagingService;
import evverio.seahelp.gasstations.GasStationsFragment;
import evverio.seahelp.info.fragment.InfoFragment;
import evverio.seahelp.info.purchasewizard.P1_PurchaseMembershipActivity;
import evverio.seahelp.info.userwizard.P1_BecomeMemberActivity;
import evverio.seahelp.news.NewsListFragment;
import evverio.seahelp.notifications.NotificationFragment;
import evverio.seahelp.server.SHServer_Singleton;
import evverio.seahelp.utils.DialogUtils;
import evverio.seahelp.weather.WeatherFragment;
import evverio.seahelp.weather.WeatherPageFragment;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own drawer listener, Play services connection callback and fused LocationListener,
 * so buildGoogleApiClient and startLocationUpdates register this instance.
 */
public class SeaHelpActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    TextView tvnotifications;

    /**
     * Platform location service; it is looked up again in both startLocationManager and
     * stopLocationManager, so either can run first.
     */
    private LocationManager locationManager;
    /**
     * Set in startLocationManager and nulled in stopLocationManager, which first removes it from
     * locationManager.
     */
    private android.location.LocationListener locationListener;

    /**
     * Request codes that onRequestPermissionsResult uses to tell a location answer from a call
     * answer, so the two values must differ.
     */
    private static final int REQUEST_LOCATION_ACCESS = 9021;
    private static final int REQUEST_CALL_ACCESS = 9022;
    /**
     * Used by askNotificationPermission for POST_NOTIFICATIONS; as a field initializer it is
     * registered before the activity starts, which registerForActivityResult requires.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> isGranted.booleanValue()) ;

    private Toolbar toolbar;


    //  Google play services
    protected static final String REQUESTING_LOCATION_UPDATES_KEY = "requesting-location-updates-key";
    protected static final String LOCATION_KEY = "location-key";
    protected static final String LAST_UPDATED_TIME_STRING_KEY = "last-updated-time-string-key";
    /**
     * The fastest interval is derived as half the normal one: 40000 / 2 = 20000 ms.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 40000;
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    /**
     * Null until buildGoogleApiClient runs, which onCreate does only when
     * mRequestingLocationUpdates is true.
     */
    protected GoogleApiClient mGoogleApiClient;
    protected LocationRequest mLocationRequest;
    protected Location mCurrentLocation;
    /**
     * Boxed flag read by unboxing in every lifecycle method; onCreate assigns it from the
     * "gps_enabled" preference before any of them can run.
     */
    protected Boolean mRequestingLocationUpdates;
    protected String mLastUpdateTime;
    /**
     * Static, so the flags are shared by every instance of this activity; the shown code only ever
     * assigns true to them.
     */
    private static boolean HAS_LOCATION_PERMISSION;
    private static boolean HAS_CALL_PERMISSION;
    /**
     * Created in onCreate on the main thread and used for the delayed retry of
     * startLocationUpdates after a location grant.
     */
    private Handler mHandler;


    /**
     * Activity-private preferences holding the FIRST_RUN and WELCOME_CLICKED flags.
     */
    private SharedPreferences sharedPrefs;
    private SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceChangeListener;
    protected static final String WELCOME_CLICKED = "evverio.seahelp.welcomeClicked";
    protected static final String FIRST_RUN = "evverio.seahelp.firstRun";

    private static final String TAG = SeaHelpActivity.class.getSimpleName();

    /**
     * Used to store the last screen title.
     */
    private CharSequence mTitle;
    private NavigationView navigationView;

    public static final String SHARED_PREFS = "evverio.seahelp.SharedPrefs";

    /**
     * Intent extra key that onCreate reads; the membership screen opens when its value prints as
     * "true".
     */
    public static String EXTRA_OPEN_MEMBERS = "EXTRA_OPEN_MEMBERS";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();

        Bundle intExtras = getIntent().getExtras();

        // Topic subscription and analytics user properties are set on every creation, including
        // after a rotation.
        MyFirebaseMessagingService.subscribeToSeaHelpTopics();

        // Records the selected region key, the news language and the device language as analytics
        // user properties.
        AnalyticsUtils.setUserProperty("region", evverio.seahelp.data.LocationManager.getInstance().getLocation().getKey());
        AnalyticsUtils.setUserProperty("newsLanguage", SeaHelpDataManager.getInstance().getNewsLang());
        AnalyticsUtils.setUserProperty("language", Locale.getDefault().getLanguage());



        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_sea_help);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer; syncState makes the icon match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);



        SensorManager mySensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);

        boolean isCompassAvailable = false;
        // Looks for a sensor of type TYPE_ORIENTATION and stops at the first match; the sensor
        // list is fetched again on each pass.
        for(int i=0;i<mySensorManager.getSensorList(Sensor.TYPE_ALL).size();i++){

            if(mySensorManager.getSensorList(Sensor.TYPE_ALL).get(i).getType() == Sensor.TYPE_ORIENTATION){

                isCompassAvailable = true;
                //  We have a compass sensor!
                break;
            }

        }

        // Without such a sensor the Compass drawer item is hidden, so CompassFragment can't be
        // opened from the menu.
        if (!isCompassAvailable) {

            navigationView.getMenu().findItem(R.id.nav_compass).setVisible(false);
        }


        // A loaded user already has membership, so the "become member" button is hidden both in
        // the header view and in the static header.
        if(UserManager.getInstance().isUserLoaded()) {

            navigationView.getHeaderView(0).findViewById(R.id.membebut).setVisibility(View.GONE);
            navigationView.findViewById(R.id.statichead).findViewById(R.id.membebut).setVisibility(View.GONE);
        }


        // preferences:
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String area = sharedPreferences.getString("seahelp_area", "Automatic");
        // Location updates default to on when the user has never changed the preference.
        boolean useGPS = sharedPreferences.getBoolean("gps_enabled", true);
        mRequestingLocationUpdates = useGPS;




        // Location permission is asked only when GPS use is enabled in the preferences.
        if(useGPS) {

            askForLocationPermission(this);

        }

        // Reset before the bundle is read, so a saved value overrides this empty one.
        mLastUpdateTime = "";

        // Update values using data stored in the Bundle.
        updateValuesFromBundle(savedInstanceState);



        // Paired with unregisterReceiver in onDestroy; each connectivity change is passed to the
        // current fragment.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(mNetworkStateReceiver, filter);



        // Success hides the Play services banner and the three failure codes show it; any other
        // code leaves the banner as the layout has it.
        int googlePlayAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        switch (googlePlayAvailable) {
            case ConnectionResult.SUCCESS:
                googlePlayServicesAvailable();
                break;
            case ConnectionResult.SERVICE_MISSING:
                showGooglePlayServicesNotAvailable();
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                showGooglePlayServicesNotAvailable();
                break;
            case ConnectionResult.SERVICE_DISABLED:
                showGooglePlayServicesNotAvailable();
                break;

        }

        if (evverio.seahelp.data.LocationManager.getInstance().getSelectedLocation() == LocationName.Automatic) {

            showAreaNotSelected();
        }

        // The client is not connected here; onResume connects it and onConnected starts updates.
        if (mRequestingLocationUpdates) {
            // Kick off the process of building a GoogleApiClient and requesting the LocationServices
            // API.
            buildGoogleApiClient();
        }

        //Check if it first run:
        sharedPrefs = getPreferences(Activity.MODE_PRIVATE);

        // A missing key reads as true, so a fresh install counts as a first run.
        boolean firstRun = sharedPrefs.getBoolean(FIRST_RUN, true);

        if (firstRun) {

            // commit writes synchronously, so the flag is stored before the first screen opens.
            sharedPrefs.edit().putBoolean(FIRST_RUN, false).commit();

            NavigationView navView = findViewById(R.id.nav_view);
            // Opens the drawer's first menu item as the starting screen.
            onNavigationItemSelected(navView.getMenu().getItem(0));
        }
        // A screen that the system restored, after a rotation for example, stays; it only gets its
        // call listener again, which onNavigationItemSelected hands to new screens.
        else if (savedInstanceState != null && getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentWrapper) {

            ((FragmentWrapper) getSupportFragmentManager().findFragmentById(R.id.container)).setListener(this::callPhoneAndAskPermission);
        }
        else {

            boolean userSelectedWelcome = sharedPrefs.getBoolean(WELCOME_CLICKED, false);

            if (userSelectedWelcome) {

                NavigationView navView = findViewById(R.id.nav_view);
                onNavigationItemSelected(navView.getMenu().getItem(0));

            }
            else {

                NavigationView navView = findViewById(R.id.nav_view);
                onNavigationItemSelected(navView.getMenu().getItem(0));
            }
        }



        //Check if should open rate dialog:
        RatingUtils.increaseRunNumber(this);

        if (RatingUtils.shouldRateDialogBeShown(this)) {

            RatingDialog.showRatingDialog(this);
        }

            SharedPreferences settings = getSharedPreferences("sis.si.seahelp", Context.MODE_PRIVATE);
            String infoKey = settings.getString("sis.si.seahelp.info_name", null);


        // Starts a server fetch of notifications; the unread count feeds the drawer badge drawn in
        // initializeCountDrawer.
        SeaHelpDataManager.getInstance().getNotificationsFromServer();

        // Missing extras or a missing key throw a NullPointerException, which is swallowed, so the
        // current screen stays. toString lets both a Boolean true and the string "true" match.
        // Runs after the first screen is chosen, so the membership screen replaces it. A screen
        // restored by the system is kept here too.
        try {

            Object gotoMembers = getIntent().getExtras().get(EXTRA_OPEN_MEMBERS);
            if (savedInstanceState == null && gotoMembers.toString().equals("true")) {

                openMemberships();
            }
        }
        catch (Exception e) {

            //squash
        }

        // Runs on every creation; askNotificationPermission itself skips older platforms and
        // already granted cases.
        askNotificationPermission();


        // Registers the push token and region with the server; the response refreshes user data
        // and the drawer items.
        sendUserDataToServer();
    }

    /**
     * Shows InfoFragment created with 1, hands it the dial listener so its call buttons work, and
     * closes the drawer.
     */
    private void openMemberships() {

        FragmentManager fragmentManager = getSupportFragmentManager();

        InfoFragment fragment = InfoFragment.newInstance(1);
        fragment.setListener(this::callPhoneAndAskPermission);

        // Add the new Fragment:
        FragmentTransaction transaction = fragmentManager.beginTransaction();


        // replace without addToBackStack, so the back button does not return to the screen shown
        // before.
        transaction.replace(R.id.container, fragment);

        // If no back stack requested, Commit the transaction.
        transaction.commit();

        // close navigation drawer
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
    }

    /**
     * The welcome screen's button records WELCOME_CLICKED and then opens the first drawer item
     * through the normal navigation path.
     */
    private WelcomeFragment getWelcomeFragment() {

            WelcomeFragment rval = new WelcomeFragment();
            rval.setListener(new WelcomeFragment.GoToFormListener() {
                @Override
                public void goToForm() {

                    // commit writes synchronously, so the choice is stored before navigation
                    // replaces this fragment.
                    sharedPrefs.edit().putBoolean(WELCOME_CLICKED, true).commit();
                    onNavigationItemSelected(navigationView.getMenu().getItem(0));
                }
            });

        return rval;
    }

    /**
     * Puts a fresh welcome screen into the container, replacing whatever was there, without a back
     * stack entry.
     */
    private void showWelcomeFragment() {

        WelcomeFragment fragment = getWelcomeFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Shows a cancelable dialog with the given title and message; its single OK button just
     * dismisses it.
     */
    private void createAlert(String title, String msg)
    {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(msg).setTitle(title);
        builder1.setCancelable(true)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }


    /**
     * Safe to call when startLocationManager never ran, since removeUpdates is skipped while the
     * listener is null.
     */
    private void stopLocationManager() {

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }

        locationListener = null;
    }


    /**
     * Watches the GPS provider only for being switched on or off; the fixes themselves come from
     * the fused API in onLocationChanged.
     */
    private void startLocationManager() {

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListener = new android.location.LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {
                // Only the GPS provider matters; enabling another provider changes nothing.
                if (provider.equals(LocationManager.GPS_PROVIDER)) {

                    gpsJustGotAvailable();
                }
            }

            @Override
            public void onProviderDisabled(String provider) {

                if (provider.equals(LocationManager.GPS_PROVIDER)) {
                    showGPSNotAvailableButton();
                    // A null location tells the fragment that GPS data is no longer available.
                    sendGpsUpdateToFragment(null);
                }
            }
        };

        // Without fine or coarse location permission the method returns before registering, so no
        // GPS banner is shown or hidden on this pass.
        if (ActivityCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        // Minimum spacing of 10000 ms and 10000 m between platform fixes, which this listener
        // ignores anyway.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10000, locationListener);

        // Provider callbacks fire only on changes, so the current state is read once here to set
        // the banner right away.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            //GPS not enabled
            showGPSNotAvailableButton();
            sendGpsUpdateToFragment(null);
        }
        else {

            gpsJustGotAvailable();
        }
    }


    /**
     * Public with a View argument so a layout can bind it as a click handler; it is also called
     * from the drawer for users who aren't loaded.
     */
    public void BecomeMember(View v) {

        if (!SeaHelpApplication.isNetworkConnected()) {

            Toast.makeText(this, getString(R.string.No_internet_connection_), Toast.LENGTH_LONG).show();
            return;
        }
        Intent i = new Intent(this, P1_BecomeMemberActivity.class);

        startActivity(i);
    }

    /**
     * Counts a network that is still connecting as online; with no active network
     * getActiveNetworkInfo gives null and the result is false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    /**
     * Disconnecting here is undone by onResume, which reconnects the client when it is not
     * connected.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mRequestingLocationUpdates) {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed, and the same press is still passed on to the fragment below.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }

        // Let the fragment handle the back press.
        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment fr = fragmentManager.findFragmentById(R.id.container);

        // super, which can finish the activity, runs only when a FragmentWrapper declines the
        // press; with no fragment or another fragment type the press is consumed.
        if (fr != null && fr instanceof FragmentWrapper) {

            boolean handled = ((FragmentWrapper)fr).onBackPressed();

            if (!handled) {

                super.onBackPressed();
            }
        }
    }


    public void showAreaNotSelected() {

        TextView error_messages_area = findViewById(R.id.error_messages_area);


    }

    public void hideAreaNotSelected() {

        TextView error_messages_area = findViewById(R.id.error_messages_area);
        error_messages_area.setVisibility(View.GONE);
    }

    /**
     * Shows the Play services banner with the update message; googlePlayServicesAvailable hides it
     * again.
     */
    public void showGooglePlayServicesNotAvailable() {

        TextView google_play_error = findViewById(R.id.error_messages_services);
        google_play_error.setVisibility(View.VISIBLE);
        google_play_error.setText(getString(R.string.update_google_pay));
    }

    public void googlePlayServicesAvailable() {

        TextView google_play_error = findViewById(R.id.error_messages_services);
        google_play_error.setVisibility(View.GONE);
    }

    /**
     * error_messages is shared with showNetworkNotAvailableButton, so whichever ran last sets its
     * text.
     */
    public void showGPSNotAvailableButton() {

        TextView error_messages = findViewById(R.id.error_messages);
        error_messages.setVisibility(View.VISIBLE);
        error_messages.setText(getString(R.string.no_gps));
    }

    /**
     * Hides the shared banner whatever text it holds, including a network message.
     */
    public void gpsJustGotAvailable() {

        TextView error_messages = findViewById(R.id.error_messages);
        error_messages.setVisibility(View.GONE);
    }

    /**
     * Shows the network message in the same TextView the GPS banner uses.
     */
    public void showNetworkNotAvailableButton() {

        TextView error_messages = findViewById(R.id.error_messages);
        error_messages.setVisibility(View.VISIBLE);
        error_messages.setText(getString(R.string.No_internet_connection_));
    }

    /**
     * Layout click handler that opens the system location settings screen.
     */
    public void openGPSSettings(View v) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    /**
     * Opens the Play Store page for Google Play services; when no app handles market: links a
     * short toast is shown.
     */
    public void openUpdatePlayServices(View v) {
        final String appPackageName = "com.google.android.gms";
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            Toast.makeText(this, "Cannot find Play store!", Toast.LENGTH_SHORT).show();
        }
    }
    public void openSettings(View v) {

        Intent i = new Intent(this, SettingsActivity.class);
        startActivity(i);
    }

    /**
     * Passes a fix, or null for lost GPS, to the current fragment if it is a FragmentWrapper;
     * other fragments get nothing.
     */
    public void sendGpsUpdateToFragment(Location location) {

        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment fr = fragmentManager.findFragmentById(R.id.container);

        if (fr != null && fr instanceof FragmentWrapper) {

            ((FragmentWrapper)fr).updateGPSData(location);
        }
    }


    /**
     * Tells a FragmentWrapper in the container that the location setting changed.
     */
    public void sendLocationUpdateToFragment() {

        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment fr = fragmentManager.findFragmentById(R.id.container);

        if (fr != null && fr instanceof FragmentWrapper) {

            ((FragmentWrapper)fr).locationSettingUpdated();
        }
    }

    /**
     * Called by the connectivity receiver; sends the current isOnline result so the fragment sees
     * the state at the time of the broadcast.
     */
    public void sendNetworkUpdateToFragment() {

        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment fr = fragmentManager.findFragmentById(R.id.container);

        if (fr != null && fr instanceof FragmentWrapper) {

            ((FragmentWrapper)fr).updateNetworkState(isOnline());
        }
    }

    /**
     * Passes the number straight on to callPhone; it is the listener handed to every fragment for
     * call buttons.
     */
    private void callPhoneAndAskPermission(String phoneNumber) {

        callPhone(phoneNumber);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and leaves the user to place the
     * call, so it needs no CALL_PHONE permission.
     */
    private void callPhone(String phoneNumber) {

        String url = "tel:" + phoneNumber;
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stop location updates to save battery, but don't disconnect the GoogleApiClient object.
        if (mRequestingLocationUpdates) {
            stopLocationUpdates();
        }

        // Runs whatever the preference says; stopLocationManager does nothing harmful when no
        // listener was registered.
        stopLocationManager();
    }


    /**
     * Dereferences mGoogleApiClient, so callers may call it only when the client was built;
     * onPause and onDestroy check mRequestingLocationUpdates, the same flag under which onCreate
     * builds it.
     */
    protected void stopLocationUpdates() {
        // It is a good practice to remove location requests when the activity is in a paused or
        // stopped state. Doing so helps battery performance and is especially
        // recommended in applications that request frequent location updates.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }


    /**
     * Values are stored before super; mCurrentLocation may be null, which putParcelable accepts.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean(REQUESTING_LOCATION_UPDATES_KEY, mRequestingLocationUpdates);
        savedInstanceState.putParcelable(LOCATION_KEY, mCurrentLocation);
        savedInstanceState.putString(LAST_UPDATED_TIME_STRING_KEY, mLastUpdateTime);

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Each field is restored only when its key is present, so missing keys leave the values
     * onCreate set.
     */
    private void updateValuesFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        if (savedInstanceState.keySet() == null) {

            return;
        }

        // Update the value of mRequestingLocationUpdates from the Bundle.
        if (savedInstanceState.keySet().contains(REQUESTING_LOCATION_UPDATES_KEY)) {
            mRequestingLocationUpdates = savedInstanceState.getBoolean(
                    REQUESTING_LOCATION_UPDATES_KEY);
        }

        // Update the value of mCurrentLocation from the Bundle.
        if (savedInstanceState.keySet().contains(LOCATION_KEY)) {
            mCurrentLocation = savedInstanceState.getParcelable(LOCATION_KEY);
        }

        // Update the value of mLastUpdateTime from the Bundle.
        if (savedInstanceState.keySet().contains(LAST_UPDATED_TIME_STRING_KEY)) {
            mLastUpdateTime = savedInstanceState.getString(LAST_UPDATED_TIME_STRING_KEY);
        }
    }



    private void checkWeatherReports() {

        Log.e(TAG, "check weather reports");

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        calendar.add(Calendar.DAY_OF_YEAR, -1);
        calendar.getTime();
    }

    /**
     * The request is asynchronous, so the return value is the flag as it stands now; on a first
     * call without permission it is false unless an earlier grant set it.
     */
    public static boolean askForPhone(Activity activity) {

        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {


            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.CALL_PHONE)) {

                // Both branches send the same request; the answer reaches the given activity's
                // onRequestPermissionsResult under REQUEST_CALL_ACCESS.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.CALL_PHONE},
                        REQUEST_CALL_ACCESS);

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.CALL_PHONE},
                        REQUEST_CALL_ACCESS);
            }
        }
        else {

            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {

                HAS_CALL_PERMISSION = true;
            }
        }

        return HAS_CALL_PERMISSION;
    }

    /**
     * Asks for fine location only; when it is already granted the static flag is set at once,
     * otherwise the answer arrives later in onRequestPermissionsResult.
     */
    public static void askForLocationPermission(Activity activity) {

        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {


            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_LOCATION_ACCESS);

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_LOCATION_ACCESS);
            }
        }
        else {

            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                HAS_LOCATION_PERMISSION = true;
            }
        }
    }

    /**
     * Reports the static flag, which becomes true only through askForLocationPermission or a grant
     * seen in onRequestPermissionsResult.
     */
    public static boolean hasAccessToLocation() {
        return HAS_LOCATION_PERMISSION;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial or a cancelled request leaves both static flags unchanged.
        switch (requestCode) {
            case REQUEST_LOCATION_ACCESS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, start the location updates.
                    HAS_LOCATION_PERMISSION = true;

                    // If the client is not built or not connected yet, one retry runs after 500 ms.
                    // startLocationUpdates rechecks the permission and catches the failure if the
                    // client is still missing or unconnected.
                    if (mGoogleApiClient != null && mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {

                        startLocationUpdates();
                        Log.d("startLocationUpdates", " SUCCESFULL");
                    }
                    else {

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startLocationUpdates();

                                Log.d("mHandler", " LocationUpdates postDelayed");
                            }
                        }, 500);
                    }
                }
                return;
            }

            case REQUEST_CALL_ACCESS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, run the queued call.
                    HAS_CALL_PERMISSION = true;

                    // Runs the first queued call and then empties the queue, so any further
                    // entries are dropped.
                    if (phoneQueue.size() > 0) {
                        phoneQueue.get(0).run();
                        phoneQueue.clear();
                    }
                }
                return;
            }
        }
    }

    /**
     * Exact, case-sensitive match against the five codes: "de" gives "de", while "DE", "de_AT" or
     * null all give "en".
     */
    public static String getLanguage(String language) {

        if (supportedLanguages.contains(language)) {

            return language;
        }

        return "en";
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the unread-notification badge each time the screen returns.
        initializeCountDrawer(false);

        if (mRequestingLocationUpdates) {
            // Paired with stopLocationManager in onPause, so the platform listener is registered
            // again on each resume.
            startLocationManager();
            // Returning here also skips the weather check and the menu and configuration refresh
            // below.
            if (mGoogleApiClient == null)
                return;

            if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
                startLocationUpdates();
            }
            else if (!mGoogleApiClient.isConnected() && mRequestingLocationUpdates){

                // connect is asynchronous; updates start later from onConnected.
                mGoogleApiClient.connect();
            }
        }

        checkWeatherReports();

        refreshMenuItems();

        refreshAppConfiguration();
    }

    @Override
    protected void onDestroy() {

        // Paired with registerReceiver in onCreate, which always runs first.
        unregisterReceiver(mNetworkStateReceiver);

        if (mRequestingLocationUpdates) {
            stopLocationUpdates();

            if (mGoogleApiClient != null &&mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }

            stopLocationManager();
        }

        super.onDestroy();
    }

    /**
     * Asks for high-accuracy fixes every 1000 ms; a fastest interval of 0 accepts fixes as fast as
     * any source delivers them.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(0);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Reads the last known location only when none was restored from the bundle; getLastLocation
     * may itself return null.
     */
    @Override
    public void onConnected(Bundle bundle) {

        if (mCurrentLocation == null) {
            // Without fine or coarse permission the method returns before starting updates; the
            // delayed retry after a grant starts them instead.
            if (ActivityCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                return;
            }
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }

        if (mRequestingLocationUpdates) {
            startLocationUpdates();
        }

    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "Connection suspended");
    }

    /**
     * Accepts either fine or coarse permission; a missing permission returns quietly instead of
     * throwing.
     */
    protected void startLocationUpdates() {

        if (ActivityCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }

        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        } catch (Exception e) {
              e.printStackTrace();
        }

    }

    /**
     * Builds the client without connecting it and creates the location request, so
     * mLocationRequest exists whenever the client does.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        createLocationRequest();
    }

    /**
     * Maps section numbers 1 to 10 to drawer titles; any other number leaves mTitle unchanged.
     */
    public void onSectionAttached(int number) {
        switch (number) {
            case 1:
                mTitle = getString(R.string.SeaHelp);
                break;
            case 2:
                mTitle = getString(R.string.News);
                break;
            case 3:
                mTitle = getString(R.string.Notifications);
                break;
            case 4:
                mTitle = getString(R.string.GPS);
                break;
            case 5:
                mTitle = getString(R.string.Compass);
                break;
            case 6:
                mTitle = getString(R.string.Gas_stations);
                break;
            case 7:
                mTitle = getString(R.string.Weather);
                break;
            case 8:
                mTitle = getString(R.string.Tides);
                break;
            case 9:
                mTitle = getString(R.string.Nautic_chart);
                break;
            case 10:
                mTitle = getString(R.string.User_info);
                break;
        }
    }

    /**
     * Layout click handler that only shows a toast.
     */
    public void callHelp(View v) {

        Toast.makeText(this, "CALL HELP!!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Runnables waiting for the CALL_PHONE grant; onRequestPermissionsResult runs the first and
     * clears the rest.
     */
    private List<Runnable> phoneQueue = new ArrayList<>();

    /**
     * Fixed, unmodifiable set of language codes that getLanguage accepts.
     */
    private static List<String> supportedLanguages;
    static {

        List<String> list = new ArrayList<String>();
        list.add("en");
        list.add("de");
        list.add("it");
        list.add("hr");
        list.add("sl");

        supportedLanguages = Collections.unmodifiableList(list);
    }

    /**
     * Starts a server refresh of app configuration; only a successful configuration result
     * refreshes the drawer, the other results are ignored.
     */
    private void refreshAppConfiguration() {

        SeaHelpDataManager.getInstance(this).updateAppConfigurationData(this, new SeaHelpDataManager.AppConfigurationDataListener() {
            @Override
            public void resultGasStationOK() {

            }

            @Override
            public void resultPoiOK() {

            }

            @Override
            public void resultBridgesOK() {

            }

            @Override
            public void resultAppConfigOK() {

                refreshMenuItems();
            }

            @Override
            public void resultError(String errorResponse) {

            }
        });
    }

    /**
     * The My Sea item is shown only when its URL is configured; the null check covers a menu
     * without that item.
     */
    private void refreshMenuItems() {

        MenuItem mySeaItem = navigationView.getMenu().findItem(R.id.nav_mysea);

        if (mySeaItem != null) {

            if (SeaHelpDataManager.getInstance().isMySeaUrlSet()) {

                mySeaItem.setVisible(true);
            } else {

                mySeaItem.setVisible(false);
            }
        }

        initializeUserInfoMenuWarning();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sea_help, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The settings action opens SettingsActivity and returns true to consume the click; other
     * items go to the default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {

            startActivity(new Intent(this, SettingsActivity.class));

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fused location callback; the fix is stored in the app-wide location singleton before the
     * fragment sees it.
     */
    @Override
    public void onLocationChanged(Location location) {

        evverio.seahelp.data.LocationManager.getInstance().setLastLocation(location);

        sendGpsUpdateToFragment(location);
    }

    /**
     * Initialized with the activity object, so it exists before onCreate registers it.
     */
    private final BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context ctx, Intent intent) {
            sendNetworkUpdateToFragment();
        }
    } ;

    /**
     * With checkOnly the plain title is restored and the data manager is asked to check
     * notifications; otherwise the unread count is drawn as a badge.
     */
    public void initializeCountDrawer(boolean checkOnly) {

        NavigationView navigationView = findViewById(R.id.nav_view);

        MenuItem myMenuItem = navigationView.getMenu().findItem(R.id.nav_notifications);


        if (checkOnly) {

            myMenuItem.setTitle(getResources().getString(R.string.Notifications));

            SeaHelpDataManager.getInstance().checkNot();
            return;
        }

        String notificationsLocalized = getResources().getString(R.string.Notifications);
        int numberOfNotReaded = SeaHelpDataManager.getInstance().getNumNot();
        // With no unread notifications the title is left as it is.
        if (numberOfNotReaded == 0) {
            return;
        }
        String numberOfNot = Integer.toString(numberOfNotReaded);
        // For 5 unread the suffix is nine spaces followed by "5 ", and the badge covers the last
        // three characters " 5 ".
        String broj = "         " + numberOfNot + " ";
        notificationsLocalized += broj;

        // Badge over the last three characters of the title
        SpannableString stringSpan = new SpannableString(notificationsLocalized);
        stringSpan.setSpan(new RoundedBackgroundSpan(Color.RED, Color.WHITE), notificationsLocalized.length() - 3, notificationsLocalized.length(), 0);
        myMenuItem.setTitle(stringSpan);
    }

    /**
     * Adds a red "!" badge to the profile item while the user has unpaid invoices and restores the
     * plain title otherwise.
     */
    public void initializeUserInfoMenuWarning() {

        NavigationView navigationView = findViewById(R.id.nav_view);

        MenuItem myMenuItem = navigationView.getMenu().findItem(R.id.nav_profile);

        String userInfoLocalized = getString(R.string.User_info);

        if (UserManager.getInstance().getUnpaidInvoicesBool()) {

            String broj = "   !  ";
            // Titles of 18 characters or fewer get two more spaces of padding; both suffixes end
            // in the same five characters, two spaces, "!" and two spaces, which the badge covers.
            if (userInfoLocalized.length() > 18) {

                userInfoLocalized += broj;
            }
            else {

                broj = "     !  ";
                // For a 9-character title the suffix is 8 characters, giving 17 in all and a badge
                // from index 12 to 17.
                userInfoLocalized += broj;
            }


            // Badge over the last five characters of the title
            SpannableString stringSpan = new SpannableString(userInfoLocalized);
            stringSpan.setSpan(new RoundedBackgroundSpan(Color.RED, Color.WHITE), userInfoLocalized.length() - 5, userInfoLocalized.length(), 0);
            myMenuItem.setTitle(stringSpan);
        }
        else {

            myMenuItem.setTitle(userInfoLocalized);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Refer to the javadoc for ConnectionResult to see what error codes might
        // be returned in onConnectionFailed.
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " +
                connectionResult.getErrorCode());
    }



    /**
     * Called both by drawer clicks and directly by onCreate and the welcome screen to open a
     * screen.
     */
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Returning false leaves this item unselected and keeps the current screen.
        if (id == R.id.invisible) {

            //squash
            return false;
        }

        FragmentWrapper newFragment = null;

        if (id == R.id.nav_notifications) {

            AnalyticsUtils.sendScreen(this, "sh_tvnotifications");
            newFragment = NotificationFragment.newInstance(1, this);

            // Opening notifications clears the badge and asks the data manager to check
            // notifications.
            initializeCountDrawer(true);
        }
        else if (id == R.id.nav_tides) {

            AnalyticsUtils.sendScreen(this, "sh_tides");
            newFragment = WeatherPageFragment.newInstance(WeatherType.TIDES, 1);
        }
        else if (id == R.id.nav_weather) {

            AnalyticsUtils.sendScreen(this, "sh_weather");
            newFragment = WeatherFragment.newInstance(1, this);
        }
        else if (id == R.id.nav_news) {

            AnalyticsUtils.sendScreen(this, "sh_news");
            newFragment = NewsListFragment.newInstance(1, this);
        }

        else if (id == R.id.nav_gps) {

            AnalyticsUtils.sendScreen(this, "sh_gps");
            newFragment = GPSFragment.newInstance(1);
        } else if (id == R.id.nav_map) {

            AnalyticsUtils.sendScreen(this, "sh_nautic");
            newFragment = MapFragment.newInstance(1);
        } else if (id == R.id.nav_gasstations) {

            AnalyticsUtils.sendScreen(this, "sh_gas");
            newFragment = GasStationsFragment.newInstance(1, this);
        } else if (id == R.id.nav_profile) {

            AnalyticsUtils.sendScreen(this, "sh_user");

            // A user who isn't loaded is sent to the become-member flow; newFragment stays null,
            // so the SOS screen below is shown behind it.
            if (UserManager.getInstance().isUserLoaded()) {

                newFragment = InfoFragment.newInstance(0);
            }
            else {

                BecomeMember(navigationView);
            }

        }

        else if (id == R.id.nav_insurance) {

            AnalyticsUtils.sendScreen(this, "sh_insurance");
            newFragment = InsuranceFragment.newInstance(1, this);
        }

        else if (id == R.id.nav_compass) {

            AnalyticsUtils.sendScreen(this, "sh_compass");
            newFragment = CompassFragment.newInstance(1, this);
        } else if (id == R.id.nav_mysea) {

            AnalyticsUtils.sendScreen(this, "sh_mysea");
            newFragment = MyseaFragment.newInstance(1, this);
        } else if (id == R.id.nav_seahelp) {

            AnalyticsUtils.sendScreen(this, "sh_sos");
            newFragment = SeaHelpFragment.newInstance(1, this);
        } else if (id == R.id.nav_settings) {

            AnalyticsUtils.sendScreen(this, "sh_settings");
            newFragment = SettingsFragment.newInstance(1, this);
        }

        // Unknown ids, and the profile item without a loaded user, fall back to the SOS screen.
        if (newFragment == null) {

            AnalyticsUtils.sendScreen(this, "sh_sos");
            newFragment = SeaHelpFragment.newInstance(1, this);
        }

        // Every new screen gets the dial listener, so call buttons inside fragments reach
        // callPhoneAndAskPermission.
        newFragment.setListener(new FragmentWrapper.FragmentCallback() {
            @Override
            public void callPhone(String phoneNumber) {

                callPhoneAndAskPermission(phoneNumber);
            }
        });
        // Unchecking the item keeps no drawer entry highlighted after navigation.
        item.setChecked(false);
        // replace without a back stack entry, so the back button does not step through earlier
        // screens.
        fragmentManager.beginTransaction().replace(R.id.container, newFragment).commit();


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);

        return true;
    }





    /**
     * Layout click handler; warns before a second purchase on the same day and otherwise opens the
     * purchase flow directly.
     */
    public void purchaseNewMembership(View v) {

        if (!SeaHelpApplication.isNetworkConnected()) {

            Toast.makeText(getApplicationContext(), getString(R.string.No_internet_connection_), Toast.LENGTH_SHORT).show();
            return;
        }

        if (hasUserBoughtToday()) {

            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(getString(R.string.__TODAY_PAYMENT__));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Intent i = new Intent(SeaHelpActivity.this, P1_PurchaseMembershipActivity.class);
                            startActivity(i);
                            dialog.dismiss();
                        }
                    });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            // Dialog buttons exist only after show, so they are restyled afterwards.
            alertDialog.show();

            Button yesBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button noBtn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            // The same layout params object is given to both buttons, so both get weight 10 and
            // equal width.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) yesBtn.getLayoutParams();
            layoutParams.weight = 10;
            yesBtn.setLayoutParams(layoutParams);
            yesBtn.setTextColor(Color.RED);
            noBtn.setLayoutParams(layoutParams);
            return;
        }



        Intent i = new Intent(this, P1_PurchaseMembershipActivity.class);
        startActivity(i);
    }


    /**
     * True as soon as any membership's latest_payment.payment_time falls on today's date; an empty
     * array gives false.
     */
    public boolean hasUserBoughtToday() {

        JSONArray memberships = UserManager.getInstance().getMemberships(); // get membership array

        for (int i = 0; i < memberships.length(); i++) {

            JSONObject membership = null;
            try {
                membership = memberships.getJSONObject(i);

                JSONObject lastPay = membership.getJSONObject("latest_payment");
                String payTimeString = lastPay.getString("payment_time");

                // DateTime.parse keeps the offset written in the string, so the payment day is
                // taken in that offset while today uses the device's default zone.
                DateTime payDateTime = DateTime.parse(payTimeString);

                LocalDate payedDay = payDateTime.toLocalDate();

                LocalDate today = new LocalDate();
                if (payedDay.equals(today)) {

                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }


    private void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED) {
                // FCM SDK (and your app) can post notifications.
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {


                // The rationale dialog asks only after OK; "No thanks" leaves the permission
                // unrequested until the next creation.
                DialogUtils.showAlertDialog(this, "", getString(R.string.Notifications_racionale_msg), getString(R.string.OK), getString(R.string.No__thanks), new DialogUtils.CustomAlertDialogListener() {
                    @Override
                    public void positiveClick() {

                        requestPermissionLauncher.launch(
                                Manifest.permission.POST_NOTIFICATIONS);
                    }

                    @Override
                    public void negativeClick() {
                        //squash
                    }
                });

            } else {

                // Directly ask for the permission
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

    /**
     * Sends the push token and the region code to the server; a failure is only logged.
     */
    private void sendUserDataToServer() {

        final SHServer_Singleton server = SHServer_Singleton.getInstance(getApplicationContext());

        String token = SeaHelpDataManager.getToken(getApplicationContext());
        String region = evverio.seahelp.data.LocationManager.getInstance().getLocation().getRegionCode();

        server.updateFirebaseToken_Region_Language(token, region, new SHServer_Singleton.RequestListener<JSONObject>() {
            @Override
            public void responseOk(JSONObject response) {



                Log.d(TAG, "SUCCESFULL" + response.toString());

                // The same response goes to both data managers before refreshMenuItems, which
                // reads the My Sea URL and the unpaid-invoice flag.
                SeaHelpDataManager.getInstance().setUserInfo(response);
                UserManager.getInstance().setUserdata(response);
                refreshMenuItems();

            }

            @Override
            public void responseFail(VolleyError error) {

                Log.d(TAG, "FAILED " + error.toString());
            }

            @Override
            public Response parseNetworkResponse(NetworkResponse response) {
                // The raw NetworkResponse is passed on as the result, with a cache entry built
                // from its headers.
                return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
            }
        }) ;
    }
}
