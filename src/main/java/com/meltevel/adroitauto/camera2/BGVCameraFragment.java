package com.meltevel.adroitauto.camera2;

import com.meltevel.adroitauto.activities.bgv.BGVNewCaseStep3Activity;
import com.meltevel.adroitauto.model.imagedata.Groups;
import com.meltevel.adroitauto.model.imagedata.Images;

import java.util.ArrayList;

/**
 * Step-3 photos of a BGV case: as CameraFragmentNew, over BGVNewCaseStep3Activity's
 * specialImagesArray, into filesDir/BGV/onlineflow/folder_&lt;rowid&gt;, without preview pictures
 * (BGV cases carry no preview setting).
 */
public class BGVCameraFragment extends CameraFragmentNew {

    @Override
    ArrayList<Groups> groups() {
        return BGVNewCaseStep3Activity.specialImagesArray;
    }

    @Override
    String folder() {
        return "BGV/onlineflow/folder_" + rowid;
    }

    @Override
    int previewSeconds(Images image) {
        return -1;
    }
}
