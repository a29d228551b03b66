package evverio.seahelp.gasstations;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormatSymbols;
import java.util.Calendar;

import evverio.seahelp.R;
import evverio.seahelp.analytics.AnalyticsUtils;
import evverio.seahelp.data.GasStationManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail of one gas station. The station is identified by the "gasStationLatitude" and
 * "gasStationLongitude" extras, in the text form the station's own values print as.
 */
public class GasStationActivity extends AppCompatActivity {

    /** Week as shown, Monday first. */
    private static final int[] WEEK = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
            Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas_station);

        final JSONObject station = GasStationManager.getInstance().findGasStation(
                getIntent().getStringExtra("gasStationLatitude"),
                getIntent().getStringExtra("gasStationLongitude"));
        // No station with these coordinates (for example the data set was replaced): nothing to
        // show.
        if (station == null) {
            finish();
            return;
        }

        ((TextView) findViewById(R.id.gas_station_detail_name)).setText(
                station.optString("company") + " " + station.optString("name"));
        ((TextView) findViewById(R.id.gas_station_detail_address)).setText(station.optString("address"));

        final String phone = station.optString("phone");
        TextView phoneView = findViewById(R.id.gas_station_detail_phone);
        phoneView.setText(phone);
        // ACTION_DIAL only opens the dialer with the number filled in, as the main screen does.
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.sendEvent("sh_gas", "call_gas_station");
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + phone));
                startActivity(intent);
            }
        });

        ((TextView) findViewById(R.id.gas_station_detail_depth)).setText(
                getString(R.string.gas_station_depth, station.optString("depth")));

        if (station.optBoolean("seahelp_partner")) {
            findViewById(R.id.gas_station_detail_partner).setVisibility(View.VISIBLE);
            String discount = station.optString("seahelp_discount");
            if (!discount.equals("")) {
                TextView discountView = findViewById(R.id.gas_station_detail_discount);
                discountView.setText(getString(R.string.gas_station_discount, discount));
                discountView.setVisibility(View.VISIBLE);
            }
        }

        // One line per day; the manager picks the season's hours when today is in the season.
        String[] dayNames = DateFormatSymbols.getInstance().getWeekdays();
        StringBuilder hours = new StringBuilder();
        for (int day : WEEK) {
            String dayHours;
            try {
                dayHours = GasStationManager.getInstance().getWorkingHours(station, day).openTimeString;
            } catch (JSONException e) {
                dayHours = "";
            }
            if (dayHours.equals("")) {
                dayHours = getString(R.string.gas_station_closed);
            }
            if (hours.length() > 0) {
                hours.append("\n");
            }
            hours.append(dayNames[day]).append(": ").append(dayHours);
        }
        ((TextView) findViewById(R.id.gas_station_detail_hours)).setText(hours.toString());
    }
}
