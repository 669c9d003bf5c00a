package com.meltevel.adroitauto.activities.bgv;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.viewpager.widget.ViewPager;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.MeltevelApplication;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.bgv.adapter.SlidingImageAdapter;
import com.meltevel.adroitauto.activities.bgv.camera.CameraActivityBGV;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.models.CaseImages;
import com.meltevel.adroitauto.model.dynamiclayout.Features;
import com.meltevel.adroitauto.model.imagedata.Groups;
import com.meltevel.adroitauto.model.imagedata.Images;
import com.meltevel.adroitauto.model.imagedata.Screen_3;
import com.meltevel.adroitauto.model.imagedata.Values;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.zoom_image_slider.ZoomImageAct;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BGVNewCaseStep2Activity extends BaseActivity {

    //Sign Images Array
    public static ArrayList<Images> signatureImages = new ArrayList<>();
    //Video Images Array
    public static ArrayList<Images> videoImages = new ArrayList<>();

    public static ArrayList<Groups> specialImagesArray;
    Features features;
    Screen_3 screen_3;
    String template_id = "";
    String template_data = "";
    String case_id = "";
    String field_values = "";
    int rowid;
    String fromscreen;
    ArrayList<String> zoomimages;
    LinearLayout dot_layout;
    LinearLayout zoom_activity;
    JSONArray featuresJsonArray;
    JSONArray jsonArray;
    JSONObject jsonObject, tempJsonObject = new JSONObject();
    Images hiddenAudioImage;
    List<CaseImages> caseImagesArrayList;

    /**
     * Rebuilds screen_3 of template_data and saves it for this case. Recorded audio for the case
     * is folded into one audio_selfie block named "Background". If the template has no screen_3, a
     * new "Images" screen holding only that block is created. Any exception, such as bad JSON or a
     * null field, is sent to Crashlytics. template_data is only reassigned after serialization
     * succeeds.
     */
    public void finalTemplateCreation() {
        try {
            if (template_data != null) {

                jsonObject = new JSONObject(template_data);
                if (jsonObject.has("screen_3")) {
                    screen_3 = new Gson().fromJson(jsonObject.getJSONObject("screen_3").toString(), Screen_3.class);
                    if (screen_3 != null) {
                        // First pass: the video, signature and image-group lists are copied into
                        // the static fields so other screens can read them. A null block_type
                        // throws here and aborts the whole rebuild through the outer catch.
                        for (int i = 0; i < screen_3.getValues().size(); i++) {
                            Values values = screen_3.getValues().get(i);
                            if (values.getBlock_type().equalsIgnoreCase("video_group")) {
                                videoImages = values.getImages();
                            } else if (values.getBlock_type().equalsIgnoreCase("signature_docs_group")) {
                                signatureImages = values.getImages();

                            } else if (values.getBlock_type().equalsIgnoreCase("image_group")) {
                                specialImagesArray = values.getGroups();
                            }

                        }

                        ArrayList<Images> audioImageListnew = new ArrayList<>();
                        ArrayList<Values> finalScreenValuesnew = new ArrayList<>();
                        Screen_3 screen_3new;
                        if (screen_3 != null) {
                            screen_3new = screen_3;

                            for (int i = 0; i < screen_3new.getValues().size(); i++) {
                                Values values = screen_3new.getValues().get(i);

                                // audio_selfie blocks are dropped from the rebuilt list. Only
                                // their images whose element_type is "audio" survive, and they are
                                // merged into the single block built at the end. Images with a
                                // null element_type are skipped.
                                if (values.getBlock_type().equalsIgnoreCase("audio_selfie")) {
                                    ArrayList<Images> images1new = values.getImages();
                                    for (int x = 0; x < images1new.size(); x++) {
                                        Images images1 = images1new.get(x);
                                        if (images1.getElement_type() != null && images1.getElement_type().equalsIgnoreCase("audio")) {
                                            audioImageListnew.add(images1);
                                        }
                                    }
                                } else {
                                    // Each block gets the list held in the static field. When
                                    // several blocks share a type, the field holds the last
                                    // block's list, so every block of that type receives that same
                                    // list.
                                    if (values.getBlock_type().equalsIgnoreCase("video_group")) {
                                        values.setImages(videoImages);
                                    } else if (values.getBlock_type().equalsIgnoreCase("signature_docs_group")) {
                                        values.setImages(signatureImages);
                                    } else if (values.getBlock_type().equalsIgnoreCase("image_group")) {
                                        values.setGroups(specialImagesArray);
                                    }
                                    finalScreenValuesnew.add(values);
                                }

                            }
                            List<CaseImages> imagesList12 = LocalDB.getInstance(context).getDb().meltevelDao()
                                    .getBGVCaseImagesAudio(case_id);

                            if (imagesList12 != null && imagesList12.size() > 0) {
                                for (int x = 0; x < imagesList12.size(); x++) {
                                    CaseImages caseImages = imagesList12.get(x);
                                    hiddenAudioImage = new Images();
                                    hiddenAudioImage.setName("Audio");
                                    // The id depends on which screen name the stored path
                                    // contains, checked in the order screen4, screen3, screen2. A
                                    // path matching none leaves the id unset. A null path throws
                                    // and ends the rebuild.
                                    if (caseImages.getImage_path().contains("screen4")) {
                                        hiddenAudioImage.setId("999999993");
                                    } else if (caseImages.getImage_path().contains("screen3")) {
                                        hiddenAudioImage.setId("999999992");
                                    } else if (caseImages.getImage_path().contains("screen2")) {
                                        hiddenAudioImage.setId("999999991");
                                    }
                                    hiddenAudioImage.setTimeline_max(0);
                                    hiddenAudioImage.setTimeline_min(0);
                                    hiddenAudioImage.setElement_type("audio");
                                    hiddenAudioImage.setField_value("");
                                    hiddenAudioImage.setValue(caseImages.getImage_path());
                                    hiddenAudioImage.setCapture_time(caseImages.getCaptured_time());
                                    hiddenAudioImage.setLatitude(caseImages.getLatitude());
                                    hiddenAudioImage.setLongitude(caseImages.getLongitude());
                                    hiddenAudioImage.setOrg_path(caseImages.getImage_path());
                                    audioImageListnew.add(hiddenAudioImage);
                                }
                            }
                            // The synthetic audio block is appended only when audio images exist,
                            // and it always goes last. With no audio images, screen_3 keeps its
                            // original values, including any audio_selfie blocks, and is still
                            // written back below.
                            if(audioImageListnew.size() > 0){
                                Values value12 = new Values();
                                value12.setId("99999999");
                                value12.setName("Background");
                                value12.setBlock_type("audio_selfie");
                                value12.setImages(audioImageListnew);
                                finalScreenValuesnew.add(value12);
                                screen_3.setValues(finalScreenValuesnew);
                            }

                            // The field is reassigned before the DB write. If the write throws,
                            // template_data in memory differs from the stored copy.
                            jsonObject.put("screen_3", new JSONObject(new Gson().toJson(screen_3, Screen_3.class)));
                            template_data = jsonObject.toString();

                            LocalDB.getInstance(this).getDb().meltevelDao()
                                    .updateBGVCaseTempalateData(case_id, template_data, template_id);
                        } else {
                            Screen_3 screen_ = new Screen_3();
                            screen_.setId("3");
                            screen_.setName("Images");


                                Values value12 = new Values();
                                value12.setId("99999999");
                                value12.setName("Background");
                                value12.setBlock_type("audio_selfie");
                                ArrayList<Images> audioImageList = new ArrayList<>();

                                List<CaseImages> imagesList1 = LocalDB.getInstance(context).getDb().meltevelDao()
                                        .getBGVCaseImagesAudio(case_id);
                                ArrayList<Values> finalScreenValues = new ArrayList<>();
                                if (imagesList1 != null && imagesList1.size() > 0) {
                                    for (int x = 0; x < imagesList1.size(); x++) {
                                        CaseImages caseImages = imagesList1.get(x);
                                        hiddenAudioImage = new Images();
                                        hiddenAudioImage.setName("Audio");
                                        if(caseImages.getImage_path().contains("screen4")){
                                            hiddenAudioImage.setId("999999993");
                                        }else  if(caseImages.getImage_path().contains("screen3")){
                                            hiddenAudioImage.setId("999999992");
                                        }else if(caseImages.getImage_path().contains("screen2")){
                                            hiddenAudioImage.setId("999999991");
                                        }
                                        hiddenAudioImage.setTimeline_max(0);
                                        hiddenAudioImage.setTimeline_min(0);
                                        hiddenAudioImage.setElement_type("audio");
                                        hiddenAudioImage.setField_value("");
                                        hiddenAudioImage.setValue(caseImages.getImage_path());
                                        hiddenAudioImage.setCapture_time(caseImages.getCaptured_time());
                                        hiddenAudioImage.setLatitude(caseImages.getLatitude());
                                        hiddenAudioImage.setLongitude(caseImages.getLongitude());
                                        hiddenAudioImage.setOrg_path(caseImages.getImage_path());
                                        audioImageList.add(hiddenAudioImage);
                                    }
                                }
                                if (audioImageList.size() > 0) {
                                    value12.setImages(audioImageList);
                                    finalScreenValues.add(value12);
                                    screen_.setValues(finalScreenValues);

                                jsonObject.put("screen_3", new JSONObject(new Gson().toJson(screen_, Screen_3.class)));

                                template_data = jsonObject.toString();
                                 LocalDB.getInstance(this).getDb().meltevelDao()
                                        .updateBGVCaseTempalateData(case_id, template_data, template_id);
                            }
                        }
                    }
                }
                else
                {
                    // Template without screen_3. A new screen is written only when recorded audio
                    // exists. Otherwise template_data and the DB are left untouched.
                    Screen_3 screen_ = new Screen_3();
                    screen_.setId("3");
                    screen_.setName("Images");
                    Values value12 = new Values();
                    value12.setId("99999999");
                    value12.setName("Background");
                    value12.setBlock_type("audio_selfie");
                    ArrayList<Images> audioImageList = new ArrayList<>();
                    List<CaseImages> imagesList = LocalDB.getInstance(context).getDb().meltevelDao()
                            .getBGVCaseImagesAudio(case_id);
                    ArrayList<Values> finalScreenValues = new ArrayList<>();
                    if (imagesList != null && imagesList.size() > 0) {
                        for (int x = 0; x < imagesList.size(); x++) {
                            CaseImages caseImages = imagesList.get(x);
                            hiddenAudioImage = new Images();
                            hiddenAudioImage.setName("Audio");
                            if(caseImages.getImage_path().contains("screen4")){
                                hiddenAudioImage.setId("999999993");
                            }else  if(caseImages.getImage_path().contains("screen3")){
                                hiddenAudioImage.setId("999999992");
                            }else if(caseImages.getImage_path().contains("screen2")){
                                hiddenAudioImage.setId("999999991");
                            }
                            hiddenAudioImage.setTimeline_max(0);
                            hiddenAudioImage.setTimeline_min(0);
                            hiddenAudioImage.setElement_type("audio");
                            hiddenAudioImage.setField_value("");
                            hiddenAudioImage.setValue(caseImages.getImage_path());
                            hiddenAudioImage.setCapture_time(caseImages.getCaptured_time());
                            hiddenAudioImage.setLatitude(caseImages.getLatitude());
                            hiddenAudioImage.setLongitude(caseImages.getLongitude());
                            hiddenAudioImage.setOrg_path(caseImages.getImage_path());
                            audioImageList.add(hiddenAudioImage);
                        }
                    }
                    if (audioImageList.size() > 0) {
                        value12.setImages(audioImageList);
                        finalScreenValues.add(value12);
                        screen_.setValues(finalScreenValues);

                        jsonObject.put("screen_3", new JSONObject(new Gson().toJson(screen_, Screen_3.class)));

                        template_data = jsonObject.toString();
                        LocalDB.getInstance(this).getDb().meltevelDao()
                                .updateBGVCaseTempalateData(case_id, template_data, template_id);
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Loads the case's images on the io thread into caseImagesArrayList. Then, on the main thread,
     * it opens step 3 and finishes this activity. On error neither happens and the user stays
     * here. field_values is taken from the activity field, while the other extras come from the
     * parameters.
     */
    public void deleteCaseImages(Context context, String field_values_new, String template_data, String template_id, String case_id, int rowid,
                                 boolean screen1_flag, boolean screen2_flag) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                caseImagesArrayList = LocalDB.getInstance(context).getDb().meltevelDao()
                        .getBGVCaseImages(case_id);

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                Intent intent = new Intent(context, BGVNewCaseStep3Activity.class);
                intent.putExtra("template_id", template_id);
                intent.putExtra("field_values", field_values);
                intent.putExtra("field_values_new", field_values_new);
                intent.putExtra("template_data", template_data);
                intent.putExtra("case_id", case_id);
                intent.putExtra("rowid", rowid);
                intent.putExtra("screen1_flag", screen1_flag);
                intent.putExtra("screen2_flag", screen2_flag);
                context.startActivity(intent);
                finish();
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Failed to delete case  ").append(e.getMessage());
            }
        });
    }

    /**
     * Shows zoomimages in a non-draggable, fully expanded bottom sheet and offers a retake through
     * the camera screen. zoomimages must be filled before this is called, because the dots are
     * built from it.
     */
    public void zoomImage(Features features, int feature_group_id, int position) {
        ArrayList<Images> arl_images_pojo = new ArrayList<Images>();
        LocaleManager.setLocale(this);
        final BottomSheetDialog alert_dialog = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.setContentView(R.layout.bgv_sliding_dialgo);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        LinearLayout ll_close = alert_dialog.findViewById(R.id.ll_close);
        ViewPager mChildViewPager = alert_dialog.findViewById(R.id.car_image_pager);
        zoom_activity = alert_dialog.findViewById(R.id.zoom_activity);
        dot_layout = alert_dialog.findViewById(R.id.big_pager_dots);
        TextView retake_photo = alert_dialog.findViewById(R.id.retake_photo);
        retake_photo.setVisibility(View.VISIBLE);
        alert_dialog.show();
        //pager height follows the screen width
        int Screenwidth = (getResources().getDisplayMetrics().widthPixels);
        // A 4:3 pager. For example, 1080 px wide gives 1080 / 1.33 = 812 px high.
        int screenHeight = (int) (Screenwidth / 1.33);
        mChildViewPager.getLayoutParams().height = (screenHeight);
        // Keeps two pages on each side of the current one built, so swiping does not reload nearby
        // images.
        mChildViewPager.setOffscreenPageLimit(2);
        mChildViewPager.setAdapter(new SlidingImageAdapter(this, zoomimages));
        // The start page and the highlighted dot both come from the "pos" extra, defaulting to 0.
        // They must use the same index.
        mChildViewPager.setCurrentItem(getIntent().getIntExtra("pos", 0));
        addimage(getIntent().getIntExtra("pos", 0));
        retake_photo.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // One empty placeholder per allowed upload is added, so a maximum of 0 leaves the
                // list empty and shows the toast instead.
                for (int i = 0; i < features.getValidation_rules().getInfo().getFe().getImage_maxupload(); i++) {
                    Images images = new Images();
                    arl_images_pojo.add(images);
                }
                if (arl_images_pojo.size() > 0) {
                    alert_dialog.dismiss();
                    Intent intent = new Intent(BGVNewCaseStep2Activity.this, CameraActivityBGV.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("feature_group_id", feature_group_id);
                    bundle.putInt("feature_pos", position);
                    bundle.putString("title", features.getName());
                    bundle.putString("case_id", case_id);
                    // rowid goes into this bundle as a String, while step 3 receives it as an int.
                    // The camera screen must read it with getString.
                    bundle.putString("rowid", "" + rowid);
                    bundle.putString("features", new Gson().toJson(features));
                    bundle.putString("data", new Gson().toJson(arl_images_pojo));
                    bundle.putInt("Position", 0);
                    intent.putExtras(bundle);
                    // The camera result returns with request code 12.
                    startActivityForResult(intent, 12);
                } else {
                    Toast.makeText(BGVNewCaseStep2Activity.this, features.getName() + getString(R.string.image_upload_count_is_0), Toast.LENGTH_SHORT).show();
                }

            }
        });
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        mChildViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int arg0) {
                addimage(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
        alert_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });
    }

    /**
     * Rebuilds every dot on each page change. Only index arg0 is red. Each dot's id is set to its
     * index, so the ids run from 0 to size minus 1.
     */
    public void addimage(int arg0) {
        LayoutInflater inflator = getLayoutInflater();
        dot_layout.removeAllViews();
        for (int i = 0; i < zoomimages.size(); i++) {
            View v = inflator.inflate(R.layout.dotedimageview, null);
            ImageView imageview = v.findViewById(R.id.dotedimage);
            if (i == arg0) {
                imageview.setBackgroundResource(R.drawable.pagerindicator_red);
            } else {
                imageview.setBackgroundResource(R.drawable.pagerindicator_white);
            }
            imageview.setId(i);
            dot_layout.addView(v);
        }
    }

    public class CustomOnClickListnerZoom implements View.OnClickListener {
        Features features;
        int from;
        int feature_group_id;
        int position;

        public CustomOnClickListnerZoom(Features features) {
            this.features = features;
        }

        public CustomOnClickListnerZoom(Features features, int from, int feature_group_id, int position) {
            this.features = features;
            this.from = from;
            this.feature_group_id = feature_group_id;
            this.position = position;
        }

        @Override
        public void onClick(final View v) {
            try {
                // zoomimages must be non-null before any click. Otherwise the NullPointerException
                // is caught below and only printed.
                zoomimages.clear();
                if (from == 0) {
                    // Mode 0: images come from field_values, keyed by feature id, under "co". They
                    // are opened only when the co image rule equals 1. Each name is prefixed with
                    // the bgv_images string resource.
                    JSONObject fieldValuesJsonobject = new JSONObject(field_values);
                    if (fieldValuesJsonobject.has("" + features.getId())) {
                        JSONObject feature_jsonObject = fieldValuesJsonobject.getJSONObject("" + features.getId());

                        if (feature_jsonObject.has("co")) {
                            feature_jsonObject = feature_jsonObject.getJSONObject("co");
                        } else {
                            return;
                        }
                        if ((features.getValidation_rules().getInfo().getCo().getImage() == 1) && feature_jsonObject.has("images")) {
                            for (int i = 0; i < feature_jsonObject.getJSONArray("images").length(); i++) {
                                zoomimages.add(getResources().getString(R.string.bgv_images) + feature_jsonObject.getJSONArray("images").getString(i));
                            }
                            if (zoomimages.size() > 0) {
                                Bundle bundle = new Bundle();
                                Intent intent = new Intent(BGVNewCaseStep2Activity.this, ZoomImageAct.class);
                                bundle.putSerializable("images", zoomimages);
                                intent.putExtras(bundle);
                                startActivity(intent);

                            }
                        }
                    }
                } else {
                    // Other modes need the feature id present in tempJsonObject. Errors inside the
                    // inner try are swallowed without output.
                    if (!tempJsonObject.has("" + features.getId())) {
                        return;
                    }
                    try {
                        jsonObject = new JSONObject(template_data);
                        // screen_4 is read only when fromscreen equals "screen4", ignoring case. A
                        // null or any other value reads screen_2.
                        jsonArray = jsonObject.getJSONObject(!(fromscreen != null && fromscreen.equalsIgnoreCase("screen4")) ? "screen_2" : "screen_4").getJSONArray("values");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            if (jsonArray.getJSONObject(j).getInt("id") == feature_group_id) {
                                featuresJsonArray = jsonArray.getJSONObject(j).getJSONArray("features");
                                // position indexes the features array inside the group whose id
                                // matches feature_group_id. This local shadows the listener's
                                // features field.
                                Features features = new Gson().fromJson(featuresJsonArray.get(position).toString(), Features.class);
                                // This replaces the zoomimages reference with the parsed feature's
                                // list. The next clear() at the top of onClick empties that list,
                                // not the earlier one.
                                zoomimages = features.getValidation_rules().getInfo().getFe().getImages();

                                if (zoomimages.size() > 0) {
                                    Bundle bundle = new Bundle();
                                    Intent intent = new Intent(BGVNewCaseStep2Activity.this, ZoomImageAct.class);
                                    bundle.putSerializable("images", zoomimages);
                                    intent.putExtras(bundle);
                                    startActivity(intent);

                                }
                                break;
                            }
                        }

                    } catch (Exception e) {

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty fromscreen returns to HomeActivity in a new, cleared task. Any other value just
     * closes this screen. fromscreen must be non-null here.
     */
    @Override
    public void onBackPressed() {
        if (fromscreen.equalsIgnoreCase("")) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        overridePendingTransition(R.anim.left_slide_in,
                R.anim.left_slide_out);
        finish();
    }

    boolean audioFlag;

    @Override
    protected void onDestroy() {
        // A recording still running is stopped before the activity is torn down.
        if (audioFlag) {
            MeltevelApplication.stopAudioRecording(0);
        }
        super.onDestroy();
    }
}
