/*
 * Generic id-and-name record with extra attributes, for list entries that need an identifier, a
 * label and flags. Every value is a string, including flags such as active and the eligibility
 * fields, so callers compare text rather than numbers. Its toString returns only the name, so
 * anything that renders the object through toString shows the name alone.
 */
package com.meltevel.adroitauto.model;

public class GeneralPojo {
    String id = "";
    String name = "";
    String add_ref = "";
    /**
     * Unlike most fields, express_flow_eligible, location_list_applicable and location_list have
     * no initializer and stay null until set, so read them with a null check.
     */
    String express_flow_eligible;
    String vahan_flow_eligible = "";
    String location_list_applicable;
    String location_list;
    /**
     * Defaults to the string 1 rather than empty, so a record built without calling setActive
     * carries 1.
     */
    String active = "1";
    String catid = "";
    String clientName = "";
    String aggregatorclientid = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAdd_ref() {
        return add_ref;
    }

    public void setAdd_ref(String add_ref) {
        this.add_ref = add_ref;
    }

    public String getExpress_flow_eligible() {
        return express_flow_eligible;
    }

    public void setExpress_flow_eligible(String express_flow_eligible) {
        this.express_flow_eligible = express_flow_eligible;
    }

    public String getVahan_flow_eligible() {
        return vahan_flow_eligible;
    }

    public void setVahan_flow_eligible(String vahan_flow_eligible) {
        this.vahan_flow_eligible = vahan_flow_eligible;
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

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getCatid() {
        return catid;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getAggregatorclientid() {
        return aggregatorclientid;
    }

    public void setAggregatorclientid(String aggregatorclientid) {
        this.aggregatorclientid = aggregatorclientid;
    }

    @Override
    public String toString() {
        // Returns name unchanged, so this is empty for a new object and null if setName(null) was
        // called.
        return name;
    }
}
