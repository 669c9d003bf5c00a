/*
 * Per-field validation rules: whether the field is mandatory, its field type, a pattern, a maximum
 * length, where its values come from, and an element type.
 */
package com.meltevel.adroitauto.model.advisor;

public class Validation {
    /**
     * Int fields default to 0 when never set, so mandatory and max_length read 0 in that case.
     */
    private int mandatory;

    private String field_type;

    private String pattern;

    private int max_length;

    private String values_from;

    private String element_type;

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public int getMax_length() {
        return max_length;
    }

    public void setMax_length(int max_length) {
        this.max_length = max_length;
    }

    public String getValues_from() {
        return values_from;
    }

    public void setValues_from(String values_from) {
        this.values_from = values_from;
    }

    public String getElement_type() {
        return element_type;
    }

    public void setElement_type(String element_type) {
        this.element_type = element_type;
    }

    public int getMandatory() {
        return mandatory;
    }

    public void setMandatory(int mandatory) {
        this.mandatory = mandatory;
    }

    public String getField_type() {
        return field_type;
    }

    public void setField_type(String field_type) {
        this.field_type = field_type;
    }

    @Override
    public String toString() {
        // Lists four fields under a ClassPojo label; pattern and max_length are left out of the
        // output.
        return "ClassPojo [values_from = " + values_from + ", element_type = " + element_type + ", mandatory = " + mandatory + ", field_type = " + field_type + "]";
    }
}
