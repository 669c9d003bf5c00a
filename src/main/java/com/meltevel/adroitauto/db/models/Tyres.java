package com.meltevel.adroitauto.db.models;

/**
 * One tyre of an axle: its name (id) and the comma-separated choices offered for it (value).
 */
public class Tyres {
    private String id = "";
    private String value = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
