package com.meltevel.adroitauto.activities;

import com.meltevel.adroitauto.model.imagedata.Groups;

import java.util.ArrayList;

/**
 * Step 3 of a normal case (after step 2, or resumed at step "2"): the captures, then step 4
 * through SaveOffline.updateCaseScreen with steps "3".
 */
public class NewCaseStep3Activity extends CaseStep3Activity {

    /**
     * The image_group slots; CameraFragmentNew fills them, the video screens check them.
     */
    public static ArrayList<Groups> specialImagesArray;

    @Override
    protected void setSpecialImages(ArrayList<Groups> groups) {
        specialImagesArray = groups;
    }

    @Override
    protected String mode() {
        return "";
    }

    @Override
    protected void stepDone() {
        SaveOffline.updateCaseScreen(this, "3", field_values, template_data, template_id, case_id, rowid, from,
                screen1_flag, screen2_flag, true, false);
    }
}
