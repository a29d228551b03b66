/*
 * Shows points of interest for the current region as custom markers on a Google Map, with seven
 * image buttons that hide or show groups of markers by their icon code. Once getMapAsync delivers
 * the map, onMapReady wires the camera, marker and info-window listeners and then calls
 * setupMarkers. setupMarkers turns the NIS and bridge JSON arrays from SeaHelpDataManager into
 * bitmap markers, stores each record under its marker id in mNisData, and prepares a camera update
 * that onMapLoaded applies. Tapping a YT marker opens an embedded YouTube popup, and the flags
 * premik and ytbool keep it open through the camera move that the tap starts and close it on the
 * next pan. A PAN marker starts PanoramaActivity, and tapping an info window that has a phone
 * number asks before calling.
 */
package evverio.seahelp;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.ArrayList;
import java.util.HashMap;

import evverio.seahelp.analytics.AnalyticsUtils;
import evverio.seahelp.data.LocationManager;
import evverio.seahelp.data.SeaHelpDataManager;
import evverio.seahelp.panorama.PanoramaActivity;
import evverio.seahelp.utils.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two map callbacks drive the setup: onMapReady hands over the map and builds the markers, and
 * onMapLoaded signals that the map has loaded so the prepared bounds update can be applied.
 */
public class MapFragment extends FragmentWrapper implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    private static final String TAG = MapFragment.class.getSimpleName();

    private static final String ARG_SECTION_NUMBER = "map_fragment";

    /**
     * Maps Marker.getId() to the JSON record the marker was built from, for both NIS and bridge
     * markers. setupMarkers clears and refills it, and the click listeners use it to get a tapped
     * marker's record back.
     */
    HashMap<String, JSONObject> mNisData = new HashMap<>();

    private GoogleMap map;
    MapInfoWindow mapInfoWindow;
    private BitmapDescriptor green = null;
    private BitmapDescriptor red = null;

    private static final String YOUTUBE_API_KEY_PART1 = "YOUR_YOUTUBE_API_KEY_PART1";

    private static final String YOUTUBE_API_KEY_PART2 = "YOUR_YOUTUBE_API_KEY_PART2";

    private static final String YOUTUBE_API_KEY_PART3 = "YOUR_YOUTUBE_API_KEY_PART3";

    private YouTubePlayerView youTubePlayerView;

    /**
     * Stays null until the player's onReady callback runs; showYT and the camera-move listener
     * both check for null before using it.
     */
    private YouTubePlayer savedYouTubePlayer;

    ImageView mTri;
    LinearLayout youtubePopup;
    TextView youtubehead;

    Location location;
    /**
     * Set by showYT and cleared on the next camera idle; while it is true, the start of a camera
     * move does not close the popup, so the move caused by the marker tap itself keeps the video
     * open.
     */
    boolean premik;
    /**
     * True while the video popup is meant to be shown; a camera move started while premik is false
     * clears it, hides the popup and pauses the player.
     */
    boolean ytbool;

    /**
     * Kept from onCreateView because marker icons are inflated later, when onMapReady calls
     * setupMarkers.
     */
    LayoutInflater inflater;

    ImageButton arch;
    ImageButton dock;
    ImageButton redc;
    ImageButton harb;
    ImageButton rest;
    ImageButton bord;
    ImageButton came;

    /**
     * Holds only NIS markers with their icon code; bridge markers are never added here, so no
     * toggle button hides them.
     */
    ArrayList<ikona> mMarkers = new ArrayList<ikona>();

    /**
     * false means the group is shown, which is the starting state; each toggle uses the current
     * value as the new visibility and then flips it, so true means hidden.
     */
    Boolean archb = false;
    Boolean dockb = false;
    Boolean redcb = false;
    Boolean harbb = false;
    Boolean restb = false;
    Boolean bordb = false;
    Boolean cameb = false;

    /**
     * Stores the section number in the fragment arguments under ARG_SECTION_NUMBER.
     */
    public static MapFragment newInstance(int sectionNumber) {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle(getResources().getString(R.string.Nautic_chart));
        View rootView = inflater.inflate(R.layout.fragment_gas_station_map, container, false);

        this.inflater = inflater;

        arch = rootView.findViewById(R.id.i1);
        dock = rootView.findViewById(R.id.i2);
        redc = rootView.findViewById(R.id.i3);
        harb = rootView.findViewById(R.id.i4);
        rest = rootView.findViewById(R.id.i5);
        bord = rootView.findViewById(R.id.i6);
        came = rootView.findViewById(R.id.i7);

        youTubePlayerView = rootView.findViewById(R.id.youtube_player_view);

        // Registers the player view as an observer of this fragment's lifecycle, so it receives
        // the fragment's lifecycle events.
        getLifecycle().addObserver(youTubePlayerView);

        youTubePlayerView.addYouTubePlayerListener(new YouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                // The ready player is kept so that showYT can cue videos and a camera move can
                // pause playback.
                savedYouTubePlayer= youTubePlayer;
            }

            @Override
            public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState playerState) {

            }

            @Override
            public void onPlaybackQualityChange(YouTubePlayer youTubePlayer, PlayerConstants.PlaybackQuality playbackQuality) {

            }

            @Override
            public void onPlaybackRateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlaybackRate playbackRate) {

            }

            @Override
            public void onError(YouTubePlayer youTubePlayer, PlayerConstants.PlayerError playerError) {
                // Only errors give feedback; every other player callback is left empty.
                Toast.makeText(getContext(), "Youtube Error", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onApiChange(YouTubePlayer youTubePlayer) {

            }

            @Override
            public void onCurrentSecond(YouTubePlayer youTubePlayer, float v) {

            }

            @Override
            public void onVideoDuration(YouTubePlayer youTubePlayer, float v) {

            }

            @Override
            public void onVideoLoadedFraction(YouTubePlayer youTubePlayer, float v) {

            }

            @Override
            public void onVideoId(YouTubePlayer youTubePlayer, String s) {

            }
        });

        youtubePopup = rootView.findViewById(R.id.youtubePopUp);
        youtubehead = rootView.findViewById(R.id.youtubeheader);
        mTri = rootView.findViewById(R.id.triangleimg);

        // Each of the seven buttons is bound to its own toggle method, toggleButton1 to
        // toggleButton7 in order.
        arch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleButton1();
            }
        });

        dock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleButton2();
            }
        });

        redc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleButton3();
            }
        });

        harb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleButton4();
            }
        });

        rest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleButton5();
            }
        });

        bord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleButton6();
            }
        });

        came.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleButton7();
            }
        });

        // The map arrives asynchronously in onMapReady; markers are built only from there because
        // setupMarkers needs the map.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // A JSONException is only printed, and the view is still returned.
        try {
            SeaHelpDataManager.getInstance().getPoi();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Rebuilds every marker for the current region and prepares the camera update that fits them.
     * It needs map and inflater set, so it runs from onMapReady and from locationSettingUpdated.
     */
    public void setupMarkers() {
        // Clearing first keeps repeated calls from stacking duplicate markers and stale ids in
        // mNisData and mMarkers.
        map.clear();
        mNisData.clear();
        mMarkers.clear();

        // Collects the position of every marker actually added, NIS and bridge alike, to form the
        // bounds for the camera.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        JSONArray nisData = SeaHelpDataManager.getInstance().getNisData();
        for (int i = 0; i < nisData.length(); i++) {
            // The try sits inside the loop, so a malformed record drops only that record and the
            // loop continues.
            try {
                JSONObject nis = (JSONObject) nisData.get(i);

                Marker mark = addMarkerToPosition(nis);
                // null means the record is from another region or has an icon code with no layout.
                if (mark == null) {
                    continue;
                }
                mNisData.put(mark.getId(), nis);
                ikona iko = new ikona(nis.getString("icon"), mark);
                mMarkers.add(iko);
                builder.include(mark.getPosition());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // One try wraps the whole loop, so the first failing bridge record stops all remaining
        // bridges; the error is only logged.
        try {
            JSONArray bridgeData = SeaHelpDataManager.getInstance().getBridges();
            for (int i = 0; i < bridgeData.length(); i++) {
                JSONObject nis = (JSONObject) bridgeData.get(i);

                // Tags the bridge record with type "bridge" before it is stored in mNisData, whose
                // records are handed to the info window on tap.
                nis.put("type", "bridge");

                Marker mark = addBridgeMarkerToPosition(nis);
                if (mark == null) {
                    continue;
                }
                mNisData.put(mark.getId(), nis);
                builder.include(mark.getPosition());
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        /*Prepare a camera update that shows all markers; applied once the map is loaded*/
        try {
            // build() throws IllegalStateException when no position was included, for example when
            // no record matches the region; cu then keeps its earlier value, which is null on the
            // first run, so onMapLoaded moves nothing.
            LatLngBounds bounds = builder.build();
            // Uses 10 pixels of padding. This form of newLatLngBounds needs a map that has been
            // laid out, which is why it is applied in onMapLoaded and not here.
            cu = CameraUpdateFactory.newLatLngBounds(bounds, 10);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

    }

    /**
     * Creates the marker from a NIS json object. The NIS object holds the marker icon type and
     * the title shown in the info window after tapping the added marker.
     * Only objects of the current region get a marker.
     * @param object NIS json object
     * @return the added marker, or null if the region or icon type does not match
     */
    private Marker addMarkerToPosition(JSONObject object) throws JSONException {

        // Only records whose region equals the current location's getRegionCode() get a marker. Every
        // other record returns null, and the caller skips it.
        if (!object.getString("region").equals(LocationManager.getInstance().getLocation().getRegionCode())) {
            return null;
        }

        String icon = object.getString("icon");
        double lat = object.getDouble("latitude");
        double lon = object.getDouble("longitude");
        // Read with get().toString(), so a non-string title is accepted, but a missing key throws.
        String title = object.get("title").toString();

        ImageView markerIcon = null;
        boolean addIcon = true;

        // Five codes (NS, MAR, RES, LK, YT) pick a partner or plain layout from seahelp_partner;
        // getBoolean throws when that key is missing or not boolean, and the exception goes up to
        // setupMarkers, which skips the record.
        if ("NS".equals(icon)) {
            if(object.getBoolean("seahelp_partner")){
                markerIcon = (ImageView) inflater.inflate(R.layout.marker_icon_anchoragepartner, null);
            }
            else{
                markerIcon = (ImageView) inflater.inflate(R.layout.marker_icon_anchorage, null);
            }

        } else if ("MAR".equals(icon)) {
            if(object.getBoolean("seahelp_partner")){
                markerIcon = (ImageView) inflater.inflate(R.layout.marker_icon_marinapartner, null);
            }
           else{
               markerIcon = (ImageView) inflater.inflate(R.layout.marker_icon_marina, null);
           }
        } else if ("HS".equals(icon) || "BAR".equals(icon) || "ZU".equals(icon)) {
            markerIcon = (ImageView) inflater.inflate(R.layout.marker_icon_red_cross, null);
        } else if ("RES".equals(icon)) {

            if(object.getBoolean("seahelp_partner")){
                markerIcon = (ImageView) inflater.inflate(R.layout.marker_icon_restaurantpartner, null);
            }
            else{
                markerIcon = (ImageView) inflater.inflate(R.layout.marker_icon_restaurant, null);
            }
        } else if ("LK".equals(icon)) {
            if(object.getBoolean("seahelp_partner")){
                markerIcon = (ImageView) inflater.inflate(R.layout.marker_icon_harbourpartner, null);
            }
            else{
                markerIcon = (ImageView) inflater.inflate(R.layout.marker_icon_harbour, null);
            }

        } else if ("GP".equals(icon)) {
            markerIcon = (ImageView) inflater.inflate(R.layout.marker_border, null);
        } else if ("YT".equals(icon)) {

            if (object.getBoolean("seahelp_partner")) {
                markerIcon = (ImageView) inflater.inflate(R.layout.marker_camera_partner, null);
            } else {
                markerIcon = (ImageView) inflater.inflate(R.layout.marker_camera, null);
            }

        } else if ("PAN".equals(icon)) {
            markerIcon = (ImageView) inflater.inflate(R.layout.marker_icon_panorama, null);
        } else if("BR".equals(icon)) {
            markerIcon = (ImageView) inflater.inflate(R.layout.marker_icon_bridge, null);
        }
        else {
            // An unknown code, for example "XYZ", produces no marker, and the method returns null.
            addIcon = false;
        }

        if (addIcon) {
            // The inflated view is measured, laid out at its measured size and drawn onto an
            // ARGB_8888 bitmap of the same size, because a marker icon must be a BitmapDescriptor,
            // not a view.
            markerIcon.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Bitmap bm = Bitmap.createBitmap(markerIcon.getMeasuredWidth(), markerIcon.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            markerIcon.layout(0, 0, markerIcon.getMeasuredWidth(), markerIcon.getMeasuredHeight());
            markerIcon.draw(canvas);

            BitmapDescriptor customAddedIcon = BitmapDescriptorFactory.fromBitmap(bm);
            MarkerOptions marker = new MarkerOptions().position(new LatLng(lat, lon)).title(title).icon(customAddedIcon);
            // The returned marker's id becomes the key for this record in mNisData.
            return map.addMarker(marker);
        } else {
            return null;
        }
    }

    /**
     * Same region filter as addMarkerToPosition, but the title comes from "name" and the icon is
     * always the bridge layout; for a matching region it never returns null.
     */
    private Marker addBridgeMarkerToPosition(JSONObject object) throws JSONException {
        if (!object.getString("region").equals(LocationManager.getInstance().getLocation().getRegionCode())) {
            return null;
        }

        double lat = object.getDouble("latitude");
        double lon = object.getDouble("longitude");
        String title = object.get("name").toString();


        ImageView markerIcon = (ImageView) inflater.inflate(R.layout.marker_icon_bridge, null);
        markerIcon.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Bitmap bm = Bitmap.createBitmap(markerIcon.getMeasuredWidth(), markerIcon.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        markerIcon.layout(0, 0, markerIcon.getMeasuredWidth(), markerIcon.getMeasuredHeight());
        markerIcon.draw(canvas);

        BitmapDescriptor customAddedIcon = BitmapDescriptorFactory.fromBitmap(bm);
        MarkerOptions marker = new MarkerOptions().position(new LatLng(lat, lon)).title(title).icon(customAddedIcon);
        return map.addMarker(marker);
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

    /**
     * Keeps isAttached in step with attachment; onAttach sets it true and onDetach sets it false.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.isAttached = false;
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        this.isAttached = true;
    }

    @Override
    public void updateNetworkState(boolean alive) {

    }

    private boolean isAttached = false;

    /**
     * Only hands the new fix to LocationManager; markers are not rebuilt here.
     */
    @Override
    public void updateGPSData(Location location) {

        LocationManager.getInstance().setLastLocation(location);
    }

    @Override
    public void locationSettingUpdated() {
        // map is null until onMapReady has run, and onMapReady builds the markers itself, so
        // nothing is lost by skipping.
        if (map != null) {
            map.clear();

            setupMarkers();
            // onMapLoaded fires once; a map that has loaded already moves to the new bounds now.
            if (mapLoaded) {
                onMapLoaded();
            }
        }
    }

    /**
     * Worked case for this and the other six toggles: archb starts false, so the first tap shows
     * the "off" image, hides every NS marker with setVisible(false) and sets archb to true; the
     * second tap shows them again.
     */
    public void toggleButton1() {

        if (archb == false) {
            Drawable image = getResources().getDrawable(R.drawable.tabanchorageoff);
            arch.setImageDrawable(image);
        } else {
            Drawable image = getResources().getDrawable(R.drawable.tabanchorage);
            arch.setImageDrawable(image);
        }

        for (int i = 0; i < mMarkers.size(); i++) {
            if (mMarkers.get(i).type.equals("NS") ) {
                mMarkers.get(i).mark.setVisible(archb);
            }
        }
        archb = !archb;
    }

    public void toggleButton2() {
        if (dockb == false) {
            Drawable image = getResources().getDrawable(R.drawable.tabmarinaoff);
            dock.setImageDrawable(image);
        } else {
            Drawable image = getResources().getDrawable(R.drawable.tabmarina);
            dock.setImageDrawable(image);
        }

        for (int i = 0; i < mMarkers.size(); i++) {
            if (mMarkers.get(i).type.equals("MAR") ) {
                mMarkers.get(i).mark.setVisible(dockb);
            }
        }
        dockb = !dockb;
    }

    public void toggleButton3() {
        if (redcb == false) {
            Drawable image = getResources().getDrawable(R.drawable.tabredcross_off);
            redc.setImageDrawable(image);
        } else {
            Drawable image = getResources().getDrawable(R.drawable.tabredcross);
            redc.setImageDrawable(image);
        }

        for (int i = 0; i < mMarkers.size(); i++) {
            // One button covers all three red-cross codes, matching their shared icon layout.
            if (mMarkers.get(i).type.equals("HS") || mMarkers.get(i).type.equals("BAR") || mMarkers.get(i).type.equals("ZU") ) {
                mMarkers.get(i).mark.setVisible(redcb);
            }
        }
        redcb = !redcb;
    }

    public void toggleButton4() {
        if (harbb == false) {
            Drawable image = getResources().getDrawable(R.drawable.tabharbouroff);
            harb.setImageDrawable(image);
        } else {
            Drawable image = getResources().getDrawable(R.drawable.tabharbour);
            harb.setImageDrawable(image);
        }

        for (int i = 0; i < mMarkers.size(); i++) {
            if (mMarkers.get(i).type.equals("LK") ) {
                mMarkers.get(i).mark.setVisible(harbb);
            }
        }
        harbb = !harbb;
    }

    public void toggleButton5() {
        if (restb == false) {
            Drawable image = getResources().getDrawable(R.drawable.tabrestaurantoff);
            rest.setImageDrawable(image);
        } else {
            Drawable image = getResources().getDrawable(R.drawable.tabrestaurant);
            rest.setImageDrawable(image);
        }

        for (int i = 0; i < mMarkers.size(); i++) {
            if (mMarkers.get(i).type.equals("RES") ) {
                mMarkers.get(i).mark.setVisible(restb);
            }
        }
        restb = !restb;
    }

    public void toggleButton6() {
        if (bordb == false) {
            Drawable image = getResources().getDrawable(R.drawable.tab_border_off);
            bord.setImageDrawable(image);
        } else {
            Drawable image = getResources().getDrawable(R.drawable.tab_border);
            bord.setImageDrawable(image);
        }

        for (int i = 0; i < mMarkers.size(); i++) {
            if (mMarkers.get(i).type.equals("GP") ) {
                mMarkers.get(i).mark.setVisible(bordb);
            }
        }
        bordb = !bordb;

    }

    public void toggleButton7() {
        if (cameb == false) {
            Drawable image = getResources().getDrawable(R.drawable.tab_camera_off);
            came.setImageDrawable(image);
        } else {
            Drawable image = getResources().getDrawable(R.drawable.tab_camera_on);
            came.setImageDrawable(image);
        }

        for (int i = 0; i < mMarkers.size(); i++) {
            // YT video markers and PAN panorama markers share the camera button.
            if (mMarkers.get(i).type.equals("YT") || mMarkers.get(i).type.equals("PAN") ) {
                mMarkers.get(i).mark.setVisible(cameb);
            }
        }
        cameb = !cameb;
    }

    /**
     * Listeners and the info window adapter are installed before setupMarkers adds markers, so
     * every marker is tappable from the start.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        // onMapLoaded applies the camera update that setupMarkers prepares.
        map.setOnMapLoadedCallback(this);



        // After the move started by showing a video ends, this reveals the popup if ytbool is
        // still set and clears premik, so the next move counts as one made by the user.
        this.map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle () {
                if (premik){
                    if (ytbool){
                        youtubePopup.setVisibility(View.VISIBLE);
                    }
                    premik = false;
                }
            }
        });

        // A move that starts while premik is false closes an open popup and pauses the video;
        // during the tap-triggered move, premik is true and the popup stays.
        this.map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                if(!premik){
                    if (ytbool){
                        ytbool = false;
                        youtubePopup.setVisibility(View.INVISIBLE);
                        if (savedYouTubePlayer != null) {
                            savedYouTubePlayer.pause();
                        }
                    }
                }
            }
        });

        // The adapter gets this fragment; the marker tap calls setData with the tapped record
        // before the info window is drawn.
        mapInfoWindow = new MapInfoWindow(getActivity(), null,this);
        this.map.setInfoWindowAdapter(mapInfoWindow);

        this.map.getUiSettings().setMyLocationButtonEnabled(true);
        // The my-location layer is enabled only when fine or coarse location is already granted,
        // since enabling it without either throws SecurityException; permission is not requested
        // here.
        if (ActivityCompat.checkSelfPermission( getActivity(), Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission( getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED) {
            this.map.setMyLocationEnabled(true);
        }

        this.map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning false on every path keeps the default behaviour: the camera moves to
                // the marker and its info window opens, and that camera move is what premik
                // guards.
                if (marker == null){
                    return false;
                }

                // null when no record is stored for this marker id.
                JSONObject nis = mNisData.get(marker.getId());
                if (nis == null) {
                    return false;
                }

                try {
                    String title = nis.getString("title");
                    // Analytics are split into partner and plain taps; a JSONException here skips
                    // only the analytics event, and the info window and media steps still run.
                    if (nis.getBoolean("seahelp_partner")) {
                        AnalyticsUtils.sendEvent("sh_nautic", "tap_partner", title);
                    } else {
                        AnalyticsUtils.sendEvent("sh_nautic", "tap", title);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mapInfoWindow.setData(nis);

                // For YT records the address field is passed as the video id, and for PAN records
                // as the panorama URL.
                try {
                    if (nis.getString("icon").equals("YT")) {
                        showYT(nis.getString("title"), nis.getString("address"));
                    } else if(nis.getString("icon").equals("PAN")) {
                        showPanorama(nis.getString("title"), nis.getString("address"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return false;
            }
        });

        this.map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                JSONObject nis = mNisData.get(marker.getId());
                try {
                    // A missing phone key throws JSONException, which is caught, and an empty
                    // phone string also shows no dialog.
                    if (nis.get("phone")!= null && nis.get("phone").toString().length() > 0) {

                        final String phone = nis.get("phone").toString();

                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        //Yes button clicked
                                        if (listener != null){
                                            AnalyticsUtils.sendEvent("sh_nautic","call");
                                            // The call is made only when the listener field is
                                            // set; otherwise the positive button does nothing.
                                            listener.callPhone(phone);
                                        }
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //No button clicked
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        // Builds a message such as "Call 012345?" from the Call string resource
                        // and the record's phone.
                        builder.setMessage(getString(R.string.Call) + " " + phone + "?").setPositiveButton(getString(R.string.Call), dialogClickListener)
                                .setNegativeButton(R.string.Cancel, dialogClickListener).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        this.setupMarkers();

    }

    /**
     * Set by setupMarkers and applied by onMapLoaded.
     */
    private CameraUpdate cu;
    /**
     * Becomes true on the first onMapLoaded, after which locationSettingUpdated reapplies the
     * camera update directly.
     */
    private boolean mapLoaded;

    @Override
    public void onMapLoaded() {
        mapLoaded = true;
        /*Move selected camera to see all markers*/
        if (cu != null) {
            map.moveCamera(cu);
        }
    }

    /**
     * The marker tap passes the record's title as title and its address as link. title becomes the
     * header text and link is cued as the video id at 0 seconds. Until onReady has stored the
     * player, only the popup layout and header change.
     */
    public void showYT(String title,String link){
        ytbool = true;
        premik = true;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) youtubePopup.getLayoutParams();
        int width = UiUtils.getScreenWidth(getContext());
        int height = UiUtils.getScreenHeight(getContext());
        // Worked example for a 1080 x 1920 screen: left, top and right each become 54 and bottom
        // becomes (int)(1920 * 0.48) = 921. The top margin is also taken from the width.
        int left =  (int)(width*0.05);
        int top = (int) (width*0.05);
        int right = (int) (width*0.05);
        int bottom = (int) (height*0.48);
        params.setMargins(left, top, right, bottom);
        youtubePopup.setLayoutParams(params);
        // Tints the popup's triangle image white with SRC_IN, so its shape keeps its outline and
        // takes the single colour.
        mTri.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        youtubehead.setText(title);
        if (savedYouTubePlayer != null) {
            savedYouTubePlayer.pause();
            savedYouTubePlayer.cueVideo(link, 0);
        }
    }

    /**
     * Passes the title and the record's address as the panorama URL in the extras
     * "extraPanoramaTitle" and "extraPanoramaUrl".
     */
    private void showPanorama(String title, String link) {
        Intent panoramaIntent = new Intent(getActivity(), PanoramaActivity.class);
        panoramaIntent.putExtra("extraPanoramaTitle", title);
        panoramaIntent.putExtra("extraPanoramaUrl", link);
        startActivity(panoramaIntent);
    }

    public void networkStateUpdate(boolean hasInternet) {

    }

    @Override
    public boolean onBackPressed() {
        // Returns false for every back press.
        return false;
    }

    /**
     * Pairs a marker with the record's icon code, so the toggles can choose markers by type
     * without looking up their JSON records.
     */
    public class ikona
    {
        public String type;
        public Marker mark;

        public ikona(String type, Marker mark) {
            this.type = type;
            this.mark = mark;
        }
    }

}
