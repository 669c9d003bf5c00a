package com.meltevel.adroitauto.db.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "table_case_images")
public class CaseImages {
    @PrimaryKey(autoGenerate = true)
    private int rowid = 0;

    @ColumnInfo(name = "case_id")
    private String case_id = "";

    @ColumnInfo(name = "case_row_id")
    private String case_row_id = "";

    @ColumnInfo(name = "image_path")
    private String image_path = "";

    @ColumnInfo(name = "image_tag")
    private String image_tag = "";

    @ColumnInfo(name = "latitude")
    private String latitude = "";

    @ColumnInfo(name = "longitude")
    private String longitude = "";

    @ColumnInfo(name = "captured_time")
    private String captured_time = "";

    @ColumnInfo(name = "uploaded")
    private String uploaded = "n";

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

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getImage_tag() {
        return image_tag;
    }

    public void setImage_tag(String image_tag) {
        this.image_tag = image_tag;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCaptured_time() {
        return captured_time;
    }

    public void setCaptured_time(String captured_time) {
        this.captured_time = captured_time;
    }

    public String getUploaded() {
        return uploaded;
    }

    public void setUploaded(String uploaded) {
        this.uploaded = uploaded;
    }
}
