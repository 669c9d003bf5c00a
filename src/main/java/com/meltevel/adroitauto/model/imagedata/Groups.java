package com.meltevel.adroitauto.model.imagedata;

import java.util.ArrayList;

/**
 * One group of vehicle images inside an image_group block of screen_3.
 */
public class Groups {
    private String id;
    private ArrayList<Images> images = new ArrayList<>();

    public String getId() {
        return id;
    }

    public ArrayList<Images> getImages() {
        return images;
    }

    public void setImages(ArrayList<Images> images) {
        this.images = images;
    }
}
