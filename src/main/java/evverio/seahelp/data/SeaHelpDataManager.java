/*
 * Central store that caches app data in memory and persists it as strings in one private
 * SharedPreferences file, reached through a lazily created singleton. Server data flows in through
 * updateAppConfigurationData, which hands the version list to setDataConfigurationData; that
 * method downloads only the data sets whose stored "Data <key>" version is older, saves them, and
 * reports each one to an AppConfigurationDataListener. The region getters read fields from the
 * cached configMap. The notification map must be loaded by checkNot or getNumNot before
 * getNotificationsFromServer merges into it. Static helpers turn speeds and coordinates into
 * display strings.
 */
package evverio.seahelp.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import evverio.seahelp.GPSFragment;
import evverio.seahelp.R;
import evverio.seahelp.SeaHelpApplication;
import evverio.seahelp.analytics.AnalyticsUtils;
import evverio.seahelp.config.Consts;
import evverio.seahelp.enums.LocationName;
import evverio.seahelp.enums.WeatherType;
import evverio.seahelp.server.MembershipPackageUtils;
import evverio.seahelp.server.SHServer_Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeaHelpDataManager {

    /**
     * Created by whichever getInstance overload runs first; later calls return it unchanged and
     * ignore any new context passed in.
     */
    private static SeaHelpDataManager instance;
    /**
     * POI array, filled either by getPoi from prefs or by the poi download; null until one of them
     * runs.
     */
    private JSONArray nisData;
    /**
     * App config object keyed by region code, plus a "GLOBAL" entry read by getMyseaUrl; null if
     * no appconfig was stored when the instance was built.
     */
    private JSONObject configMap;
    private Context context;
    /**
     * Captured once when the singleton is created; the getters down to getSeaHelpAddress use this
     * value, while the hotline and SOS getters query LocationManager on each call.
     */
    private LocationName selectedLocation;

    /**
     * Last raw array from getNotificationsFromServer, held only in memory and replaced whole on
     * each response.
     */
    private JSONArray notifArray;

    private static final String PREFS_FILENAME = "PREFS";
    private static final String FIREBASETOKEN = "FIREBASETOKEN";

    private static final String TAG = SeaHelpDataManager.class.getSimpleName();

    /**
     * Maps notification id to an unread flag; null until checkNot or getNumNot loads it from
     * prefs.
     */
    private HashMap<String,Boolean> notifications;

    private ArrayList<MembershipPackageUtils.MembershipPackage> membershipPackages = new ArrayList<>();

    public SeaHelpDataManager() { }

    /**
     * Same file as pgetPrefs, so private and public callers share every key written here.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences pgetPrefs(Context context){
        return context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
    }

    public static String getToken(Context context){
        // Returns an empty string, not null, when no token was ever stored.
        return getPrefs(context).getString(FIREBASETOKEN,"");
    }

    public static void setToken(Context context, String token){
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(FIREBASETOKEN, token);
        // commit writes synchronously, so the token is on disk before this method returns.
        editor.commit();
    }

    /**
     * The context is stored before getAppConfig runs because that method reads prefs through it; a
     * JSONException leaves configMap null but the instance is still returned.
     */
    public static SeaHelpDataManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new SeaHelpDataManager();
            instance.context = ctx;
            instance.selectedLocation = LocationManager.getInstance().getLocation();
            try {
                instance.configMap = instance.getAppConfig();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * Uses the application context; because the location lookup sits after getAppConfig inside the
     * try, a JSONException skips it and selectedLocation stays null.
     */
    public static SeaHelpDataManager getInstance() {
        if (instance == null) {
            instance = new SeaHelpDataManager();
            try {
                instance.context = SeaHelpApplication.getContext();
                instance.configMap = instance.getAppConfig();
                instance.selectedLocation = LocationManager.getInstance().getLocation();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public JSONArray getNisData() {
        return nisData;
    }

    public String getLocalizedWeatherTabName(WeatherType weather_type) {
        switch (weather_type) {
            case NAUTICAL:
                return context.getString(R.string.Nautical);
            case FORECAST:
                return context.getString(R.string.Forecast);
            case WINDS:
                return context.getString(R.string.Winds);
            case TIDES:
                return context.getString(R.string.Tides);
            default:
                // Any weather type without a case here gets an empty tab name.
                return "";
        }
    }

    /**
     * The MS case applies no factor, so speed is taken in metres per second; casts truncate, e.g.
     * 10.0 gives MPH "22" (22.36), KN "19.4" (19.43) and MS "10", and 5.9 with MS gives "5".
     */
    public static String formatSpeed(double speed, GPSFragment.SPEED boatingSpeedUnit) {
        switch (boatingSpeedUnit) {
            case KPH:
                return (int) (speed * Consts.METERS_PER_SECOND_TO_KPH) + "";
            case MPH:
                return (int) (speed * 2.236) + "";
            case KN:
                DecimalFormat df = new DecimalFormat("#0.0");
                return df.format(speed * 1.943);
            case MS:
                return (int) speed + "";
            default:
                return "";
        }

    }

    public JSONArray getnotif(){
        return notifArray;
    }

    public void getNotificationsFromServer(){
        // The request runs asynchronously, so the fields change only when a callback fires.
        SHServer_Singleton.getInstance(context).getNotifications(new SHServer_Singleton.RequestListener<JSONArray>() {
            @Override
            public void responseOk(JSONArray response) {
                Log.e("RESPO",response.toString());
                // New ids enter as true (unread) and ids already present keep their flag; a
                // malformed element is logged and skipped while the rest are still merged.
                for (int i = 0; i<response.length(); i++){
                    try {
                        if (!notifications.containsKey(response.getJSONObject(i).get("id").toString())) {
                            notifications.put(response.getJSONObject(i).get("id").toString(), true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // store list of notifications in shared prefs
                notifArray = response;
                // Persists the merged map so getNumNot, which reloads from prefs, counts the new
                // ids.
                saveNotifications();
            }

            @Override
            public void responseFail(VolleyError error) {
                Log.e("NOTIFICATIONS",error.toString());
            }

            @Override
            public Response parseNetworkResponse(NetworkResponse response) {
                // Wraps the raw network response with its cache headers rather than parsing it.
                return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
            }
        });
    }

    /**
     * Marks every stored notification read: reload, set all values false, save; put on an existing
     * key changes no structure, so the loop over entrySet raises no
     * ConcurrentModificationException.
     */
    public void checkNot(){
        String notificationPrefs = getPrefs(context).getString("notificationList", null );
        notifications = convertToHashMap(notificationPrefs);
        for (Map.Entry<String, Boolean> entry : notifications.entrySet()) {
            notifications.put(entry.getKey(), false);
        }
        saveNotifications();
    }

    /**
     * Counts entries flagged true after reloading the map from prefs, which replaces any in-memory
     * map.
     */
    public int getNumNot(){
        int num = 0;
        String notificationPrefs = getPrefs(context).getString("notificationList", null );
        notifications = convertToHashMap(notificationPrefs);
        for (String aux : notifications.keySet()){
            if (notifications.get(aux)){
                num++;
            }
        }
        return num;
    }

    public void setNisData(JSONArray nis_data) {
        this.nisData = nis_data;
    }

    public void setConfigMap(JSONObject configMap) {
        this.configMap = configMap;
    }

    // Parses the "{key=value, ...}" form produced by HashMap.toString()
    private HashMap<String,Boolean> convertToHashMap(String in){
        if(in == null || in.equals("{}")){
            return new HashMap<>();
        }
        in = in.replace("{","");
        in = in.replace("}","");
        in = in.replace(" ","");
        String[] array = in.split(",");
        HashMap<String,Boolean> hashMap = new HashMap<>();
        for (int i =0; i<array.length;i++){
            String[] sep = array[i].split("=");
            hashMap.put(sep[0],Boolean.valueOf(sep[1]));
        }
        return hashMap;
    }

    /**
     * Writes the map through HashMap.toString, the form convertToHashMap reads back; notifications
     * must be loaded first.
     */
    private void saveNotifications(){
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("notificationList", notifications.toString());
        editor.commit();
    }

    /**
     * One success callback per data set and resultError for failures, so a single update can fire
     * several callbacks in any order.
     */
    public interface AppConfigurationDataListener {
        void resultAppConfigOK();

        void resultPoiOK();

        void resultGasStationOK();

        void resultBridgesOK();

        void resultError(String result);
    }

    /**
     * Fetches the list of data set versions and passes it on as a string; a parse failure there is
     * reported as resultError("Error").
     */
    public void updateAppConfigurationData(final Context context, final AppConfigurationDataListener appConfigurationDataListener) {
        SHServer_Singleton.getInstance(context).getDataVersion(new SHServer_Singleton.RequestListener<JSONArray>() {

            @Override
            public void responseOk(JSONArray jsonArray) {
                try {
                    setDataConfigurationData(jsonArray.toString(), appConfigurationDataListener);
                } catch (JSONException e) {
                    e.printStackTrace();
                    appConfigurationDataListener.resultError("Error");
                }
            }

            @Override
            public void responseFail(VolleyError error) {
                appConfigurationDataListener.resultError(error.toString());
            }

            @Override
            public Response parseNetworkResponse(NetworkResponse response) {
                return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
            }
        });
    }

    /**
     * Each entry needs key, version and updated_at, or a JSONException stops the loop and is
     * thrown after earlier entries were handled. The stored version defaults to -1, so any version
     * of zero or more downloads on first run. Example: stored 3 with server 4 downloads; stored 4
     * reports success at once.
     */
    public void setDataConfigurationData(String result, final AppConfigurationDataListener appConfigurationDataListener) throws JSONException {
        // One editor is shared by all the callbacks below; each commit writes just its own version
        // entry.
        final SharedPreferences.Editor editor = pgetPrefs(context).edit();
        final SharedPreferences prefs = pgetPrefs(context);
        JSONArray initialResult = new JSONArray(result);
        for (int i = 0; i < initialResult.length(); i++) {
            final JSONObject object = initialResult.getJSONObject(i);
            final String dataKey = object.getString("key");
            final int verKey = object.getInt("version");
            final String updatedKey = object.getString("updated_at");
            // Only download data sets whose server version is newer than the stored one
            if (prefs.getInt("Data " + dataKey, -1) < verKey) {
                // Keys match ignoring case, but the prefs key keeps the server's casing, and keys
                // other than these four are ignored.
                if (dataKey.toLowerCase().equals("appconfig")) {
                    SHServer_Singleton.getInstance(context).getappconfig(new SHServer_Singleton.RequestListener<JSONObject>() {
                        @Override
                        public void responseOk(JSONObject jsonObject) {
                            // The version is saved only on a successful download, so a failed one
                            // is retried on the next update.
                            editor.putInt("Data " + dataKey, verKey).commit();
                            setAppConfig(jsonObject);
                            // Updating the in-memory map lets the region getters see the new
                            // config without rebuilding the singleton.
                            setConfigMap(jsonObject);
                            appConfigurationDataListener.resultAppConfigOK();
                        }

                        @Override
                        public void responseFail(VolleyError error) {
                            appConfigurationDataListener.resultError(error.toString());
                        }

                        @Override
                        public Response parseNetworkResponse(NetworkResponse response) {
                            return null;
                        }
                    });
                } else if (dataKey.toLowerCase().equals("poi")) {
                    SHServer_Singleton.getInstance(context).getpoi(new SHServer_Singleton.RequestListener<JSONArray>() {
                        @Override
                        public void responseOk(JSONArray jsonArray) {
                            editor.putInt("Data " + dataKey, verKey).commit();
                            setPoi(jsonArray);
                            // Only POI data is mirrored in memory; gas stations and bridges live
                            // only in prefs and are reparsed on every get.
                            setNisData(jsonArray);
                            appConfigurationDataListener.resultPoiOK();
                        }

                        @Override
                        public void responseFail(VolleyError error) {
                            appConfigurationDataListener.resultError(error.toString());
                        }

                        @Override
                        public Response parseNetworkResponse(NetworkResponse response) {
                            return null;
                        }
                    });
                } else if (dataKey.toLowerCase().equals("gasstation")) {
                    SHServer_Singleton.getInstance(context).getgasstation(new SHServer_Singleton.RequestListener<JSONArray>() {
                        @Override
                        public void responseOk(JSONArray jsonArray) {
                            editor.putInt("Data " + dataKey, verKey).commit();
                            setGasstation(jsonArray);
                            appConfigurationDataListener.resultGasStationOK();
                        }

                        @Override
                        public void responseFail(VolleyError error) {
                            appConfigurationDataListener.resultError(error.toString());
                        }

                        @Override
                        public Response parseNetworkResponse(NetworkResponse response) {
                            return null;
                        }
                    });
                } else if (dataKey.toLowerCase().equals("bridge")) {
                    SHServer_Singleton.getInstance(context).getbridges(new SHServer_Singleton.RequestListener<JSONArray>() {
                        @Override
                        public void responseOk(JSONArray jsonArray) {
                            editor.putInt("Data " + dataKey, verKey).commit();
                            setBridges(jsonArray);
                            appConfigurationDataListener.resultBridgesOK();
                        }

                        @Override
                        public void responseFail(VolleyError error) {
                            appConfigurationDataListener.resultError(error.toString());
                        }

                        @Override
                        public Response parseNetworkResponse(NetworkResponse response) {
                            return null;
                        }
                    });
                }
            } else {
                // Data already up to date still gets its success callback, so the listener hears
                // about each of the four known keys either way.
                if (dataKey.toLowerCase().equals("gasstation")) {
                    appConfigurationDataListener.resultGasStationOK();
                } else if (dataKey.toLowerCase().equals("poi")) {
                    appConfigurationDataListener.resultPoiOK();
                } else if (dataKey.toLowerCase().equals("appconfig")) {
                    appConfigurationDataListener.resultAppConfigOK();
                } else if (dataKey.toLowerCase().equals("bridge")) {
                    appConfigurationDataListener.resultBridgesOK();
                }
            }

        }
    }

    /**
     * Stores the user object as a JSON string; the overload below also saves the session token.
     */
    public void setUserInfo(JSONObject jsonObject) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("user", jsonObject.toString());
        editor.commit();
    }

    public void setUserInfo(JSONObject jsonObject, String token) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("user", jsonObject.toString());
        editor.putString("usertoken", token);
        editor.commit();
    }

    /**
     * getPoi refreshes nisData from prefs, but the getAppConfig result is discarded, so configMap
     * is checked as held in memory; bridges are not checked, and any parse error means false.
     */
    public boolean alreadyDownloaded() {
        try {
            getPoi();
            getAppConfig();
            getGasstation();
            if (nisData == null || configMap == null || getGasstation() == null) {
                return false;
            } else {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Pushes the stored token into UserManager on every call, even when no user is stored and null
     * is returned.
     */
    public JSONObject getUserInfo() throws JSONException {
        SharedPreferences prefs = getPrefs(context);
        String user = prefs.getString("user", null);
        UserManager.getInstance().setToken(prefs.getString("usertoken", null));
        if (user == null) {
            return null;
        }
        return new JSONObject(user);
    }

    public void setPoi(JSONArray poi) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("poi", poi.toString());
        editor.commit();
    }

    /**
     * Returns nothing: it fills nisData, and when no poi is stored it leaves nisData as it was.
     */
    public void getPoi() throws JSONException {
        SharedPreferences prefs = getPrefs(context);
        String poi = prefs.getString("poi", null);
        SeaHelpApplication.logCrashlytics(poi);
        if (poi != null)
            nisData = new JSONArray(poi);
    }

    public void setAppConfig(JSONObject jsonObject) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("appconfig", jsonObject.toString());
        editor.commit();
    }

    /**
     * Null when nothing is stored; a malformed stored string throws JSONException to the caller.
     */
    public JSONObject getAppConfig() throws JSONException {
        SharedPreferences prefs = getPrefs(context);
        String json = prefs.getString("appconfig", null);
        if (json == null) {
            return null;
        }
        return new JSONObject(json);
    }

    public void setGasstation (JSONArray jsonArray) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("gasstations", jsonArray.toString());
        editor.commit();
    }

    public JSONArray getGasstation () throws JSONException {
        SharedPreferences prefs = getPrefs(context);
        String json = prefs.getString("gasstations", null);
        if (json == null) {
            return null;
        }
        return new JSONArray(json);
    }

    public void setBridges (JSONArray jsonArray) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("bridges", jsonArray.toString());
        editor.commit();
    }

    /**
     * Removes the version entry written as "Data Bridge", which matches only when the server sends
     * the key with that casing; once removed, the default of -1 forces a fresh bridge download.
     */
    public void clearBridgesVersion() {
        pgetPrefs(context).edit().remove("Data Bridge").commit();
    }

    public JSONArray getBridges () throws JSONException {
        SharedPreferences prefs = getPrefs(context);
        String json = prefs.getString("bridges", null);
        if (json == null) {
            return null;
        }
        return new JSONArray(json);
    }

    public String getMemberName() {
        // Reads a separate prefs file, not the one that getPrefs opens.
        SharedPreferences prefs = context.getSharedPreferences("sis.si.seahelp",Context.MODE_PRIVATE);
        return prefs.getString("sis.si.seahelp.info_name", null);
    }

    /**
     * Example: -45.5 gives degrees "45" and minutes 0.5 × 60 = "30.000", so "45°30.000'S";
     * DecimalFormat follows the default locale, so the decimal mark may be a comma.
     */
    public String formatLatitude(double latitude) {
        String degrees;
        String minutes;
        DecimalFormat df1 = new DecimalFormat("00.000");
        // The hemisphere letter carries the sign, so degrees and minutes are unsigned
        double absLatitude = Math.abs(latitude);
        degrees = String.format("%02d", (int)(absLatitude));
        minutes = df1.format((absLatitude%1) *60);
        if (latitude >= 0) minutes += "'N";
        else minutes += "'S";
        return degrees + "\u00B0" + minutes;
    }

    /**
     * Degrees pad to three digits, e.g. 13.25 gives "013°15.000'E".
     */
    public String formatLongitude(double longitude) {
        String degrees;
        String minutes;
        DecimalFormat df1 = new DecimalFormat("00.000");
        // The hemisphere letter carries the sign, so degrees and minutes are unsigned
        double absLongitude = Math.abs(longitude);
        degrees = String.format("%03d", (int)(absLongitude));
        minutes = df1.format((absLongitude%1) *60);
        if (longitude >= 0) minutes += "'E";
        else minutes += "'W";
        return degrees + "\u00B0" + minutes;
    }

    /**
     * The region getters return "" for Automatic, and also when the region or field is missing,
     * since get throws JSONException.
     */
    public String getBecomeAMemberNumber() {
        if (selectedLocation == LocationName.Automatic)
            return "";
        try {
            return ((JSONObject) configMap.get(selectedLocation.getRegionCode())).get("BecomeAMemberNumber").toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }


    public String getInsuranceNumber() {
        if (selectedLocation == LocationName.Automatic)
            return "";
        try {
            return ((JSONObject) configMap.get(selectedLocation.getRegionCode())).get("GetInsuranceNumber").toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getBecomeAMemberEmail() {
        if (selectedLocation == LocationName.Automatic)
            return "";
        try {
            return ((JSONObject) configMap.get(selectedLocation.getRegionCode())).get("BecomeAMemberEmail").toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getInsuranceEmail() {
        if (selectedLocation == LocationName.Automatic)
            return "";
        try {
            return ((JSONObject) configMap.get(selectedLocation.getRegionCode())).get("GetInsuranceEmail").toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getSeaHelpEmail() {
        if (selectedLocation == LocationName.Automatic)
            return "";
        try {
            // This one looks up the location's key instead of its region code.
            return ((JSONObject) configMap.get(selectedLocation.getKey())).get("Email").toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getSeaHelpAddress() {
        if (selectedLocation == LocationName.Automatic)
            return "";
        try {
            return ((JSONObject) configMap.get(selectedLocation.getRegionCode())).get("Address").toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getHotlineNumber() {
        // The current region, which follows the fixes and Settings; the field keeps the one at start.
        LocationName selectedLocation = LocationManager.getInstance().getLocation();
        if (selectedLocation == LocationName.Automatic)
            return "";
        try {
            return ((JSONObject) configMap.get(selectedLocation.getRegionCode())).get("hotline_number").toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getSOSMessage() {
        // The current region, which follows the fixes and Settings; the field keeps the one at start.
        LocationName selectedLocation = LocationManager.getInstance().getLocation();
        if (selectedLocation == LocationName.Automatic)
            return "";
        try {
            return ((JSONObject) configMap.get(selectedLocation.getRegionCode())).get("sos_message").toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getSOSNumbers() {
        // The current region, which follows the fixes and Settings; the field keeps the one at start.
        LocationName selectedLocation = LocationManager.getInstance().getLocation();
        if (selectedLocation == LocationName.Automatic)
            return "";
        try {
            // Joins the numbers with ";", e.g. ["112","195"] gives "112;195"; an empty array
            // returns null, unlike the "" used for Automatic or errors.
            JSONArray sos_numbers = (JSONArray) ((JSONObject) configMap.get(selectedLocation.getRegionCode())).get("sos_numbers");
            String ret = null;
            for (int i = 0; i < sos_numbers.length(); i++) {
                if (ret == null)
                    ret = (sos_numbers.get(i)).toString();
                else
                    ret += ";" + sos_numbers.get(i);
            }
            return ret;
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String nearbyListTabString() {
        return context.getString(R.string.Nearby_list);
    }

    public String contactTabString() {
        return context.getString(R.string.Contact);
    }

    public String membershipsTabString() {
        return context.getString(R.string.Memberships);
    }

    public String mapTabString() {
        return context.getString(R.string.Map);
    }

    public String getNewsLang() {
        SharedPreferences prefs = getPrefs(context);
        // Defaults to "Automatic", the value newsUrl resolves to the device language.
        return prefs.getString("newsLanguage", "Automatic");
    }

    public void setNewsLang(String locale) {
        // The analytics user property is set before the preference is stored.
        AnalyticsUtils.setUserProperty("newsLanguage", locale);
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("newsLanguage", locale);
        editor.commit();
    }

    /**
     * "Automatic" is replaced by the device's language code; "de" or "at" selects the first
     * address and every other code the second.
     */
    public static String newsUrl() {
        String locale = SeaHelpDataManager.getInstance().getNewsLang();
        if (locale.equals("Automatic"))
            locale = Locale.getDefault().getLanguage();
        if (locale.equals("de") || locale.equals("at"))
            return "http://www.marine-news.example/magazine-all-posts/";
        else
            return "http://www.marine-news.example/en/magazine-all-posts/";
    }

    /**
     * Keeps the raw JSON for getMembershippackages and parses the same array into the in-memory
     * list.
     */
    public void setMembershipPackages(JSONArray jsonArray) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString("membershipPackages", jsonArray.toString());
        editor.commit();
        membershipPackages = MembershipPackageUtils.getMembershipPackagesFromJson(jsonArray);
        Log.e(TAG, "packages " +  membershipPackages.size());
    }

    /**
     * If none are stored or parsing fails, the list held from the last successful load or set is
     * returned.
     */
    public ArrayList<MembershipPackageUtils.MembershipPackage> getMembershippackages() {
        SharedPreferences prefs = getPrefs(context);
        // Prefs are reread on every call, so a stored list always replaces the in-memory one when
        // it parses.
        String pacakges = prefs.getString("membershipPackages", null);
        try {
            if (pacakges != null)
                membershipPackages = MembershipPackageUtils.getMembershipPackagesFromJson(new JSONArray(pacakges));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return membershipPackages;
    }

    public void CustomHRweatherURL(String s) {
        // Strings without this fixed prefix and the param value are ignored silently, keeping any
        // URL stored earlier.
        if (s.startsWith("http://meteo.hr/prognoze.php?") && s.contains("param=ala_3")) {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putString("CustomHrWeatherUrl", s);
            editor.commit();
        }
    }

    public String getCustomHRweatherURL() {
        SharedPreferences prefs = getPrefs(context);
        // Null if no accepted URL was ever stored.
        return prefs.getString("CustomHrWeatherUrl", null);
    }

    public JSONObject getConfigMap() {
        return configMap;
    }

    public boolean isMySeaUrlSet() {
        String url = getMyseaUrl();
        // True only for a non-null, non-empty value.
        return url != null && !"".equals(url);
    }

    public String getMyseaUrl() {
        try {
            // Any exception here, such as a null configMap or a missing GLOBAL or mySea entry, is
            // logged and yields null.
            return getConfigMap().getJSONObject("GLOBAL").getString("mySea");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
