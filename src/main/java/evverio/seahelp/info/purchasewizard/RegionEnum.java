/*
 * Lists the sea regions a package can cover, each with a numeric id, a short name and a string
 * resource id for its display name; NONE carries an empty name and 0.
 */
package evverio.seahelp.info.purchasewizard;

import evverio.seahelp.R;

public enum RegionEnum {
    NONE(0, "", 0),
    ADRIATIC(1, "ADRIATIC", R.string.ADRIATIC_SEA),
    BALEARIC(2, "BALEARIC", R.string.BALEARIC_ISLANDS),
    BALTIC(3, "BALTIC", R.string.BALTIC_SEA);

    public int id;
    public String name;
    public int longNameStrId;

    RegionEnum(int id, String name, int longNameStrId) {
        this.id = id;
        this.name = name;
        this.longNameStrId = longNameStrId;
    }
}
