/*
 * Sets up the app process once at start-up. It installs multidex, initializes Firebase, records
 * the version code and starts the Facebook SDK. It also asks Firebase Messaging for the
 * registration token, which SeaHelpDataManager.setToken stores later when the task completes. The
 * static helpers read mContext, which is set at the start of onCreate, so they only work after
 * onCreate has run.
 */
package evverio.seahelp;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import evverio.seahelp.data.SeaHelpDataManager;

public class SeaHelpApplication extends MultiDexApplication {

    private static final String TAG = "SeaHelpApplication";
    private static final String PARSE_OBJECT_NAME = "SeaHelpUser";
    private static final String PARSE_USER_ID = "objectId";

    /**
     * The application context, held statically for the helpers below. It is null until onCreate
     * runs.
     */
    private static Context mContext;

    /**
     * Name of the private preferences file that holds the recorded version code.
     */
    private static final String PREFS_SETTINGS = "gdsh43hhfj";
    private SharedPreferences prefs;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before upgradeToNewVersion, which reads the context through getContext.
        mContext = getApplicationContext();
        MultiDex.install(this);
        // Firebase's own start-up provider does this on a device; it is a no-op when it already ran.
        FirebaseApp.initializeApp(this);



        // On new installations or version updates
        upgradeToNewVersion();

        // The token arrives asynchronously after onCreate returns. If the task fails, nothing is
        // stored for this start.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
						SeaHelpDataManager.setToken(SeaHelpApplication.this, token);
                    }
                });

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Any exception from Crashlytics is swallowed, so logging can never crash the caller.
     */
    public static void logCrashlytics(String message) {
        try {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log(message);
        } catch (Exception ex) {
            //
        }
    }
    /**
     * Only checks that an active network entry exists, without asking whether it is connected.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) SeaHelpApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null);
    }


    /**
     * Records a non-fatal exception. Failures inside Crashlytics are swallowed.
     */
    public static void logNonfatalCrash(Throwable t) {
        try {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.recordException(t);
        } catch (Exception ex) {
            //
        }

    }

    /**
     * Compares the stored version code with the constant 69. On a first install the stored default
     * is -1, so 69 is written. Every later start with the same constant returns early.
     * Integer.equals compares the values, not the boxed objects. commit writes synchronously.
     */
    public static void upgradeToNewVersion() {
        SharedPreferences sp = SeaHelpApplication.getContext().getSharedPreferences( PREFS_SETTINGS , Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        Integer lastVersionCode = sp.getInt("currentVersionCode", -1);


        Integer currentVC = 69;
        if (lastVersionCode.equals(currentVC)) return;

        editor.putInt("currentVersionCode", currentVC);
        editor.commit();
    }

}
