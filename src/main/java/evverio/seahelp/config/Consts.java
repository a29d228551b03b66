/*
 * Holds app-wide unit conversion factors, preference key strings and two runtime switches.
 */
package evverio.seahelp.config;

public class Consts {
    /**
     * Factors are multipliers from the named unit to the target, so 10 m/s times 1.94384 gives
     * 19.4384 knots.
     */
    public static final double KM_TO_NM = 0.539957;
    public static final double METERS_PER_SECOND_TO_KNOTS = 1.94384;
    public static final double METERS_PER_SECOND_TO_KPH = 3.6;
    public static final double METERS_PER_SECOND_TO_MPH = 2.23694;
    public static final String info_member_id = "sis.si.seahelp.info_member_id";
    public static final String info_name = "sis.si.seahelp.info_name";
    public static final String info_phone = "sis.si.seahelp.info_phone";
    public static final String info_email = "sis.si.seahelp.info_email";
    public static final String sh_speed = "sh_speed";

    /**
     * Not final, so these switches can be changed at runtime.
     */
    public static boolean verbose = true;
    public static boolean debug = true;



}
