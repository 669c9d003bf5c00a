package com.meltevel.adroitauto.model.imagedata;

import java.util.ArrayList;

/**
 * The template's screen_3 (media) block: its blocks of images, videos, signatures and audio.
 */
public class Screen_3 {
    private String id;
    private String name;
    private ArrayList<Values> values = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Values> getValues() {
        return values;
    }

    public void setValues(ArrayList<Values> values) {
        this.values = values;
    }
}
