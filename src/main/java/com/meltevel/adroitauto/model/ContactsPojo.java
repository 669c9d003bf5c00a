package com.meltevel.adroitauto.model;

/**
 * A phone contact offered for the customer mobile field.
 */
public class ContactsPojo {
    private String name;
    private String mobile;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
