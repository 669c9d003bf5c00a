package com.meltevel.adroitauto.model.advisor;

/**
 * One row of the advisor multi-choice list; parent is the header shown above it ("" = none).
 */
public class NameIDPojo {
    private String id;
    private String name;
    private String parent = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }
}
