/*
 * Room entity for table_tyres, holding a tyre name, a tyre count and the tyre values, all stored
 * as Strings through the getters and setters.
 */
package com.meltevel.adroitauto.db.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "table_tyres")
public class TyreData {
    @PrimaryKey(autoGenerate = true)
    private int rowid=0;

    /**
     * The count is text, not a number, so any arithmetic needs parsing first, and an unset count
     * is stored as null.
     */
    @ColumnInfo(name = "no_tyres")
    private String no_tyres;

    @ColumnInfo(name = "tyre_name")
    private String tyre_name;

    @ColumnInfo(name = "tyre_values")
    private String tyre_values;

    public int getRowid() {
        return rowid;
    }

    public void setRowid(int rowid) {
        this.rowid = rowid;
    }

    public String getNo_tyres() {
        return no_tyres;
    }

    public void setNo_tyres(String no_tyres) {
        this.no_tyres = no_tyres;
    }

    public String getTyre_name() {
        return tyre_name;
    }

    public void setTyre_name(String tyre_name) {
        this.tyre_name = tyre_name;
    }

    public String getTyre_values() {
        return tyre_values;
    }

    public void setTyre_values(String tyre_values) {
        this.tyre_values = tyre_values;
    }
}
