/*
 * Builds a two-button rating prompt. Both buttons call RatingUtils.setAnswered, after which
 * shouldRateDialogBeShown returns false. The positive button also opens the store page for this
 * app's package name.
 */
package evverio.seahelp.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import evverio.seahelp.R;

/**
 * Asks for a rating in the store. Either answer stops the question; closing the dialog otherwise
 * leaves it for a later start.
 */
public class RatingDialog {

    public static void showRatingDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.Rate_title)
                .setMessage(R.string.Rate_message)
                .setPositiveButton(R.string.Rate_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // It is marked answered before the store is opened, so the prompt stays
                        // off even when no app can handle the link.
                        RatingUtils.setAnswered(activity);
                        try {
                            // When no installed app handles the market: scheme,
                            // ActivityNotFoundException is caught and the tap has no further
                            // effect.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            //squash
                        }
                    }
                })
                .setNegativeButton(R.string.No__thanks, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        RatingUtils.setAnswered(activity);
                    }
                })
                .show();
    }
}
