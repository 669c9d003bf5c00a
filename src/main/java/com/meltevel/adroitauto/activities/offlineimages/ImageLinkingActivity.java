/*
 * Shows the files of one capture folder in a two-column grid and lets the user tag each picture,
 * video or signature with one entry from a case's image template list, then stores those links
 * locally and starts background submission. onCreate reads the folder and case extras and parses
 * the "caseimageinfo" JSON, which the static caseImageInfo helpers build from template data;
 * reload fills picture_Adapter from getAllImagesByFolder. Each row's spinner writes into
 * selectedItemMap and selectedidlist and sets videoFlag or signFlag, and the submit button checks
 * those against the mandatory flags before submitData builds LinkImages rows. Those rows are saved
 * by updateOfflineCase, either directly or after the payment info call and the payment dialogs.
 */
package com.meltevel.adroitauto.activities.offlineimages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.Fade;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.MeltevelApplication;
import com.meltevel.adroitauto.activities.CasePaymentActivity;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.SaveOffline;
import com.meltevel.adroitauto.activities.offlineimages.fragments.pictureBrowserFragment;
import com.meltevel.adroitauto.activities.offlineimages.utils.MarginDecoration;
import com.meltevel.adroitauto.activities.offlineimages.utils.PicHolder;
import com.meltevel.adroitauto.activities.offlineimages.utils.itemClickListener;
import com.meltevel.adroitauto.activities.offlineimages.utils.pictureFacer;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CaseImageInfo;
import com.meltevel.adroitauto.db.models.LinkImages;
import com.meltevel.adroitauto.db.models.Table_Cases;
import com.meltevel.adroitauto.model.imagedata.Groups;
import com.meltevel.adroitauto.model.imagedata.Images;
import com.meltevel.adroitauto.model.imagedata.Screen_3;
import com.meltevel.adroitauto.model.imagedata.Values;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.services.FolderSyncService;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements itemClickListener so that picture_Adapter can hand taps on a row back to
 * onPicClicked, which opens either the video popup or the picture browser fragment.
 */
public class ImageLinkingActivity extends AppCompatActivity implements itemClickListener {

    TextView folderNameTV;
    BottomSheetDialog fee_alert_dialog;
    /**
     * Holds the most recent directory listing from getAllImagesByFolder, sorted by last-modified
     * time; it is replaced on each listing.
     */
    File[] listFile;
    /**
     * The grid's contents, newest file first; adapter positions and the keys of selectedItemMap
     * are indexes into this list, and submitData reads file paths from it by those keys.
     */
    ArrayList<pictureFacer> allpictures;
    RecyclerView imageRecycler;
    /**
     * Read from the extras and passed to the DAO as the row key for the folder and for the case
     * updates.
     */
    int rowid;
    MaterialButton submit;
    /**
     * Last inflated row view and its holder; onCreateViewHolder overwrites both on every call.
     */
    View view;
    PicHolder viewHolder;
    /**
     * Directory that reload lists; it comes from the "folderPath" extra.
     */
    String foldePath = "";
    String folderName = "";
    /**
     * Template indexes, stored as strings, currently chosen by any row; the dropdowns grey out and
     * disable these entries so each template entry goes to one file, and the submit checks count
     * its size.
     */
    ArrayList<String> selectedidlist = new ArrayList<>();
    /**
     * Maps a grid position string to the template index string chosen for that row, one entry per
     * row; a new choice replaces the row's old entry in both this map and selectedidlist.
     */
    HashMap<String, String> selectedItemMap = new HashMap<>();
    /**
     * Parsed from the "caseimageinfo" extra; index 0 is the "Select Name" placeholder, so a
     * spinner index of 0 means no choice.
     */
    ArrayList<CaseImageInfo> caseImageInfos = new ArrayList<>();
    /**
     * Names of template entries not yet matched to a file; onCreate fills it, getAllImagesByFolder
     * removes names that match listed files, and binding a row removes each name it auto-picks.
     */
    ArrayList<String> caseImageInfosUnSelect = new ArrayList<>();
    /**
     * An is_sync value of "3" makes updateOfflineCase start FolderSyncService instead of calling
     * SaveOffline.updateFolder.
     */
    String case_id = "", is_sync = "";
    String paymentMode = "";
    /**
     * Amount shown in the payment dialogs; callPaymentInfoApi overwrites it with the server's
     * payment_amount.
     */
    String totalFee = "";
    String secondaryId = "";
    /**
     * Tags the CasePaymentActivity launch so onActivityResult can pick out its result.
     */
    int CASE_FEE_REQUEST_CODE = 1140;
    LocationUpdates gpsTracker;
    /**
     * Shared player for the video popup; showPopUp creates it on demand and releasePlayer frees it
     * and sets it back to null.
     */
    SimpleExoPlayer videoPlayer;

    /**
     * The ManFlag fields are set in onCreate from mandatory template entries; videoFlag and
     * signFlag track whether some row is currently tagged with a video or a signature entry.
     */
    boolean videoManFlag, videoFlag, signManFlag, signFlag;
    /**
     * A value of 3 selects the create-case route: the folder name is written to the create-case
     * row, the sync value becomes "4" and updateCaseScreen runs instead of finish.
     */
    int from;
    /**
     * Rebuilt on every submitData call and inserted by updateOfflineCase, so every payment route
     * must finish before it is read again.
     */
    ArrayList<LinkImages> linkImagesArrayList = new ArrayList<>();
    /**
     * Written by the dialog's text watchers only when the typed value passes its check, and reset
     * each time the payment dialog opens.
     */
    String userEmail = "";
    String userPhone = "";
    boolean isAllGood = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so the layout is inflated after the language setting is
        // applied.
        LocaleManager.setLocale(this); // language set

        setContentView(R.layout.case_image_info_activity);
        gpsTracker = new LocationUpdates(this);
        // Both tagging flags start false and turn true only through a spinner choice or the
        // auto-selection in onBindViewHolder.
        videoFlag = false;
        signFlag = false;
        Toolbar toolbar = findViewById(R.id.toolbar);
        folderNameTV = toolbar.findViewById(R.id.header);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // The light status bar flag draws dark icons, which stay visible against the white bar
        // colour set below.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The getColor overload that takes a theme exists only from API 23; older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.white, getTheme()));
        } else {
            getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        }

        // All case data arrives as extras; with no bundle the fields keep their defaults and
        // caseImageInfos stays an empty list.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            foldePath = bundle.getString("folderPath");
            folderName = bundle.getString("folderName");
            case_id = bundle.getString("case_id");
            is_sync = bundle.getString("is_sync");
            from = bundle.getInt("from");
            rowid = bundle.getInt("rowid"); //row id for folder as well
            paymentMode = bundle.getString("paymentMode");
            if (bundle.containsKey("totalFee")) {
                totalFee = bundle.getString("totalFee");
            }
            // The TypeToken keeps the element type, so Gson builds CaseImageInfo objects instead
            // of generic maps.
            Type type = new TypeToken<ArrayList<CaseImageInfo>>() {
            }.getType();
            // Gson returns null for a null string, so a missing extra leaves caseImageInfos null,
            // which the check below allows for.
            caseImageInfos = new Gson().fromJson(bundle.getString("caseimageinfo"), type);

            // The header shows, in order of preference, the secondary ID stored for the case, then
            // the "secondary_id" extra, then the upper-cased case_id.
            secondaryId = LocalDB.getInstance(this).getDb().meltevelDao().getSecondaryID(case_id);
            folderNameTV.setText(case_id.toUpperCase());
            if (secondaryId != null && !secondaryId.equalsIgnoreCase("")) {
                folderNameTV.setText(getString(R.string.id) + " " + secondaryId);
            } else if (bundle.getString("secondary_id") != null && !bundle.getString("secondary_id").equalsIgnoreCase("")) {
                folderNameTV.setText(getString(R.string.id) + " " + bundle.getString("secondary_id"));
            }

            // On the create-case route the folder name is recorded against this rowid and the
            // current employee.
            if (from == 3) {
                LocalDB.getInstance(this).getDb().meltevelDao().updateFolderNameInCreateCase(folderName, rowid + "", Pref.getIn().getEmp_id());
            }
        }
        // Sets the mandatory flags and collects every real template name. Example: entries Select
        // Name, Front (image), Clip (video, mandatory 1) give videoManFlag true and an unselected
        // list of Front and Clip.
        if (caseImageInfos != null && caseImageInfos.size() > 0) {
            for (int i = 0; i < caseImageInfos.size(); i++) {
                if (caseImageInfos.get(i).getType().equalsIgnoreCase("video")) {
                    if (caseImageInfos.get(i).getMandatory() == 1) {
                        videoManFlag = true;
                    }
                } else if (caseImageInfos.get(i).getType().equalsIgnoreCase("signature")) {
                    if (caseImageInfos.get(i).getMandatory() == 1) {
                        signManFlag = true;
                    }
                }
                // An entry whose name is null throws here and is skipped, instead of ending the
                // loop.
                try {
                    if (!caseImageInfos.get(i).getName().equalsIgnoreCase("Select Name")) {
                        caseImageInfosUnSelect.add(caseImageInfos.get(i).getName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        allpictures = new ArrayList<>();
        imageRecycler = findViewById(R.id.recycler);
        submit = findViewById(R.id.btnSubmit);

        imageRecycler.addItemDecoration(new MarginDecoration(this));
        imageRecycler.hasFixedSize();
        // Up to 63 off-screen rows stay cached, and RecyclerView reuses a cached view for the same
        // position without rebinding it, so scrolling back does not re-run a row's auto-selection.
        imageRecycler.setItemViewCacheSize(63);

        // Two columns; each cell holds a thumbnail and that file's spinner.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        imageRecycler.setLayoutManager(manager);

        // Lists the folder and attaches the adapter before the listeners are set;
        // getAllImagesByFolder also trims caseImageInfosUnSelect, which the adapter reads while
        // binding.
        reload();
        // The toolbar's back arrow only closes the screen; nothing chosen is saved.
        toolbar.setNavigationOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        // Checks the current tagging before submitting. Every threshold counts the entries in
        // selectedidlist, which include a tagged video and a tagged signature, so each branch
        // raises its minimum by one for each of those present.
        submit.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {

                // Nothing tagged at all.
                if (selectedidlist.size() == 0) {
                    Toast.makeText(ImageLinkingActivity.this, getString(R.string.offlineimg_pls_select_at_least_video_img_and_sign), Toast.LENGTH_SHORT).show();
                } else {
                    // Video is mandatory: a tagged video is required first, then the signature
                    // rules, then the image counts.
                    if (videoManFlag) {
                        if (!videoFlag) {
                            Toast.makeText(ImageLinkingActivity.this, getString(R.string.offlineimg_pls_select_video), Toast.LENGTH_SHORT).show();
                        } else {
                            if (signManFlag) {
                                if (!signFlag) {
                                    Toast.makeText(ImageLinkingActivity.this, getString(R.string.offlineimg_pls_select_sign_img), Toast.LENGTH_SHORT).show();
                                } else {
                                    // With more than 11 template entries, 10 photos are required
                                    // on top of the video and signature. Example: a template of 15
                                    // entries with 11 selections shows the at-least-10 message; 12
                                    // selections reach submitData.
                                    if (caseImageInfos.size() > 11 && selectedidlist.size() < 12) {
                                        Toast.makeText(ImageLinkingActivity.this, getString(R.string.offlineimg_pls_select_atleast_10_img), Toast.LENGTH_SHORT).show();
                                    } else if (selectedidlist.size() < 2) {
                                        Toast.makeText(ImageLinkingActivity.this, getString(R.string.offlineimg_pls_select_atleast_one_img), Toast.LENGTH_SHORT).show();
                                    } else {
                                        submitData();
                                    }
                                }
                            } else {
                                if (signFlag) {
                                    // The signature is optional but tagged, so the minimum is 10
                                    // photos plus the video and the signature, which is 11
                                    // selections.
                                    if (caseImageInfos.size() > 11 && selectedidlist.size() < 11) {
                                        Toast.makeText(ImageLinkingActivity.this, getString(R.string.offlineimg_pls_select_atleast_10_img), Toast.LENGTH_SHORT).show();
                                    } else if (selectedidlist.size() < 2) {
                                        Toast.makeText(ImageLinkingActivity.this, getString(R.string.offlineimg_pls_select_atleast_one_img), Toast.LENGTH_SHORT).show();
                                    } else {
                                        submitData();
                                    }
                                } else if (caseImageInfos.size() > 11 && selectedidlist.size() < 10) {
                                    Toast.makeText(ImageLinkingActivity.this, getString(R.string.offlineimg_pls_select_atleast_10_img), Toast.LENGTH_SHORT).show();
                                } else if (selectedidlist.size() < 2) {
                                    Toast.makeText(ImageLinkingActivity.this, getString(R.string.offlineimg_pls_select_atleast_one_img), Toast.LENGTH_SHORT).show();
                                } else {
                                    submitData();
                                }
                            }
                        }
                    } else {
                        // Video is optional but the signature is mandatory; the minimum depends on
                        // whether a video is also tagged.
                        if (signManFlag) {
                            if (!signFlag) {
                                Toast.makeText(ImageLinkingActivity.this, getString(R.string.offlineimg_pls_select_sign_img), Toast.LENGTH_SHORT).show();
                            } else {
                                if (videoFlag) {
                                    if (caseImageInfos.size() > 11 && selectedidlist.size() < 12) {
                                        Toast.makeText(ImageLinkingActivity.this, getString(R.string.offlineimg_pls_select_atleast_10_img), Toast.LENGTH_SHORT).show();
                                    } else if (selectedidlist.size() < 2) {
                                        Toast.makeText(ImageLinkingActivity.this, getString(R.string.offlineimg_pls_select_atleast_one_img), Toast.LENGTH_SHORT).show();
                                    } else {
                                        submitData();
                                    }
                                } else {
                                    if (caseImageInfos.size() > 11 && selectedidlist.size() < 11) {
                                        Toast.makeText(ImageLinkingActivity.this, getString(R.string.offlineimg_pls_select_atleast_10_img), Toast.LENGTH_SHORT).show();
                                    } else if (selectedidlist.size() < 2) {
                                        Toast.makeText(ImageLinkingActivity.this, getString(R.string.offlineimg_pls_select_atleast_one_img), Toast.LENGTH_SHORT).show();
                                    } else {
                                        submitData();
                                    }
                                }
                            }
                        } else {
                            // Neither video nor signature is mandatory, and the 10-image rule does
                            // not apply; the minimums 3, 2, 2 and 1 each come to one photo plus
                            // whatever video or signature is tagged.
                            if (videoFlag) {
                                if (signFlag) {
                                    if (selectedidlist.size() < 3) {
                                        Toast.makeText(ImageLinkingActivity.this, getString(R.string.offlineimg_pls_select_atleast_one_img), Toast.LENGTH_SHORT).show();
                                    } else {
                                        submitData();
                                    }
                                } else if (selectedidlist.size() < 2) {
                                    Toast.makeText(ImageLinkingActivity.this, getString(R.string.offlineimg_pls_select_atleast_one_img), Toast.LENGTH_SHORT).show();
                                } else {
                                    submitData();
                                }
                            } else {
                                if (signFlag) {
                                    if (selectedidlist.size() < 2) {
                                        Toast.makeText(ImageLinkingActivity.this, getString(R.string.offlineimg_pls_select_atleast_one_img), Toast.LENGTH_SHORT).show();
                                    } else {
                                        submitData();
                                    }
                                } else {
                                    if (selectedidlist.size() < 1) {
                                        Toast.makeText(ImageLinkingActivity.this, getString(R.string.offlineimg_pls_select_atleast_one_img), Toast.LENGTH_SHORT).show();
                                    } else {
                                        submitData();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The "caseimageinfo" extra for a case: the placeholder the dropdowns keep at index 0, then
     * every video, image and signature entry of the template's screen_3 with its block or group
     * id as feature_group_id.
     */
    public static String caseImageInfo(String template_data) {
        // The placeholder goes first so spinner index 0 maps to "Select Name", the choice
        // onItemSelected treats as clearing the row.
        JsonArray infos = new JsonArray();
        infos.add(caseImageInfo(null, "", "Select Name"));
        try {
            // The template's screen_3 object is cut out with org.json and then mapped onto
            // Screen_3 with Gson.
            Screen_3 screen_3 = new Gson().fromJson(new JSONObject(template_data).getJSONObject("screen_3").toString(), Screen_3.class);
            for (Values values : screen_3.getValues()) {
                // Null image or group lists are skipped by the loop conditions. Example: a block
                // with id b1 holding two images and a group g1 holding one image yields three
                // entries, the first two tagged b1 and the last g1.
                for (int i = 0; values.getImages() != null && i < values.getImages().size(); i++) {
                    infos.add(caseImageInfo(values.getImages().get(i), values.getId(), null));
                }
                for (int g = 0; values.getGroups() != null && g < values.getGroups().size(); g++) {
                    Groups group = values.getGroups().get(g);
                    for (int i = 0; group.getImages() != null && i < group.getImages().size(); i++) {
                        infos.add(caseImageInfo(group.getImages().get(i), group.getId(), null));
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return infos.toString();
    }

    /**
     * A null image gives the placeholder row, with an empty id and type and mandatory 0; a real
     * image gets mandatory 0 when it has no validation rules.
     */
    static JsonObject caseImageInfo(Images image, String feature_group_id, String placeholder) {
        JsonObject info = new JsonObject();
        info.addProperty("id", image == null ? "" : image.getId());
        info.addProperty("name", image == null ? placeholder : image.getName());
        info.addProperty("type", image == null ? "" : image.getElement_type());
        info.addProperty("mandatory", image != null && image.getValidation_rules() != null ? image.getValidation_rules().getMandatory() : 0);
        info.addProperty("feature_group_id", feature_group_id);
        return info;
    }

    /**
     * Builds one LinkImages row per tagged file, plus rows for the audio file and background
     * selfie, then picks the payment route or saves directly.
     */
    void submitData() {
        // Cleared first so that repeated submits do not add the same rows again.
        linkImagesArrayList.clear();

        // The key indexes allpictures and the value indexes caseImageInfos. Example: the entry "3"
        // to "5" links the path of allpictures[3] with the id and feature group of
        // caseImageInfos[5]. Rows follow HashMap iteration order, not grid order.
        for (Map.Entry<String, String> me :
                selectedItemMap.entrySet()) {
            System.out.println("Key = " + me.getKey() + ", Value = " + me.getValue());

            LinkImages linkImages = new LinkImages();
            linkImages.setCase_id(case_id);
            linkImages.setFoldername(folderName);
            linkImages.setFolderpath(foldePath);
            linkImages.setImage_id(caseImageInfos.get(Integer.parseInt(me.getValue())).getId());
            linkImages.setImage_path(allpictures.get(Integer.parseInt(me.getKey())).getPicturePath());
            linkImages.setFeature_group_id(caseImageInfos.get(Integer.parseInt(me.getValue())).getFeature_group_id());

            linkImagesArrayList.add(linkImages);
        }

        // The audio file and background selfie found during the folder listing are added without
        // tagging, each under the fixed ids set here.
        if (audioFile != null) {
            LinkImages linkImages = new LinkImages();
            linkImages.setCase_id(case_id);
            linkImages.setFoldername(folderName);
            linkImages.setFolderpath(foldePath);
            linkImages.setImage_id("999999991");
            linkImages.setImage_path(audioFile);
            linkImages.setFeature_group_id("99999999");

            linkImagesArrayList.add(linkImages);
        }

        if (backgroundSelfie != null) {
            LinkImages linkImages = new LinkImages();
            linkImages.setCase_id(case_id);
            linkImages.setFoldername(folderName);
            linkImages.setFolderpath(foldePath);
            linkImages.setImage_id("999999992");
            linkImages.setImage_path(backgroundSelfie);
            linkImages.setFeature_group_id("99999999");

            linkImagesArrayList.add(linkImages);
        }

        // With no rows nothing is saved and no feedback is shown.
        if (linkImagesArrayList.size() > 0) {

            // When the payment flow preference is "y" the server is asked for the payment state
            // first; otherwise the links are saved at once.
            if (Pref.getIn().getShow_payment_flow().equalsIgnoreCase("y")) { //payment flow enabled
                callPaymentInfoApi();
            } else {
                updateOfflineCase();
            }
        }
    }

    /**
     * Both helpers wrap the shared loader in Utility, so every API call here shows and hides the
     * same loader.
     */
    void showProgressDialogSubmit(String message) {
        Utility.showProgressDialog_Loader(this, message, "");
    }

    void dismissDialogSubmit() {
        Utility.dismissDialog_Loader(this);
    }

    /**
     * The loader is dismissed before the window goes away, and the video player is released so it
     * does not outlive the screen.
     */
    @Override
    protected void onDestroy() {
        dismissDialogSubmit();
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Asks the server for the case's payment state and routes to the payment dialog, the save, a
     * failure dialog or a logout alert.
     */
    public void callPaymentInfoApi() {
        showProgressDialogSubmit(getString(R.string.pls_wait));

        HashMap<String, String> param = new HashMap<>();
        param.put("case_id", case_id);
        param.put("employee_id", Pref.getIn().getEmp_id());
        param.put("action", getResources().getString(R.string.get_payment_info));
        // Tells the server whether the request comes from a customer login.
        if (Pref.getIn().isCustomer()) {
            param.put("customer_req", "1");
        } else {
            param.put("customer_req", "0");
        }

        Utility.eventTrack(this, "Android|Get payment Info", "ImageLinkingActivity|Offline CaseCase id|", "" + case_id);

        RetrofitClient.getInstance().apiCall(ImageLinkingActivity.this, param, false, new APIResponse() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    // Status 1 carries the payment data: an unpaid case with a positive amount
                    // opens the payment dialog, a paid case is saved, and any other mix goes to
                    // the generic error handler. Example: paid 0 and payment_amount 250 set
                    // totalFee to "250.0".
                    if (status == 1) {
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        int paid = 0;
                        double payment_amount = 0;
                        String payment_link = "";
                        if (dataObj.has("paid")) {
                            paid = dataObj.getInt("paid");
                        }
                        if (dataObj.has("payment_amount")) {
                            payment_amount = dataObj.getDouble("payment_amount");
                        }
                        if (dataObj.has("link")) {
                            payment_link = dataObj.getString("link");
                        }

                        if (paid == 0 && payment_amount > 0) {
                            totalFee = payment_amount + "";
                            openCasePaymentDialog(payment_link, dataObj);
                        } else if (paid == 1) {
                            updateOfflineCase();
                        } else {
                            Utility.apiErrorStatusRes(ImageLinkingActivity.this, status, jsonObject);
                        }

                    } else if (status == 34) {
                        updateOfflineCase();
                    } else if (status == 33) {
                        dialogCasePaymentResponse("failed", jsonObject.getString("details"));
                    } else if (status == 90) { //force logout
                        Utility.forceLogoutAlert(ImageLinkingActivity.this, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else {
                        Utility.apiErrorStatusRes(ImageLinkingActivity.this, status, jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dismissDialogSubmit();
                }
            }

            @Override
            public void onFailure(String string) {
                dismissDialogSubmit();
                new Validation().showErrorAlert(getString(R.string.case_img_info), string, ImageLinkingActivity.this, null, null);
            }
        });
    }

    //for case payment
    private void openCasePaymentDialog(String url, JSONObject dataObj) {
        // The event label uses rowid in place of case_id when case_id is empty.
        Utility.eventTrack(this, "Android|Offline Camera", "ImageLinkActivity|Submit button Click|Case Payment Dialog open", "" + (case_id.equals("") ? rowid : case_id) + "|" + Utility.getCurrentDate());
        LocaleManager.setLocale(this); //language
        // The sheet opens fully expanded and cannot be dragged; back and outside taps still close
        // it.
        fee_alert_dialog = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogTheme);
        fee_alert_dialog.setContentView(R.layout.bt_case_fee_dialog);
        fee_alert_dialog.setCancelable(true);
        fee_alert_dialog.getBehavior().setDraggable(false);
        fee_alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        Button btnContinue = fee_alert_dialog.findViewById(R.id.btn_continue);
        TextView edittexterror = fee_alert_dialog.findViewById(R.id.edittexterror);
        TextView tvAmount = fee_alert_dialog.findViewById(R.id.tvAmount);

        TextInputLayout error_mobile_no = fee_alert_dialog.findViewById(R.id.tl_mobile_no);
        TextInputEditText mobile_no = fee_alert_dialog.findViewById(R.id.mobile_no);
        TextInputLayout error_email = fee_alert_dialog.findViewById(R.id.tl_email);
        TextInputEditText email = fee_alert_dialog.findViewById(R.id.email);

        TextView remarks = fee_alert_dialog.findViewById(R.id.remarks);
        TextInputLayout tl_remark = fee_alert_dialog.findViewById(R.id.tl_remark);

        // Cleared on each opening, so values typed into an earlier dialog do not pass the checks.
        userEmail = "";
        userPhone = "";

        tvAmount.setText(getResources().getString(R.string.Rs) + " " + totalFee);

        LinearLayout ll_close = fee_alert_dialog.findViewById(R.id.ll_close);
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                fee_alert_dialog.dismiss();
            }
        });

        RadioGroup radioGroup = fee_alert_dialog.findViewById(R.id.radioGroup);
        // Picking cash shows the remarks field and picking online hides it; either choice hides
        // the "choose a mode" error.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                edittexterror.setVisibility(View.INVISIBLE);

                RadioButton radioButton = group.findViewById(checkedId);
                switch (checkedId) {
                    case R.id.radio_fee_cash:
                        tl_remark.setVisibility(View.VISIBLE);
                        break;
                    case R.id.radio_fee_online:
                        tl_remark.setVisibility(View.GONE);
                        break;
                }
            }
        });

        remarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // The remarks error clears as soon as the field has text and comes back when it is
            // emptied.
            @Override
            public void afterTextChanged(Editable editable) {
                if (remarks.getText().toString().length() > 0) {
                    tl_remark.setError("");
                } else {
                    tl_remark.setError(getString(R.string.remarks_mandatory));
                }
            }
        });

        mobile_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The number must be exactly ten characters; userPhone is written only at that
                // length.
                if (s.toString().length() == 10) {
                    error_mobile_no.setError("");
                    userPhone = mobile_no.getText().toString().trim();
                } else {
                    error_mobile_no.setError(getString(R.string.err_mobile));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // userEmail is written only when the text matches the email pattern.
                if (validateEmail(s.toString())) {
                    error_email.setError("");
                    userEmail = email.getText().toString().trim();
                } else {
                    error_email.setError(getString(R.string.screen1_pls_enter_valid_email));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });


        // Works out isAllGood from the saved phone and email, then acts on the chosen payment
        // mode.
        btnContinue.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {

                //mobile validation
                if (userPhone.length() != 10) {
                    error_mobile_no.setError(getString(R.string.err_mobile));
                    isAllGood = false;
                } else {
                    isAllGood = true;
                }

                //email validation
                if (!validateEmail(userEmail)) {
                    error_email.setError(getString(R.string.screen1_pls_enter_valid_email));
                    isAllGood = false;
                } else if (userPhone.length() == 10) {
                    isAllGood = true;
                }


                // -1 means no radio button is checked.
                int selectedId = radioGroup.getCheckedRadioButtonId();
                if (selectedId == -1) {
                    edittexterror.setVisibility(View.VISIBLE);
                } else {
                    edittexterror.setVisibility(View.INVISIBLE);
                    // Online payment needs a valid phone and email and opens CasePaymentActivity
                    // with the case_id also used as order_id; the dialog stays open until the
                    // result arrives.
                    if (selectedId == R.id.radio_fee_online) {
                        if (!isAllGood) return;
                        Intent intent = new Intent(ImageLinkingActivity.this, CasePaymentActivity.class);
                        intent.putExtra("case_fee", totalFee);
                        intent.putExtra("case_id", case_id);
                        intent.putExtra("order_id", case_id);
                        intent.putExtra("gateway_url", url);
                        startActivityForResult(intent, CASE_FEE_REQUEST_CODE);
                    } else { //cash
                        edittexterror.setVisibility(View.INVISIBLE);
                        if (!remarks.getText().toString().trim().equals("")) {
                            if (fee_alert_dialog != null) {
                                fee_alert_dialog.dismiss();
                            }
                            updateCashPaymentStatusApi(dataObj, remarks.getText().toString().trim());
                        } else {
                            tl_remark.setError(getString(R.string.remarks_mandatory));
                        }
                    }
                }

            }
        });
        fee_alert_dialog.show();
    }

    //For cash payment post data
    public void updateCashPaymentStatusApi(JSONObject dataobj, String remarks) {
        Utility.eventTrack(this, "Android|Get updateCashPaymentStatusApi ", "Offline Gallery|Offline CaseCase id|", "" + case_id);

        showProgressDialogSubmit(getString(R.string.pls_wait));

        HashMap<String, String> param = new HashMap<>();
        param.put("employee_id", Pref.getIn().getEmp_id());
        param.put("case_id", case_id);
        param.put("action", getResources().getString(R.string.update_payment_status));
        param.put("payment_mode", "1"); //0 - online && 1 - cash
        param.put("remarks", remarks);

        // order_id, payment_id and mobile are copied from the payment info data when present and
        // sent as empty strings otherwise.
        try {
            if (dataobj.has("order_id")) {
                param.put("order_id", dataobj.getString("order_id"));
            } else {
                param.put("order_id", "");
            }
            if (dataobj.has("payment_id")) {
                param.put("payment_id", dataobj.getString("payment_id"));
            } else {
                param.put("payment_id", "");
            }
            if (dataobj.has("mobile")) {
                param.put("payment_mobile", dataobj.getString("mobile"));
            } else {
                param.put("payment_mobile", "");
            }
        } catch (Exception e) {
            // the request goes on with the fields filled so far
        }

        RetrofitClient.getInstance().apiCall(ImageLinkingActivity.this, param, false, new APIResponse() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    int payment_status_id = 0;

                    if (jsonObject.has("data")) {
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        if (dataObj.has("payment_status_id")) {
                            payment_status_id = dataObj.getInt("payment_status_id");
                        }
                    }

                    // The case is saved only when both the status and payment_status_id are 1;
                    // status 1 with any other payment status goes to the generic error handler.
                    if (status == 1 && payment_status_id == 1) {
                        //success
                        updateOfflineCase();
                    } else if (status == 90) { //force logout
                        Utility.forceLogoutAlert(ImageLinkingActivity.this, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else {
                        Utility.apiErrorStatusRes(ImageLinkingActivity.this, status, jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dismissDialogSubmit();
                }
            }

            @Override
            public void onFailure(String string) {
                dismissDialogSubmit();
                new Validation().showErrorAlert(getString(R.string.alert), string, ImageLinkingActivity.this, null, null);
            }
        });
    }

    //email validation
    public boolean validateEmail(String email) {
        if (email.length() > 0) {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results that carry data are handled; any other result leaves the payment dialog
        // open.
        if (resultCode == RESULT_OK && requestCode == CASE_FEE_REQUEST_CODE && data != null) {
            String status = data.getExtras().getString("status");
            String statusMessage = data.getExtras().getString("info");
            if (fee_alert_dialog != null) {
                fee_alert_dialog.dismiss();
            }
            // A "success" status saves the case and shows the gateway's message; any other status
            // shows the response dialog with that message.
            if (!status.equalsIgnoreCase("") && status.equalsIgnoreCase("success")) {
                updateOfflineCase();
                Toast.makeText(this, statusMessage, Toast.LENGTH_SHORT).show();
            } else {
                dialogCasePaymentResponse(status, statusMessage);
            }

        }
    }

    /**
     * Shows the payment outcome; the back button cannot dismiss it, so the user must use its close
     * controls.
     */
    public void dialogCasePaymentResponse(String status, String statusMessage) {
        LocaleManager.setLocale(this);

        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogTheme);
        dialog.setContentView(R.layout.dialog_payment_response);
        dialog.setCancelable(false);
        dialog.setDismissWithAnimation(true);
        dialog.getBehavior().setDraggable(false);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        TextView txt_response = dialog.findViewById(R.id.txt_response);
        TextView btn_close = dialog.findViewById(R.id.btn_close);
        ImageView iv_payment_icon = dialog.findViewById(R.id.iv_payment_icon);
        LinearLayout ll_close = dialog.findViewById(R.id.ll_close);
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                dialog.dismiss();
            }
        });

        // The amount is shown above the message only when totalFee is neither empty nor "0".
        if (!totalFee.equalsIgnoreCase("") && !totalFee.equalsIgnoreCase("0")) {
            txt_response.setText(getResources().getString(R.string.Rs) + " " + totalFee + "\n\n" + statusMessage);
        } else {
            txt_response.setText(statusMessage);
        }

        // Success shows a blue Done button and hides the corner close; failure shows a red Try
        // again button and keeps the corner close.
        if (!status.equalsIgnoreCase("") && status.equalsIgnoreCase("success")) {
            iv_payment_icon.setImageResource(R.drawable.ic_success);
            btn_close.setText(getString(R.string.done));
            ll_close.setVisibility(View.GONE);
            DrawableCompat.setTint(btn_close.getBackground(), ContextCompat.getColor(this, R.color.blue));
        } else {
            iv_payment_icon.setImageResource(R.drawable.ic_failure);
            btn_close.setText(getString(R.string.try_again));
            ll_close.setVisibility(View.VISIBLE);
            DrawableCompat.setTint(btn_close.getBackground(), ContextCompat.getColor(this, R.color.txt_red));
        }

        btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Try again only calls payment info again for a "failed" status, with internet and
                // a known case_id; in every case the dialog then closes.
                if (status.equalsIgnoreCase("failed") && Utility.checkInternetConnection(ImageLinkingActivity.this) && !case_id.equalsIgnoreCase("")) {
                    callPaymentInfoApi();
                }
                dialog.dismiss();

            }
        });

        // Skips showing the sheet when the screen is already finishing, since its window is on its
        // way out.
        if (!isFinishing()) {
            dialog.show();
        }
    }


    /**
     * Deleting before inserting replaces the case's earlier links, so submitting the same case
     * twice leaves one set of rows.
     */
    private void updateOfflineCase() {
        LocalDB.getInstance(this).getDb().meltevelDao().deleteLinkedImages(case_id); //delete already linked images

        LocalDB.getInstance(this).getDb().meltevelDao().insertAllLinkingImages(linkImagesArrayList);
        // The folder's link-sync value is "4" on the create-case route and "2" otherwise, and the
        // case fee status is marked "y".
        LocalDB.getInstance(this).getDb().meltevelDao().updatefolderImageLinkSync(from == 3 ? "4" : "2", folderName, case_id);
        LocalDB.getInstance(this).getDb().meltevelDao().updateCaseFeeStatus(case_id, "y");

        // The create-case route hands over to updateCaseScreen, which moves to HomeActivity when
        // it ends; the other route finishes this screen here.
        if (from == 3) {
            Toast.makeText(this, getString(R.string.offlineimg_background_submission_started_check_status_in_pending_tab), Toast.LENGTH_SHORT).show();
            updateCaseScreen("4");
        } else {
            Toast.makeText(ImageLinkingActivity.this, getString(R.string.offlineimg_background_submission_started_check_status_in_offline_camera), Toast.LENGTH_SHORT).show();
            // Unless is_sync is "3", the folder is updated through SaveOffline with the current
            // date.
            if (!is_sync.equalsIgnoreCase("3")) {
                SaveOffline.updateFolder(ImageLinkingActivity.this, folderName, Utility.getCurrentDate());
            } else {
                // The service is started when either its static flag or the running-service check
                // says it is not running.
                if (!FolderSyncService.isFolderServiceRunning || !Utility.isMyServiceRunning(this, FolderSyncService.class)) {
                    Intent intent = new Intent(this, FolderSyncService.class);
                    intent.setAction("start");
                    // From Android O a background start needs startForegroundService, and the
                    // service must then call startForeground soon after.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(this, intent);
                    } else {
                        startService(intent);
                    }
                }
            }
            finish();
        }
    }

    /**
     * Updates the case's steps and date on an io thread and delivers the result on the main
     * thread.
     */
    public void updateCaseScreen(String steps) {
        Completable.fromAction(() -> LocalDB.getInstance(ImageLinkingActivity.this).getDb().meltevelDao().updateCaseOffline(steps, Utility.getCurrentDate(), case_id, rowid, Pref.getIn().getEmp_id())).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // The follow-up updates run only while this screen is live: case mode, camera
                // type, then the Table_Cases rewrite that opens HomeActivity.
                if (!isFinishing()) {
                    LocalDB.getInstance(ImageLinkingActivity.this).getDb().meltevelDao().updateXpressCaseMode("direct_case", rowid + "", MeltevelApplication.getCurrentTime());
                    LocalDB.getInstance(ImageLinkingActivity.this).getDb().meltevelDao().updateCamType("offline_camera", rowid, Pref.getIn().getEmp_id());
                    callTable_Cases(ImageLinkingActivity.this, case_id, rowid + "");
                    Pref.getIn().setUpdateFlagReady(true);
                    Toast.makeText(ImageLinkingActivity.this, getString(R.string.background_submission_started_check_pending_cases), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(ImageLinkingActivity.this, getString(R.string.case_not_updated_offline), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Builds the Table_Cases row for this case and employee, with login type "bgv" or "normal"
     * from the preference.
     */
    public void callTable_Cases(Context context, String case_id, String rowid) {
        Table_Cases table_cases = new Table_Cases();
        table_cases.setCase_id(case_id);
        table_cases.setCase_initial_rowid(rowid);
        table_cases.setEmp_id(Pref.getIn().getEmp_id());
        if (Pref.getIn().isBGVVuser()) {
            table_cases.setLogin_type("bgv");
        } else {
            table_cases.setLogin_type("normal");
        }

        try {
            backGroundSync(context, table_cases);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any earlier Table_Cases row for the same rowid and employee on an io thread, then
     * opens HomeActivity on the main thread.
     */
    public void backGroundSync(final Context context, final Table_Cases table_cases) {

        Completable.fromAction(() -> {
            LocalDB.getInstance(context).getDb().meltevelDao().deleteRowFromCasesTable(table_cases.getCase_initial_rowid(), Pref.getIn().getEmp_id());
            LocalDB.getInstance(context).getDb().meltevelDao().insertTable_Cases(table_cases);

        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {

                Intent intent = new Intent(context, HomeActivity.class);
                // setFlags replaces the earlier flags each time, so the intent ends with
                // CLEAR_TASK plus NEW_TASK, which leaves HomeActivity as the only activity in a
                // fresh task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(context, getString(R.string.offlineimg_case_not_updated_from_offline), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Lists the folder again and attaches a new adapter; the adapter uses the same list object as
     * caseImageInfos.
     */
    public void reload() {
        allpictures = getAllImagesByFolder(foldePath);
        picture_Adapter rcAdapter = new picture_Adapter(allpictures, ImageLinkingActivity.this, this, caseImageInfos);

        imageRecycler.setAdapter(rcAdapter);
        try {
            Handler handler = new Handler();
            // After half a second the grid scrolls to its last item, which is the oldest file
            // because the list runs newest first.
            handler.postDelayed(new Runnable() {
                public void run() {
                    imageRecycler.smoothScrollToPosition(imageRecycler.getAdapter().getItemCount() - 1);
                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paths containing ".mp4" open the video popup; other files open pictureBrowserFragment over
     * displayContainer.
     */
    @Override
    public void onPicClicked(PicHolder holder, int position, ArrayList<pictureFacer> pictureFacers) {
        if (pictureFacers != null && pictureFacers.size() > 0) {

            if (pictureFacers.get(position).getPicturePath().contains(".mp4")) {
                showPopUp(pictureFacers.get(position).getPicturePath());
            } else {
                final Fragment nextFrag = pictureBrowserFragment.newInstance(pictureFacers, position, ImageLinkingActivity.this);

                nextFrag.setEnterTransition(new Fade());
                nextFrag.setExitTransition(new Fade());
                // Adding to the back stack lets the back button close the browser and return to
                // the grid.
                getSupportFragmentManager().beginTransaction().addSharedElement(holder.picture, position + "picture").add(R.id.displayContainer, nextFrag).addToBackStack(null).commit();
            }
        }
    }

    /**
     * Both are only assigned by getAllImagesByFolder and are never cleared here; submitData adds
     * them as extra rows when set.
     */
    String backgroundSelfie;
    String audioFile;

    /**
     * Returns the folder's usable files, newest first. Example: a (t=1, 5 KB), b.tmp, c (t=3, 400
     * bytes) and d (t=2, 8 KB) give [d, a]; b is skipped and c is deleted.
     */
    public ArrayList<pictureFacer> getAllImagesByFolder(String path) {
        ArrayList<pictureFacer> pics = new ArrayList<>();

        File targetDirector = new File(path);
        //to make sure it is a valid directory
        if (targetDirector.isDirectory()) {
            listFile = targetDirector.listFiles();
            if (listFile != null && listFile.length > 1) {
                // Sorting by last-modified time puts the oldest file first; the list is reversed
                // at the end.
                Arrays.sort(listFile, new Comparator<File>() {
                    public int compare(File object1, File object2) {
                        return Long.compare(object1.lastModified(), object2.lastModified());
                    }
                });
            }

            if (listFile.length > 0) {
                for (int i = 0; i < listFile.length; i++) {
                    // Temporary and zip files are skipped, and the background selfie and the .wav
                    // audio are stored in fields instead of being listed.
                    if (listFile[i].getAbsolutePath().contains(".tmp") || listFile[i].getAbsolutePath().contains(".zip")) {
                        continue;
                    } else if (listFile[i].getAbsolutePath().contains("backgroundselfie")) {
                        backgroundSelfie = listFile[i].getAbsolutePath();
                        continue;
                    } else if (listFile[i].getAbsolutePath().contains(".wav")) {
                        audioFile = listFile[i].getAbsolutePath();
                        continue;
                    }
                    pictureFacer picture = new pictureFacer();

                    // The display name comes from the name stored for this path when it is not
                    // empty, otherwise from the file name.
                    String imageName = LocalDB.getInstance(this).getDb().meltevelDao().getImageName(listFile[i].getAbsolutePath());
                    if (!imageName.equalsIgnoreCase("")) {
                        picture.setPicturName(imageName);
                    } else {
                        picture.setPicturName(listFile[i].getName());
                    }

                    // j starts at 1 to skip the placeholder, and only the first matching name is
                    // removed from the unselected list.
                    for (int j = 1; j < caseImageInfos.size(); j++) {

                        if (caseImageInfos.get(j).getName().equalsIgnoreCase(picture.getPicturName())) {
                            caseImageInfosUnSelect.remove(caseImageInfos.get(j).getName());
                            break; //stop name removal as soon as match found
                        }
                    }

                    picture.setPicturePath(listFile[i].getAbsolutePath());

                    // Files of 1000 bytes or less are deleted from disk instead of being shown.
                    if (listFile[i].length() > 1000) {
                        pics.add(picture);
                    } else {
                        listFile[i].delete();
                    }
                }
            }

            try {
                ArrayList<pictureFacer> reverseList = new ArrayList<>();
                // Reversing the oldest-first list puts the newest file at position 0.
                for (int i = (pics.size() - 1); i > -1; i--) {
                    reverseList.add(pics.get(i));
                }
                pics = reverseList;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return pics;
    }

    /**
     * The folder-level tap from itemClickListener is a no-op; this screen only handles taps on
     * single files.
     */
    @Override
    public void onPicClicked(String pictureFolderPath, String folderName, String is_sync) {
    }


    /**
     * Plays one video in a full-screen sheet that only its close icon can dismiss.
     */
    private void showPopUp(String imagePath) {

        // The player is reused if it exists; closing the popup releases it, so the next popup
        // builds a fresh one.
        if (videoPlayer == null) {
            videoPlayer = new SimpleExoPlayer.Builder(this).build();
        }

        LocaleManager.setLocale(this);

        BottomSheetDialog dialog_yt = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogThemeVideo);
        dialog_yt.setDismissWithAnimation(true);
        dialog_yt.setCanceledOnTouchOutside(false);
        dialog_yt.setCancelable(false);
        dialog_yt.getBehavior().setDraggable(false);
        dialog_yt.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog_yt.setContentView(R.layout.video_review_popiup);

        ImageView img_close_yt = dialog_yt.findViewById(R.id.img_close_yt);
        PlayerView playerView = dialog_yt.findViewById(R.id.video_player_view);
        ImageView fullscreen_icon = dialog_yt.findViewById(R.id.exo_fullscreen_icon);
        LinearLayout linear_top = dialog_yt.findViewById(R.id.linear_1);
        // The top bar and fullscreen icon of the shared video layout are hidden here.
        linear_top.setVisibility(View.GONE);
        fullscreen_icon.setVisibility(View.GONE);

        Uri.parse(imagePath);

        try {

            // A load failure is caught and the sheet still opens, without playback.
            MediaItem mediaItem = MediaItem.fromUri(imagePath);
            playerView.setPlayer(videoPlayer);
            videoPlayer.setMediaItem(mediaItem);
            videoPlayer.prepare();
            videoPlayer.setPlayWhenReady(true);

        } catch (Exception e) {
            // playback is skipped when the video cannot be loaded
        }


        // Set after setContentView so that the sheet's window fills the screen.
        dialog_yt.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Cancel and close both release the player before dismissing, so no playback continues
        // after the sheet is gone.
        dialog_yt.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                releasePlayer();
                dialog_yt.dismiss();
            }
        });

        img_close_yt.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {

                releasePlayer();
                dialog_yt.dismiss();
            }
        });
        dialog_yt.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleManager.setLocale(this); // language set

        // Playback resumes only when a popup's player still exists.
        if (videoPlayer != null) {
            videoPlayer.setPlayWhenReady(true);
        }
    }

    private void releasePlayer() {
        if (videoPlayer != null) {
            videoPlayer.release();
            // Setting it to null is what makes showPopUp build a new player next time.
            videoPlayer = null;
        }
    }

    /**
     * Wraps a URI in a progressive, single-file media source read through a default data source
     * factory with the "sample" user agent.
     */
    private MediaSource buildMediaSource(Uri uri) {
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, "sample");
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }


    /**
     * Binds each file to a thumbnail, a tap handler and a spinner over the whole template list,
     * and writes the spinner choices back into the activity's selection state.
     */
    public class picture_Adapter extends RecyclerView.Adapter<PicHolder> {


        private ArrayList<pictureFacer> pictureList;
        ArrayList<CaseImageInfo> list;
        private Context pictureContx;
        private final itemClickListener picListerner;

        public picture_Adapter(ArrayList<pictureFacer> pictureList, Context pictureContx, itemClickListener picListerner, ArrayList<CaseImageInfo> list) {
            this.pictureList = pictureList;
            this.pictureContx = pictureContx;
            this.picListerner = picListerner;
            this.list = list;
        }


        @NonNull
        @Override
        public PicHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
            // Inflating with a null parent drops the root's layout parameters; the holder is also
            // stored in the activity's fields.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.pic_holder_linking_item, null);
            viewHolder = new PicHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull final PicHolder viewHolder, @SuppressLint("RecyclerView") final int position) {


            // The holder's folderName view is shown only for .mp4 rows.
            if (pictureList.get(position).getPicturePath().contains(".mp4")) {
                viewHolder.folderName.setVisibility(View.VISIBLE);

                //To Show Video Thumbnail Image
                try {
                    // The thumbnail is decoded in the background and bound to this view, with a
                    // black box when none could be made.
                    Glide.with(pictureContx).load(pictureList.get(position).getPicturePath()).apply(new RequestOptions().error(R.drawable.box_black)).into(viewHolder.picture);


                    viewHolder.picture.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View view) {
                            picListerner.onPicClicked(viewHolder, position, pictureList);
                        }
                    });

                } catch (Exception e) {
                }
            } else {
                viewHolder.folderName.setVisibility(View.GONE);

                //To Hide Video Thumbnail Image
                Glide.with(pictureContx).load(pictureList.get(position).getPicturePath()).apply(new RequestOptions().centerCrop()).into(viewHolder.picture);

                // The transition name is the position followed by "_image".
                ViewCompat.setTransitionName(viewHolder.picture, String.valueOf(position) + "_image");

                // Taps go through the activity's listener with this holder, the position and the
                // full list.
                viewHolder.picture.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        picListerner.onPicClicked(viewHolder, position, pictureList);
                    }
                });
            }

            // Every row's dropdown disables and greys (#bcbcbb) the indexes in selectedidlist.
            // Example: with "2" and "5" chosen anywhere, entries 2 and 5 cannot be picked in any
            // row, including the row that already holds them.
            ArrayAdapter<CaseImageInfo> arrayAdapter = new ArrayAdapter<CaseImageInfo>(ImageLinkingActivity.this, android.R.layout.simple_spinner_item, list) {
                @Override
                public boolean isEnabled(int position) {
                    if (selectedidlist.indexOf(position + "") != -1) {
                        return false;
                    } else {
                        return true;
                    }
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View mView = super.getDropDownView(position, convertView, parent);
                    TextView mTextView = (TextView) mView;
                    if (selectedidlist.indexOf(position + "") != -1) {
                        mTextView.setTextColor(Color.parseColor("#bcbcbb"));
                    } else {
                        mTextView.setTextColor(Color.BLACK);

                    }
                    return mView;
                }

            };
            viewHolder.autoCompleteTextView.setHint(ImageLinkingActivity.this.getResources().getString(R.string.offlineimg_img_type));  //Select Image
            arrayAdapter.setDropDownViewResource(R.layout.spiner_view);
            viewHolder.autoCompleteTextView.setAdapter(arrayAdapter);


            // Index 0 clears the row. Otherwise the entry type must suit the file: .mp4 paths need
            // a video entry, paths containing "signature" need a signature entry, and any other
            // file needs an entry that is neither; a mismatch shows a toast and resets the spinner
            // to 0.
            viewHolder.autoCompleteTextView.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {

                @Override
                public void onItemSelected(MaterialSpinner parent, View view, int positionSpinner, long id) {
                    if (positionSpinner != 0) {

                        // The .mp4 check comes first, so a video whose path also contains
                        // "signature" is treated as a video.
                        if (pictureList.get(position).getPicturePath().contains(".mp4")) {// media
                            if (list.get(positionSpinner).getType().equalsIgnoreCase("video")) {
                                videoFlag = true;
                                // The row's old choice is taken out before the new one goes in.
                                // Example: row 4 moving from 3 to 7 turns the list ["3","1"] into
                                // ["1","7"] and the map into {"4":"7"}.
                                if (selectedItemMap.containsKey(position + "")) {
                                    selectedidlist.remove(selectedItemMap.get(position + ""));
                                    selectedItemMap.remove(position + "");
                                }
                                selectedidlist.add(positionSpinner + "");
                                selectedItemMap.put(position + "", positionSpinner + "");
                            } else {
                                Toast.makeText(ImageLinkingActivity.this, getString(R.string.offlineimg_pls_select_video_for_media_type), Toast.LENGTH_SHORT).show();
                                viewHolder.autoCompleteTextView.setSelection(0);
                            }
                        } else if (pictureList.get(position).getPicturePath().contains("signature")) {// signature
                            if (list.get(positionSpinner).getType().equalsIgnoreCase("signature")) {
                                signFlag = true;
                                if (selectedItemMap.containsKey(position + "")) {
                                    selectedidlist.remove(selectedItemMap.get(position + ""));
                                    selectedItemMap.remove(position + "");
                                }
                                selectedidlist.add(positionSpinner + "");
                                selectedItemMap.put(position + "", positionSpinner + "");
                            } else {
                                Toast.makeText(ImageLinkingActivity.this, getString(R.string.offlineimg_pls_select_sign_for_media_type), Toast.LENGTH_SHORT).show();
                                viewHolder.autoCompleteTextView.setSelection(0);
                            }
                        } else {// photo
                            if (!list.get(positionSpinner).getType().equalsIgnoreCase("signature") && !list.get(positionSpinner).getType().equalsIgnoreCase("video")) {
                                if (selectedItemMap.containsKey(position + "")) {
                                    selectedidlist.remove(selectedItemMap.get(position + ""));
                                    selectedItemMap.remove(position + "");
                                }
                                selectedidlist.add(positionSpinner + "");
                                selectedItemMap.put(position + "", positionSpinner + "");
                            } else {
                                Toast.makeText(ImageLinkingActivity.this, getString(R.string.offlineimg_pls_select_different_media_type), Toast.LENGTH_SHORT).show();
                                viewHolder.autoCompleteTextView.setSelection(0);
                            }
                        }
                    } else {
                        // Clearing a video or signature row sets videoFlag or signFlag back to
                        // false, whatever other rows hold.
                        if (pictureList.get(position).getPicturePath().contains(".mp4")) {// media
                            videoFlag = false;
                        }

                        if (pictureList.get(position).getPicturePath().contains("signature")) {// signature
                            signFlag = false;
                        }
                        if (selectedItemMap.containsKey(position + "")) {
                            selectedidlist.remove(selectedItemMap.get(position + ""));
                            selectedItemMap.remove(position + "");
                        }
                    }

                }

                @Override
                public void onNothingSelected(MaterialSpinner parent) {

                }
            });


            /* this is for select images on basis of there image name if name match then auto select image after */
            if (pictureList.get(position).getPicturePath().contains("signature")) {
                // The placeholder has an empty type, so it never matches here.
                for (int k = 0; k < list.size(); k++) {
                    if (list.get(k).getType().equalsIgnoreCase("signature")) {
                        viewHolder.autoCompleteTextView.setSelection(k);
                        signFlag = true;
                        break;
                    }
                }
            } else if (pictureList.get(position).getPicturePath().contains(".mp4")) {
                for (int k = 0; k < list.size(); k++) {
                    if (list.get(k).getType().equalsIgnoreCase("video")) {
                        viewHolder.autoCompleteTextView.setSelection(k);
                        videoFlag = true;
                        break;
                    }

                }
            } else {
                try {
                    boolean flag = false;
                    for (int k = 0; k < list.size(); k++) {

                        if (pictureList.get(position).getPicturName().equalsIgnoreCase(list.get(k).getName())) {
                            flag = true;
                            viewHolder.autoCompleteTextView.setSelection(k);
                            break; //stop unselected name auto selection when match found
                        }
                    }
                    //no name match: pick the first name that is still unused
                    if (!flag) {
                        for (int k = 0; k < list.size(); k++) {
                            for (int j = 0; j < caseImageInfosUnSelect.size(); j++) {
                                if (list.get(k).getName().equalsIgnoreCase(caseImageInfosUnSelect.get(j))) {
                                    viewHolder.autoCompleteTextView.setSelection(k);
                                    caseImageInfosUnSelect.remove(caseImageInfosUnSelect.get(j)); //pick very first name only
                                    // Returning here ends onBindViewHolder, since nothing follows
                                    // this block.
                                    return;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            /* this is for select images on basis of there image name */


        }

        @Override
        public int getItemCount() {
            // One row per listed file; the audio file and selfie are not counted.
            return pictureList.size();
        }
    }


    /**
     * One instance per listener, so each control debounces on its own.
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {
        private static final long MIN_CLICK_INTERVAL = 800;
        private long mLastClickTime;

        @Override
        public final void onClick(View v) {
            // The last click time is updated before the check, so a dropped click also restarts
            // the window. Example: clicks at T, T+500, T+1000 and T+1900 run only the first and
            // the last.
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            mLastClickTime = currentClickTime;
            if (elapsedTime <= MIN_CLICK_INTERVAL) return;
            onSingleClick(v);
        }

        /**
         * Runs only for clicks more than 800 ms after the previous click on the same listener.
         */
        public abstract void onSingleClick(View v);
    }
}
