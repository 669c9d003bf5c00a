package com.meltevel.adroitauto.camera2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meltevel.adroitauto.model.imagedata.Images;

import java.io.File;
import java.util.ArrayList;

/**
 * Photos for rejecting a case: fills the blank Images slots of the "data" argument (JSON list) one
 * per shot from "Position" on, setting org_path, latitude, longitude and capture_time. "count" is
 * the number already taken. After the last slot, or on done or back once a photo exists, the
 * screen closes with RESULT_OK and the extra "data" (the list as JSON); back with none just closes.
 * Files go to filesDir/rejection.
 */
public class CameraFragmentReject extends CameraAPIFragment {
    ArrayList<Images> images;
    int position, captured;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        images = new Gson().fromJson(args.getString("data"), new TypeToken<ArrayList<Images>>() {
        }.getType());
        if (images == null) {
            images = new ArrayList<>();
        }
        position = args.getInt("Position");
        captured = args.getInt("count");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, parent, savedInstanceState);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliver();
            }
        });
        showCount();
        return view;
    }

    String folder() {
        return "rejection";
    }

    String label() {
        return "";
    }

    /**
     * Extras the host's caller reads besides "data".
     */
    void addResult(Intent data) {
    }

    private void showCount() {
        title.setVisibility(View.VISIBLE);
        title.setText(label() + " (" + captured + "/" + images.size() + ")");
        done.setVisibility(captured > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    File target() {
        if (position >= images.size()) {
            return null;
        }
        return new File(new File(getActivity().getFilesDir(), folder()), "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    @Override
    void onPhotoSaved(File file) {
        Images image = images.get(position);
        image.setOrg_path(file.getAbsolutePath());
        image.setLatitude(CameraFragmentNew.lat);
        image.setLongitude(CameraFragmentNew.lng);
        image.setCapture_time(CameraFragmentNew.capturedtime);
        position++;
        captured++;
        if (position >= images.size()) {
            deliver();
        } else {
            showCount();
        }
    }

    @Override
    public void backPressed() {
        if (captured > 0) {
            deliver();
        } else {
            super.backPressed();
        }
    }

    private void deliver() {
        Intent data = new Intent();
        data.putExtra("data", new Gson().toJson(images));
        addResult(data);
        finishWith(Activity.RESULT_OK, data);
    }
}
