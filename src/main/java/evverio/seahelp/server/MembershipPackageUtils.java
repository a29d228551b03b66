/*
 * Turns the server's membership package JSON into MembershipPackage objects and looks them up.
 * Parsing maps the region and type strings to enums, defaulting to ADRIATIC and UNKNOWN. The
 * lookup helpers scan the list in order and return the first package that matches type, region and
 * boat size. The per-type helpers retry with ADRIATIC when the requested region has no match. JSON
 * errors are printed, not thrown, so the list may hold partly filled packages.
 */
package evverio.seahelp.server;

import java.util.ArrayList;

import evverio.seahelp.info.purchasewizard.PackageTypeEnum;
import evverio.seahelp.info.purchasewizard.RegionEnum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MembershipPackageUtils {

    /**
     * The match ignores case. Null, "PRIVATE" and any unrecognised name all map to ADRIATIC.
     */
    private static RegionEnum getRegionEnum(String name) {
        if (name == null) {
            return RegionEnum.ADRIATIC;
        }

        name = name.toUpperCase();

        if ("PRIVATE".equals(name)) {
            return RegionEnum.ADRIATIC;
        } else if ("BALEARIC".equals(name)) {
            return RegionEnum.BALEARIC;
        } else if ("BALTIC".equals(name)) {
            return RegionEnum.BALTIC;
        }

        return RegionEnum.ADRIATIC;
    }

    /**
     * match_name must not be null, or toUpperCase throws; type is only read when match_name is
     * empty or the text "null".
     */
    private static PackageTypeEnum getPackageTypeEnum(String match_name, String type) {
        // Only " PASS" with a leading space is removed, so "Charter Pass" becomes "CHARTER" while
        // "EIGNERPASS" stays whole.
        match_name = match_name.toUpperCase().replace(" PASS", "");
        if ("".equals(match_name) || "NULL".equals(match_name)) {
            match_name = type.toUpperCase();
        }
        // Any name containing VIP, such as "VIP GOLD", collapses to plain VIP before matching.
        if (match_name.contains("VIP")) {
            match_name = "VIP";
        }

        if ("PRIVATE".equals(match_name)) {
            return PackageTypeEnum.PRIVATE;
        } else if ("CHARTER".equals(match_name)) {
            return PackageTypeEnum.CHARTER;
        } else if ("VIP".equals(match_name)) {
            return PackageTypeEnum.VIP;
        } else if ("EIGNERPASS".equals(match_name)) {
            return PackageTypeEnum.EIGNERPASS;
        } else if ("STANDARD".equals(match_name)) {
            return PackageTypeEnum.STANDARD;
        } else if ("SMART".equals(match_name)) {
            return PackageTypeEnum.SMART;
        } else if ("PREMIUM".equals(match_name)) {
            return PackageTypeEnum.PREMIUM;
        }

        return PackageTypeEnum.UNKNOWN;
    }

    /**
     * Plain holder whose fields mirror the JSON keys; fields not reached during parsing keep Java
     * defaults (0 or null).
     */
    public static class MembershipPackage {
        public int id;
        public RegionEnum region;
        public PackageTypeEnum type;
        public String name;
        public float boat_size_min;
        public float boat_size_max;
        public String description;
        public float price_eur;
        public int validity_days;
        public int activation_delay;
        public String match_name;
    }

    public static ArrayList<MembershipPackage> getMembershipPackagesFromJson(JSONArray jsonArray) {
        ArrayList<MembershipPackage> packages = new ArrayList<MembershipPackage>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // getPackageFromJson catches its own JSONException, so this catch only covers
                // jsonArray.get. An element that is not a JSONObject makes the cast throw
                // ClassCastException, which is not caught.
                MembershipPackage p = getPackageFromJson((JSONObject) jsonArray.get(i));
                packages.add(p);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return packages;
    }

    public static MembershipPackage getPackageFromJson(JSONObject pJson) {
        MembershipPackage p = new MembershipPackage();
        // The first missing key stops filling; the later fields keep their defaults and the
        // package is still returned.
        try {
            p.id = pJson.getInt("id");
            p.region = getRegionEnum(pJson.getString("region"));
            p.type = getPackageTypeEnum(pJson.getString("match_name"), pJson.getString("type"));
            p.name = pJson.getString("name");
            try {
                // toString accepts either a JSON number or a numeric string; text that does not
                // parse, such as "" or "null", gives 0.
                p.boat_size_min = Float.parseFloat(pJson.get("boat_size_min").toString());
            } catch (NumberFormatException e) {
                p.boat_size_min = 0.f;
            }
            try {
                p.boat_size_max = Float.parseFloat(pJson.get("boat_size_max").toString());
            } catch (NumberFormatException e) {
                p.boat_size_max = 0.f;
            }
            p.description = pJson.getString("description");
            // Unlike the boat sizes, price has no fallback, so a non-numeric price throws
            // NumberFormatException out of this method and out of the list loop.
            p.price_eur = Float.parseFloat(pJson.get("price_eur").toString());
            p.validity_days = pJson.getInt("validity_days");
            p.activation_delay = pJson.getInt("activation_delay");
            p.match_name = pJson.getString("match_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return p;
    }

    public static MembershipPackage getPackageWithType(ArrayList<MembershipPackage> packages, PackageTypeEnum type, RegionEnum region, float boatSize) {
        for (MembershipPackage p : packages) {
            // A boatSize of 0 matches any size. Otherwise the bounds are inclusive: with a range
            // of 10 to 15, a size of 15 matches but 15.5 does not. The first match in list order
            // wins.
            if (p.type == type &&
                    p.region == region &&
                    ((boatSize == 0) || ((boatSize >= p.boat_size_min) && (boatSize <= p.boat_size_max)))) {
                return p;
            }
        }
        return null;
    }

    public static MembershipPackage getCharterPackageForRegion(ArrayList<MembershipPackage> packages, RegionEnum region) {
        // Charter packages are looked up with size 0, so boat size never affects them.
        MembershipPackage p = getPackageWithType(packages, PackageTypeEnum.CHARTER, region, 0.f);

        // If ADRIATIC has no charter package either, null is returned; the other per-type helpers
        // below behave the same way.
        if (p == null) {
            // fallback to Adriatic
            p = getPackageWithType(packages, PackageTypeEnum.CHARTER, RegionEnum.ADRIATIC, 0.f);
        }

        return p;
    }

    public static MembershipPackage getSmartPackageForRegion(ArrayList<MembershipPackage> packages, RegionEnum region, float boatSize) {
        MembershipPackage p = getPackageWithType(packages, PackageTypeEnum.SMART, region, boatSize);

        if (p == null) {
            // fallback to Adriatic
            p = getPackageWithType(packages, PackageTypeEnum.SMART, RegionEnum.ADRIATIC, boatSize);
        }

        return p;
    }

    public static MembershipPackage getStandardPackageForRegion(ArrayList<MembershipPackage> packages, RegionEnum region, float boatSize) {
        MembershipPackage p = getPackageWithType(packages, PackageTypeEnum.STANDARD, region, boatSize);

        if (p == null) {
            // fallback to Adriatic
            p = getPackageWithType(packages, PackageTypeEnum.STANDARD, RegionEnum.ADRIATIC, boatSize);
        }

        return p;
    }

    public static MembershipPackage getPremiumPackageForRegion(ArrayList<MembershipPackage> packages, RegionEnum region, float boatSize) {
        MembershipPackage p = getPackageWithType(packages, PackageTypeEnum.PREMIUM, region, boatSize);

        if (p == null) {
            // fallback to Adriatic
            p = getPackageWithType(packages, PackageTypeEnum.PREMIUM, RegionEnum.ADRIATIC, boatSize);
        }

        return p;
    }


    /**
     * Linear scan that returns the first package with this id, or null if none has it.
     */
    public static MembershipPackage getPackageWithId(ArrayList<MembershipPackage> packages, int id) {
        for (MembershipPackage p : packages) {
            if (p.id == id) return p;
        }
        return null;
    }
}
