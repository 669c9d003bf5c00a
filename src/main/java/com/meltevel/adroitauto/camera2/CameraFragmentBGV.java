package com.meltevel.adroitauto.camera2;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.meltevel.adroitauto.model.dynamiclayout.Features;

/**
 * Photos for one BGV form field (CameraActivityBGV, request 12 of BGVNewCaseStep2Activity): fills
 * the "data" slots as CameraFragmentReject does, into filesDir/BGV/onlineflow/folder_&lt;rowid&gt;,
 * under the field's name, and returns "data" with "features", "feature_group_id" and
 * "feature_pos" unchanged. Step 2 stores the table_case_images rows.
 */
public class CameraFragmentBGV extends CameraFragmentReject {
    int feature_group_id, feature_pos;
    String features, rowid = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        feature_group_id = args.getInt("feature_group_id");
        feature_pos = args.getInt("feature_pos");
        features = args.getString("features");
        rowid = args.getString("rowid", "");
    }

    @Override
    String folder() {
        return "BGV/onlineflow/folder_" + rowid;
    }

    @Override
    String label() {
        Features feature = new Gson().fromJson(features, Features.class);
        return feature != null && feature.getName() != null ? feature.getName() : "";
    }

    @Override
    void addResult(Intent data) {
        data.putExtra("features", features);
        data.putExtra("feature_group_id", feature_group_id);
        data.putExtra("feature_pos", feature_pos);
    }
}
