/*
 * Static one-line wrappers around platform calls: creating a notification channel, resolving a
 * color resource through the messaging service, and asking an activity whether to show a
 * permission rationale.
 */
package evverio.seahelp;

import android.app.NotificationChannel;

import evverio.seahelp.firebase.MyFirebaseMessagingService;

public final class SeaHelpApiHelper {

    /**
     * NotificationChannel exists from API 26 on, so callers must check the platform version first.
     */
    public static NotificationChannel createChannel(String channelId,
                                                    CharSequence channelName,
                                                    int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }

    public static int colorOf(MyFirebaseMessagingService service,
                              int colorRes) {
        return service.getColor(colorRes);
    }

    public static boolean shouldShowRationale(SeaHelpActivity activity,
                                              String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void noop() {
    }
}
