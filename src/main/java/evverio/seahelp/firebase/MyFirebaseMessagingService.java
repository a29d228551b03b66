/*
 * Ties Firebase Cloud Messaging to the app's region. subscribeToSeaHelpTopics keeps the device on
 * the topics of the region that LocationManager reports. onNewToken saves a refreshed token and
 * reports it, with the region, to the server, then stores the returned user data in
 * SeaHelpDataManager and UserManager. onMessageReceived turns each incoming message into a
 * high-importance notification that reopens SeaHelpActivity.
 */
package evverio.seahelp.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;

import evverio.seahelp.R;
import evverio.seahelp.SeaHelpActivity;
import evverio.seahelp.SeaHelpApiHelper;
import evverio.seahelp.data.LocationManager;
import evverio.seahelp.data.SeaHelpDataManager;
import evverio.seahelp.data.UserManager;
import evverio.seahelp.enums.LocationName;
import evverio.seahelp.server.SHServer_Singleton;

import org.json.JSONObject;

/**
 * Receives the push messages of the current region's topics and shows them as notifications; a new
 * messaging token is stored and sent to the server with the region and language.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * The same id is used to create the channel and to build each notification; on Android 8 and
     * above the two must match for the notification to be posted.
     */
    private static final String CHANNEL_ID = "seahelp_notifications";

    /**
     * Topics are the region code and the region code with the language, e.g. "ADRIATIC" and
     * "ADRIATIC_de". The topics of every other region are left.
     */
    public static void subscribeToSeaHelpTopics() {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        String region = LocationManager.getInstance().getLocation().getRegionCode();
        // Only the topics for the current device language are subscribed or unsubscribed below.
        String lang = SeaHelpActivity.getLanguage(Locale.getDefault().getLanguage());

        for (LocationName location : LocationName.values()) {
            String topic = location.getRegionCode();
            // Regions are compared by region code. Example with region ADRIATIC and lang "de": the
            // loop subscribes ADRIATIC and ADRIATIC_de, and unsubscribes GLOBAL, BALEARIC, BALTIC
            // and their _de topics; the Automatic area uses GLOBAL in the same way.
            if (topic.equals(region)) {
                messaging.subscribeToTopic(topic);
                messaging.subscribeToTopic(topic + "_" + lang);
            } else {
                messaging.unsubscribeFromTopic(topic);
                messaging.unsubscribeFromTopic(topic + "_" + lang);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token is saved locally first, so it is kept even if the server call below fails.
        SeaHelpDataManager.setToken(this, token);

        String region = LocationManager.getInstance().getLocation().getRegionCode();
        // The server replies with the user's data. A failure is only logged and is not retried
        // here.
        SHServer_Singleton.getInstance(getApplicationContext()).updateFirebaseToken_Region_Language(token, region, new SHServer_Singleton.RequestListener<JSONObject>() {
            @Override
            public void responseOk(JSONObject response) {
                SeaHelpDataManager.getInstance().setUserInfo(response);
                UserManager.getInstance().setUserdata(response);
            }

            @Override
            public void responseFail(VolleyError error) {
                Log.d(TAG, "FAILED " + error.toString());
            }

            @Override
            public Response parseNetworkResponse(NetworkResponse response) {
                // The raw NetworkResponse itself becomes the result, with cache headers parsed
                // from it.
                return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
            }
        });
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The data payload is the fallback; when a notification payload is present, its title and
        // body replace it, even if they are null.
        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
        }

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8 (API 26). Creating a channel whose id already exists
        // does not add a second one, so this runs on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(SeaHelpApiHelper.createChannel(CHANNEL_ID,
                    getString(R.string.Notifications), NotificationManager.IMPORTANCE_HIGH));
        }

        Intent intent = new Intent(this, SeaHelpActivity.class);
        // CLEAR_TOP removes any activities above an existing SeaHelpActivity in the task instead
        // of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE is required when targeting Android 12 and above. With request code 0 and
        // the same intent, every notification reuses the same PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setColor(SeaHelpApiHelper.colorOf(this, R.color.primary))
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // The current time in milliseconds, cast to int, is the notification id, so messages
        // arriving in different milliseconds do not replace each other.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
