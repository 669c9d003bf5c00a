/*
 * Maps one row of the Room table table_cases, pairing an employee id with a case id, its initial
 * row id and a login type; Room reads and writes the private fields through their getters and
 * setters.
 */
package com.meltevel.adroitauto.db.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "table_cases")
public class Table_Cases {
    /**
     * Left at 0, Room treats the key as unset and assigns the next row id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private int rowid=0;

    @ColumnInfo(name = "emp_id")
    private String emp_id="";

    @ColumnInfo(name = "case_initial_rowid")
    private String case_initial_rowid="";

    @ColumnInfo(name = "case_id")
    private String case_id="";

    /**
     * New objects get "normal" until setLogin_type changes it, and the other string columns start
     * empty rather than null.
     */
    @ColumnInfo(name = "login_type")
    private String login_type="normal";

    public String getLogin_type() {
        return login_type;
    }

    public void setLogin_type(String login_type) {
        this.login_type = login_type;
    }

    public int getRowid() {
        return rowid;
    }

    public void setRowid(int rowid) {
        this.rowid = rowid;
    }

    public String getEmp_id() {
        return emp_id;
    }

    public void setEmp_id(String emp_id) {
        this.emp_id = emp_id;
    }

    public String getCase_initial_rowid() {
        return case_initial_rowid;
    }

    public void setCase_initial_rowid(String case_initial_rowid) {
        this.case_initial_rowid = case_initial_rowid;
    }

    public String getCase_id() {
        return case_id;
    }

    public void setCase_id(String case_id) {
        this.case_id = case_id;
    }
}
