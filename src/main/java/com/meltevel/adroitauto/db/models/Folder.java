package com.meltevel.adroitauto.db.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "table_folder")
public class Folder {
    @PrimaryKey(autoGenerate = true)
    private int rowid = 0;

    @ColumnInfo(name = "foldername")
    private String foldername = "";

    @ColumnInfo(name = "created_at")
    private String created_at = "";

    @ColumnInfo(name = "updated_at")
    private String updated_at = "";

    @ColumnInfo(name = "folderpath")
    private String folderpath = "";

    @ColumnInfo(name = "image_captured")
    private String image_captured = "N";

    @ColumnInfo(name = "is_sync")
    private String is_sync = "1";

    @ColumnInfo(name = "sync_completed")
    private String sync_completed = "n";

    @ColumnInfo(name = "foldernametime")
    private String foldernametime = "";

    @ColumnInfo(name = "case_id")
    private String case_id = "";

    @ColumnInfo(name = "is_linked")
    private String is_linked = "1";

    @ColumnInfo(name = "folder_type")
    private String folder_type = "offline";

    @ColumnInfo(name = "selected_vehicle_segment")
    private String selected_vehicle_segment = "";

    @ColumnInfo(name = "selected_vehicle_segment_id")
    private int selected_vehicle_segment_id = -1;

    public int getRowid() {
        return rowid;
    }

    public void setRowid(int rowid) {
        this.rowid = rowid;
    }

    public String getFoldername() {
        return foldername;
    }

    public void setFoldername(String foldername) {
        this.foldername = foldername;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getFolderpath() {
        return folderpath;
    }

    public void setFolderpath(String folderpath) {
        this.folderpath = folderpath;
    }

    public String getImage_captured() {
        return image_captured;
    }

    public void setImage_captured(String image_captured) {
        this.image_captured = image_captured;
    }

    public String getIs_sync() {
        return is_sync;
    }

    public void setIs_sync(String is_sync) {
        this.is_sync = is_sync;
    }

    public String getSync_completed() {
        return sync_completed;
    }

    public void setSync_completed(String sync_completed) {
        this.sync_completed = sync_completed;
    }

    public String getFoldernametime() {
        return foldernametime;
    }

    public void setFoldernametime(String foldernametime) {
        this.foldernametime = foldernametime;
    }

    public String getCase_id() {
        return case_id;
    }

    public void setCase_id(String case_id) {
        this.case_id = case_id;
    }

    public String getIs_linked() {
        return is_linked;
    }

    public void setIs_linked(String is_linked) {
        this.is_linked = is_linked;
    }

    public String getFolder_type() {
        return folder_type;
    }

    public void setFolder_type(String folder_type) {
        this.folder_type = folder_type;
    }

    public String getSelected_vehicle_segment() {
        return selected_vehicle_segment;
    }

    public void setSelected_vehicle_segment(String selected_vehicle_segment) {
        this.selected_vehicle_segment = selected_vehicle_segment;
    }

    public int getSelected_vehicle_segment_id() {
        return selected_vehicle_segment_id;
    }

    public void setSelected_vehicle_segment_id(int selected_vehicle_segment_id) {
        this.selected_vehicle_segment_id = selected_vehicle_segment_id;
    }
}
