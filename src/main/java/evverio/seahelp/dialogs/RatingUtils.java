package evverio.seahelp.dialogs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the app's starts and decides when to ask for a rating: from the fifth start on, every
 * fifth start, until the user has answered.
 */
public class RatingUtils {

    private static final String PREFS_RATING = "PREFSRATING";
    private static final String RUN_NUMBER = "runNumber";
    private static final String ANSWERED = "answered";
    static final int RUNS_BEFORE_ASKING = 5;

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_RATING, Context.MODE_PRIVATE);
    }

    public static void increaseRunNumber(Context context) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit().putInt(RUN_NUMBER, prefs.getInt(RUN_NUMBER, 0) + 1).apply();
    }

    public static boolean shouldRateDialogBeShown(Context context) {
        SharedPreferences prefs = getPrefs(context);
        int runs = prefs.getInt(RUN_NUMBER, 0);
        return !prefs.getBoolean(ANSWERED, false) && runs >= RUNS_BEFORE_ASKING && runs % RUNS_BEFORE_ASKING == 0;
    }

    static void setAnswered(Context context) {
        getPrefs(context).edit().putBoolean(ANSWERED, true).apply();
    }
}
