package com.meltevel.adroitauto.camera2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CaseImages;

import java.io.File;

/**
 * One document photo for step 3 (CameraActivity with type "doc"; imgpos is the document slot,
 * CameraActivity's Id_name). The JPEG goes to filesDir/[BGV/]onlineflow/folder_&lt;rowid&gt; with a
 * table_case_images row tagged with its path; the screen then closes with RESULT_OK and the extras
 * "path", "arrpos" and "imgpos". Time and location are in CameraFragmentNew.capturedtime/lat/lng.
 */
public class DocumentCameraFragment extends CameraAPIFragment {
    int arrpos, imgpos;
    String case_id = "", rowid = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        arrpos = args.getInt("arrpos");
        imgpos = args.getInt("imgpos");
        case_id = args.getString("case_id", "");
        rowid = args.getString("rowid", "");
    }

    @Override
    File target() {
        File folder = new File(getActivity().getFilesDir(), (Pref.getIn().isBGVVuser() ? "BGV/" : "") + "onlineflow/folder_" + rowid);
        return new File(folder, "DOC_" + imgpos + "_" + System.currentTimeMillis() + ".jpg");
    }

    @Override
    void onPhotoSaved(File file) {
        CaseImages caseImages = new CaseImages();
        caseImages.setCase_id(case_id);
        caseImages.setCase_row_id(rowid);
        caseImages.setLatitude(CameraFragmentNew.lat);
        caseImages.setLongitude(CameraFragmentNew.lng);
        caseImages.setCaptured_time(CameraFragmentNew.capturedtime);
        caseImages.setUploaded("n");
        caseImages.setImage_path(file.getAbsolutePath());
        caseImages.setImage_tag(file.getAbsolutePath());
        LocalDB.getInstance(getActivity()).insertCaseImages(caseImages);

        Intent data = new Intent();
        data.putExtra("path", file.getAbsolutePath());
        data.putExtra("arrpos", arrpos);
        data.putExtra("imgpos", imgpos);
        finishWith(Activity.RESULT_OK, data);
    }
}
