/*
 * Room entity for one sub type row, linked by text ids in business_id, cat_id, service_id and
 * product_id, and carrying a sub type id and name, two fees and a user_from column. Every value is
 * text and is stored exactly as given.
 */
package com.meltevel.adroitauto.db.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "table_product_sub_types")
public class ProductSubTypes {

    @PrimaryKey(autoGenerate = true)
    private int rowid = 0;

    /**
     * business_id, cat_id and service_id start null, while product_id and the sub type and fee
     * fields start as "". How an unset value reads therefore depends on the column.
     */
    @ColumnInfo(name = "business_id")
    private String business_id;

    @ColumnInfo(name = "cat_id")
    private String cat_id;

    @ColumnInfo(name = "service_id")
    private String service_id;

    @ColumnInfo(name = "product_id")
    private String product_id = "";

    @ColumnInfo(name = "sub_type_id")
    private String sub_type_id = "";

    @ColumnInfo(name = "sub_type_name")
    private String sub_type_name = "";

    /**
     * Fees are strings, not numbers. Any text is accepted and an unset fee is "", so arithmetic
     * must parse it and handle the empty case; for example, Double.parseDouble("") throws
     * NumberFormatException.
     */
    @ColumnInfo(name = "client_case_fee")
    private String client_case_fee = "";

    @ColumnInfo(name = "customer_case_fee")
    private String customer_case_fee = "";

    /**
     * Has no default and stays null until set.
     */
    @ColumnInfo(name = "user_from")
    private String user_from;

    public int getRowid() {
        return rowid;
    }

    public void setRowid(int rowid) {
        this.rowid = rowid;
    }

    public String getUser_from() {
        return user_from;
    }

    public void setUser_from(String user_from) {
        this.user_from = user_from;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getSub_type_id() {
        return sub_type_id;
    }

    public void setSub_type_id(String sub_type_id) {
        this.sub_type_id = sub_type_id;
    }

    public String getSub_type_name() {
        return sub_type_name;
    }

    public void setSub_type_name(String sub_type_name) {
        this.sub_type_name = sub_type_name;
    }

    public String getClient_case_fee() {
        return client_case_fee;
    }

    public void setClient_case_fee(String client_case_fee) {
        this.client_case_fee = client_case_fee;
    }

    public String getCustomer_case_fee() {
        return customer_case_fee;
    }

    public void setCustomer_case_fee(String customer_case_fee) {
        this.customer_case_fee = customer_case_fee;
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getBusiness_id() {
        return business_id;
    }

    public void setBusiness_id(String business_id) {
        this.business_id = business_id;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }
}
