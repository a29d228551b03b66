/*
 * Drives the main SOS screen. It inflates a SeaHelpLayout, shows speed, course and position from
 * location fixes, and offers a hotline call button. Touching the slider sets the layout's dragging
 * flag, so the layout takes over the rest of the gesture. Fixes arrive through updateGPSData,
 * which is ignored unless the `attached` flag is set. Each fix becomes a stored Runnable that
 * onAttach replays. The call button dials only through the inherited listener, after the user
 * confirms in a dialog.
 */
package evverio.seahelp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import evverio.seahelp.analytics.AnalyticsUtils;
import evverio.seahelp.data.LocationManager;
import evverio.seahelp.data.SeaHelpDataManager;

/**
 * Main SOS screen with the slide-to-send control, hotline button and GPS info.
 */
public class SeaHelpFragment extends FragmentWrapper {

    private static final String TAG = "SeaHelpFragment";

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Assigned in onCreateView and written by updateGPSData and its Runnable.
     */
    private TextView speed_course;


    /**
     * True between onAttach and onDetach. updateGPSData drops fixes that arrive while it is false.
     */
    private boolean attached;
    private FragmentActivity activity;

    public void setActivity(FragmentActivity context) {
        this.activity = context;
    }

    public SeaHelpFragment() {
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static SeaHelpFragment newInstance(int sectionNumber, FragmentActivity context) {
        SeaHelpFragment fragment = new SeaHelpFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        fragment.setActivity(context);
        return fragment;
    }
    @Override
    public boolean onBackPressed() {
        return false;
    }
    private SeaHelpLayout seaHelpLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getActivity().setTitle("");

        View rootView = inflater.inflate(
                R.layout.fragment_sea_help, container, false);
        seaHelpLayout = rootView.findViewById(R.id.seahelp_layout);
        seaHelpLayout.setContext(getActivity());
        ImageView imageView = seaHelpLayout.findViewById(R.id.slider);
        imageView.setClickable(true);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                // Setting dragging makes SeaHelpLayout.onInterceptTouchEvent claim the following
                // events. Returning false leaves this touch unconsumed here.
                seaHelpLayout.setDragging(true);
                return false;
            }
        });


        speed_course = seaHelpLayout.findViewById(R.id.speed_course_text);
        // The initial zero reading. %03d pads the course to three digits, so 0 shows as "000".
        speed_course.setText(getString(R.string.speed) + ": 0.0 kn, " + getString(R.string.course) + ": " + String.format("%03d", 0) + "\u00B0");

        Button btnCallSeaHelp = seaHelpLayout.findViewById(R.id.call_sea_help);
        btnCallSeaHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no fix, the dialog offers a way into SettingsActivity instead of the call.
                if (LocationManager.getInstance().getLastLocation() == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.cannot_detect_location)
                            .setPositiveButton(R.string.Settings, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    startActivity(new Intent(getActivity(), SettingsActivity.class));
                                }
                            }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    builder.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getString(R.string.Call) + " " + SeaHelpDataManager.getInstance().getHotlineNumber())
                            .setPositiveButton(getString(R.string.Call), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (getActivity() != null) {
                                        AnalyticsUtils.sendEvent("SeaHelp", "callHotline");
                                    }
                                    // The number is dialed only through the listener. When it is
                                    // null, the dialog simply closes with no call.
                                    if (listener != null) {
                                        AnalyticsUtils.sendEvent("sh_sos", "call_hotline_number");
                                        listener.callPhone(SeaHelpDataManager.getInstance().getHotlineNumber());
                                    }
                                }
                            }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });

        // Posting defers the fill until the layout is attached, so the views exist. Nothing is
        // drawn when no last location is known.
        seaHelpLayout.post(new Runnable() {
            @Override
            public void run() {
                if (LocationManager.getInstance().getLastLocation() != null) {
                    updateGPSData(LocationManager.getInstance().getLastLocation());
                }
            }
        });
        if (getActivity() != null) {
            AnalyticsUtils.sendScreen(getActivity(), "viewSeaHelpMainScreen");
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        final SharedPreferences pdefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        TextView view = seaHelpLayout.findViewById(R.id.gps_lock_text);
        // With "gps_enabled" off (it defaults to on), the text is left as is. Otherwise each
        // resume resets it to the waiting message until the next fix overwrites it.
        if (pdefs.getBoolean("gps_enabled", true) == false){
            return;
        }
        view.setText(getText(R.string.Waiting_for_GPS_location));
    }


    /**
     * Renders the latest fix into the views it was made for. It is replayed in onAttach; a view
     * made after that is filled from the last known fix in onCreateView.
     */
    private Runnable updateGpsData;
    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((SeaHelpActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
        attached = true;
        // Replays the last rendered fix, if any.
        if (updateGpsData != null){
            updateGpsData.run();
        }
    }

    public void updateGPSData(final Location location) {
        // Fixes that arrive while detached are dropped, not queued.
        if (attached == false) return;
        TextView view = seaHelpLayout.findViewById(R.id.gps_lock_text);

        // A null fix resets the display but keeps the previous Runnable, so a later onAttach
        // replays the old fix.
        if (location == null) {
            speed_course.setText(getString(R.string.speed) + ": 0.0 kn, " + getString(R.string.course) + ": " + String.format("%03d", 0) + "\u00B0");
            view.setText(getText(R.string.Waiting_for_GPS_location));
            return;
        }

        // The Runnable captures this fix, so a replay shows exactly this location.
        updateGpsData = new Runnable() {
            @Override
            public void run() {
                // formatSpeed converts the speed from m/s to knots, e.g. 5 m/s shows as 9.7 kn.
                // The bearing is truncated, so 359.7 shows as "359".
                speed_course.setText(getString(R.string.speed) + ": " +
                        SeaHelpDataManager.formatSpeed(location.getSpeed(), GPSFragment.SPEED.KN) + " kn, " +
                                 getString(R.string.course) + ": " + String.format("%03d", (int)location.getBearing()) + "\u00B0");
                TextView view = seaHelpLayout.findViewById(R.id.gps_lock_text);
                view.setText(SeaHelpDataManager.getInstance().formatLatitude(location.getLatitude()) + "  " + SeaHelpDataManager.getInstance().formatLongitude(location.getLongitude()));
            }
        };
        if (attached == true) updateGpsData.run();
    }

    public void locationSettingUpdated() {

    }

    public void updateNetworkState(boolean isNetworkAvailable) {

    }
}
