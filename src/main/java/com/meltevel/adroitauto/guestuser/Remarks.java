package com.meltevel.adroitauto.guestuser;

/**
 * Gson model of one remarks-history entry (remarkshistory "cases").
 */
public class Remarks {
    private String remarks;
    private String created_date;
    private String created_by;

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }
}
