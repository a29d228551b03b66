package evverio.seahelp.enums;

/**
 * Kinds of weather page. getKey2() is the prefix of the entries of a region's "weather" config,
 * e.g. "forecast_hr".
 */
public enum WeatherType {
    NAUTICAL("nautical"),
    FORECAST("forecast"),
    WINDS("winds"),
    TIDES("tides");

    private final String key2;

    WeatherType(String key2) {
        this.key2 = key2;
    }

    public String getKey2() {
        return key2;
    }
}
