/*
 * Holds one user's profile as public mutable strings; updateUser reads the name, email and address
 * fields, leaving out each one that is null, and does not send card_prefix or card_number.
 */
package evverio.seahelp.server;

/**
 * One user's profile data, as the name step sends it to the server.
 */
public class SHUser{
    public String first_name;
    public String last_name;
    public String email;
    public String street_address;
    public String zip_code;
    public String city;
    public String country;
    public String card_prefix;
    public String card_number;


    /**
     * Stores each argument unchanged; any argument may be null, which keeps that field out of the
     * update body.
     */
    public SHUser(String first_name, String last_name, String email, String
            street_address, String zip_code, String city, String country,
                  String card_prefix, String card_number) {

        this.first_name = first_name;
        this.last_name = last_name;
        this.email = email;
        this.street_address = street_address;
        this.zip_code = zip_code;
        this.city = city;
        this.country = country;
        this.card_prefix = card_prefix;
        this.card_number = card_number;

    }
}
