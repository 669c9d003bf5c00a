package com.meltevel.adroitauto.model.advisor;

import java.util.ArrayList;

/**
 * Gson model of a business type and the service types under it; ids are strings.
 */
public class Business_service_types {
    private String id;
    private String name;
    private ArrayList<Service_type> service_type;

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

    public ArrayList<Service_type> getService_type() {
        return service_type;
    }

    public void setService_type(ArrayList<Service_type> service_type) {
        this.service_type = service_type;
    }
}
