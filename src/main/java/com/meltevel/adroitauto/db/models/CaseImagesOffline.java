/*
 * Records, per row of table_case_images_offline, a foldername linked to a case through the case_id
 * and case_row_id text values. Room reads and writes the row through the getter and setter pairs.
 */
package com.meltevel.adroitauto.db.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "table_case_images_offline")
public class CaseImagesOffline {
    @PrimaryKey(autoGenerate = true)
    private  int rowid = 0;

    /**
     * No foreign key is declared, so SQLite does not check that a matching case exists. Deleting a
     * case leaves these rows in place unless callers remove them.
     */
    @ColumnInfo(name= "case_id")
    private String case_id;

    /**
     * case_row_id is stored as text even though entity keys such as BGVCreateCase.rowid are ints.
     * Matching the two requires a conversion, for example String.valueOf(rowid).
     */
    @ColumnInfo(name= "case_row_id")
    private String case_row_id;

    @ColumnInfo(name= "foldername")
    private String foldername;

    public int getRowid() {
        return rowid;
    }

    public void setRowid(int rowid) {
        this.rowid = rowid;
    }

    public String getCase_id() {
        return case_id;
    }

    public void setCase_id(String case_id) {
        this.case_id = case_id;
    }

    public String getCase_row_id() {
        return case_row_id;
    }

    public void setCase_row_id(String case_row_id) {
        this.case_row_id = case_row_id;
    }

    public String getFoldername() {
        return foldername;
    }

    public void setFoldername(String foldername) {
        this.foldername = foldername;
    }
}
