/*
 * Holds the signed-in user's profile JSON, its address object and auth token in static fields
 * shared by every instance, and offers read helpers that turn most missing or unreadable fields
 * into "", false or null rather than throwing. The first getInstance call fills the profile from
 * SeaHelpDataManager.getUserInfo(). After that, setUserdataandtoken replaces the profile and hands
 * it and the token back to SeaHelpDataManager, while setUserdata and setToken change only memory.
 * The membership helpers work on parsed copies of the "memberships" array, so the editing methods
 * must write the copy back into userdata before the change takes effect. Display helpers such as
 * getFullName and getFullAddress are built from the single-field getters.
 */
package evverio.seahelp.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {
    /**
     * Current user's profile; static, so every UserManager, including one made with the public
     * constructor, reads and writes this same object. It stays null until loadUser finds a stored
     * profile or a setter supplies one.
     */
    static JSONObject userdata;
    /**
     * The profile's "address" sub-object, kept apart for the address getters. Only loadUser,
     * setUserdata and setUserdataandtoken refresh it, so it must be set in the same step as
     * userdata to stay in step with it.
     */
    static JSONObject address;
    private Context context;
    /**
     * Auth token, held only in memory here; setToken changes just this field and does not pass the
     * token to SeaHelpDataManager.
     */
    static String userToken;
    private static UserManager instance = null;
    private static final String TAG = "GasStationManager";

    // Sharedprefs file name
    private static final String PREFS_FILENAME = "USER";

    public UserManager() {
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
    }

    public void setToken(String token) {
        userToken = token;
    }

    /**
     * Lazily creates the shared instance. The context is stored and the profile loaded only on
     * that first call, so a later call with another context neither replaces the stored context
     * nor reloads the user.
     */
    public static UserManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserManager();
            instance.context = context;
            loadUser();
        }
        return instance;
    }

    /**
     * If the new data has no "address" object, no address is held.
     */
    public void setUserdata(JSONObject userdata) {
        // Assigns the static field through this, so the new profile is seen by every instance at
        // once.
        this.userdata = userdata;
        try {
            address = userdata.optJSONObject("address");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces profile, token and address together, then passes profile and token to
     * SeaHelpDataManager.setUserInfo, the same manager loadUser reads from; setUserdata and
     * setToken skip this hand-off.
     */
    public void setUserdataandtoken(JSONObject userdata, String token) {
        this.userdata = userdata;
        this.userToken = token;
        try {
            this.address = userdata.optJSONObject("address");
        } catch (Exception e) {
            e.printStackTrace();
        }
        SeaHelpDataManager.getInstance().setUserInfo(userdata, token);
    }

    /**
     * Context-free variant: if this call creates the instance, context stays null, and a later
     * getInstance(Context) will not set it because that call only acts while instance is null.
     */
    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
            loadUser();
        }
        return instance;
    }

    public String getUserToken() {
        return userToken;
    }
    public static String getfcmToken() {
        try {
            // Static and without a null check: a null userdata raises a NullPointerException that
            // the catch turns into "", the same result as a missing fcm_token key.
            return userdata.getString("fcm_token");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isUserLoaded() {
        // True as soon as any profile is held; it says nothing about whether a token has been set.
        return userdata != null;
    }

    /**
     * @brief Load user data
     *        --> This function will read the user data from the data manager
     */
    private static void loadUser() {
        // getJSONObject throws when "address" is absent, so, unlike setUserdata, the address field
        // then keeps its previous value (null on a first load) and the exception is only printed.
        try {
            userdata = SeaHelpDataManager.getInstance().getUserInfo();
            if (userdata != null)
                address = userdata.getJSONObject("address");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @brief get full name
     * @return "firstname lastname" as one String
     */
    public String getFullName() {
        String name = getName();
        String lastname = getLastName();

        // The getters return "" rather than null for a null profile or a missing key. Example:
        // "Ana" and "Horvat" give "Ana Horvat"; "" and "Horvat" give "Horvat"; "Ana" and "" give
        // "Ana"; both empty give "".
        if (name != null && !"".equals(name)) {
            if (lastname != null && !"".equals(lastname)) {
                name += " " + lastname;
            }
        } else {
            name = lastname;
        }

        return name != null ? name : "";
    }

    /**
     * @brief get full address
     * @return all address info as one String(lines separated by \n)
     */
    public String getFullAddress() {
        String address = getStreetAddress();
        String zipcode = getZipcode();
        String city = getCity();
        String country = getCountry();

        // Starts from the street or "", then adds zip and city, then country, each on a new line.
        // Example: "Riva 1", "21000", "Split", "Croatia" give "Riva 1\n21000 Split\nCroatia"; with
        // no street and no zip the result is "\nSplit\nCroatia", which begins with a line break.
        address = address != null && !"".equals(address) ? address : "";

        if (city != null && !"".equals(city)) {
            if (zipcode != null && !"".equals(zipcode)) {
                address += "\n" + zipcode + " " + city;
            } else {
                address += "\n" + city;
            }
        } else if (zipcode != null && !"".equals(zipcode)) {
            address += "\n" + zipcode;
        }

        if (country != null && !"".equals(country)) {
            address += "\n" + country;
        }

        return address != null ? address : "";
    }

    /**
     * @brief get first name
     * @return first name
     */
    public String getName() {
        // Same lookup as getFirstName; a null profile and a missing key both end in "".
        try {
            if (userdata != null)
                return userdata.getString("first_name");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * @brief get email
     * @return email
     */
    public String getEmail() {
        try {
            // No null check here: a null userdata throws a NullPointerException inside the try,
            // which is caught and yields "".
            return userdata.getString("email");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * @brief get phone
     * @return phone
     */
    public String getPhone() {
        try {
            if (userdata != null)
                return userdata.getString("phone_number");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * @brief get current region
     * @return current region
     */
    public String getCurrentRegion() {
        try {
            // Like getEmail, relies on the catch to cover a null profile.
            return userdata.getString("current_region");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * @brief get lang
     * @return lang
     */
    public String getLang() {
        try {
            if (userdata != null)
                return userdata.getString("lang");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getFirstName() {
        try {
            if (userdata != null)
                return userdata.getString("first_name");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getLastName() {
        try {
            if (userdata != null)
                return userdata.getString("last_name");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * @brief get street_address
     * @return street_address
     */
    public String getStreetAddress() {
        try {
            // The address getters read the separate address field, so they all return "" whenever
            // the profile held no address object.
            if (address != null)
                return address.getString("street_address");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * @brief get zipcode
     * @return zipcode
     */
    public String getZipcode() {
        try {
            if (address != null)
                return address.getString("zip_code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * @brief get city
     * @return city
     */
    public String getCity() {
        try {
            if (address != null)
                return address.getString("city");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * @brief get country
     * @return country
     */
    public String getCountry() {
        try {
            if (address != null)
                return address.getString("country");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    public boolean getUnpaidInvoicesBool() {
        try {
            // Returns false for a null profile, a missing key or a value that can't be read as a
            // boolean, since each of these throws into the catch.
            return userdata.getBoolean("unpaid_invoices");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }



    /**
     * @brief get all membership-cards
     * @return membership-cards
     */
    public String getAllMembershipCards() {
        try {
            // Joins every non-null "card" with commas. Example: cards "A1", null or absent, then
            // "B2" give "A1,B2". Returns null, not "", when no card is found or memberships is
            // missing or not an array.
            StringBuilder result=new StringBuilder();
            JSONArray arr = (JSONArray)userdata.get("memberships");
            for (int i=0;i<arr.length();i++) {
                JSONObject obj=(JSONObject) arr.get(i);
                if (!obj.isNull("card"))
                    result.append(obj.getString("card") + ",");
            }
            if (result.length()>0) {
                // Drops the trailing comma left by the last append.
                result.deleteCharAt(result.length()-1);
                return result.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * @brief get lastActiveMembership
     * @return last membership that is not expired
     */
    public String lastActiveMembership() {
        try {
            if (userdata.get("memberships")==null) return "";
            JSONArray arr = (JSONArray)userdata.get("memberships");
            // Scans from the end, so the latest non-expired entry wins. Example: expired flags
            // true, false, true at indices 0 to 2 skip index 2 and return index 1 as JSON text.
            // Entries with no expired value, or a null one, are skipped because isNull is true for
            // them.
            for (int i=arr.length()-1;i>=0;i--) {
                JSONObject obj=(JSONObject) arr.get(i);
                if (!obj.isNull("expired") && !obj.getBoolean("expired"))
                    return obj.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * @brief get last membership even expired
     * @return membership
     */
    public String lastMembership() {
        try {
            if (userdata.get("memberships")==null) return "";
            JSONArray arr = (JSONArray)userdata.get("memberships");
            // An empty array makes the index -1; get then throws and the catch returns "".
            JSONObject obj=(JSONObject) arr.get(arr.length()-1);
            return obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * @brief get membership-card
     * @return membership-card
     */
    public String getMembership() {
        try {
            if (userdata.get("membership")==null) return "";
            // Re-parses the value's text into a new object; a JSON null value has the text "null",
            // which does not parse as an object, so the catch returns "". A missing card also ends
            // in "".
            JSONObject membership=new JSONObject(userdata.get("membership").toString());

            return membership.get("card").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * @brief get package of the active subscription
     * @return package
     */
    public String getActivePackage() {
        try {
            if (userdata.get("membership")==null) return "null";
            // Walks membership, then active_subscription, then package; a missing key or a value
            // that is not an object at any step throws, and the catch returns "".
            JSONObject membership=new JSONObject(userdata.get("membership").toString());
            if (membership.get("active_subscription")==null) return "null";
            JSONObject subscription=new JSONObject(membership.get("active_subscription").toString());
            return subscription.get("package").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * @brief get validto
     * @return validto
     */
    public String getValidto() {
        try {
            if (userdata.get("membership")==null) return "null";
            JSONObject membership=new JSONObject(userdata.get("membership").toString());
            if (membership.get("active_subscription")==null) return "null";
            // Same path as getActivePackage, ending at valid_to instead of package.
            JSONObject subscription=new JSONObject(membership.get("active_subscription").toString());
            return subscription.get("valid_to").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * @brief get registration of the last boat
     * @return registration
     */
    public String getBoat() {
        try {
            // Reads last_boat, then its registration; any missing piece ends in "".
            JSONObject lastBoat=new JSONObject(userdata.get("last_boat").toString());
            return lastBoat.get("registration").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void updateBoatInfo(JSONObject newBoatInfo) throws JSONException {
        // getMemberships hands back a parsed copy, so the edits below reach userdata only through
        // the put after the loop. Every membership whose boat id equals the new boat's id gets the
        // new object, not just the first. A null from getMemberships, or a membership without a
        // boat or a boat id, makes this method throw.
        JSONArray memberships = getMemberships();
        for (int i = 0; i < memberships.length(); i++) {
            JSONObject membership = (JSONObject) memberships.get(i);
            JSONObject boat = (JSONObject)membership.get("boat");
            if(boat.getInt("id") == newBoatInfo.getInt("id")) {
                membership.put("boat", newBoatInfo);
                memberships.put(i, membership);
            }
        }
        // Writes the edited copy back; without this step the replacement would be lost.
        userdata.put("memberships", memberships);
    }

    public JSONObject getExistingBoat(String registration) throws JSONException {
        // Compares the argument with each boat's id read as a string and returns the first match,
        // or null. The boat comes from a copied array, so changing it leaves userdata as it was;
        // updateBoatInfo is what stores boat changes.
        JSONArray memberships = getMemberships();
        for (int i = 0; i < memberships.length(); i++) {
            JSONObject membership = (JSONObject) memberships.get(i);
            JSONObject boat = (JSONObject)membership.get("boat");
            if(boat.getString("id").equals(registration)) {
                return boat;
            }
        }
        return null;
    }

    public void addMembership(JSONObject newMembership) throws JSONException {
        // Works on a parsed copy and stores it back on both paths. Memberships are matched by id
        // compared as strings: with ids "5" and "7" held, a new membership with id "7" replaces
        // index 1, while id "9" is appended at index 2.
        JSONArray memberships = new JSONArray(userdata.get("memberships").toString());
        for (int i = 0; i < memberships.length(); i++) {
            JSONObject membership = (JSONObject) memberships.get(i);
            if(membership.getString("id").equals(newMembership.getString("id"))) {
                memberships.put(i, newMembership);
                userdata.put("memberships", memberships);
                return;
            }
        }
        memberships.put(newMembership);
        userdata.put("memberships", memberships);
    }






    /**
     * @brief get Memberships
     * @return Memberships
     */
    public JSONArray getMemberships() {
        try {
            // Returns a fresh array parsed from the stored text, so callers can edit it without
            // touching userdata. Returns null for a null profile or a missing key.
            return new JSONArray(userdata.get("memberships").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @brief get Unpaid Memberships
     * @return Unpaid Memberships
     */
    public JSONArray getUnpaidMemberships() {
        try {
            // Same copy-on-read as getMemberships, for the unpaid_memberships key.
            return new JSONArray(userdata.get("unpaid_memberships").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @brief get model of boat
     * @return model
     */
    public String getLastBoatModel() {
        try {
            if (userdata!=null) {
                // Reads the boat of the membership at index 0. An empty array, a missing boat or a
                // missing model all end in "". The flag, year, engine and marina getters below
                // follow the same path.
                JSONArray memberships = new JSONArray(userdata.get("memberships").toString());
                JSONObject membership=new JSONObject(memberships.get(0).toString());
                JSONObject boat=membership.getJSONObject("boat");
                return boat.get("model").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * @brief get FLAG of boat
     * @return FLAG
     */
    public String getLastBoatFlag() {
        try {
            if (userdata!=null) {
                // Same index-0 boat lookup, returning its flag.
                JSONArray memberships = new JSONArray(userdata.get("memberships").toString());
                JSONObject membership=new JSONObject(memberships.get(0).toString());
                JSONObject boat=membership.getJSONObject("boat");
                return boat.get("flag").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * @brief get YEAR of boat
     * @return YEAR
     */
    public String getLastBoatYear() {
        try {
            if (userdata!=null) {
                // Same index-0 boat lookup, returning its year as text.
                JSONArray memberships = new JSONArray(userdata.get("memberships").toString());
                JSONObject membership=new JSONObject(memberships.get(0).toString());
                JSONObject boat=membership.getJSONObject("boat");
                return boat.get("year").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * @brief get ENGINE of boat
     * @return ENGINE
     */
    public String getLastBoatEngine() {
        try {
            if (userdata!=null) {
                // Same index-0 boat lookup, returning its engine.
                JSONArray memberships = new JSONArray(userdata.get("memberships").toString());
                JSONObject membership=new JSONObject(memberships.get(0).toString());
                JSONObject boat=membership.getJSONObject("boat");
                return boat.get("engine").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * @brief get Marina of boat
     * @return Marina
     */
    public String getLastBoatMarina() {
        try {
            if (userdata!=null) {
                // Same index-0 boat lookup, returning its marina.
                JSONArray memberships = new JSONArray(userdata.get("memberships").toString());
                JSONObject membership=new JSONObject(memberships.get(0).toString());
                JSONObject boat=membership.getJSONObject("boat");
                return boat.get("marina").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
