/*
 * Backs the gas station ListView, turning each JSON station object into a row with name, address,
 * phone, opening status, icon and distance in nautical miles. The list is swapped through
 * setGasStations, and callers follow that with notifyDataSetChanged to redraw. getView reuses
 * recycled rows through a ViewHolder kept in the view tag. Tapping a phone number opens a confirm
 * dialog whose Call button hands the number to the CallAdapter listener and records an analytics
 * event.
 */
package evverio.seahelp.gasstations;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import evverio.seahelp.R;
import evverio.seahelp.analytics.AnalyticsUtils;
import evverio.seahelp.data.GasStationManager;
import evverio.seahelp.data.LocationManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GasStationsListAdapter extends BaseAdapter {
    /**
     * Becomes null when the constructor or setGasStations receives null; getCount treats that as
     * an empty list.
     */
    private List<JSONObject> gasStations = new ArrayList<JSONObject>();
    Context context;
    private static final String TAG = "GasStationsListAdapter";
    /**
     * Receives the number confirmed in the call dialog; while it is unset, Call does nothing.
     */
    private CallAdapter listener;

    public void setListener(final CallAdapter listener) {
        this.listener = listener;
    }

    public interface CallAdapter {
        void onCall(String number);
    }

    public GasStationsListAdapter(Context context, List<JSONObject> data) {
        this.gasStations = data;
        this.context = context;
    }

    public void setGasStations(List<JSONObject> gasStations) {
        this.gasStations = gasStations;
    }

    @Override
    public int getCount() {
        // A null list, as when the fragment builds the adapter before its data arrives, shows no
        // rows.
        if (gasStations == null)
            return 0;
        return gasStations.size();
    }

    @Override
    public Object getItem(int position) {
        return gasStations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids do not follow a station across list swaps.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as its tag; only new rows need inflating
        // and a fresh holder.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.gas_station_list_item, null);
            holder = new ViewHolder();
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        double dist = 0;
        // Any failure here, such as no last known location or missing coordinates, leaves dist at
        // 0, which later shows as "~ NM".
        try {
            dist = distance(LocationManager.getInstance().getLastLocation().getLatitude(), LocationManager.getInstance().getLastLocation().getLongitude(), gasStations.get(position).getDouble("latitude"), gasStations.get(position).getDouble("longitude"), 'N');
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // One decimal place and no leading zero: 3.456 formats as "3.5" and 0.42 as ".4".
        final DecimalFormat df = new DecimalFormat("#.0");


        holder.name = view.findViewById(R.id.gas_station_name);
        try
        {
            // Company and name are joined by a space; if either key is missing, the row name is
            // blank.
            holder.name.setText(gasStations.get(position).getString("company") + " " + gasStations.get(position).getString("name"));
        }
        catch(JSONException e)
        {
            holder.name.setText("");
            e.printStackTrace();
        }

        holder.address = view.findViewById(R.id.gas_station_address);
        try
        {
            holder.address.setText(gasStations.get(position).get("address").toString());
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

        holder.phone = view.findViewById(R.id.gas_station_telephone);
        try
        {
            holder.phone.setText(gasStations.get(position).get("phone").toString());
        }
        catch(JSONException e)
        {
            holder.phone.setText("");
            e.printStackTrace();
        }
        // position is captured per bind, so a recycled row gets a new listener for its new
        // station.
        holder.phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                try {
                    // The number is read again at tap time; if it is missing, the exception is
                    // printed and no dialog appears.
                    builder.setMessage(context.getString(R.string.Call) + " "+ gasStations.get(position).get("phone").toString())
                            .setPositiveButton(context.getString(R.string.Call), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (listener != null) {
                                        try {
                                            // Analytics is recorded only when a listener is set
                                            // and only after onCall returns.
                                            listener.onCall(gasStations.get(position).get("phone").toString());
                                            AnalyticsUtils.sendEvent("sh_gas", "call_gas_station");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            })
                            .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                builder.create().show();
            }
        });

        holder.open = view.findViewById(R.id.gas_station_open);
        try {
            // Opening status picks the colour, green when open and red when closed. The partner
            // flag and depth then pick one of four icons for each colour, with depth "0 m" or "0m"
            // choosing the car variant. Example: open, partner and depth "0m" give
            // icon_cargasgreenmappartner.
            GasStationManager.GasStationOpeningTime openingTime = GasStationManager.getInstance().getWorkingHoursToday(gasStations.get(position));
            holder.open.setText(openingTime.openTimeString);

            holder.icon = view.findViewById(R.id.gas_station_icon);

            if (openingTime.isOpen) {
                if (gasStations.get(position).getBoolean("seahelp_partner"))
                    if (gasStations.get(position).getString("depth").equals("0 m") || gasStations.get(position).getString("depth").equals("0m"))
                        holder.icon.setImageResource(R.drawable.icon_cargasgreenmappartner);
                    else
                        holder.icon.setImageResource(R.drawable.icongasgreennappartner);
                else if (gasStations.get(position).getString("depth").equals("0 m") || gasStations.get(position).getString("depth").equals("0m"))
                    holder.icon.setImageResource(R.drawable.icon_cargasgreenmap);
                else
                    holder.icon.setImageResource(R.drawable.icongasgreenmap);
            } else {
                if (gasStations.get(position).getBoolean("seahelp_partner"))
                    if (gasStations.get(position).getString("depth").equals("0 m") || gasStations.get(position).getString("depth").equals("0m"))
                        holder.icon.setImageResource(R.drawable.icon_cargasredmappartner);
                    else
                        holder.icon.setImageResource(R.drawable.icon_gasredmappartner);
                else if (gasStations.get(position).getString("depth").equals("0 m") || gasStations.get(position).getString("depth").equals("0m"))
                    holder.icon.setImageResource(R.drawable.icon_cargasredmap);
                else
                    holder.icon.setImageResource(R.drawable.icongasredmap);
            }
        }catch (Exception e) {
            // A missing hours, partner or depth value ends up here and is only logged; the icon
            // updates after the failing read are skipped.
            Log.e(TAG, "error getting working hours", e);
        }
        holder.distance = view.findViewById(R.id.gas_station_distance);
        // Zero is treated as an unknown distance, which also covers the failure case above.
        if (dist == 0)
            holder.distance.setText("~ NM");
        else
            holder.distance.setText(df.format(dist) + " NM");
        return view;
    }

    /**
     * Same law-of-cosines formula as in GasStationsList; getView passes only N, so results are in
     * nautical miles.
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

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Held in the row's tag so a recycled row reaches its holder without creating a new one.
     */
    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView address;
        TextView phone;
        TextView distance;
        TextView open;
    }
}
