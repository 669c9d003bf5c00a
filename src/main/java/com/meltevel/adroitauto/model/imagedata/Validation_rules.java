package com.meltevel.adroitauto.model.imagedata;

/**
 * Rules of one screen_3 image: mandatory is 1 when the image must be taken.
 */
public class Validation_rules {
    private int mandatory;

    public int getMandatory() {
        return mandatory;
    }
}
