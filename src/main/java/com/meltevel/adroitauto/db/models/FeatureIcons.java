package com.meltevel.adroitauto.db.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "table_feature_icons")
public class FeatureIcons {
    @PrimaryKey(autoGenerate = true)
    private int rowid = 0;

    @ColumnInfo(name = "icon_id")
    private String icon_id = "";

    @ColumnInfo(name = "imageurl")
    private String imageurl = "";

    @ColumnInfo(name = "type")
    private String type = "overlay";

    @ColumnInfo(name = "fromscreen")
    private String fromscreen = "";

    @ColumnInfo(name = "image")
    private byte[] image;

    public int getRowid() {
        return rowid;
    }

    public void setRowid(int rowid) {
        this.rowid = rowid;
    }

    public String getIcon_id() {
        return icon_id;
    }

    public void setIcon_id(String icon_id) {
        this.icon_id = icon_id;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFromscreen() {
        return fromscreen;
    }

    public void setFromscreen(String fromscreen) {
        this.fromscreen = fromscreen;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }
}
