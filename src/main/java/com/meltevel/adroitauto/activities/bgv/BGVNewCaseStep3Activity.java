package com.meltevel.adroitauto.activities.bgv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.CaseStep3Activity;
import com.meltevel.adroitauto.activities.MeltevelApplication;
import com.meltevel.adroitauto.activities.SaveOffline;
import com.meltevel.adroitauto.camera2.video.VideoActivityDir;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CaseImages;
import com.meltevel.adroitauto.model.imagedata.Groups;
import com.meltevel.adroitauto.model.imagedata.Images;
import com.meltevel.adroitauto.model.imagedata.Values;
import com.meltevel.adroitauto.utils.Utility;

import java.util.ArrayList;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

/**
 * Step 3 of a BGV case, with the background audio recording of "screen3". Media go to
 * filesDir/BGV/onlineflow/folder_&lt;rowid&gt;. A template with screen_4 continues there (steps "3");
 * otherwise this is the last step (steps "4"): the recorded audio is folded into screen_3 and the
 * case is queued for upload.
 */
public class BGVNewCaseStep3Activity extends CaseStep3Activity {

    public static ArrayList<Groups> specialImagesArray;
    String field_values_new = "";
    boolean audioFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getExtras() != null) {
            field_values_new = extra(getIntent().getExtras(), "field_values_new");
        }
        MeltevelApplication.startAudioRecording(case_id, "" + rowid, "screen3");
        audioFlag = true;
    }

    @Override
    protected void setSpecialImages(ArrayList<Groups> groups) {
        specialImagesArray = groups;
    }

    @Override
    protected String mode() {
        return "";
    }

    @Override
    protected String folder() {
        return getFilesDir() + "/BGV/onlineflow/folder_" + rowid;
    }

    /**
     * Only VideoActivityDir goes on to the BGV camera.
     */
    @Override
    protected Class<?> videoScreen() {
        return VideoActivityDir.class;
    }

    @Override
    protected void stepDone() {
        final Context context = this;
        final boolean screen4 = jsonObject != null && jsonObject.has("screen_4");
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                audioFlag = false;
                MeltevelApplication.stopAudioRecording(1);
                if (!screen4) {
                    addAudio();
                }
                LocalDB.getInstance(context).getDb().meltevelDao().updateBGVCaseOffline(field_values_new, template_data,
                        screen4 ? "3" : "4", Utility.getCurrentDate(), case_id, "n", screen1_flag, screen2_flag, true, !screen4,
                        Pref.getIn().getEmp_id(), Utility.getCurrentDate());
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        if (screen4) {
                            Intent intent = new Intent(context, BGVNewCaseStep2Activity.class);
                            intent.putExtra("template_id", template_id);
                            intent.putExtra("template_data", template_data);
                            intent.putExtra("case_id", case_id);
                            intent.putExtra("rowid", rowid);
                            intent.putExtra("fromscreen", "screen4");
                            intent.putExtra("field_values", field_values);
                            intent.putExtra("field_values_new", field_values_new);
                            intent.putExtra("screen1_flag", screen1_flag);
                            intent.putExtra("screen2_flag", screen2_flag);
                            intent.putExtra("screen3_flag", true);
                            startActivity(intent);
                        } else {
                            SaveOffline.callTable_Cases(context, case_id, "" + rowid);
                            startActivity(homeIntent());
                        }
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Toast.makeText(context, getString(R.string.case_not_updated_offline), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * As the last BGV screen does: audio_selfie blocks make way for one "Background" block with
     * their audio items and the case's recordings (ids 999999991/2/3 for screens 2/3/4).
     */
    void addAudio() {
        if (screen_3 == null) {
            return;
        }
        ArrayList<Images> audio = new ArrayList<>();
        ArrayList<Values> kept = new ArrayList<>();
        for (Values values : screen_3.getValues()) {
            if (values.getBlock_type().equalsIgnoreCase("audio_selfie")) {
                for (Images image : values.getImages()) {
                    if ("audio".equalsIgnoreCase(image.getElement_type())) {
                        audio.add(image);
                    }
                }
            } else {
                kept.add(values);
            }
        }
        for (CaseImages row : LocalDB.getInstance(this).getDb().meltevelDao().getBGVCaseImagesAudio(case_id)) {
            String path = row.getImage_path();
            Images image = new Images();
            image.setName("Audio");
            if (path.contains("screen4")) {
                image.setId("999999993");
            } else if (path.contains("screen3")) {
                image.setId("999999992");
            } else if (path.contains("screen2")) {
                image.setId("999999991");
            }
            image.setElement_type("audio");
            image.setField_value("");
            image.setValue(path);
            image.setOrg_path(path);
            image.setCapture_time(row.getCaptured_time());
            image.setLatitude(row.getLatitude());
            image.setLongitude(row.getLongitude());
            audio.add(image);
        }
        if (audio.size() > 0) {
            Values block = new Values();
            block.setId("99999999");
            block.setName("Background");
            block.setBlock_type("audio_selfie");
            block.setImages(audio);
            kept.add(block);
            screen_3.setValues(kept);
            writeTemplate();
        }
    }

    @Override
    protected void onDestroy() {
        if (audioFlag) {
            MeltevelApplication.stopAudioRecording(0);
        }
        super.onDestroy();
    }
}
