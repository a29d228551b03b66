package evverio.seahelp.gasstations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import evverio.seahelp.R;
import evverio.seahelp.data.GasStationManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Info window contents for a gas station marker: name, phone and today's opening hours.
 * GasStationsMap installs one adapter per marker and the map keeps only the last, so the station
 * shown is looked up from the marker's own position, not taken from the constructor.
 */
public class GasStationInfoWindow implements GoogleMap.InfoWindowAdapter {

    private Context context;

    public GasStationInfoWindow(Context context, JSONObject station) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // null keeps the map's default frame around getInfoContents.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Markers are placed at the station's own latitude and longitude, so their text forms
        // match the stored values.
        LatLng position = marker.getPosition();
        JSONObject station = GasStationManager.getInstance().findGasStation(
                String.valueOf(position.latitude), String.valueOf(position.longitude));
        // Unknown marker: the map's default window with the marker title is shown.
        if (station == null)
            return null;

        View view = LayoutInflater.from(context).inflate(R.layout.gas_station_info_window, null);
        ((TextView) view.findViewById(R.id.gas_station_info_name)).setText(
                station.optString("company") + " " + station.optString("name"));
        ((TextView) view.findViewById(R.id.gas_station_info_phone)).setText(station.optString("phone"));

        String hours;
        try {
            hours = GasStationManager.getInstance().getWorkingHoursToday(station).openTimeString;
        } catch (JSONException e) {
            hours = "";
        }
        if (hours.equals(""))
            hours = context.getString(R.string.gas_station_closed);
        ((TextView) view.findViewById(R.id.gas_station_info_hours)).setText(hours);
        return view;
    }
}
