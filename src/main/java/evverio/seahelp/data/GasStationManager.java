/*
 * Holds one shared copy of the gas station list, taken from SeaHelpDataManager as a JSON array
 * when the singleton is first created, and answers questions about it: listing stations, finding
 * one by coordinate strings and working out opening hours. getWorkingHours asks isSeason whether
 * today falls in the station's season, uses workingHours to pick the regular or seasonal hours
 * field for the day, and isWorkingon parses those comma-separated ranges against the current clock
 * time. The answer comes back as a GasStationOpeningTime pairing the open flag with the raw hours
 * string. The lookup helpers print JSON and parse failures and return null or false, while
 * getWorkingHours lets a missing hours field throw.
 */
package evverio.seahelp.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GasStationManager {
    private static final String TAG = GasStationManager.class.getSimpleName();
    private static final String PREFS_FILENAME = "GASSTATIONS";
    public JSONArray gasstationList;
    private Context context;

    private static GasStationManager instance;

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * The context is stored only when this call creates the instance; later calls return the
     * existing instance and ignore their argument.
     */
    public static GasStationManager getInstance(Context context) {
        if (instance == null) {
            instance = new GasStationManager();
            instance.context = context;
            // loadGasStations writes into the static instance, so the instance must be assigned
            // before this call.
            loadGasStations();
        }
        return instance;
    }

    public static GasStationManager getInstance() {
        if (instance == null) {
            instance = new GasStationManager();
            loadGasStations();
        }
        return instance;
    }

    /**
     * Requires the instance to exist already; calling it again reloads the list into the same
     * instance.
     */
    public static void loadGasStations() {
        try {
            instance.gasstationList = SeaHelpDataManager.getInstance().getGasstation();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a fresh list of the stations in array order, or null when nothing is loaded or an
     * element cannot be read.
     */
    public List<JSONObject> gasStationsList() {
        try {
            List<JSONObject> list = new ArrayList<>();
            if (gasstationList == null) {
                return null;
            }

            for (int index = 0; index < gasstationList.length(); index++) {
                // The index always equals the current size here, so this appends.
                list.add(index, (JSONObject) gasstationList.get(index));
            }

            return list;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public GasStationOpeningTime getWorkingHoursToday(JSONObject object) throws JSONException {
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), the same constants the switches in
        // workingHours test.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        return getWorkingHours(object, dayOfWeek);
    }

    public GasStationOpeningTime getWorkingHours(JSONObject object, int dayOfWeek) throws JSONException {

        boolean isNowOpen = isWorkingon(object, dayOfWeek, isSeason(object));
        String hours = workingHours(object, dayOfWeek, isSeason(object));
        return new GasStationOpeningTime(isNowOpen, hours);
    }

    /**
     * Both bounds and today are parsed with the "dd.MM" pattern, so the year is ignored and only
     * day and month are compared. Both bounds are exclusive, so the first and last day of the
     * season count as out of season.
     */
    public boolean isSeason(JSONObject object) {
        try {
            String fromDate = object.getString("season_from");
            String toDate = object.getString("season_to");
            // An empty bound means the station has no season, so its regular hours apply.
            if (fromDate.equals("") || toDate.equals("")) {
                return false;
            }

            Date date = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int month = cal.get(Calendar.MONTH) + 1;
            // Builds, for example, "5.7" on 5 July; numeric fields in the pattern also accept
            // single digits when parsed.
            String strDate = cal.get(Calendar.DAY_OF_MONTH) + "." + month;
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM", Locale.ENGLISH);

            Date currDate = sdf.parse(strDate);
            Date fromDateDate = sdf.parse(fromDate);
            Date toDateDate = sdf.parse(toDate);

            if (fromDateDate.before(currDate)) {
                if (toDateDate.after(currDate)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isWorkingon(JSONObject object, int dayOfWeek, boolean isSeason) {
        String hours = null;
        try {
            hours = workingHours(object, dayOfWeek, isSeason);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Missing or empty hours mean the station is treated as closed that day.
        if (hours == null || hours.equals("")) {
            return false;
        }
        String[] segments = hours.split(",");

        for (int index = 0; index < segments.length; index++) {
            String[] times = segments[index].split("-");
            // A segment without a dash, such as "closed", is skipped.
            if (times.length < 2) continue;
            Calendar c = Calendar.getInstance();
            // Encodes the clock as HHMM in one integer, so 14:35 becomes 1435 and can be compared
            // with the parsed range ends.
            int currentTime = c.get(Calendar.HOUR_OF_DAY)*100 + c.get(Calendar.MINUTE);
            String from = times[0].replace(" ", "");
            String to = times[1].replace(" ", "");
            // A bare hour is padded to a full time, so "08" becomes "0800"; "08:30" becomes 830
            // once the colon is removed. With "08-12:30" at 10:15, 800 <= 1015 < 1230, so the
            // station is open; the end minute itself counts as closed.
            if (from.length() == 2) {
                from = from + "00";
            }
            if (to.length() == 2) {
                to = to + "00";
            }
            int fromTime = Integer.parseInt(from.replace(":", ""));

            if (fromTime <= currentTime) {
                if (currentTime < Integer.parseInt(to.replace(":", ""))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Maps a Calendar day constant to the station's hours field, adding the "_season" suffix in
     * season; a value outside 1 to 7 returns an empty string, which isWorkingon treats as closed.
     */
    public String workingHours(JSONObject object, int dayOfWeek, boolean isSeason) throws JSONException {
        if (!isSeason) {
            switch (dayOfWeek) {
                case Calendar.SUNDAY:
                    return object.getString("working_hours_sun");
                case Calendar.MONDAY:
                    return object.getString("working_hours_mon");
                case Calendar.TUESDAY:
                    return object.getString("working_hours_tue");
                case Calendar.WEDNESDAY:
                    return object.getString("working_hours_wed");
                case Calendar.THURSDAY:
                    return object.getString("working_hours_thu");
                case Calendar.FRIDAY:
                    return object.getString("working_hours_fri");
                case Calendar.SATURDAY:
                    return object.getString("working_hours_sat");
            }
        } else {
            switch (dayOfWeek) {
                case Calendar.SUNDAY:
                    return object.getString("working_hours_sun_season");
                case Calendar.MONDAY:
                    return object.getString("working_hours_mon_season");
                case Calendar.TUESDAY:
                    return object.getString("working_hours_tue_season");
                case Calendar.WEDNESDAY:
                    return object.getString("working_hours_wed_season");
                case Calendar.THURSDAY:
                    return object.getString("working_hours_thu_season");
                case Calendar.FRIDAY:
                    return object.getString("working_hours_fri_season");
                case Calendar.SATURDAY:
                    return object.getString("working_hours_sat_season");
            }
        }
        return "";
    }

    /**
     * Compares the coordinates as exact strings against each station's value and returns the first
     * match, so "45.1" does not match a stored 45.10.
     */
    public JSONObject findGasStation(String latitude, String longitude) {
        if (gasstationList == null) {
            return null;
        }
        try {
            for (int index = 0; index < gasstationList.length(); index++) {
                JSONObject station = (JSONObject) gasstationList.get(index);
                if (latitude.equals(station.get("latitude").toString())) {
                    if (longitude.equals(station.get("longitude").toString())) {
                        return station;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Inner, non-static class, so each instance is tied to a GasStationManager; getWorkingHours
     * creates it.
     */
    public class GasStationOpeningTime {
        public boolean isOpen;
        public String openTimeString;

        public GasStationOpeningTime(boolean open, String openTime) {
            isOpen = open;
            openTimeString = openTime;
        }
    }
}
