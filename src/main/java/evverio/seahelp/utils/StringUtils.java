package evverio.seahelp.utils;

import java.util.Locale;

public class StringUtils {

    /**
     * Upper-cases the first character and leaves the rest as it is. Empty or null text comes back
     * unchanged.
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Whole amounts without decimals ("99"), others with two ("12.50").
     */
    public static String floatToString(float value) {
        if (value == (long) value) {
            return String.format(Locale.US, "%d", (long) value);
        }
        return String.format(Locale.US, "%.2f", value);
    }
}
