/*
 * Room entity for table_template that stores a template's JSON text as one String column. The ids
 * it is filed under sit in separate columns beside it: client, product category, type and
 * sub-type, QC template, business type and service type. Every column is a plain String read and
 * written through its getter and setter. None has a default, so any column left unset is stored as
 * null.
 */
package com.meltevel.adroitauto.db.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "table_template")
public class TemplateData {
    /**
     * A value of 0 tells Room the key is unset, so insert assigns a new id; any other value is
     * written as given.
     */
    @PrimaryKey(autoGenerate = true)
    private int rowid=0;

    /**
     * The JSON is kept as raw text and Room does not parse it, so its structure is set only by the
     * code that writes and reads this column.
     */
    @ColumnInfo(name = "template_json")
    private String template_json;

    @ColumnInfo(name = "template_id")
    private String template_id;

    @ColumnInfo(name = "client_id")
    private String client_id;

    @ColumnInfo(name = "product_category_id")
    private String product_category_id;

    @ColumnInfo(name = "product_type_id")
    private String product_type_id;


    @ColumnInfo(name = "product_sub_type_id")
    private String product_sub_type_id;

    /**
     * This is a column separate from template_id, so one row can carry both ids at once.
     */
    @ColumnInfo(name = "qc_template_id")
    private String qc_template_id;




    @ColumnInfo(name = "business_type_id")
    private String business_type_id;

    @ColumnInfo(name = "service_type_id")
    private String service_type_id;

    public String getProduct_sub_type_id() {
        return product_sub_type_id;
    }

    public void setProduct_sub_type_id(String product_sub_type_id) {
        this.product_sub_type_id = product_sub_type_id;
    }

    public String getQc_template_id() {
        return qc_template_id;
    }

    public void setQc_template_id(String qc_template_id) {
        this.qc_template_id = qc_template_id;
    }

    public String getBusiness_type_id() {
        return business_type_id;
    }

    public void setBusiness_type_id(String business_type_id) {
        this.business_type_id = business_type_id;
    }

    public String getService_type_id() {
        return service_type_id;
    }

    public void setService_type_id(String service_type_id) {
        this.service_type_id = service_type_id;
    }

    public int getRowid() {
        return rowid;
    }

    public void setRowid(int rowid) {
        this.rowid = rowid;
    }

    public String getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    public String getProduct_category_id() {
        return product_category_id;
    }

    public void setProduct_category_id(String product_category_id) {
        this.product_category_id = product_category_id;
    }

    public String getProduct_type_id() {
        return product_type_id;
    }

    public void setProduct_type_id(String product_type_id) {
        this.product_type_id = product_type_id;
    }

    public String getTemplate_json() {
        return template_json;
    }

    public void setTemplate_json(String template_json) {
        this.template_json = template_json;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }
}
