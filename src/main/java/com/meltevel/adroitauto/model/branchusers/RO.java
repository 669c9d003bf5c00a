/*
 * Middle level of the branch-user tree: HO holds a list of RO, and each RO holds a list of BO.
 * Besides id, name and client level, it carries business types and payment modes like the other
 * levels.
 */
package com.meltevel.adroitauto.model.branchusers;

public class RO {
    private String name;

    private String id;

    private String agr_client_level;

    private java.util.List<Bussiness_type> bussiness_type = null;
    private java.util.List<Payment_mode> payment_modes = null;

    /**
     * Starts null, as do the other lists, so an RO whose BO list was never set returns null from
     * getBO rather than an empty list.
     */
    private java.util.List<BO> BO = null;

    public String getName ()
    {
        return name;
    }

    public void setName (String name)
    {
        this.name = name;
    }

    public String getId ()
    {
        return id;
    }

    public void setId (String id)
    {
        this.id = id;
    }

    public String getAgr_client_level ()
    {
        return agr_client_level;
    }

    public void setAgr_client_level (String agr_client_level)
    {
        this.agr_client_level = agr_client_level;
    }

    public java.util.List<Bussiness_type> getBussiness_type() {
        return bussiness_type;
    }

    public void setBussiness_type(java.util.List<Bussiness_type> bussiness_type) {
        this.bussiness_type = bussiness_type;
    }

    public java.util.List<Payment_mode> getPayment_modes() {
        return payment_modes;
    }

    public void setPayment_modes(java.util.List<Payment_mode> payment_modes) {
        this.payment_modes = payment_modes;
    }

    public java.util.List<BO> getBO() {
        return BO;
    }

    public void setBO(java.util.List<BO> bO) {
        this.BO = bO;
    }

}
