package com.meltevel.adroitauto.activities.offlineimages.utils;

import java.io.Serializable;

/**
 * One media file of an offline folder: its shown name and absolute path.
 */
public class pictureFacer implements Serializable {
    private String picturName = "";
    private String picturePath = "";

    public String getPicturName() {
        return picturName;
    }

    public void setPicturName(String picturName) {
        this.picturName = picturName;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }
}
