/*
 * Plain data holder of String fields that the constructor fills in one pass. Every value,
 * including the dimensions and the year, is kept as text exactly as passed, with no parsing or
 * checks.
 */
package evverio.seahelp.server;

/**
 * One boat's data, as the boat wizard sends it to the server.
 */
public class SHBoat {

    public String boatid;
    public String name;
    public String registration;
    public String flag;
    public String make;
    public String model;
    public String marina;
    public String card_number;
    public String casco;
    public String charter_company;
    /**
     * Length, width and draught are stored as given; no unit or number format is enforced here.
     */
    public String length;
    public String width;
    public String draught;
    public String engine;
    public String hulltype;
    public String fueltype;
    public String year;

    /**
     * The parameter order differs from the field order: charter company comes before card number,
     * and draught follows length directly. Since every parameter is a String, a swapped argument
     * still compiles and lands in the wrong field.
     */
    public SHBoat(String id,String boat_name, String boat_reg, String boat_flag,String boat_make,
                  String boat_model, String boat_marina,String boat_casco, String boat_charter_company,
                  String boat_card_number, String boat_length, String boat_draught,
                  String boat_hulltype, String boat_fueltype, String boat_year, String boat_engine ){

        // width is not a parameter, so it stays null.
        this.boatid = id;
        this.name = boat_name;
        this.registration = boat_reg;
        this.flag = boat_flag;
        this.make = boat_make;
        this.model = boat_model;
        this.marina = boat_marina;
        this.casco = boat_casco;
        this.charter_company = boat_charter_company;
        this.card_number = boat_card_number;
        this.length = boat_length;
        this.draught = boat_draught;
        this.hulltype = boat_hulltype;
        this.fueltype = boat_fueltype;
        this.year = boat_year;
        this.engine = boat_engine;




    }


}
