/*
 * Stores one row of table_businesstype, pairing a business_id and business_name with a
 * servicetype_id and servicetype_name, together with client_id, user_from and request_flag. Room
 * maps each field to its named column through the getter and setter pairs. Apart from
 * request_flag, the text fields start null, so columns left unset are written as NULL.
 */
package com.meltevel.adroitauto.db.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "table_businesstype")
public class BusinessType {
    /**
     * The int key at 0 signals Room to auto-assign the row id on insert. No other column is
     * unique, so the same business_id may repeat across rows, for example once per servicetype_id
     * or client_id.
     */
    @PrimaryKey(autoGenerate = true)
    private  int rowid = 0;

    @ColumnInfo(name= "business_id")
    private String business_id;

    @ColumnInfo(name= "business_name")
    private String business_name;

    @ColumnInfo(name= "servicetype_id")
    private String servicetype_id;

    @ColumnInfo(name= "user_from")
    private String user_from;

    @ColumnInfo(name= "servicetype_name")
    private String servicetype_name;

    @ColumnInfo(name= "client_id")
    private String client_id;

    /**
     * request_flag is the only text field here with an empty-string default. Rows inserted without
     * setting it hold "" rather than NULL, unlike the other text columns.
     */
    @ColumnInfo(name = "request_flag")
    private String request_flag = "";

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getRequest_flag() {
        return request_flag;
    }

    public void setRequest_flag(String request_flag) {
        this.request_flag = request_flag;
    }

    public int getRowid() {
        return rowid;
    }

    public void setRowid(int rowid) {
        this.rowid = rowid;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public void setBusiness_name(String business_name) {
        this.business_name = business_name;
    }

    public String getBusiness_id() {
        return business_id;
    }

    public void setBusiness_id(String business_id) {
        this.business_id = business_id;
    }

    public String getServicetype_name() {
        return servicetype_name;
    }

    public void setServicetype_name(String servicetype_name) {
        this.servicetype_name = servicetype_name;
    }

    public String getServicetype_id() {
        return servicetype_id;
    }

    public void setServicetype_id(String servicetype_id) {
        this.servicetype_id = servicetype_id;
    }

    public String getUser_from() {
        return user_from;
    }

    public void setUser_from(String user_from) {
        this.user_from = user_from;
    }
}
