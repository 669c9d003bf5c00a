package com.meltevel.adroitauto.db.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "table_freelancers_data")
public class FreelancerData {
    @PrimaryKey(autoGenerate = true)
    private int rowid = 0;

    @ColumnInfo(name = "id")
    private String id = "";

    @ColumnInfo(name = "name")
    private String name = "";

    @ColumnInfo(name = "mobile")
    private String mobile = "";

    @ColumnInfo(name = "preferred_clients")
    private String preferred_clients = "";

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPreferred_clients() {
        return preferred_clients;
    }

    public void setPreferred_clients(String preferred_clients) {
        this.preferred_clients = preferred_clients;
    }
}
