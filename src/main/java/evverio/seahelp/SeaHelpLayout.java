/*
 * Hosts the slide-to-send control. Once the fragment marks a drag, onInterceptTouchEvent routes
 * every event to onTouchEvent. There, each move shifts the slider by the change in x, kept between
 * the container's left padding and its right end. Pushing past the right end calls SOS, which
 * opens an SMS app with the filled-in SOS text, or shows a dialog when there is no location fix.
 * The `running` flag allows one SOS per drag. animateViewBack, called on release or cancel, clears
 * it and slides the slider back. A FragmentActivity passed to setContext is needed to open the
 * settings screen.
 */
package evverio.seahelp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.view.MotionEventCompat;
import androidx.fragment.app.FragmentActivity;

import evverio.seahelp.analytics.AnalyticsUtils;
import evverio.seahelp.data.LocationManager;
import evverio.seahelp.data.SeaHelpDataManager;
import evverio.seahelp.data.UserManager;

/**
 * Layout hosting the slider that sends an SOS message when dragged to the end.
 */
public class SeaHelpLayout extends LinearLayout {

    private static final String TAG = "SeaHelpLayout";
    /**
     * The x of the previous event. A value of 0 means there is no previous sample, so that event
     * moves by 0, and so does an event that truly sits at x = 0.
     */
    float prevX;

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent motionEvent) {
        // While a drag is marked, every event is taken from the children and handled by
        // onTouchEvent.
        if (dragging == true) return true;
        return false;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    private boolean dragging;

    /**
     * Resets the drag. Clearing running allows the next SOS, and the slider slides back to the
     * track's left padding over 50 ms.
     */
    public void animateViewBack() {
        dragging = false;
        running = false;
        prevX = 0;
        ImageView imageView = findViewById(R.id.slider);
        imageView.animate().x(findViewById(R.id.container).getPaddingLeft()).setDuration(50).start();
    }

    public void SOS() {
        // Moves past the end keep calling SOS during one drag. This guard stops repeats until
        // animateViewBack clears `running` on release.
        if (running) return;

        running = true;

        // `running` stays set while this dialog is up, so no second SOS starts until the drag
        // ends.
        if (LocationManager.getInstance().getLastLocation() == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.cannot_detect_location)
                    .setPositiveButton(R.string.Settings, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            openSettings();
                        }
                    }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.show();
        } else {
            AnalyticsUtils.sendEvent("sh_sos", "send_sos");


            String smsMessage = SeaHelpDataManager.getInstance().getSOSMessage();

            Location location = LocationManager.getInstance().getLastLocation();
            String membershipCards = UserManager.getInstance().getAllMembershipCards();
            // "#member" becomes the full name, followed by " (cards)" when membership cards are
            // not null.
            smsMessage = smsMessage.replace("#member", UserManager.getInstance().getFullName() + ((membershipCards != null) ? " (" + membershipCards + ")" : ""));

            if (location != null) {
                // "#lat" and "#lon" get the raw double values, while "#pos" gets the formatted
                // coordinates.
                smsMessage = smsMessage.replace("#lat", "" + location.getLatitude());
                smsMessage = smsMessage.replace("#lon", "" + location.getLongitude());
                String pos = SeaHelpDataManager.getInstance().formatLatitude(location.getLatitude()) + " " + SeaHelpDataManager.getInstance().formatLongitude(location.getLongitude());
                smsMessage = smsMessage.replace("#pos", pos);
            }

            String numbers = SeaHelpDataManager.getInstance().getSOSNumbers();
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            // The whole number list is percent-encoded into a single smsto: URI.
            sendIntent.setData(Uri.parse("smsto:" + Uri.encode(numbers)));
            sendIntent.putExtra("sms_body", smsMessage);

            try {
                getContext().startActivity(sendIntent);
            } catch (ActivityNotFoundException anfe) {
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setMessage(getResources().getString(R.string.Cant_find_any_Messaging_App))
                        .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int i) {
                                di.cancel();
                            }
                        })
                        .show();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The masked action ignores the pointer index.
        int action = MotionEventCompat.getActionMasked(event);
        RelativeLayout layout;
        ImageView imageView;
        float x = event.getX();
        // The move is relative to the previous event's x.
        float dx = (prevX > 0) ? x - prevX : 0;

        switch (action) {
            case (MotionEvent.ACTION_MOVE):
                if (dragging == true) {
                    layout = findViewById(R.id.container);
                    ViewParent vp = layout.getParent();
                    // Stops parent views, such as scrolling containers, from taking the gesture
                    // mid-drag.
                    vp.requestDisallowInterceptTouchEvent(true);
                    imageView = findViewById(R.id.slider);
                    // target is the rightmost x the slider may reach. For example, width 600,
                    // right padding 20 and slider width 100 give 480. The slider moves only when
                    // its new x is strictly between the left padding and target. A step beyond
                    // target triggers SOS, and a step at or before the left padding is ignored.
                    float target = layout.getWidth() - layout.getPaddingRight() - imageView.getWidth();
                    if (layout.getPaddingLeft() < imageView.getX() + dx && target > imageView.getX() + dx)
                        imageView.setX(imageView.getX() + dx);
                    else if (imageView.getX() + dx > target) {
                        SOS();
                    }
                }
                break;

            case (MotionEvent.ACTION_UP):
                animateViewBack();
                break;

            case (MotionEvent.ACTION_CANCEL):
                animateViewBack();
                break;
            default:
                break;
        }
        // Every event's x becomes the base for the next dx. This includes up and cancel, which run
        // after animateViewBack has reset prevX.
        prevX = x;
        // Every event is consumed, so this layout keeps receiving the whole gesture.
        return true;
    }

    public SeaHelpLayout(Context context) {
        super(context);
    }

    public SeaHelpLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    FragmentActivity mContext;
    private boolean running;


    public void setContext(Context context) {
        // The cast requires a FragmentActivity, or it throws ClassCastException.
        this.mContext = (FragmentActivity) context;
    }

    public SeaHelpLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces the activity's container with SettingsFragment. It does nothing when setContext was
     * never called.
     */
    private void openSettings() {
        FragmentActivity context = mContext;
        if (context == null) return;

        AnalyticsUtils.sendScreen(context, "sh_settings");
        SettingsFragment settingsFragment = SettingsFragment.newInstance(1, context);
        mContext.getSupportFragmentManager().beginTransaction().replace(R.id.container, settingsFragment).commit();
    }
}
