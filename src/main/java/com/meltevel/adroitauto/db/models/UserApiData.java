package com.meltevel.adroitauto.db.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room entity for table_user_detail, filled by Gson from the login answer (field names are its JSON keys).
 */
@Entity(tableName = "table_user_detail")
public class UserApiData {
    @PrimaryKey(autoGenerate = true)
    private int rowid = 0;

    @ColumnInfo(name = "id")
    private String id = "";

    @ColumnInfo(name = "first_name")
    private String first_name = "";

    @ColumnInfo(name = "last_name")
    private String last_name = "";

    @ColumnInfo(name = "email")
    private String email = "";

    @ColumnInfo(name = "mobile")
    private String mobile = "";

    @ColumnInfo(name = "company_id")
    private String company_id = "";

    @ColumnInfo(name = "branch_id")
    private String branch_id = "";

    @ColumnInfo(name = "region_id")
    private String region_id = "";

    @ColumnInfo(name = "parent_id")
    private String parent_id = "";

    @ColumnInfo(name = "role_type")
    private String role_type = "";

    @ColumnInfo(name = "role_type_value")
    private String role_type_value = "";

    @ColumnInfo(name = "user_type")
    private String user_type = "";

    @ColumnInfo(name = "client_cat_id")
    private String client_cat_id = "";

    @ColumnInfo(name = "user_category")
    private int user_category = 1;

    public int getRowid() {
        return rowid;
    }

    public void setRowid(int rowid) {
        this.rowid = rowid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getBranch_id() {
        return branch_id;
    }

    public void setBranch_id(String branch_id) {
        this.branch_id = branch_id;
    }

    public String getRegion_id() {
        return region_id;
    }

    public void setRegion_id(String region_id) {
        this.region_id = region_id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getRole_type() {
        return role_type;
    }

    public void setRole_type(String role_type) {
        this.role_type = role_type;
    }

    public String getRole_type_value() {
        return role_type_value;
    }

    public void setRole_type_value(String role_type_value) {
        this.role_type_value = role_type_value;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getClient_cat_id() {
        return client_cat_id;
    }

    public void setClient_cat_id(String client_cat_id) {
        this.client_cat_id = client_cat_id;
    }

    public int getUser_category() {
        return user_category;
    }

    public void setUser_category(int user_category) {
        this.user_category = user_category;
    }
}
