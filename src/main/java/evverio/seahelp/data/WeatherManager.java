/*
 * Picks weather page URLs for the current location from the app config JSON. That config is keyed
 * by the region code from LocationManager, and each region holds a "weather" object whose keys
 * join a lower-cased weather config key and a language code. The config is cached in a static
 * field when the instance is first created and re-read at the start of each getWeatherUrl call.
 * hasWeatherUrl and getSupportedWeather check only that the region has a weather object, while
 * getWeatherUrl resolves one entry, with an English fallback and a custom Adriatic forecast
 * override.
 */
package evverio.seahelp.data;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import evverio.seahelp.SeaHelpApplication;
import evverio.seahelp.enums.LocationName;
import evverio.seahelp.enums.WeatherType;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherManager {

    private static final String TAG = "WeatherManager";
    private static WeatherManager instance = null;
    private Context context;
    /**
     * Static app config map, keyed by region code. It is loaded once on creation and re-read by
     * getWeatherUrl, which keeps the previous map if that re-read throws.
     */
    private static JSONObject configMap;

    /**
     * The context is stored and the config loaded only when this call creates the instance; later
     * calls return it unchanged.
     */
    public static WeatherManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeatherManager();
            instance.context = context;
            try {
                configMap = SeaHelpDataManager.getInstance().getAppConfig();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public static WeatherManager getInstance() {
        if (instance == null) {
            instance = new WeatherManager();
            try {
                configMap = SeaHelpDataManager.getInstance().getAppConfig();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * @brief Checks whether the current location has a weather configuration
     * @param weather Type of weather (not used for the check)
     * @return true if a weather entry exists for the current location
     */
    public boolean hasWeatherUrl(WeatherType weather) {
        try{
            // A null config, a missing region or a missing weather key throws here and is logged,
            // so the result is false.
            JSONObject location = (JSONObject) configMap.get(LocationManager.getInstance().getLocation().getRegionCode());
            if (location.get("weather") != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            SeaHelpApplication.logCrashlytics(e.toString());
        }
        return false;
    }

    public List<WeatherType> getSupportedWeather() {
        List<WeatherType> list = new ArrayList<>();
        // hasWeatherUrl ignores its argument, so the list is either every WeatherType except TIDES
        // or empty.
        for (WeatherType weatherType: WeatherType.values()) {
            if(hasWeatherUrl(weatherType) && !weatherType.equals(WeatherType.TIDES)) list.add(weatherType);
        }
        return list;
    }

    public String getWeatherUrl(WeatherType weather, String lang) {
        try {
            // Re-reads the config on every call; if that throws, the last loaded map stays in use.
            configMap = SeaHelpDataManager.getInstance().getAppConfig();
        }catch (JSONException e) {
            Log.d(TAG, e.toString());
        }

        // A URL comes back only when the config holds both the upper-cased key and the key exactly
        // as getRegionCode() returns it. With an already upper-case key these are the same entry.
        if (!configMap.has(LocationManager.getInstance().getLocation().getRegionCode().toUpperCase())){
            SeaHelpApplication.logCrashlytics("Error can't find:"+LocationManager.getInstance().getLocation().getRegionCode()+" in "+ configMap);
            Log.e(TAG, "Error can't find:"+LocationManager.getInstance().getLocation().getRegionCode()+" in "+ configMap);
            return null;
        }

        try {
            SeaHelpApplication.logCrashlytics("Error can't find:"+LocationManager.getInstance().getLocation().getRegionCode()+" in "+ configMap);
            JSONObject location = (JSONObject) configMap.get(LocationManager.getInstance().getLocation().getRegionCode());
            // If neither the language entry nor the "_en" entry exists, get throws and the catch
            // leads to null.
            if (location.has("weather")) {
                JSONObject weatherMap = (JSONObject) location.get("weather");
                // Keys join the lower-cased config key, "_" and the language; for example, config
                // key "forecast" with lang "hr" looks up "forecast_hr".
                if (weatherMap.has(weather.getConfigKey().toLowerCase() + "_" + lang)) {
                    // The custom URL wins only when the language entry exists, the location is
                    // AdriaticSea, a custom URL is set and the config key equals "forecast"
                    // exactly; that check is case-sensitive, unlike the lower-cased lookup.
                    if (LocationManager.getInstance().getLocation() == LocationName.AdriaticSea && SeaHelpDataManager.getInstance().getCustomHRweatherURL()!= null && weather.getConfigKey().equals("forecast")) {
                        return SeaHelpDataManager.getInstance().getCustomHRweatherURL();
                    }

                    return weatherMap.get(weather.getConfigKey().toLowerCase() + "_" + lang).toString();
                }
                else {
                    // Fall back to the English entry
                    return weatherMap.get(weather.getConfigKey().toLowerCase() + "_en").toString();
                }
            }
            else {
                Log.e(TAG, "Error can't find: weather in " + location);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
