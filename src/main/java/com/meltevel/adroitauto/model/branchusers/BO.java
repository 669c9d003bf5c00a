/*
 * One level of the branch-user tree reached through BranchUserResponse. It is a named node with an
 * id and a client level, and it carries its own business types, payment modes and a child list of
 * BM entries. RO holds a list of these, making BO the level below RO.
 */
package com.meltevel.adroitauto.model.branchusers;

public class BO {
    private String name;

    private String id;

    private String agr_client_level;

    /**
     * Types are written as java.util.List because this package defines its own List class, which
     * would otherwise shadow the plain name. All three lists start null.
     */
    private java.util.List<Bussiness_type> bussiness_type = null;
    private java.util.List<Payment_mode> payment_modes = null;

    private java.util.List<BM> BM = null;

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

    public java.util.List<BM> getBM() {
        return BM;
    }

    public void setBM(java.util.List<BM> bM) {
        this.BM = bM;
    }

}
