package com.meltevel.adroitauto.model.advisor;

/**
 * Gson model of a service type.
 */
public class Service_type {
    private String id;
    private String name;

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
}
