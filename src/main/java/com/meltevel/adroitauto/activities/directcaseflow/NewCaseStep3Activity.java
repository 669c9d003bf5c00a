package com.meltevel.adroitauto.activities.directcaseflow;

import com.meltevel.adroitauto.activities.CaseStep3Activity;
import com.meltevel.adroitauto.model.imagedata.Groups;

import java.util.ArrayList;

/**
 * Step 3 of a direct case (right after its step 1, or resumed at steps "-1"/"-2"): the captures,
 * then the case goes for upload and final submit as "direct_case".
 */
public class NewCaseStep3Activity extends CaseStep3Activity {

    public static ArrayList<Groups> specialImagesArray;

    @Override
    protected void setSpecialImages(ArrayList<Groups> groups) {
        specialImagesArray = groups;
    }

    @Override
    protected String mode() {
        return "direct";
    }

    @Override
    protected void stepDone() {
        queueCase("direct_case");
    }
}
