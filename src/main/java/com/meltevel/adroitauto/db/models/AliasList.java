package com.meltevel.adroitauto.db.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "table_alias_list")
public class AliasList {
    @PrimaryKey(autoGenerate = true)
    private int rowid = 0;

    @ColumnInfo(name = "name")
    private String name = "";

    public int getRowid() {
        return rowid;
    }

    public void setRowid(int rowid) {
        this.rowid = rowid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
