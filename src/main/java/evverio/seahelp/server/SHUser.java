package evverio.seahelp.server;

/**
 * All fields are static, so every instance shares them.
 */
public class SHUser{
    public static String first_name;
    public static String last_name;
    public static String email;
    public static String street_address;
    public static String zip_code;
    public static String city;
    public static String country;
    public static String card_prefix;
    public static String card_number;


    /**
     * Each construction overwrites the shared static values, and updateUser reads whatever was
     * assigned last.
     */
    public SHUser(String first_name, String last_name, String email, String
            street_address, String zip_code, String city, String country,
                  String card_prefix, String card_number) {

        this.first_name = first_name == null ? null : first_name ;
        this.last_name = last_name == null ? null : last_name ;
        this.email = email == null ? null : email ;
        this.street_address = street_address == null ? null : street_address ;
        this.zip_code = zip_code == null ? null : zip_code ;
        this.city = city == null ? null : city ;
        this.country = country == null ? null : country;
        this.card_prefix = card_prefix == null ? null : card_prefix;
        this.card_number = card_number == null ? null : card_number;

    }
}
