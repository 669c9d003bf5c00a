package com.meltevel.adroitauto.camera2;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

/**
 * One photo written to the "path" argument, then the screen closes with RESULT_OK. The caller
 * (agent new/update case, RC image) only checks that the file exists.
 */
public class CameraFragmentAgent extends CameraAPIFragment {

    @Override
    File target() {
        String path = getArguments() != null ? getArguments().getString("path") : null;
        return path == null || path.equals("") ? null : new File(path);
    }

    @Override
    void onPhotoSaved(File file) {
        finishWith(Activity.RESULT_OK, new Intent());
    }
}
