package com.meltevel.adroitauto.model.imagedata;

import java.util.ArrayList;

/**
 * One block of screen_3. block_type tells its kind (image_group holds groups of images; video_group,
 * signature_docs_group and audio_selfie hold images directly).
 */
public class Values {
    private String id;
    private String name;
    private String block_type = "";
    private ArrayList<Images> images = new ArrayList<>();
    private ArrayList<Groups> groups = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBlock_type() {
        return block_type;
    }

    public void setBlock_type(String block_type) {
        this.block_type = block_type;
    }

    public ArrayList<Images> getImages() {
        return images;
    }

    public void setImages(ArrayList<Images> images) {
        this.images = images;
    }

    public ArrayList<Groups> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<Groups> groups) {
        this.groups = groups;
    }
}
