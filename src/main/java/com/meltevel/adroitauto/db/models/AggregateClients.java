package com.meltevel.adroitauto.db.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "table_aggregateclient")
public class AggregateClients {
    @PrimaryKey(autoGenerate = true)
    private int rowid = 0;

    @ColumnInfo(name = "client_id")
    private String client_id = "";

    @ColumnInfo(name = "id")
    private String id = "";

    @ColumnInfo(name = "name")
    private String name = "";

    public int getRowid() {
        return rowid;
    }

    public void setRowid(int rowid) {
        this.rowid = rowid;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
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
}
