package com.meltevel.adroitauto.db.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "table_auto_case_notifications")
public class AutoCaseNotifications {
    @PrimaryKey(autoGenerate = true)
    private int rowid = 0;

    @ColumnInfo(name = "case_id")
    private String case_id = "";

    @ColumnInfo(name = "emp_id")
    private String emp_id = "";

    @ColumnInfo(name = "title")
    private String title = "";

    @ColumnInfo(name = "timestamp")
    private String timestamp = "";

    @ColumnInfo(name = "message")
    private String message = "";

    @ColumnInfo(name = "data")
    private String data = "";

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

    public String getEmp_id() {
        return emp_id;
    }

    public void setEmp_id(String emp_id) {
        this.emp_id = emp_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
