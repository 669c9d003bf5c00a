package com.meltevel.adroitauto.model.advisor;

import java.util.ArrayList;

/**
 * Gson model of the sign-up form: its fields in display order and the business/service types.
 */
public class Data {
    private ArrayList<Fields> fields;
    private ArrayList<Business_service_types> business_service_types;

    public ArrayList<Fields> getFields() {
        return fields;
    }

    public void setFields(ArrayList<Fields> fields) {
        this.fields = fields;
    }

    public ArrayList<Business_service_types> getBusiness_service_types() {
        return business_service_types;
    }

    public void setBusiness_service_types(ArrayList<Business_service_types> business_service_types) {
        this.business_service_types = business_service_types;
    }
}
