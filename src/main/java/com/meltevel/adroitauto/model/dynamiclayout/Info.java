/*
 * Holds two integer settings plus a Co and an Fe object, exposed through plain getters and setters
 * with no other logic.
 */
package com.meltevel.adroitauto.model.dynamiclayout;

public class Info {
    /**
     * Both int fields default to 0 when unset or missing from the input.
     */
    private int qc_edit_fe_field;

    private int show_co_value_to_fe;

    private Co co;

    private Fe fe;

    public int getQc_edit_fe_field() {
        return qc_edit_fe_field;
    }

    public void setQc_edit_fe_field(int qc_edit_fe_field) {
        this.qc_edit_fe_field = qc_edit_fe_field;
    }

    public int getShow_co_value_to_fe() {
        return show_co_value_to_fe;
    }

    public void setShow_co_value_to_fe(int show_co_value_to_fe) {
        this.show_co_value_to_fe = show_co_value_to_fe;
    }

    public Co getCo() {
        return co;
    }

    public void setCo(Co co) {
        this.co = co;
    }

    public Fe getFe() {
        return fe;
    }

    public void setFe(Fe fe) {
        this.fe = fe;
    }

    @Override
    public String toString() {
        // String concatenation prints null for co or fe when either is unset; otherwise their own
        // toString output is used.
        return "ClassPojo [qc_edit_fe_field = " + qc_edit_fe_field + ", show_co_value_to_fe = " + show_co_value_to_fe + ", co = " + co + ", fe = " + fe + "]";
    }
}
