package evverio.seahelp.server;

/**
 * Every field is static, so each constructor call replaces the values seen through all SHBoat
 * references and through the class itself. Only the most recently constructed boat is held.
 */
public class SHBoat {

    public static String boatid;
    public static String name;
    public static String registration;
    public static String flag;
    public static String make;
    public static String model;
    public static String marina;
    public static String card_number;
    public static String casco;
    public static String charter_company;
    public static String length;
    public static String width;
    public static String draught;
    public static String engine;
    public static String hulltype;
    public static String fueltype;
    public static String year;

    public SHBoat(String id,String boat_name, String boat_reg, String boat_flag,String boat_make,
                  String boat_model, String boat_marina,String boat_casco, String boat_charter_company,
                  String boat_card_number, String boat_length, String boat_draught,
                  String boat_hulltype, String boat_fueltype, String boat_year, String boat_engine ){

        // Null arguments are stored as null. width is not a parameter, so it keeps whatever value
        // it had before.
        this.boatid = (id != null) ? id : null;
        this.name = (boat_name != null) ? boat_name : null;
        this.registration = (boat_reg != null) ? boat_reg : null;
        this.flag = (boat_flag != null) ? boat_flag : null;
        this.make = (boat_make != null) ? boat_make : null;
        this.model = (boat_model != null) ? boat_model : null;
        this.marina = (boat_marina != null) ? boat_marina : null;
        this.casco = (boat_casco != null) ? boat_casco : null;
        this.charter_company = (boat_charter_company != null) ? boat_charter_company : null;
        this.card_number = (boat_card_number != null) ? boat_card_number : null;
        this.length = (boat_length != null) ? boat_length : null;
        this.draught = (boat_draught != null) ? boat_draught : null;
        this.hulltype = (boat_hulltype != null) ? boat_hulltype : null;
        this.fueltype = (boat_fueltype != null) ? boat_fueltype : null;
        this.year = (boat_year != null) ? boat_year : null;
        this.engine = (boat_engine != null) ? boat_engine : null;




    }


}
