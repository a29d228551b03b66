package evverio.seahelp.enums;

/**
 * Kinds of weather page. getConfigKey() is the prefix of the entries of a region's "weather"
 * config, e.g. "forecast_hr".
 */
public enum WeatherType {
    NAUTICAL("nautical"),
    FORECAST("forecast"),
    WINDS("winds"),
    TIDES("tides");

    private final String configKey;

    WeatherType(String configKey) {
        this.configKey = configKey;
    }

    public String getConfigKey() {
        return configKey;
    }
}
