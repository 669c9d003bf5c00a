package com.meltevel.adroitauto.db.models;

/**
 * One entry of field_values.location_info (state, city and pincode with their ids), parsed by Gson.
 */
public class LocationInfo {
    private String state = "";
    private String city = "";
    private String pincode = "";
    private String state_id = "";
    private String city_id = "";
    private String pincode_id = "";

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }

    public String getPincode() {
        return pincode;
    }

    public String getState_id() {
        return state_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getPincode_id() {
        return pincode_id;
    }
}
