package com.meltevel.adroitauto.db.models;

/**
 * One icon entry of a server answer ({"id": int, "value": image URL}), parsed by Gson. Not stored
 * as such: the downloaded image goes into FeatureIcons.
 */
public class FeatureIcon {
    private int id;
    private String value = "";

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
