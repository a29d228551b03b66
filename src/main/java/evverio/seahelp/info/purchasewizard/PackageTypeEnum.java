/*
 * Defines the membership package types, each with a numeric id, a name string and two lists of
 * string resource ids that describe its basic and extra services. The lists are ordered and may be
 * empty: PRIVATE, VIP, EIGNERPASS and UNKNOWN carry no services at all. Higher tiers build on
 * lower ones: STANDARD and SMART share the same 11 basic services, SMART adds two extras, and
 * PREMIUM folds those two extras into its 13 basic services and lists two new extras of its own.
 */
package evverio.seahelp.info.purchasewizard;

import evverio.seahelp.R;

public enum PackageTypeEnum {
    PRIVATE(0, "PRIVATE",
            new int[] {},
            new int[] {}),
    /**
     * CHARTER's 10 basic services match the first nine of STANDARD's, then end with language
     * support instead of spare parts and insurance benefits.
     */
    CHARTER(1, "CHARTER",
            new int[] {
                    R.string.Approach_to_the_site_of_accident,
                    R.string.Towing_to_the_nearest_workshop_or_crane,
                    R.string.External_current_starting_aid,
                    R.string.Towing_free_in_case_of_light_grounding,
                    R.string.Freeing_of_lines_in_the_propeller,
                    R.string.Fuel_service_up_to_20_litres,
                    R.string.Weather_and_area_advice,
                    R.string.Passenger_transport,
                    R.string.Benefit_Partner_Program,
                    R.string.Language_support_DE___HR},
            new int[] {}),
    VIP(2, "VIP",
            new int[] {},
            new int[] {}),
    EIGNERPASS(3, "EIGNERPASS",
            new int[] {},
            new int[] {}),
    STANDARD(4, "STANDARD",
            new int[] {
                    R.string.Approach_to_the_site_of_accident,
                    R.string.Towing_to_the_nearest_workshop_or_crane,
                    R.string.External_current_starting_aid,
                    R.string.Towing_free_in_case_of_light_grounding,
                    R.string.Freeing_of_lines_in_the_propeller,
                    R.string.Fuel_service_up_to_20_litres,
                    R.string.Weather_and_area_advice,
                    R.string.Passenger_transport,
                    R.string.Benefit_Partner_Program,
                    R.string.Spare_parts_delivery,
                    R.string.Premium_And_coverage_benefits_with_SeaHelp_yacht_insurance},
            new int[] {}),
    SMART(5, "SMART",
            new int[] {
                    R.string.Approach_to_the_site_of_accident,
                    R.string.Towing_to_the_nearest_workshop_or_crane,
                    R.string.External_current_starting_aid,
                    R.string.Towing_free_in_case_of_light_grounding,
                    R.string.Freeing_of_lines_in_the_propeller,
                    R.string.Fuel_service_up_to_20_litres,
                    R.string.Weather_and_area_advice,
                    R.string.Passenger_transport,
                    R.string.Benefit_Partner_Program,
                    R.string.Spare_parts_delivery,
                    R.string.Premium_And_coverage_benefits_with_SeaHelp_yacht_insurance},
            new int[] {
                    R.string.Marina___Marina_towing_30nm,
                    R.string.Language_support_DE___HR}),
    /**
     * The last two basic entries here are exactly SMART's extras, so a service appears only once
     * per package.
     */
    PREMIUM(6, "PREMIUM",
            new int[] {
                    R.string.Approach_to_the_site_of_accident,
                    R.string.Towing_to_the_nearest_workshop_or_crane,
                    R.string.External_current_starting_aid,
                    R.string.Towing_free_in_case_of_light_grounding,
                    R.string.Freeing_of_lines_in_the_propeller,
                    R.string.Fuel_service_up_to_20_litres,
                    R.string.Weather_and_area_advice,
                    R.string.Passenger_transport,
                    R.string.Benefit_Partner_Program,
                    R.string.Spare_parts_delivery,
                    R.string.Premium_And_coverage_benefits_with_SeaHelp_yacht_insurance,
                    R.string.Marina___Marina_towing_30nm,
                    R.string.Language_support_DE___HR},
            new int[] {
                    R.string.Anchor___diving_up_to_7m_depth,
                    R.string.Telemedical_support
            }),
    /**
     * Fallback constant with id 999 and an empty name, placed outside the 0–6 id range of the real
     * types.
     */
    UNKNOWN(999, "",
            new int[] {},
            new int[] {});


    public String name;
    public int id;
    /**
     * String resource ids shown in order as the package's core services.
     */
    public int[] basicServices;
    /**
     * String resource ids for services that go beyond the basic list; empty for most types.
     */
    public int[] moreServices;

    /**
     * Stores the arrays by reference, so every reader of a constant sees the same array instance.
     */
    PackageTypeEnum(int id, String name, int[] basicServices, int[] moreServices) {
        this.id = id;
        this.name = name;
        this.basicServices = basicServices;
        this.moreServices = moreServices;
    }
}
