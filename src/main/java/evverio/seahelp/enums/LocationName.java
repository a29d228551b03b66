package evverio.seahelp.enums;

/**
 * Sea areas the app serves. getKey() is stored in prefs and read back with valueOf, getKey2() is
 * the region code of the server and the app config, getKey3() the label shown in Settings.
 */
public enum LocationName {
    Automatic("GLOBAL", "Automatic"),
    AdriaticSea("ADRIATIC", "Adriatic Sea"),
    BalearicIslands("BALEARIC", "Balearic Islands"),
    BalticSea("BALTIC", "Baltic Sea");

    private final String key2;
    private final String key3;

    LocationName(String key2, String key3) {
        this.key2 = key2;
        this.key3 = key3;
    }

    public String getKey() {
        return name();
    }

    public String getKey2() {
        return key2;
    }

    public String getKey3() {
        return key3;
    }
}
