package evverio.seahelp.gasstations;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;

// SKELETON: to be written
public class GasStationInfoWindow implements GoogleMap.InfoWindowAdapter {

    public GasStationInfoWindow(Context context, JSONObject station) {
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
