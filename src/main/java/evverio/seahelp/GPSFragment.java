/*
 * Shows live GPS readouts (heading, speed, latitude and longitude) and lets the user cycle the
 * speed unit or share the current position. Fixes arrive through updateGPSData, which writes them
 * into the views and keeps the last speed so that changeUnits can redraw it in the new unit
 * through updateSpeedText. The chosen unit is stored as an enum ordinal in shared preferences and
 * read back in onCreateView, which also seeds the display from LocationManager's last fix. Sharing
 * builds a text message with formatted coordinates plus a map query and hands it to a system
 * chooser.
 */
package evverio.seahelp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import evverio.seahelp.analytics.AnalyticsUtils;
import evverio.seahelp.data.LocationManager;
import evverio.seahelp.data.SeaHelpDataManager;

public class GPSFragment extends FragmentWrapper {

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Inflated in onCreateView and read by every display update, so updateSpeedText and
     * updateGPSData must not run before the view exists.
     */
    private View rootView;
    /**
     * True between onAttach and onDetach; updateGPSData drops fixes that arrive outside that
     * window.
     */
    private boolean attached;
    /**
     * Current display unit, restored from the "sh_speed" preference in onCreateView and advanced
     * by changeUnits.
     */
    private SPEED speed;
    /**
     * Speed of the last shown fix in metres per second, kept so a unit change can redraw without
     * waiting for a new fix; reset to 0 when the fix is lost.
     */
    private double lastSpeed;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static GPSFragment newInstance(int sectionNumber) {
        // The section number travels in the arguments bundle so onAttach can report it to the
        // hosting activity.
        GPSFragment fragment = new GPSFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public GPSFragment() {
    }

    /**
     * The ordinal of each constant is what gets saved, so the declaration order sets both the
     * cycle order in changeUnits and the meaning of stored preference values.
     */
    public enum SPEED {
        MS("m/s"),
        KPH("km/h"),
        MPH("mph"),
        KN("kn");

        private String unit;

        SPEED(String u) {
            this.unit = u;
        }

        public String getUnit() {
            return unit;
        }

    }
    public void shareLocation() {
        AnalyticsUtils.sendEvent("sh_gps", "share_location");
        // Without a fix nothing is shared and no chooser opens.
        Location loc = LocationManager.getInstance().getLastLocation();
        if (loc == null)
            return;
        if (getActivity() != null) {
            AnalyticsUtils.sendEvent("GPS", "shareLocation", "Android SMS/E-mail");
        }
        // The readable coordinates come from the data manager's formatters, while the map query
        // gets raw decimal degrees substituted for the #lat and #lon placeholders below; a
        // latitude of 45.5 becomes "45.5" in the query.
        String locationMessage = getString(R.string.GPS_location) + " " +
                SeaHelpDataManager.getInstance().formatLatitude(loc.getLatitude()) + "  " +
                SeaHelpDataManager.getInstance().formatLongitude(loc.getLongitude()) + "  - http://maps.google.com/?q=#lat,#lon";
        locationMessage = locationMessage.replace("#lat", ""+loc.getLatitude());
        locationMessage = locationMessage.replace("#lon", ""+loc.getLongitude());
        // A plain-text send intent wrapped in a chooser lets the user pick any app that accepts
        // shared text, such as SMS or e-mail.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, locationMessage);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.Share_your_location)));
    }

    public void changeUnits() {
        AnalyticsUtils.sendEvent("sh_gps", "change_units");
        // Steps to the next constant and wraps around: from KN (ordinal 3) it computes (3 + 1) % 4
        // = 0, back to MS.
        int nextUnit = (speed.ordinal()+1) % SPEED.values().length;
        speed = SPEED.values()[nextUnit];
        // The new ordinal is saved so the next onCreateView starts in the same unit.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("sis.si.seahelp", Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt("sh_speed", speed.ordinal()).apply();
        updateSpeedText();
    }

    /**
     * Renders the speed of the last fix shown (0 without one) in the current unit.
     */
    public void updateSpeedText() {
        TextView speedDetails = rootView.findViewById(R.id.gps_speed);
        formatSpeed(speedDetails, lastSpeed, speed);
    }

    @Override
    public void updateNetworkState(boolean isOnline) {
    }

    @Override
    public void locationSettingUpdated() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached=false;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a SeaHelpActivity and the fragment must have been built through
        // newInstance, otherwise the cast or the argument lookup fails.
        super.onAttach(activity);
        ((SeaHelpActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
        attached = true;
    }

    @Override
    public void updateGPSData(Location loc) {
        if (!attached)
            return;
        // Without a fix every readout shows zero and the share label is hidden; INVISIBLE keeps
        // its layout space so the other views don't shift.
        if (loc==null) {
            lastSpeed = 0;
            updateSpeedText();
            TextView heading = rootView.findViewById(R.id.gps_heading);
            heading.setText(String.format("%03d", 0) + "\u00B0");
            TextView shareLocation = rootView.findViewById(R.id.share_location);
            shareLocation.setVisibility(View.INVISIBLE);
            TextView latitudeText = rootView.findViewById(R.id.gps_latitude);
            latitudeText.setText(SeaHelpDataManager.getInstance().formatLatitude(0));
            TextView longitudeText = rootView.findViewById(R.id.gps_longitude);
            longitudeText.setText(SeaHelpDataManager.getInstance().formatLongitude(0));
            return;
        }
        TextView heading = rootView.findViewById(R.id.gps_heading);
        // The bearing is truncated to whole degrees and zero-padded to three digits, so 7.6 shows
        // as 007° and 254.9 as 254°.
        heading.setText(String.format("%03d", (int) loc.getBearing()) + "\u00B0");
        TextView speedDetails = rootView.findViewById(R.id.gps_speed);
        // Location speed is in metres per second; conversion to the chosen unit happens inside
        // SeaHelpDataManager.formatSpeed.
        lastSpeed = loc.getSpeed();
        formatSpeed(speedDetails, lastSpeed, speed);
        TextView latitudeText = rootView.findViewById(R.id.gps_latitude);
        latitudeText.setText(SeaHelpDataManager.getInstance().formatLatitude(loc.getLatitude()));
        TextView longitudeText = rootView.findViewById(R.id.gps_longitude);
        longitudeText.setText(SeaHelpDataManager.getInstance().formatLongitude(loc.getLongitude()));
        TextView shareLocation = rootView.findViewById(R.id.share_location);
        shareLocation.setVisibility(View.VISIBLE);
    }

    /**
     * The converted number and unit symbol fill the speed_formatter resource, whose text is parsed
     * as HTML so markup in it styles the result.
     */
    private void formatSpeed(TextView speedDetails, double speedMs, SPEED speed) {
        speedDetails.setText(Html.fromHtml(getString(R.string.speed_formatter, SeaHelpDataManager.formatSpeed(speedMs, speed), speed.getUnit())));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gps, container, false);

        LinearLayout changeUnits = rootView.findViewById(R.id.change_units);
        changeUnits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeUnits();
            }
        });

        LinearLayout shareLocation = rootView.findViewById(R.id.gps_share);
        shareLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareLocation();
            }
        });

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("sis.si.seahelp", Context.MODE_PRIVATE);

        // Default 0 selects MS; a stored value must lie within the four ordinals or the array
        // lookup throws.
        speed = SPEED.values()[sharedPreferences.getInt("sh_speed", 0)];
        // Posting the first render to the view's message queue runs it after onCreateView returns;
        // it shows the last known fix if there is one and always draws the speed text in the
        // restored unit, at 0 when no fix has been seen.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (LocationManager.getInstance().getLastLocation() != null) {
                    updateGPSData(LocationManager.getInstance().getLastLocation());
                }
                updateSpeedText();
            }
        });
        if (getActivity() != null) {
            AnalyticsUtils.sendScreen(getActivity(), "viewGPS");
        }
        getActivity().setTitle(getResources().getString(R.string.GPS));
        return rootView;
    }


}
