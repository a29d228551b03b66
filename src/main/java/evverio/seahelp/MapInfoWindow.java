/*
 * Builds the Google Maps info window for a marker from the JSON object in `data`, using the marker
 * itself only for its title. getInfoWindow returns a whole view for the "YT" and "PAN" icons, with
 * the content block and info icon hidden. For any other icon it returns null, so Maps draws its
 * default frame and asks getInfoContents for the inner view. getInfoContents chooses the text by
 * the "type" and "icon" fields. Because `data` is shared by both methods and is not tied to a
 * marker, the caller must set it, through the constructor or setData, before the window for that
 * marker is drawn.
 */
package evverio.seahelp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import evverio.seahelp.data.GasStationManager;
import evverio.seahelp.data.SeaHelpDataManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MapInfoWindow implements GoogleMap.InfoWindowAdapter {

    /**
     * Replaces the JSON that every later render reads. It must not be null, since both render
     * methods dereference it without a check.
     */
    public void setData(JSONObject data) {
        this.data = data;
    }

    JSONObject data;



    Context context;
    Marker mMarker;

    public MapInfoWindow(Context context, JSONObject data, MapFragment parent){
        this.data = data;
        this.context = context;
        this.parent = parent;
    }

    private MapFragment parent;

    @Override
    public View getInfoWindow(Marker marker) {
        mMarker = marker;
        // A fresh view is inflated on every call, with no parent, so no state carries over between
        // windows.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.map_marker_layout,null);
        try {
            // getString throws JSONException when "icon" is missing. The catch then falls through
            // to return null, giving the default frame.
            if(data.getString("icon").equals("YT") || data.getString("icon").equals("PAN") ) {
                LinearLayout myContentsLayout = view.findViewById(R.id.all);
                ImageView icon = view.findViewById(R.id.map_info_icon);
                icon.setVisibility(View.GONE);
                myContentsLayout.setVisibility(View.GONE);
                return view;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returning null makes Maps use its default frame and call getInfoContents for the inner
        // view.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.map_marker_layout,null);

        // optString yields "" for a missing "type", so only an explicit "bridge" takes this
        // branch.
        if (data.has("type") && data.optString("type").equals("bridge")){
            try {
                TextView name = view.findViewById(R.id.map_marker_name);
                name.setText(data.getString("name"));
                ImageView infoIcon = view.findViewById(R.id.map_info_icon);
                infoIcon.setVisibility(View.GONE);
                TextView phone = view.findViewById(R.id.map_marker_phone);
                phone.setVisibility(View.VISIBLE);

                // An empty hours string is shown as out of order. Otherwise each comma starts a
                // new line, so "08:00-10:00,14:00-16:00" shows as two lines.
                String workingHoursToday = GasStationManager.getInstance().getWorkingHoursToday(data).openTimeString;
                if (workingHoursToday.equals("")){
                    workingHoursToday = context.getResources().getString(R.string.out_of_order);
                }else{
                    workingHoursToday = workingHoursToday.replace(",", "\n");
                }
                // Stacks the coordinates, a blank line, depth and closed height, another blank
                // line, then the hours. A missing depth or height prints as a bare " m", because
                // optString returns "".
                workingHoursToday = SeaHelpDataManager.getInstance().formatLatitude(Double.parseDouble(data.get("latitude").toString())) + "  " + SeaHelpDataManager.getInstance().formatLongitude(Double.parseDouble(data.get("longitude").toString())) +
                        "\n\n" + context.getResources().getString(R.string.max_depth) + " " + data.optString("max_depth")+ " m" + "\n"
                        + context.getResources().getString(R.string.closed_height) +  " " + data.optString("max_height") + " m" + "\n\n"
                        + workingHoursToday;
                phone.setText(workingHoursToday);
            }catch (Exception e){

            }
            // The view is returned even when the try above failed partway, for example on a
            // non-numeric latitude. Fields not yet set keep their layout defaults.
            return view;
        }

        try {
            if(data.getString("icon").equals("YT")) {
                LinearLayout myContentsLayout = view.findViewById(R.id.all);
                myContentsLayout.setVisibility(View.GONE);
                return view;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // getBoolean throws when "seahelp_partner" is missing or not a boolean. The catch then
            // leaves the partner badge and discount hidden.
            if (data.getBoolean("seahelp_partner")){
                ImageView partner = view.findViewById(R.id.partner);
                partner.setVisibility(View.VISIBLE);
                TextView discount = view.findViewById(R.id.discount);
                discount.setText(data.getString("seahelp_discount"));
                discount.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TextView name = view.findViewById(R.id.map_marker_name);
        // The title comes from the marker, not from `data`, and a known leading label in it is
        // localized.
        String title = translatetext(marker.getTitle());
        name.setText(title);
        TextView phone = view.findViewById(R.id.map_marker_phone);
        phone.setVisibility(View.VISIBLE);
        try {
            // "NS" markers show formatted coordinates on the phone line instead of contact
            // details.
            if ("NS".equals(data.get("icon").toString())){
                String coordinates = " " + SeaHelpDataManager.getInstance().formatLatitude(Double.parseDouble(data.get("latitude").toString())) + "  " + SeaHelpDataManager.getInstance().formatLongitude(Double.parseDouble(data.get("longitude").toString()));
                phone.setText(coordinates);
            }else {
                try {

                    // org.json's get throws rather than returning null for a missing key. So the
                    // address is used only when "phone" exists but is empty. A missing "phone" key
                    // leaves the line unset.
                    if (data.get("phone") != null && data.get("phone").toString().length() > 0) {
                        phone.setText(data.get("phone").toString());
                    } else {
                        phone.setText(data.get("address").toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // "GP" markers hide the info icon. A missing "icon" key throws, and the icon stays
            // visible.
            if ("GP".equals(data.get("icon").toString())){
                ImageView infoIcon = view.findViewById(R.id.map_info_icon);
                infoIcon.setVisibility(View.GONE);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Swaps a known leading label for its localized string resource. For example, "SIDRIŠTE Uvala"
     * becomes the localized label followed by " Uvala". String.replace removes every occurrence of
     * the label, not just the leading one. A null title throws on startsWith.
     */
    private String translatetext(String text) {
        String[] locations = new String[]{"HITNA POMOĆ", "DOM ZDRAVLJA", "LUČKA KAPETANIJA", "SIDRIŠTE", "ISPOSTAVA"};

        for (int i = 0; i < locations.length; i++){
            if (text.startsWith(locations[i])){
                switch (i){
                    case 0:
                        text = context.getResources().getString(R.string.HITNA_POMOĆ) + text.replace("HITNA POMOĆ", "");
                        break;

                    case 1:
                        text = context.getResources().getString(R.string.DOM_ZDRAVLJA) + text.replace("DOM ZDRAVLJA", "");
                        break;

                    case 2:
                        text = context.getResources().getString(R.string.LUČKA_KAPETANIJA) + text.replace("LUČKA KAPETANIJA", "");
                        break;

                    case 3:
                        text = context.getResources().getString(R.string.SIDRIŠTE) + text.replace("SIDRIŠTE", "");
                        break;

                    case 4:
                        text = context.getResources().getString(R.string.ISPOSTAVA) + text.replace("ISPOSTAVA", "");
                        break;
                }
            }
        }
        return text;
    }
}
