package com.meltevel.adroitauto.camera2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.NewCaseStep3Activity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CaseImages;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.model.imagedata.Groups;
import com.meltevel.adroitauto.model.imagedata.Images;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Step-3 photos: steps through the image slots of the step-3 screen's specialImagesArray (groups
 * of the template's image_group block), from group arrpos, image imgpos on to the next empty slot,
 * and closes after the last one. Each shot goes to filesDir/onlineflow/folder_&lt;rowid&gt;, its path,
 * time and location into the slot (value, org_path, latitude, longitude, capture_time,
 * file_size) and a table_case_images row tagged with the slot id. The step-3 list is chosen by
 * mode: "direct", "xpress" or the normal flow.
 */
public class CameraFragmentNew extends CameraAPIFragment {
    /**
     * Time ("dd-MM-yyyy HH:mm:ss") and location of the last capture. utils.AudioRecorder writes
     * them too when it saves a recording.
     */
    public static String capturedtime = "", lat = "", lng = "";
    int arrpos, imgpos;
    String case_id = "", rowid = "", mode = "";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RelativeLayout previewLayout;
    private LinearLayout previewSmallLayout;
    private ImageView icon, previewImage;
    private CreateCase createCase;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        arrpos = args.getInt("arrpos");
        imgpos = args.getInt("imgpos");
        case_id = args.getString("case_id", "");
        rowid = args.getString("rowid", "");
        mode = args.getString("mode", "");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, parent, savedInstanceState);
        previewLayout = view.findViewById(R.id.rl_camera_preview_image);
        previewSmallLayout = view.findViewById(R.id.ll_camera_preview_image);
        icon = view.findViewById(R.id.iv_camera_icon);
        previewImage = view.findViewById(R.id.iv_camera_preview_big);
        showSlot();
        return view;
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    ArrayList<Groups> groups() {
        if ("direct".equalsIgnoreCase(mode)) {
            return com.meltevel.adroitauto.activities.directcaseflow.NewCaseStep3Activity.specialImagesArray;
        } else if ("xpress".equalsIgnoreCase(mode)) {
            return com.meltevel.adroitauto.activities.expressflow.NewCaseStep3Activity.specialImagesArray;
        }
        return NewCaseStep3Activity.specialImagesArray;
    }

    String folder() {
        return "onlineflow/folder_" + rowid;
    }

    /**
     * Seconds the slot's preview picture is shown before it shrinks to the corner, or -1 for no
     * preview: the settings switch and the case's show_preview_image must both be on.
     */
    int previewSeconds(Images image) {
        if (createCase == null) {
            createCase = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getCaseByRowid(rowid, Pref.getIn().getEmp_id());
        }
        return Pref.getIn().isPreview_show_app() && createCase != null && createCase.getShow_preview_image() == 1
                && !image.getOverlay_image_id().equals("") ? createCase.getPreview_image_timer() : -1;
    }

    private Images slot() {
        ArrayList<Groups> groups = groups();
        if (groups == null || arrpos >= groups.size()) {
            return null;
        }
        List<Images> images = groups.get(arrpos).getImages();
        return images != null && imgpos < images.size() ? images.get(imgpos) : null;
    }

    /**
     * Shows the slot's name with its number among all slots, and its feature icon, or its
     * preview picture first when previews are on.
     */
    private void showSlot() {
        Images image = slot();
        if (image == null) {
            return;
        }
        int number = 0, total = 0;
        for (int g = 0; g < groups().size(); g++) {
            List<Images> images = groups().get(g).getImages();
            int size = images == null ? 0 : images.size();
            if (g < arrpos) {
                number += size;
            }
            total += size;
        }
        title.setVisibility(View.VISIBLE);
        title.setText((image.getName() != null ? image.getName() : "") + " (" + (number + imgpos + 1) + "/" + total + ")");
        handler.removeCallbacksAndMessages(null);
        int seconds = previewSeconds(image);
        if (seconds >= 0) {
            previewSmallLayout.setVisibility(View.GONE);
            LocalDB.getInstance(getActivity()).getImagesNew(2, getActivity(), icon, previewSmallLayout,
                    image.getOverlay_image_id(), previewImage, previewLayout, handler, seconds);
        } else {
            previewLayout.setVisibility(View.GONE);
            previewSmallLayout.setVisibility(View.VISIBLE);
            LocalDB.getInstance(getActivity()).getImagesNew(1, getActivity(), icon, previewSmallLayout,
                    image.getIcon_id(), previewImage, previewLayout, handler, 0);
        }
    }

    @Override
    File target() {
        Images image = slot();
        if (image == null) {
            return null;
        }
        return new File(new File(getActivity().getFilesDir(), folder()), "IMG_" + image.getId() + "_" + System.currentTimeMillis() + ".jpg");
    }

    @Override
    void onPhotoSaved(File file) {
        Images image = slot();
        String old = image.getValue();
        String path = file.getAbsolutePath();
        // A retake replaces the slot's earlier local file.
        if (old != null && !old.equals("") && !old.contains("http") && !old.equals(path)) {
            new File(old).delete();
        }
        image.setValue(path);
        image.setOrg_path(path);
        image.setLatitude(lat);
        image.setLongitude(lng);
        image.setCapture_time(capturedtime);
        image.setFile_size(file.length());

        CaseImages caseImages = new CaseImages();
        caseImages.setCase_id(case_id);
        caseImages.setCase_row_id(rowid);
        caseImages.setLatitude(lat);
        caseImages.setLongitude(lng);
        caseImages.setCaptured_time(capturedtime);
        caseImages.setUploaded("n");
        caseImages.setImage_path(path);
        // insertCaseImages first deletes the row with the same tag, so a retake keeps one row.
        caseImages.setImage_tag("" + image.getId());
        LocalDB.getInstance(getActivity()).insertCaseImages(caseImages);
        next();
    }

    /**
     * Moves to the next slot that has no picture yet; after the last one the screen closes.
     */
    private void next() {
        ArrayList<Groups> groups = groups();
        int g = arrpos, i = imgpos + 1;
        while (g < groups.size()) {
            List<Images> images = groups.get(g).getImages();
            for (; images != null && i < images.size(); i++) {
                if (images.get(i).getValue() == null || images.get(i).getValue().equals("")) {
                    arrpos = g;
                    imgpos = i;
                    showSlot();
                    return;
                }
            }
            g++;
            i = 0;
        }
        finishWith(Activity.RESULT_OK, new Intent());
    }
}
