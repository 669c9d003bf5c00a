/*
 * Room entity storing a name together with four text id columns. It has no logic: setters store
 * values unchanged, null included.
 */
package com.meltevel.adroitauto.db.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "table_prefferedusers")
public class PrefferedUsers {

    /**
     * An int key left at 0 is assigned by SQLite on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private int rowid = 0;

    /**
     * The four id columns default to null and are independent, so a row may carry any mix of them;
     * nothing here requires one to be set.
     */
    @ColumnInfo(name = "cho_id")
    private String cho_id;

    @ColumnInfo(name = "cro_id")
    private String cro_id;

    @ColumnInfo(name = "cbo_id")
    private String cbo_id;

    @ColumnInfo(name = "cbom_id")
    private String cbom_id;

    @ColumnInfo(name = "name")
    private String name;

    public int getRowid() {
        return rowid;
    }

    public void setRowid(int rowid) {
        this.rowid = rowid;
    }

    public String getCho_id() {
        return cho_id;
    }

    public void setCho_id(String cho_id) {
        this.cho_id = cho_id;
    }

    public String getCro_id() {
        return cro_id;
    }

    public void setCro_id(String cro_id) {
        this.cro_id = cro_id;
    }

    public String getCbo_id() {
        return cbo_id;
    }

    public void setCbo_id(String cbo_id) {
        this.cbo_id = cbo_id;
    }

    public String getCbom_id() {
        return cbom_id;
    }

    public void setCbom_id(String cbom_id) {
        this.cbom_id = cbom_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
