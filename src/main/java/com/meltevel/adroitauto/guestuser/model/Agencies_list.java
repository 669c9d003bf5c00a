/*
 * Plain data holder for one agency entry: its name, id, a disable flag and the message shown when
 * the entry is disabled.
 */
package com.meltevel.adroitauto.guestuser.model;

public class Agencies_list {
    private String agency_name;

    /**
     * AgencyCustomAdapter treats 1 as disabled, greying the row and blocking selection; an unset
     * int stays 0, which counts as enabled.
     */
    private int disable_flag;

    private String disable_msg;

    private String agency_id;

    public String getAgency_name ()
    {
        return agency_name;
    }

    public void setAgency_name (String agency_name)
    {
        this.agency_name = agency_name;
    }

    public int getDisable_flag ()
    {
        return disable_flag;
    }

    public void setDisable_flag (int disable_flag)
    {
        this.disable_flag = disable_flag;
    }

    public String getDisable_msg ()
    {
        return disable_msg;
    }

    public void setDisable_msg (String disable_msg)
    {
        this.disable_msg = disable_msg;
    }

    public String getAgency_id ()
    {
        return agency_id;
    }

    public void setAgency_id (String agency_id)
    {
        this.agency_id = agency_id;
    }

    @Override
    public String toString()
    {
        // Dumps all four fields under a generic ClassPojo label.
        return "ClassPojo [agency_name = "+agency_name+", disable_flag = "+disable_flag+", disable_msg = "+disable_msg+", agency_id = "+agency_id+"]";
    }
}
