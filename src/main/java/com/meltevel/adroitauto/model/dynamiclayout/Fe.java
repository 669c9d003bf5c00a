package com.meltevel.adroitauto.model.dynamiclayout;

import java.util.ArrayList;

/**
 * Field-executive part of a BGV field's info: whether the field is shown and mandatory, whether
 * images are asked for (mandatory, at most image_maxupload) and the image paths taken so far.
 */
public class Fe {
    private int show;
    private int mandatory;
    private int image;
    private int image_mandatory;
    private int image_maxupload;
    private ArrayList<String> images = new ArrayList<>();

    public int getShow() {
        return show;
    }

    public int getMandatory() {
        return mandatory;
    }

    public int getImage() {
        return image;
    }

    public int getImage_mandatory() {
        return image_mandatory;
    }

    public int getImage_maxupload() {
        return image_maxupload;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }
}
