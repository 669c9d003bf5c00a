/*
 * Top node of the branch-user tree, one per entry in List's HO list. Each carries its id, name,
 * client category, aggregator flag, location settings and express-flow flag, all as strings, plus
 * business types and payment modes. Its child lists AC and RO lead further down, and RO in turn
 * holds BO entries. The location and express-flow fields match those in GeneralPojo.
 */
package com.meltevel.adroitauto.model.branchusers;

public class HO {
    private String name;

    /**
     * Fully qualified java.util.List is needed because this package's List class shadows the plain
     * name. Every list field starts null, so an unset list reads as null rather than empty.
     */
    private java.util.List<Bussiness_type> bussiness_type = null;
    private java.util.List<Payment_mode> payment_modes = null;

    private java.util.List<AC> AC = null;

    private java.util.List<RO> RO = null;

    private String id;

    private String client_cat_id;

    /**
     * Kept as a string, so any check against it is a text comparison.
     */
    private String is_aggregator_client;

    private String location_list_applicable;

    /**
     * Pairs with location_list_applicable; both are strings with no default.
     */
    private String location_list;

    private String express_flow_eligible;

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

    public java.util.List<Bussiness_type> getBussiness_type() {
        return bussiness_type;
    }

    public void setBussiness_type(java.util.List<Bussiness_type> bussiness_type) {
        this.bussiness_type = bussiness_type;
    }

    public String getClient_cat_id ()
    {
        return client_cat_id;
    }

    public void setClient_cat_id (String client_cat_id)
    {
        this.client_cat_id = client_cat_id;
    }

    public String getIs_aggregator_client ()
    {
        return is_aggregator_client;
    }

    public void setIs_aggregator_client (String is_aggregator_client)
    {
        this.is_aggregator_client = is_aggregator_client;
    }

    public java.util.List<Payment_mode> getPayment_modes() {
        return payment_modes;
    }

    public void setPayment_modes(java.util.List<Payment_mode> payment_modes) {
        this.payment_modes = payment_modes;
    }

    public java.util.List<AC> getAC() {
        return AC;
    }

    public void setAC(java.util.List<AC> aC) {
        this.AC = aC;
    }

    public String getLocation_list_applicable() {
        return location_list_applicable;
    }

    public void setLocation_list_applicable(String location_list_applicable) {
        this.location_list_applicable = location_list_applicable;
    }

    public String getLocation_list() {
        return location_list;
    }

    public void setLocation_list(String location_list) {
        this.location_list = location_list;
    }

    public String getExpress_flow_eligible() {
        return express_flow_eligible;
    }

    public void setExpress_flow_eligible(String express_flow_eligible) {
        this.express_flow_eligible = express_flow_eligible;
    }

    public java.util.List<RO> getRO() {
        return RO;
    }

    public void setRO(java.util.List<RO> rO) {
        this.RO = rO;
    }

}
