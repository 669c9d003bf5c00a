package com.meltevel.adroitauto.model.dynamiclayout;

/**
 * Rules of one form field of the template: mandatory (1/0), text length or numeric value range,
 * regex with its error text, date/time range, transform (e.g. upper case) and the BGV info block.
 */
public class Validation_rules {
    private int mandatory;
    private int min_length;
    private int max_length;
    private int min_value;
    private int max_value;
    private String regex = "";
    private String err_msg = "";
    private String transform = "";
    private String min_date = "";
    private String max_date = "";
    private String min_time = "";
    private String max_time = "";
    private Info info;

    public int getMandatory() {
        return mandatory;
    }

    public int getMin_length() {
        return min_length;
    }

    public int getMax_length() {
        return max_length;
    }

    public int getMin_value() {
        return min_value;
    }

    public int getMax_value() {
        return max_value;
    }

    public String getRegex() {
        return regex;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public String getTransform() {
        return transform;
    }

    public String getMin_date() {
        return min_date;
    }

    public String getMax_date() {
        return max_date;
    }

    public String getMin_time() {
        return min_time;
    }

    public String getMax_time() {
        return max_time;
    }

    public Info getInfo() {
        return info;
    }
}
