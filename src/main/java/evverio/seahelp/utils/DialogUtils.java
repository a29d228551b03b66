/*
 * Builds two androidx AlertDialogs for an Activity and shows them at once: a two-button question
 * that reports the pressed button to a CustomAlertDialogListener, and a spinner with a message.
 * Both skip the title when it is null or empty, and both return the shown dialog so the caller can
 * dismiss it.
 */
package evverio.seahelp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class DialogUtils {

    /**
     * Each method runs once per press of its button; a dialog closed with back calls neither.
     */
    public interface CustomAlertDialogListener {
        void positiveClick();
        void negativeClick();
    }

    /**
     * Shows a message with two buttons; the listener hears which one was pressed.
     */
    public static AlertDialog showAlertDialog(Activity activity, String title, String message, String positiveText,
                                              String negativeText, final CustomAlertDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.positiveClick();
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.negativeClick();
                    }
                });
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        return builder.show();
    }

    /**
     * Shows a spinner with a message; the caller dismisses it.
     */
    public static Dialog showProgressDialog(Activity activity, String title, String message, boolean cancelable) {
        // 16 dp converted to pixels and truncated, e.g. density 1.5 gives 24.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setPadding(padding, padding, padding, padding);
        // LinearLayout is horizontal by default, so the spinner sits left of the text, which gets
        // left padding only to keep a gap.
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText(message);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);

        // With cancelable false, back does not close it and only the caller's dismiss does.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(layout).setCancelable(cancelable);
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        return builder.show();
    }
}
