/*
 * Shows gas stations as a list page, sorted by distance from the last known location when that is
 * possible. onCreateView builds the adapter over the current gasStations field, which may still be
 * null and then shows as empty. It also starts a background thread that runs filldistancearray,
 * and the result reaches the UI through updatedata, which posts to the ListView.
 * locationSettingUpdated instead reloads the manager's list without sorting. Each update replaces
 * gasStations and the adapter's list together, so a tapped row position indexes the same station
 * the row shows.
 */
package evverio.seahelp.gasstations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import evverio.seahelp.FragmentWrapper;
import evverio.seahelp.R;
import evverio.seahelp.SeaHelpActivity;
import evverio.seahelp.data.GasStationManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GasStationsList extends FragmentWrapper {

    public static GasStationsList newInstance(int sectionNumber) {
        GasStationsList fragment = new GasStationsList();
        Bundle args = new Bundle();

        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rows currently shown; item clicks read coordinates from this list by row position.
     */
    private List<JSONObject> gasStations;
    private static final String ARG_SECTION_NUMBER = "section_number";
    private GasStationsListAdapter adapter;
    private ListView listView;

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void updateGPSData(Location locationData) {

    }

    @Override
    public void updateNetworkState(boolean isConnected) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The timing covers only the synchronous setup below; the sorting thread keeps running
        // after it starts and is not measured.
        final Long startTime = System.currentTimeMillis();

        final View rootView = inflater.inflate(
                R.layout.fragment_gas_station_page, container, false);

        adapter = new GasStationsListAdapter(getActivity(), gasStations);

        // Row call requests go to the fragment's listener, which the pager sets to log the call
        // and forward it; with no listener nothing happens.
        adapter.setListener(new GasStationsListAdapter.CallAdapter() {
            @Override
            public void onCall(String number) {
                if(listener!=null)
                    listener.callPhone(number);
            }
        });

        listView = rootView.findViewById(R.id.gas_stations_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Coordinates are passed as strings; if either key is missing, the exception is
                // printed and the activity still starts without that extra.
                Intent gasStationInfoIntent = new Intent(getActivity(), GasStationActivity.class);
                try {
                    gasStationInfoIntent.putExtra("gasStationLatitude", gasStations.get(position).get("latitude").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    gasStationInfoIntent.putExtra("gasStationLongitude", gasStations.get(position).get("longitude").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(gasStationInfoIntent);

            }
        });
        // Overriding run means the thread executes this block once and then ends; the sorted
        // result returns to the UI thread through updatedata.
        HandlerThread gashandlerThread = new HandlerThread("gasHandler") {
            @Override
            public void run() {
                updatedata(filldistancearray());
            }
        };
        gashandlerThread.start();
        Long endTime = System.currentTimeMillis();
        Log.d("Razlika:", "" + (endTime - startTime));

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void updatedata(final List<JSONObject> data) {
        // post runs the swap on the UI thread, because this method is called from the background
        // thread started in onCreateView.
        listView.post(new Runnable() {
            @Override
            public void run() {
                gasStations = data;
                // The adapter is kept, so the call listener set in onCreateView stays on it.
                adapter.setGasStations(data);
                adapter.notifyDataSetChanged();

            }
        });
    }



    @Override
    public void locationSettingUpdated() {
        // Reloads the manager's list unsorted; the adapter is refreshed only once onCreateView has
        // created it.
        gasStations = GasStationManager.getInstance().gasStationsList();
        if(adapter!=null) {
            adapter.setGasStations(gasStations);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Spherical law of cosines. The central angle in degrees times 60 gives nautical miles, and
     * times 1.1515 gives statute miles; K then converts to kilometres and N to nautical miles, and
     * any other unit leaves statute miles. Example: one degree of arc gives 60 × 1.1515 = 69.09
     * miles, which is × 0.8684 ≈ 60.0 NM or × 1.609344 ≈ 111.2 km.
     */
    private double distance(double lat1, double lon1, double lat2, double lon2, char unit) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        if (unit == 'K') {
            dist = dist * 1.609344;
        } else if (unit == 'N') {
            dist = dist * 0.8684;
        }
        return (dist);
    }


    /**
     * Called on the background thread, so getContext must still return the attached context here.
     * The manager's list is returned unchanged unless location access is granted and the GPS
     * provider is enabled; in that case a new list sorted by ascending distance is built.
     */
    public List<JSONObject> filldistancearray() {
        List<JSONObject> gasStationsReturn = GasStationManager.getInstance().gasStationsList();
        List<DistanceInfo> distances;
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (SeaHelpActivity.hasAccessToLocation()) {
            if (isGPSEnabled) {
                distances = new Vector<DistanceInfo>();

                for (int i = 0; i < gasStationsReturn.size(); i++) {
                    distances.add(new DistanceInfo(gasStationsReturn.get(i)));
                }
                // Collections.sort is stable, so stations with equal distances, such as all 0.0
                // when no location is known, keep the manager's order.
                Collections.sort(distances, new distComp());
                gasStationsReturn = new Vector<JSONObject>();
                for (int j = 0; j < distances.size(); j++) {
                    gasStationsReturn.add(distances.get(j).getgasstation());
                }
            }
        }

        return gasStationsReturn;
    }


    /**
     * Orders stations by distance ascending, nearest first.
     */
    class distComp implements Comparator<DistanceInfo> {
        @Override
        public int compare(DistanceInfo lhs, DistanceInfo rhs) {
            return Double.compare(lhs.getdistance(), rhs.getdistance());
        }


    }

    /**
     * Pairs a station with its distance in nautical miles, computed on construction and again
     * whenever the station is replaced.
     */
    public class DistanceInfo {
        private JSONObject gasstation;
        private Double distance;


        public DistanceInfo(JSONObject gs) {
            gasstation = gs;
            try {
                calculatedistance();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public Double getdistance() {
            return distance;
        }

        public void setgasstation(JSONObject gasstation) {
            this.gasstation = gasstation;
            try {
                calculatedistance();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public JSONObject getgasstation() {
            return gasstation;
        }

        public void calculatedistance() throws JSONException {

            // With no last known location the distance is 0.0, so every station ties in the sort.
            if (evverio.seahelp.data.LocationManager.getInstance().getLastLocation() == null)
                distance = 0.0;
            else
                distance = distance(evverio.seahelp.data.LocationManager.getInstance().getLastLocation().getLatitude(), evverio.seahelp.data.LocationManager.getInstance().getLastLocation().getLongitude(), gasstation.getDouble("latitude"), gasstation.getDouble("longitude"), 'N');

        }

    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }
}
