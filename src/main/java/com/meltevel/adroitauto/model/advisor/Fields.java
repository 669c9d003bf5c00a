package com.meltevel.adroitauto.model.advisor;

/**
 * Gson model of one sign-up form field; views get ids id, id + 200000 and id + 600000.
 */
public class Fields {
    private int id;
    private String field_name;
    private String display_name;
    private Validation validation;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getField_name() {
        return field_name;
    }

    public void setField_name(String field_name) {
        this.field_name = field_name;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public Validation getValidation() {
        return validation;
    }

    public void setValidation(Validation validation) {
        this.validation = validation;
    }
}
