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
    public String length;
    public String width;
    public String draught;
    public String engine;
    public String hulltype;
    public String fueltype;
    public String year;

    public SHBoat(String id,String boat_name, String boat_reg, String boat_flag,String boat_make,
                  String boat_model, String boat_marina,String boat_casco, String boat_charter_company,
                  String boat_card_number, String boat_length, String boat_draught,
                  String boat_hulltype, String boat_fueltype, String boat_year, String boat_engine ){

        // Null arguments are stored as null. width is not a parameter, so it stays null.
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
