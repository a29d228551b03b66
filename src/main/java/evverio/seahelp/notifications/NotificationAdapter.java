/*
 * Binds a JSON array of notification objects to list rows. getCount and getItem read the array
 * directly. getView fills each row with the title, the body, and a date and a time both cut from
 * the same "publish_at" string. retDate and retHour assume that string starts with "yyyy-MM-dd",
 * then one separator character, then "HH:mm".
 */
package evverio.seahelp.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evverio.seahelp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAdapter extends BaseAdapter {

    private static final String TAG = "NotificationAdapter";

    private JSONArray notification;
    Context context;


    public NotificationAdapter(Context context, JSONArray notification) {
        this.notification = notification;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null array counts as zero rows, so the list shows nothing instead of failing.
        if (notification == null) return 0;
        return notification.length();
    }

    @Override
    public Object getItem(int i) {
        try {
            return notification.get(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {


        final LayoutInflater inflater = LayoutInflater.from(context);
        // The recycled convertView is ignored, so a new row is inflated on every call.
        convertView = inflater.inflate(R.layout.notification_list_item, null);



        TextView notificationTitle = convertView.findViewById(R.id.notification_title);
        TextView notificationMSG = convertView.findViewById(R.id.notification_message);
        TextView notificationDate = convertView.findViewById(R.id.notification_date);
        TextView notificationHour = convertView.findViewById(R.id.notification_hour);

        try {

            JSONObject item = (JSONObject) this.notification.get(i);
            notificationTitle.setText(item.getString("title"));
            notificationMSG.setText(item.getString("body"));
            // Both fields read the same timestamp: a value shaped "yyyy-MM-ddTHH:mm:ss" shows as
            // "dd.MM.yyyy" here and "HH:mm" on the next line.
            notificationDate.setText(retDate(item.getString("publish_at")));
            notificationHour.setText(retHour(item.getString("publish_at")));

            return convertView;

        } catch (JSONException e) {
            // If a key is missing, the fields set before it keep their new text, the rest keep the
            // layout's text, and the row is still returned.
            e.printStackTrace();
        }

        return convertView;

    }

    public String retDate(String date){
        // A string shorter than 10 characters makes substring throw, and this is not caught by
        // getView's JSONException handler.
        String day = date.substring(0,10);
        String[] date_splt = day.split("-");
        return date_splt[2] +"."+ date_splt[1] + "."+ date_splt[0];
    }
    public String retHour(String date){
        return date.substring(11,16);
    }

}
