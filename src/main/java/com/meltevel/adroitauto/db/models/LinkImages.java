/*
 * Room entity for one row of table_link_images, holding a case id, folder name and path, image id
 * and path, a feature group id and a text upload flag. All values are plain strings and stored as
 * given.
 */
package com.meltevel.adroitauto.db.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "table_link_images")
public class LinkImages {

    /**
     * Left at 0, the key is unset on insert and SQLite assigns one.
     */
    @PrimaryKey(autoGenerate = true)
    private int rowid = 0;

    /**
     * Starts as "" rather than null, so rows built without it still store an empty value. No
     * foreign key ties it to any other table.
     */
    @ColumnInfo(name = "case_id")
    private String case_id = "";

    @ColumnInfo(name = "foldername")
    private String foldername;

    @ColumnInfo(name = "image_id")
    private String image_id;


    @ColumnInfo(name = "feature_group_id")
    private String feature_group_id;

    @ColumnInfo(name = "folderpath")
    private String folderpath;

    @ColumnInfo(name = "image_path")
    private String image_path;

    /**
     * Upload state is a string, not a boolean. New objects start as "n" and the setter stores any
     * text, so code testing this field must compare against the exact values it writes.
     */
    @ColumnInfo(name = "uploaded")
    private String uploaded = "n";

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

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public String getFolderpath() {
        return folderpath;
    }

    public void setFolderpath(String folderpath) {
        this.folderpath = folderpath;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getCase_id() {
        return case_id;
    }

    public void setCase_id(String case_id) {
        this.case_id = case_id;
    }

    public String getFeature_group_id() {
        return feature_group_id;
    }

    public void setFeature_group_id(String feature_group_id) {
        this.feature_group_id = feature_group_id;
    }

    public String getUploaded() {
        return uploaded;
    }

    public void setUploaded(String uploaded) {
        this.uploaded = uploaded;
    }
}
