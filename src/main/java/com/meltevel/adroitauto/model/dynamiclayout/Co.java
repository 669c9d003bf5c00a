package com.meltevel.adroitauto.model.dynamiclayout;

/**
 * Client-side part of a BGV field's info: image is 1 when the client's value comes with an image.
 */
public class Co {
    private int image;

    public int getImage() {
        return image;
    }
}
