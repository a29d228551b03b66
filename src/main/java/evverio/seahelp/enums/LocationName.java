package evverio.seahelp.enums;

/**
 * Sea areas the app serves. getKey() is stored in prefs and read back with valueOf,
 * getRegionCode() is the region code of the server and the app config, getLabel() the label shown
 * in Settings.
 */
public enum LocationName {
    Automatic("GLOBAL", "Automatic"),
    AdriaticSea("ADRIATIC", "Adriatic Sea"),
    BalearicIslands("BALEARIC", "Balearic Islands"),
    BalticSea("BALTIC", "Baltic Sea");

    private final String regionCode;
    private final String label;

    LocationName(String regionCode, String label) {
        this.regionCode = regionCode;
        this.label = label;
    }

    public String getKey() {
        return name();
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getLabel() {
        return label;
    }
}
