/*
 * Shows gas stations as markers on a Google map, with each icon chosen by whether the station is
 * open today, whether it is a partner and whether its depth is zero. When the map arrives in
 * onMapReady, a background thread loads the station list and posts updateMap to the UI-thread
 * handler. updateMap calls setupMarkers, which adds markers through addMarkerToPosition, keeps
 * each station's JSON under its marker ID in mGasStations and stores a camera update fitting all
 * markers in cu. onMapLoaded applies cu. A location setting change clears the map and reloads it
 * the same way. Tapping an info window looks up the station by marker ID and opens
 * GasStationActivity.
 */
package evverio.seahelp.gasstations;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import evverio.seahelp.FragmentWrapper;
import evverio.seahelp.R;
import evverio.seahelp.data.GasStationManager;
import evverio.seahelp.data.LocationManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GasStationsMap extends FragmentWrapper implements
        GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "gas_station_map";
    private static final String TAG = "GasStationsMap";

    /**
     * Camera move that fits all added markers. It is built in setupMarkers and applied in
     * onMapLoaded; it stays null until a list with a station of the region has been processed.
     */
    private CameraUpdate cu;

    /**
     * Always returns false; this fragment takes no action of its own on a back press.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static GasStationsMap newInstance(int sectionNumber) {
        GasStationsMap fragment = new GasStationsMap();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private GoogleMap map;
    /**
     * Links a marker's ID (Marker.getId) to the station JSON it was built from. setupMarkers fills
     * it, and the info-window click listener set in onMapReady reads it to find the tapped
     * station.
     */
    HashMap<String,JSONObject> mGasStations = new HashMap<>();
    /**
     * Starts as an immutable empty list so setupMarkers can iterate it before any load finishes.
     * Each background loader replaces it with the result of gasStationsList, and updateMap then
     * reads it on the UI thread.
     */
    public List<JSONObject> stationList = Collections.emptyList();
    /**
     * Marker icons, each rendered on the first addMarkerToPosition call and reused for every later
     * marker. Green is for an open station and red for a closed one; the partner variants are for
     * seahelp partners, and the car variants are used when depth is "0 m" or "0m".
     */
    private BitmapDescriptor green = null;
    private BitmapDescriptor red = null;
    private BitmapDescriptor greenpartner = null;
    private BitmapDescriptor redpartner = null;
    private BitmapDescriptor cargreen = null;
    private BitmapDescriptor carred = null;
    private BitmapDescriptor cargreenpartner = null;
    private BitmapDescriptor carredpartner = null;
    LinearLayout maptogg;
    LayoutInflater inflater;
    /**
     * Created in onCreateView, so it posts to that callback's thread, the UI thread. The
     * background loaders post updateMap through it because map objects must be used on the main
     * thread.
     */
    Handler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gas_station_map, container, false);
        this.inflater = inflater;
        mHandler = new Handler();

        // The map comes asynchronously: onMapReady runs later with the GoogleMap, and until then
        // map stays null.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        maptogg = rootView.findViewById(R.id.tagsmap);
        maptogg.setVisibility(View.GONE);

        return rootView;
    }

    /**
     * Adds one marker for each station that passes the region filter in addMarkerToPosition. An
     * exception for one station is logged and skipped, so the rest still get markers. For example,
     * with three stations where one belongs to another region, two markers are added and the
     * bounds cover only those two.
     */
    public void setupMarkers(final List<JSONObject> jObjects) {

        GasStationManager.GasStationOpeningTime openingTime;
        Marker currentMarker;

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        boolean hasMarker = false;

        // An empty list adds nothing and leaves cu as it was.
        if (jObjects.size() > 0) {
            for (JSONObject jObject : jObjects) {
                try {
                    // The opening time decides the icon colour; if it throws, the catch below
                    // drops only this station.
                    openingTime = GasStationManager.getInstance().getWorkingHoursToday(jObject);
                    currentMarker = addMarkerToPosition(jObject, openingTime);
                    if (currentMarker != null){
                        boundsBuilder.include(currentMarker.getPosition());
                        hasMarker = true;
                        // Keyed by marker ID because the click listener receives only the Marker
                        // and must recover its JSON from it.
                        mGasStations.put(currentMarker.getId(), jObject);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error parsing working hours on the map", e);
                }

            }
            // The 10 is padding in pixels around the bounds. This form of camera update needs the
            // map to be laid out, which is why it is stored and applied in onMapLoaded. Bounds
            // need at least one point, so a list with no station of the region keeps cu.
            if (hasMarker) {
                cu = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 10);
            }
        }
    }

    /**
     * Overwritten on every addMarkerToPosition call and used by its final addMarker; it holds
     * nothing between calls that matters.
     */
    MarkerOptions markerOpt;
    /**
     * True between onAttach and onDetach.
     */
    private boolean isAttached = false;


    /**
     * Returns the added marker, or null when the station is outside the current region or one of
     * its JSON fields cannot be read. setupMarkers treats null as a station without a marker.
     */
    private Marker addMarkerToPosition(
            JSONObject jobject, GasStationManager.GasStationOpeningTime workingHours) throws JSONException {


        // Add InfoWindow
        final GasStationInfoWindow adapter = new GasStationInfoWindow(getActivity(),jobject);
        map.setInfoWindowAdapter(adapter);

        // Add Marker

        if (green == null) {
            // Renders the layout into a bitmap: measure sizes the view, layout places it at the
            // origin, and draw paints it onto a canvas backed by a bitmap of that size. The bitmap
            // then becomes the marker icon. The blocks below repeat these steps for the other
            // seven icons.
            ImageView marker  = (ImageView) this.inflater.inflate(R.layout.marker_icon_green, null);
            marker.measure( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Bitmap   bitmap = Bitmap.createBitmap( marker.getMeasuredWidth(), marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas   = new Canvas(bitmap);
            marker.layout( 0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
            marker.draw(canvas);
            green=BitmapDescriptorFactory.fromBitmap(bitmap);
        }

       if (red == null) {
            ImageView marker  = (ImageView) this.inflater.inflate(R.layout.marker_icon_red, null);
            marker.measure( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Bitmap   bitmap = Bitmap.createBitmap( marker.getMeasuredWidth(), marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas   = new Canvas(bitmap);
            marker.layout( 0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
            marker.draw(canvas);
            red=BitmapDescriptorFactory.fromBitmap(bitmap);
        }

        if (redpartner == null) {
            ImageView marker  = (ImageView) this.inflater.inflate(R.layout.marker_icon_redpartner, null);
            marker.measure( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Bitmap   bitmap = Bitmap.createBitmap( marker.getMeasuredWidth(), marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas   = new Canvas(bitmap);
            marker.layout( 0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
            marker.draw(canvas);
            redpartner=BitmapDescriptorFactory.fromBitmap(bitmap);
        }

        if (greenpartner == null) {
            ImageView marker  = (ImageView) this.inflater.inflate(R.layout.marker_icon_greenpartner, null);
            marker.measure( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Bitmap bitmap = Bitmap.createBitmap( marker.getMeasuredWidth(), marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            marker.layout( 0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
            marker.draw(canvas);
            greenpartner=BitmapDescriptorFactory.fromBitmap(bitmap);
        }

        if (cargreen == null) {
            ImageView marker  = (ImageView) this.inflater.inflate(R.layout.marker_icon_greencar, null);
            marker.measure( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Bitmap   bitmap = Bitmap.createBitmap( marker.getMeasuredWidth(), marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas   = new Canvas(bitmap);
            marker.layout( 0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
            marker.draw(canvas);
            cargreen=BitmapDescriptorFactory.fromBitmap(bitmap);
        }

        if (carred == null) {
            ImageView marker  = (ImageView) this.inflater.inflate(R.layout.marker_icon_redcar, null);
            marker.measure( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Bitmap   bitmap = Bitmap.createBitmap( marker.getMeasuredWidth(), marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas   = new Canvas(bitmap);
            marker.layout( 0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
            marker.draw(canvas);
            carred=BitmapDescriptorFactory.fromBitmap(bitmap);
        }

        if (carredpartner == null) {
            ImageView marker  = (ImageView) this.inflater.inflate(R.layout.marker_icon_redpartnercar, null);
            marker.measure( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Bitmap   bitmap = Bitmap.createBitmap( marker.getMeasuredWidth(), marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas   = new Canvas(bitmap);
            marker.layout( 0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
            marker.draw(canvas);
            carredpartner=BitmapDescriptorFactory.fromBitmap(bitmap);
        }

        if (cargreenpartner == null) {
            ImageView marker  = (ImageView) this.inflater.inflate(R.layout.marker_icon_greenpartnercar, null);
            marker.measure( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Bitmap   bitmap = Bitmap.createBitmap( marker.getMeasuredWidth(), marker.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas   = new Canvas(bitmap);
            marker.layout( 0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
            marker.draw(canvas);
            cargreenpartner=BitmapDescriptorFactory.fromBitmap(bitmap);
        }

        try {
            // A station whose "region" differs from the current location's region code is skipped,
            // unless that code is "GLOBAL", in which case every station passes.
            if (!jobject.getString("region").equals(LocationManager.getInstance().getLocation().getRegionCode()) && !LocationManager.getInstance().getLocation().getRegionCode().equals("GLOBAL")) {
                return null;
            } else {

                // The partner flag picks the partner icon pair; otherwise the plain pair is used.
                if (jobject.getBoolean("seahelp_partner")) {
                    // Depth strings other than exactly "0 m" or "0m" take the plain icons, and
                    // those two take the car icons. Within each pair, isOpen picks green for open
                    // and red for closed. For example, a partner with depth "0m" that is closed
                    // today gets carredpartner.
                    if (!jobject.getString("depth").equals("0 m") && !jobject.getString("depth").equals("0m")) {
                        // The title joins the company and the station name with one space, as in
                        // "company name".
                        markerOpt = new MarkerOptions()
                                .position(new LatLng(jobject.getDouble("latitude"), jobject.getDouble("longitude")))
                                .title(jobject.get("company").toString() + " " + jobject.get("name").toString())
                                .icon(workingHours.isOpen ? greenpartner : redpartner);
                    } else {
                        markerOpt = new MarkerOptions()
                                .position(new LatLng(jobject.getDouble("latitude"), jobject.getDouble("longitude")))
                                .title(jobject.get("company").toString() + " " + jobject.get("name").toString())
                                .icon(workingHours.isOpen ? cargreenpartner : carredpartner);
                    }
                } else {
                    if (!jobject.getString("depth").equals("0 m") && !jobject.getString("depth").equals("0m")) {
                        markerOpt = new MarkerOptions()
                                .position(new LatLng(jobject.getDouble("latitude"), jobject.getDouble("longitude")))
                                .title(jobject.get("company").toString() + " " + jobject.get("name").toString())
                                .icon(workingHours.isOpen ? green : red);
                    } else {
                        markerOpt = new MarkerOptions()
                                .position(new LatLng(jobject.getDouble("latitude"), jobject.getDouble("longitude")))
                                .title(jobject.get("company").toString() + " " + jobject.get("name").toString())
                                .icon(workingHours.isOpen ? cargreen : carred);
                    }

                }
            }
        } catch (JSONException e) {
            // A missing or mistyped field such as "latitude" or "depth" lands here, and the
            // station gets no marker.
            e.printStackTrace();
            return null;
        }

        // The returned marker carries the ID under which setupMarkers stores this station.
        return map.addMarker(markerOpt);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Toast.makeText(getActivity(), "info window clicked !", Toast.LENGTH_SHORT).show();
    }



    @Override
    public void updateNetworkState(boolean connected) {

    }

    @Override
    public void updateGPSData(Location loc) {

    }

    @Override
    public void locationSettingUpdated() {

        // if the location setting is updated, then the gas station list will show the stations around the chosen location
        // so it is requested to reload the gas station list
        // this work is done off the UI thread, the markers are set up on the UI thread once the list is loaded
        if (map != null){
            // Removes the old markers first so stations from the previous location do not stay on
            // screen.
            map.clear();
            // run is overridden, so this thread just runs the body once and ends; the list load
            // stays off the UI thread.
            new HandlerThread("gasHandler") {
                @Override
                public void run() {
                    stationList = GasStationManager.getInstance().gasStationsList();
                    // The markers are added only after this post reaches the UI thread, so they
                    // always reflect the list just loaded.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateMap();
                        }
                    });
                }
            }.start();

        }
    }

    /**
     * Retries fetching the map when none has arrived yet and the network is connected; onMapReady
     * then does the full setup.
     */
    public void networkStateUpdate(boolean connected) {
        if (map == null && connected){
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Stores the map and registers this fragment for onMapLoaded before any markers exist. It then
     * installs the click listener and starts the list load.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.map = googleMap;
        map.setOnMapLoadedCallback(this);
        // For showing a move to my location button
        map.getUiSettings().setMyLocationButtonEnabled(true);

        // TODO handle permissions
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Enabling the location layer without fine or coarse location permission throws a
            // SecurityException, so it is done only when one of them is granted.
            map.setMyLocationEnabled(true);
        }

        // Finds the tapped station by marker ID and passes its latitude and longitude as strings,
        // which GasStationActivity receives as the station's identifying data.
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                String id = marker.getId();
                JSONObject jobject = mGasStations.get(id);
                Intent intent = new Intent(getActivity(), GasStationActivity.class);
                try {
                    // passing the identifying data of the gas station
                    intent.putExtra("gasStationLatitude", jobject.get("latitude").toString());
                    intent.putExtra("gasStationLongitude", jobject.get("longitude").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
            }
        });

        // Same background load as in locationSettingUpdated: it fetches the list off the UI thread
        // and then posts updateMap.
        new HandlerThread("gassHandler") {
            @Override
            public void run() {
                stationList = GasStationManager.getInstance().gasStationsList();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateMap();
                    }
                });

            }
        }.start();

        // stationList may still be the initial empty list here, in which case no marker is added. The
        // posted updateMap draws the loaded list.
        setupMarkers(stationList);
    }

    /**
     * Runs on the UI thread after each background load and adds markers for the current
     * stationList.
     */
    public void updateMap(){
        setupMarkers(stationList);
        // onMapLoaded fires once; a map that has loaded already fits the stations now.
        if (mapLoaded) {
            onMapLoaded();
        }
    }

    /**
     * Set once the map reports it has loaded and never reset, so every later updateMap applies the
     * camera move itself.
     */
    private boolean mapLoaded;

    @Override
    public void onMapLoaded() {
        mapLoaded = true;
        // cu is still null when no station of the region has been processed, and the camera then
        // stays where it is.
        if (cu != null){
            map.moveCamera(cu);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared when the fragment leaves its activity; onAttach sets it again.
        isAttached = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isAttached = true;
    }


}
