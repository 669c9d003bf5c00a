package com.meltevel.adroitauto.activities.directcaseflow;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.CaseStep3Activity;
import com.meltevel.adroitauto.activities.offlineimages.ImageLinkingActivity;
import com.meltevel.adroitauto.model.imagedata.Groups;

import java.io.File;
import java.util.ArrayList;

/**
 * Step 3 of a direct case (right after its step 1, or resumed at steps "-1"/"-2"): the captures,
 * then the case goes for upload and final submit as "direct_case". Offline Camera takes a folder
 * of the offline gallery instead: ImageLinkingActivity (from 3) links it to this case row.
 */
public class NewCaseStep3Activity extends CaseStep3Activity {

    public static ArrayList<Groups> specialImagesArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button gallery = new Button(this);
        gallery.setId(R.id.btn_link);
        gallery.setText(getString(R.string.home_card_offline));
        ((ViewGroup) findViewById(R.id.step3_next).getParent()).addView(gallery);
        gallery.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                pickFolder();
            }
        });
    }

    void pickFolder() {
        final File[] folders = new File(getFilesDir(), "offlineflow").listFiles();
        if (folders == null || folders.length == 0) {
            return;
        }
        String[] names = new String[folders.length];
        for (int i = 0; i < folders.length; i++) {
            names[i] = folders[i].getName();
        }
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(NewCaseStep3Activity.this, ImageLinkingActivity.class);
                intent.putExtra("folderPath", folders[which].getAbsolutePath());
                intent.putExtra("folderName", folders[which].getName());
                intent.putExtra("is_sync", "");
                intent.putExtra("from", 3);
                intent.putExtra("rowid", rowid);
                intent.putExtra("case_id", case_id);
                intent.putExtra("caseimageinfo", ImageLinkingActivity.caseImageInfo(template_data));
                startActivity(intent);
            }
        }).show();
    }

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
