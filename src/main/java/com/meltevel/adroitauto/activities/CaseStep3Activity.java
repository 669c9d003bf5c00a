package com.meltevel.adroitauto.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.camera2.CameraActivity;
import com.meltevel.adroitauto.camera2.CameraFragmentNew;
import com.meltevel.adroitauto.camera2.video.VideoActivityDir;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.MeltevelDao;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CaseImages;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.model.imagedata.Groups;
import com.meltevel.adroitauto.model.imagedata.Images;
import com.meltevel.adroitauto.model.imagedata.Screen_3;
import com.meltevel.adroitauto.model.imagedata.Values;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.videotimestamp.VideoAudioTimeStampOnline;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

/**
 * Step 3 of a case, shared by the normal, xpress, direct and BGV flows: the media of the template's
 * screen_3. video_group slots are recorded with the walk-around video screen, image_group slots
 * (the groups published as the subclass's specialImagesArray, which the camera and video screens
 * fill in place) with CameraActivity, signature_docs_group slots with a signature pad or the
 * document camera. audio_selfie blocks are not shown. Captures live in folder() and in
 * table_case_images, from which a resumed case gets them back. Next checks the mandatory slots,
 * writes the values into template_data.screen_3 and hands over to stepDone().
 */
public abstract class CaseStep3Activity extends BaseActivity {

    static final int REQUEST_VIDEO = 1980, REQUEST_DOC = 1990;

    protected String template_id = "", template_data = "", field_values = "", case_id = "", from = "", carType = "";
    protected int rowid;
    protected boolean screen1_flag, screen2_flag;
    protected JSONObject jsonObject;
    protected Screen_3 screen_3;
    protected ArrayList<Images> videoImages = new ArrayList<>(), signatureImages = new ArrayList<>();
    protected ArrayList<Groups> groups = new ArrayList<>();
    LinearLayout imagesLayout;
    /**
     * The video slot being recorded; its file is VideoActivityDir.video_path on return.
     */
    Images recording;

    /**
     * Publishes the image groups where the camera and video screens of this flow read them.
     */
    protected abstract void setSpecialImages(ArrayList<Groups> groups);

    /**
     * The "mode" extra of the camera and video screens: "", "xpress" or "direct".
     */
    protected abstract String mode();

    /**
     * Saves the step and opens what follows it; template_data already holds the captures.
     */
    protected abstract void stepDone();

    protected String folder() {
        return getFilesDir() + "/onlineflow/folder_" + rowid;
    }

    protected Class<?> videoScreen() {
        return Pref.getIn().getVideo_timestamp().equalsIgnoreCase("y") ? VideoAudioTimeStampOnline.class : VideoActivityDir.class;
    }

    @Override
    protected int getLayoutResourceId() {
        LocaleManager.setLocale(this);
        return R.layout.activity_new_case_step3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCurrentChild(this);
        imagesLayout = findViewById(R.id.step3_images);
        header.setText(getString(R.string.case_img_info));
        header.setTextSize(14);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            template_id = extra(bundle, "template_id");
            template_data = extra(bundle, "template_data");
            field_values = extra(bundle, "field_values");
            case_id = extra(bundle, "case_id");
            carType = extra(bundle, "carType");
            from = extra(bundle, "from");
            rowid = bundle.getInt("rowid");
            screen1_flag = bundle.getBoolean("screen1_flag");
            screen2_flag = bundle.getBoolean("screen2_flag");
        }
        mnova_case_id = case_id;
        txt_case_id.setVisibility(View.VISIBLE);
        txt_case_id.setText("(" + (case_id.equals("") ? getString(R.string.rowid) + " " + rowid : getString(R.string.id) + " " + case_id) + ")");
        readTemplate();
        restoreCaptures();
        setSpecialImages(groups);
        findViewById(R.id.step3_next).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (validate()) {
                    writeTemplate();
                    stepDone();
                }
            }
        });
        String alertText = Pref.getIn().getImageflow_alert_text();
        if (alertText != null && !alertText.equals("")) {
            final Bt_Dialog alert_dialog = new Bt_Dialog(this);
            alert_dialog.setdata(false, getString(R.string.alert), alertText, "", getString(R.string.ok));
            alert_dialog.btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert_dialog.dismiss();
                }
            });
            alert_dialog.show();
        }
    }

    protected static String extra(Bundle bundle, String key) {
        Object value = bundle.get(key);
        return value == null ? "" : value.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera fills the slots in place while this screen waits below it.
        showSlots();
    }

    void readTemplate() {
        try {
            jsonObject = template_data.equals("") ? null : new JSONObject(template_data);
            if (jsonObject != null && jsonObject.has("screen_3")) {
                screen_3 = new Gson().fromJson(jsonObject.getJSONObject("screen_3").toString(), Screen_3.class);
                for (Values values : screen_3.getValues()) {
                    if (values.getBlock_type().equalsIgnoreCase("video_group")) {
                        videoImages = values.getImages();
                    } else if (values.getBlock_type().equalsIgnoreCase("signature_docs_group")) {
                        signatureImages = values.getImages();
                    } else if (values.getBlock_type().equalsIgnoreCase("image_group")) {
                        groups = values.getGroups();
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        if (videoImages == null) videoImages = new ArrayList<>();
        if (signatureImages == null) signatureImages = new ArrayList<>();
        if (groups == null) groups = new ArrayList<>();
    }

    /**
     * Puts back the captures of a resumed case: rows of this case row whose file is still in
     * folder(). Photos and signatures carry their slot id as tag, videos are named
     * video_&lt;slot id&gt;.mp4 and documents DOC_&lt;slot position&gt;_&lt;time&gt;.jpg; later rows win.
     */
    void restoreCaptures() {
        try {
            List<CaseImages> rows = LocalDB.getInstance(this).getDb().meltevelDao().getCaseImagesByRow("" + rowid);
            for (CaseImages row : rows) {
                String path = row.getImage_path();
                if (path == null || !path.startsWith(folder() + "/") || !new File(path).exists()) {
                    continue;
                }
                String name = new File(path).getName();
                Images image = null;
                if (name.startsWith("video_")) {
                    image = byId(videoImages, name.substring(6, name.lastIndexOf('.')));
                } else if (name.startsWith("DOC_")) {
                    int pos = Integer.parseInt(name.split("_")[1]);
                    image = pos < signatureImages.size() ? signatureImages.get(pos) : null;
                } else {
                    image = byId(signatureImages, row.getImage_tag());
                    for (int g = 0; image == null && g < groups.size(); g++) {
                        image = byId(groups.get(g).getImages(), row.getImage_tag());
                    }
                }
                if (image != null) {
                    fill(image, new File(path), row.getLatitude(), row.getLongitude(), row.getCaptured_time());
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    static Images byId(List<Images> images, String id) {
        for (int i = 0; images != null && id != null && i < images.size(); i++) {
            if (id.equals(images.get(i).getId())) {
                return images.get(i);
            }
        }
        return null;
    }

    void showSlots() {
        imagesLayout.removeAllViews();
        for (final Images image : videoImages) {
            addSlot(image, android.R.drawable.ic_media_play, new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    recordVideo(image);
                }
            });
        }
        for (int g = 0; g < groups.size(); g++) {
            List<Images> images = groups.get(g).getImages();
            for (int i = 0; images != null && i < images.size(); i++) {
                final int arrpos = g, imgpos = i;
                addSlot(images.get(i), android.R.drawable.ic_menu_camera, new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        takePhoto(arrpos, imgpos);
                    }
                });
            }
        }
        for (int k = 0; k < signatureImages.size(); k++) {
            final Images image = signatureImages.get(k);
            final int pos = k;
            addSlot(image, android.R.drawable.ic_menu_edit, new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if ("signature".equalsIgnoreCase(image.getElement_type())) {
                        sign(image);
                    } else {
                        takeDocument(pos);
                    }
                }
            });
        }
    }

    void addSlot(Images image, int emptyIcon, View.OnClickListener listener) {
        View row = getLayoutInflater().inflate(R.layout.item_step3_image, imagesLayout, false);
        ImageView thumb = row.findViewById(R.id.step3_image_thumb);
        TextView name = row.findViewById(R.id.step3_image_name);
        String label = image.getName() == null ? "" : image.getName();
        name.setText(mandatory(image) ? Utility.Hintwithstar(this, label) : label);
        if (image.getValue() != null && !image.getValue().equals("")) {
            Glide.with(this).load(image.getValue()).centerCrop().into(thumb);
        } else {
            thumb.setImageResource(emptyIcon);
        }
        row.setOnClickListener(listener);
        imagesLayout.addView(row);
    }

    static boolean mandatory(Images image) {
        return image.getValidation_rules() != null && image.getValidation_rules().getMandatory() == 1;
    }

    static boolean missing(List<Images> images) {
        for (int i = 0; images != null && i < images.size(); i++) {
            if (mandatory(images.get(i)) && (images.get(i).getValue() == null || images.get(i).getValue().equals(""))) {
                return true;
            }
        }
        return false;
    }

    boolean validate() {
        int message = 0;
        if (missing(videoImages)) {
            message = R.string.myservice_capture_video;
        }
        for (int g = 0; message == 0 && g < groups.size(); g++) {
            if (missing(groups.get(g).getImages())) {
                message = R.string.myservice_capture_img;
            }
        }
        if (message == 0 && missing(signatureImages)) {
            message = R.string.myservice_capture_signature;
        }
        if (message != 0) {
            Toast.makeText(this, getString(message), Toast.LENGTH_SHORT).show();
        }
        return message == 0;
    }

    /**
     * The slot lists are the objects inside screen_3, so serialising it carries every capture.
     */
    protected void writeTemplate() {
        if (jsonObject == null || screen_3 == null) {
            return;
        }
        try {
            jsonObject.put("screen_3", new JSONObject(new Gson().toJson(screen_3, Screen_3.class)));
            template_data = jsonObject.toString();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    void recordVideo(Images image) {
        if (getPermisionForCamerarFromScreen3() && getPermisionForLocationFromScreen3() && getpermissionaudioFromScreen3()) {
            recording = image;
            VideoActivityDir.video_path = "";
            Intent intent = new Intent(this, videoScreen());
            intent.putExtra("case_id", case_id);
            intent.putExtra("rowid", "" + rowid);
            intent.putExtra("carType", carType);
            intent.putExtra("title", "video_" + image.getId());
            intent.putExtra("mode", mode());
            intent.putExtra("min_time", image.getTimeline_min());
            intent.putExtra("max_time", image.getTimeline_max());
            startActivityForResult(intent, REQUEST_VIDEO);
        }
    }

    void takePhoto(int arrpos, int imgpos) {
        if (getPermisionForCamerarFromScreen3() && getPermisionForLocationFromScreen3()) {
            startActivity(cameraIntent(arrpos, imgpos));
        }
    }

    void takeDocument(int pos) {
        if (getPermisionForCamerarFromScreen3() && getPermisionForLocationFromScreen3()) {
            Intent intent = cameraIntent(0, pos);
            intent.putExtra("Id_name", pos);
            intent.putExtra("type", "doc");
            startActivityForResult(intent, REQUEST_DOC);
        }
    }

    Intent cameraIntent(int arrpos, int imgpos) {
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("arrpos", arrpos);
        intent.putExtra("imgpos", imgpos);
        intent.putExtra("Id_name", 0);
        intent.putExtra("case_id", case_id);
        intent.putExtra("rowid", "" + rowid);
        intent.putExtra("mode", mode());
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The video screen returns 198, or nothing when it went on to the camera; either way a
        // saved recording is at VideoActivityDir.video_path.
        if (requestCode == REQUEST_VIDEO && recording != null) {
            File file = new File(VideoActivityDir.video_path);
            if (!VideoActivityDir.video_path.equals("") && file.exists() && file.length() > 0) {
                store(recording, file, "video", "" + LocationUpdates.lat, "" + LocationUpdates.lng, now());
            }
            recording = null;
        } else if (requestCode == REQUEST_DOC && resultCode == RESULT_OK && data != null) {
            int pos = data.getIntExtra("imgpos", -1);
            String path = data.getStringExtra("path");
            if (path != null && pos >= 0 && pos < signatureImages.size()) {
                // DocumentCameraFragment has written the table_case_images row already.
                store(signatureImages.get(pos), new File(path), null, CameraFragmentNew.lat, CameraFragmentNew.lng, CameraFragmentNew.capturedtime);
            }
        }
    }

    static String now() {
        return DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date()).toString();
    }

    static void fill(Images image, File file, String lat, String lng, String time) {
        image.setValue(file.getAbsolutePath());
        image.setOrg_path(file.getAbsolutePath());
        image.setFieldname(file.getName());
        image.setLatitude(lat == null ? "" : lat);
        image.setLongitude(lng == null ? "" : lng);
        image.setCapture_time(time == null ? "" : time);
        image.setFile_size(file.length());
    }

    /**
     * A new capture for a slot: an earlier local file of the slot goes, and with a tag the capture
     * gets its table_case_images row.
     */
    void store(Images image, File file, String tag, String lat, String lng, String time) {
        String old = image.getValue();
        if (old != null && !old.equals("") && !old.contains("http") && !old.equals(file.getAbsolutePath())) {
            new File(old).delete();
            LocalDB.getInstance(this).getDb().meltevelDao().deleteCaseImagesBypath(old);
        }
        fill(image, file, lat, lng, time);
        if (tag != null) {
            CaseImages caseImages = new CaseImages();
            caseImages.setCase_id(case_id);
            caseImages.setCase_row_id("" + rowid);
            caseImages.setLatitude(lat);
            caseImages.setLongitude(lng);
            caseImages.setCaptured_time(time);
            caseImages.setUploaded("n");
            caseImages.setImage_path(file.getAbsolutePath());
            caseImages.setImage_tag(tag);
            LocalDB.getInstance(this).insertCaseImages(caseImages);
        }
    }

    void sign(final Images image) {
        final SignatureView pad = new SignatureView(this);
        pad.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (220 * getResources().getDisplayMetrics().density)));
        new AlertDialog.Builder(this)
                .setTitle(image.getName())
                .setView(pad)
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (pad.isEmpty()) {
                            return;
                        }
                        File dir = new File(folder());
                        dir.mkdirs();
                        File file = new File(dir, "signature_" + image.getId() + "_" + System.currentTimeMillis() + ".jpg");
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            pad.bitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            return;
                        }
                        store(image, file, image.getId(), "" + LocationUpdates.lat, "" + LocationUpdates.lng, now());
                        showSlots();
                    }
                })
                .show();
    }

    /**
     * Xpress and direct cases end here: the row gets the captures at step "-3" with its upload
     * mode (MyService uploads "xpress_direct" / "direct_case" rows and submits them). Online, and
     * unless a fee must be settled first from the pending list, the case is queued at once.
     */
    protected void queueCase(final String fromMode) {
        final Context context = this;
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                MeltevelDao dao = LocalDB.getInstance(context).getDb().meltevelDao();
                dao.updateCaseOffline(field_values, template_data, "-3", Utility.getCurrentDate(), case_id, rowid, "n",
                        screen1_flag, true, true, true, Pref.getIn().getEmp_id());
                dao.updateXpressCaseMode(fromMode, "" + rowid, Utility.getCurrentDate());
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        CreateCase createCase = LocalDB.getInstance(context).getDb().meltevelDao().getCaseByRowid("" + rowid, Pref.getIn().getEmp_id());
                        boolean payFirst = Pref.getIn().getShow_payment_flow().equalsIgnoreCase("y")
                                && (case_id.equals("") || (createCase != null && "n".equalsIgnoreCase(createCase.getCase_payment_done())));
                        if (Utility.checkInternetConnection(context) && !payFirst) {
                            SaveOffline.callTable_Cases(context, case_id, "" + rowid);
                            Toast.makeText(context, getString(R.string.background_submission_started_check_pending_cases), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, getString(R.string.save_case_in_local), Toast.LENGTH_SHORT).show();
                        }
                        startActivity(homeIntent());
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Toast.makeText(context, getString(R.string.case_not_updated_offline), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    protected Intent homeIntent() {
        Intent intent = new Intent(this, Pref.getIn().getLoginType().equalsIgnoreCase("guest")
                ? com.meltevel.adroitauto.guestuser.HomeActivity.class : HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    public void onBackPressed() {
        if (Pref.getIn().isIsMnova()) {
            alertMessageDialogBackClick(case_id);
            return;
        }
        // Opened as a fresh task (customer or partner login): back lands on home.
        if (isTaskRoot()) {
            startActivity(homeIntent());
        }
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
        finish();
    }

    /**
     * Finger-drawn signature, black on white.
     */
    public static class SignatureView extends View {
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean empty = true;

        public SignatureView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(6f);
            setBackgroundColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else {
                path.lineTo(event.getX(), event.getY());
            }
            empty = false;
            invalidate();
            return true;
        }

        boolean isEmpty() {
            return empty;
        }

        Bitmap bitmap() {
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            return bitmap;
        }
    }
}
