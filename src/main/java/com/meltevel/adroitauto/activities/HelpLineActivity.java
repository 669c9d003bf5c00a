/*
 * Shows helpline contacts and a feedback form that uploads picked images together with a required
 * remark. onCreate reads the helpline numbers from default shared preferences, wires the dial,
 * chat and back actions, and opens the image picker only once the storage or media permission is
 * granted. onActivityResult stores the picks as content Uris on Android Q and above, or as file
 * paths resolved by getPath below Q, shows the first pick as a preview and enforces a five-image
 * limit. The upload button then calls uploadFilesQ or uploadFiles under the same version test, so
 * each one reads the list that the matching branch filled.
 */
package com.meltevel.adroitauto.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.chat_support_bot.ChatSupportActivity;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The activity holds both the selection state and the upload flow. Every click handler it
 * registers is an OnSingleClickListener, so a tap within 800 ms of the previous tap on the same
 * listener is dropped.
 */
public class HelpLineActivity extends AppCompatActivity {
    TextView txt_south_number, txt_east_number;
    /**
     * File system paths of the picked images, filled only below Android Q. uploadFiles reads this
     * list, and onActivityResult replaces it with a new list on each picker result.
     */
    ArrayList<String> files = new ArrayList<>();
    /**
     * Content Uris of the picked images, filled only on Android Q and above. uploadFilesQ and the
     * background preview thread read this list.
     */
    ArrayList<Uri> filesUri = new ArrayList<>();
    EditText remarks;
    /**
     * Shows how many images are selected, for example "3 " followed by the images_selected string.
     * It is emptied when the limit is exceeded or after a successful upload.
     */
    TextView fileCount;
    /**
     * Hidden once a picker result has been handled without error, and shown again after a
     * successful upload.
     */
    TextView tvClickToSelect;
    TextInputLayout tl_remark;
    ImageView uploadimage;
    MaterialButton uploadBtn;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so the layout inflation and the getString calls below run
        // after the locale step.
        LocaleManager.setLocale(this);
        setContentView(R.layout.helpline_activity);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MeltevelApplication.app_ctx);
       final Toolbar toolbar = findViewById(R.id.toolbar);
        TextView header = (TextView) toolbar.findViewById(R.id.header);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Light status bar icons go with the white status bar colour set next, so the icons stay
        // visible on the white background.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // The getColor overload that takes a theme exists only from Android M. Older versions fall
        // back to the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.white, getTheme()));
        } else {
            //noinspection deprecation
            getWindow().setStatusBarColor(getResources().getColor(R.color.white));
        }
        header.setText(getString(R.string.help_line));

        txt_south_number = findViewById(R.id.txt_south_number);
        txt_east_number = findViewById(R.id.txt_east_number);
        remarks = findViewById(R.id.remarks);
        tl_remark = findViewById(R.id.tl_remark);
        fileCount = findViewById(R.id.files);
        tvClickToSelect = findViewById(R.id.tvClickToSelect);
        uploadimage = findViewById(R.id.uploadimage);
        uploadBtn = findViewById(R.id.upload);

        // The floating-label hint is rebuilt from the EditText's own hint plus a trailing
        // asterisk, passed through Utility.Hintwithstar and set on the TextInputLayout.
        tl_remark.setHint(Utility.Hintwithstar(this, remarks.getHint() + " *" ));
        // Each value falls back to its built-in default when the key is absent. Only the east and
        // south numbers are shown and dialled below.
        String helpline_east = prefs.getString("helpline_east", "5550100101");
        String helpline_west = prefs.getString("helpline_west", "5550100101");
        String helpline_north = prefs.getString("helpline_north", "5550100101");
        String helpline_south = prefs.getString("helpline_south", "5550100102");
        String helpline_email = prefs.getString("helpline_email", "helpdesk@support.example");

        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // no call permission is needed.
        findViewById(R.id.cvEast).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                 Intent call = new Intent(Intent.ACTION_DIAL);
                 call.setData(Uri.parse("tel:" + helpline_east));
                 startActivity(call);
            }
        });

        findViewById(R.id.cvSouth).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                 Intent call = new Intent(Intent.ACTION_DIAL);
                 call.setData(Uri.parse("tel:" + helpline_south));
                 startActivity(call);
            }
        });
        // Opens ChatSupportActivity on top of this screen.
        findViewById(R.id.cvChatBot).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(HelpLineActivity.this, ChatSupportActivity.class);
                startActivity(intent);
            }
        });

        txt_east_number.setText(helpline_east);
        txt_south_number.setText(helpline_south);

        // The toolbar back arrow finishes the activity instead of navigating up to a parent.
        toolbar.setNavigationOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });

        remarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any typing clears the required-remark error that the upload button sets.
                tl_remark.setError("");

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The picker opens only when the needed permission is already granted. Otherwise the
        // permission is requested with code 2, and this tap does not open the picker.
        uploadimage.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Android 13 (TIRAMISU) and above use the READ_MEDIA_IMAGES permission to read
                // images.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(HelpLineActivity.this, android.Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(HelpLineActivity.this, new String[]{android.Manifest.permission.READ_MEDIA_IMAGES}, 2);
                    } else {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        // EXTRA_ALLOW_MULTIPLE lets the picker return several images through
                        // ClipData. Request code 1 is the code that onActivityResult handles.
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
                    }
                }else {
                    String TAG_2;
                    // Below 33 the permission checked and requested is READ_EXTERNAL_STORAGE from
                    // Q (29) on and WRITE_EXTERNAL_STORAGE below Q.
                    if (ContextCompat.checkSelfPermission(HelpLineActivity.this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            TAG_2 = Manifest.permission.READ_EXTERNAL_STORAGE;
                        } else {
                            TAG_2 = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                        }
                        ActivityCompat.requestPermissions(HelpLineActivity.this, new String[]{TAG_2}, 2);
                    } else {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
                    }
                }
            }
        });

        uploadBtn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Remarks are required after trimming, so input made only of spaces shows the
                // error. Having zero images selected is allowed and sends the form with an empty
                // file array.
                if (remarks.getText().toString().trim().length() == 0) {
                    tl_remark.setError(getResources().getString(R.string.please_enter_remarks));
                } else {
                     tl_remark.setError("");
                    // This is the same Q test as in onActivityResult, so the uploader reads the
                    // list that branch filled: filesUri on Q and above, files below Q.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        uploadFilesQ();
                    }else {
                        uploadFiles();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleManager.setLocale(this);
    }

    /**
     * Handles picker results with request code 1, then applies the five-image limit. The limit
     * block runs for every result, including cancelled ones where data is null, and acts on
     * whichever list is current at that point.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            try {
                // Each picker result replaces the earlier selection instead of adding to it.
                files    = new           ArrayList<>();
                filesUri = new ArrayList<>();
                // A multiple selection arrives in ClipData. A single pick may come only through
                // getData, which the else branch handles.
                if(data.getClipData() !=null) {
                    int count = data.getClipData().getItemCount();
                    for (int i = 0; i < count; i++) {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Uri uri = data.getClipData().getItemAt(i).getUri();
                            try {
                                filesUri.add(uri);
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();
                            }
                        }else {
                            Uri uri = data.getClipData().getItemAt(i).getUri();
                            try {
                                // Below Q each Uri is turned into a file path. Uris that getPath
                                // cannot resolve come back null and are skipped, so files can hold
                                // fewer entries than were picked.
                                String path = getPath(uri);
                                if (path != null) files.add(path);
                            } catch (URISyntaxException e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();
                            }
                        }
                    }
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if(filesUri.size()>0) {
                            // The first image is decoded on a background thread because getBitmap
                            // reads the whole image through the content resolver. The bitmap is
                            // then handed to the UI thread, since views may only be touched there.
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        if(filesUri.size()>0) {
                                            final Bitmap original = MediaStore.Images.Media.getBitmap(getContentResolver(), filesUri.get(0));
                                            if (original != null) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (uploadimage != null) {
                                                            Glide.with(getApplicationContext())
                                                                    .asBitmap()
                                                                    .load(original)
                                                                    .transform(new CenterCrop(), new RoundedCorners(12))
                                                                    .into(uploadimage);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    }else {
                        // Below Q the preview loads straight from the first stored path. Glide
                        // does the decoding itself, so no separate thread is started here.
                        Glide.with(getApplicationContext()).load(files.get(0))
                                .transform(new CenterCrop(), new RoundedCorners(12))
                                .into(uploadimage);
                    }
                }else {
                    // A single selection, whose Uri comes from getData.
                    Uri uri = data.getData();
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        try {
                            filesUri.add(uri);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if(filesUri.size()>0) {
                                new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            final Bitmap original = MediaStore.Images.Media.getBitmap(getContentResolver(), filesUri.get(0));
                                            if (original != null) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (uploadimage != null) {
                                                            Glide.with(getApplicationContext())
                                                                    .asBitmap()
                                                                    .load(original)
                                                                    .transform(new CenterCrop(), new RoundedCorners(12))
                                                                    .into(uploadimage);
                                                        }
                                                    }
                                                });
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                        }
                    }else {
                        try {
                            String path = getPath(uri);
                            if (path != null) files.add(path);
                        } catch (URISyntaxException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                        Glide.with(getApplicationContext()).load(files.get(0))
                                .transform(new CenterCrop(), new RoundedCorners(12))
                                .into(uploadimage);
                    }
                }
                // Reached only if nothing above threw. The prompt is hidden once a selection is
                // being previewed.
                tvClickToSelect.setVisibility(View.GONE);
            } catch (Exception e) {
                // Any failure while handling the result is only printed. The limit check below
                // still runs.
                e.printStackTrace();
            }
        }
        // The limit is five images. For example, seven picks clear the list and the count text and
        // show the image_count_5 toast, so a later upload sends no images. Three picks show "3 "
        // plus images_selected, and one pick shows "1 " plus image_selected.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (filesUri.size() > 0) {
                if (filesUri.size() > 5) {
                    fileCount.setText("");
                    filesUri.clear();
                    Toast.makeText(this, getResources().getString(R.string.image_count_5), Toast.LENGTH_SHORT).show();
                } else {
                    fileCount.setText(filesUri.size()==1 ? "1 " + getResources().getString(R.string.image_selected) : filesUri.size() + " " + getResources().getString(R.string.images_selected));
                }
            }
        }else {
            if (files.size() > 0) {
                if (files.size() > 5) {
                    fileCount.setText("");
                    files.clear();
                    Toast.makeText(this, getResources().getString(R.string.image_count_5), Toast.LENGTH_SHORT).show();
                } else {
                    fileCount.setText(files.size()==1 ? "1 " + getResources().getString(R.string.image_selected) : files.size() + " " + getResources().getString(R.string.images_selected));
                }
            }
        }
    }






    /**
     * Turns a picked Uri into a file system path for the pre-Q upload, or returns null when it
     * cannot. Document Uris from the external storage, downloads or media providers are first
     * mapped to a direct path, or to a content Uri with a selection. Any content Uri is then
     * queried for its _data column, and a file Uri returns its own path.
     */
    @SuppressLint("NewApi")
    public String getPath(Uri uri) throws URISyntaxException {
        String selection = null;
        String[] selectionArgs = null;
        // Document URIs are mapped to a content URI and selection before the "_data" lookup
        if (DocumentsContract.isDocumentUri(getApplicationContext(), uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                // For example, a document id of primary:Pictures/a.jpg splits into primary and
                // Pictures/a.jpg, giving the external storage directory plus /Pictures/a.jpg. The
                // part before the colon is not used.
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // A "raw:" id already carries the file path after the prefix.
                if (id.startsWith("raw:")) {
                    return id.substring(4);
                }
                // Other download document ids are parsed as a long and appended to the public
                // downloads content Uri. An id that is not numeric throws NumberFormatException
                // out of this method.
                uri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
            } else if (isMediaDocument(uri)) {
                // Media ids have the form type:id. For example, image:42 selects MediaStore's
                // external images table with _id=? bound to 42. A type other than image, video or
                // audio leaves uri as the document Uri but still applies the selection.
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[]{
                        split[1]
                };
            }
        }
        // Also reached for non-document Uris, so a plain content Uri from the picker is queried
        // without a selection.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {
                    MediaStore.Images.Media.DATA
            };
            Cursor cursor = null;
            try {
                cursor = getContentResolver()
                        .query(uri, projection, selection, selectionArgs, null);
                // getColumnIndexOrThrow throws when the provider has no _data column. That case
                // and a null cursor both land in the catch, which records the exception and falls
                // through to return null.
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Only the first matching row is read. An empty result falls through to null.
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);

            } finally {
                // The cursor is closed on every path, including the early return from inside the
                // try.
                if (cursor != null) cursor.close();
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * These three authority checks decide how getPath parses a document id.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Pre-Q upload. Wraps each stored path in a File and posts the files, with the form fields
     * action, remarks and is_customer, through RetrofitClient.uploadFiles. A progress loader stays
     * up until one of the callbacks fires.
     */
    public void uploadFiles(){
        File[] files = new File[this.files.size()];
        for (int i = 0; i < this.files.size(); i++) {
            files[i] = new File(this.files.get(i));
        }
        showProgress(getResources().getString(R.string.helpline_uploading_media));
        HashMap<String, String> map = new HashMap<>();
        map.put("action", getResources().getString(R.string.feedback));
        map.put("remarks", remarks.getText().toString());
        // is_customer is "1" when the stored login type equals customer, ignoring case, and "0"
        // otherwise.
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            map.put("is_customer", "1");
        } else {
            map.put("is_customer", "0");
        }
        RetrofitClient.getInstance().uploadFiles("/", files, map, new RetrofitClient.FileUploaderCallback() {
            // Both callbacks hide the loader first, so it does not stay up after a reply or an
            // error. onError shows the message as it was received.
            @Override
            public void onError(String  message) {
                hideProgress();
                alertMessageDialog("Alert!",message);
            }

            @Override
            public void onFinish(String  response) {
                hideProgress();
                try {
                    // The response is parsed as JSON with an integer status. Status 1 means
                    // success and resets the form; any other status goes to
                    // Utility.apiErrorStatusRes with the parsed object. Parse failures are only
                    // recorded to Crashlytics.
                    JSONObject obj = new JSONObject(response);
                    final int status = obj.getInt("status");
                    if (status==1){
                        remarks.setText("");
                        // Only the path list is cleared, since that is the list this method
                        // uploaded.
                        HelpLineActivity.this.files.clear();
                        fileCount.setText("");
                        tvClickToSelect.setVisibility(View.VISIBLE);
                        // Puts the placeholder image back in place of the preview.
                        Glide.with(getApplicationContext())
                                .load(getResources().getDrawable(R.drawable.ic_upload_bg))
                                .transform(new CenterCrop(), new RoundedCorners(12))
                                .into(uploadimage);
                        alertMessageDialog("Alert!",obj.getString("details"));
                    }else {
                        Utility.apiErrorStatusRes(HelpLineActivity.this,status,obj);
                    }
                }catch (Exception e){
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Upload for Android Q and above. Wraps each picked content Uri as a single-document
     * DocumentFile and passes them, with the activity as context, to RetrofitClient.uploadFilesQ.
     * The form fields and response handling mirror uploadFiles.
     */
    public void uploadFilesQ(){
        DocumentFile[] files = new DocumentFile[this.filesUri.size()];
        for (int i = 0; i < this.filesUri.size(); i++) {
            files[i] = DocumentFile.fromSingleUri(this, this.filesUri.get(i));
        }
        showProgress(getResources().getString(R.string.helpline_uploading_media));
        HashMap<String, String> map = new HashMap<>();
        map.put("action", getResources().getString(R.string.feedback));
        map.put("remarks", remarks.getText().toString());
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            map.put("is_customer", "1");
        } else {
            map.put("is_customer", "0");
        }
        RetrofitClient.getInstance().uploadFilesQ(this,"/", files, map, new RetrofitClient.FileUploaderCallback() {
            @Override
            public void onError(String message) {
                hideProgress();
                alertMessageDialog("Alert!",message);
            }

            @Override
            public void onFinish(String  response) {
                hideProgress();
                try {
                    JSONObject obj = new JSONObject(response);
                    final int status = obj.getInt("status");
                    if (status==1){
                        remarks.setText("");
                        // Clears the Uri list, since that is the list this method uploaded.
                        HelpLineActivity.this.filesUri.clear();
                        fileCount.setText("");
                        tvClickToSelect.setVisibility(View.VISIBLE);
                        Glide.with(getApplicationContext())
                                .load(getResources().getDrawable(R.drawable.ic_upload_bg))
                                .transform(new CenterCrop(), new RoundedCorners(12))
                                .into(uploadimage);
                        alertMessageDialog("Alert!",obj.getString("details"));
                    }else {
                        Utility.apiErrorStatusRes(HelpLineActivity.this,status,obj);
                    }
                }catch (Exception e){
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Shows Utility's loader dialog with the uploading-media text. Failures are recorded to
     * Crashlytics instead of thrown, so the upload still starts even if the loader cannot show.
     */
    public void showProgress(String note){
        try {
            Utility.showProgressDialog_Loader(this,getResources().getString(R.string.helpline_uploading_media),"");
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }
    /**
     * Dismissal errors are only recorded, so the callbacks still go on to show their result
     * dialog.
     */
    public void hideProgress(){
        try {
            Utility.dismissDialog_Loader(this);
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Shows a one-button message in a bottom sheet that opens fully expanded and cannot be
     * dragged. Web URLs in the message become clickable links.
     */
    public void alertMessageDialog(String title, final String message){
        LocaleManager.setLocale(this);
        final BottomSheetDialog alert_dialog = new BottomSheetDialog((this), R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.setContentView(R.layout.bt_alert_dialog);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        TextView alert_title = (TextView) alert_dialog.findViewById(R.id.alert_title);
        TextView txt_alert_description = (TextView) alert_dialog.findViewById(R.id.txt_alert_description);
        Button txt_ok = (Button) alert_dialog.findViewById(R.id.txt_ok);
        Button txt_cancel = (Button) alert_dialog.findViewById(R.id.txt_cancel);
        LinearLayout ll_close = (LinearLayout) alert_dialog.findViewById(R.id.ll_close);
        // Cancel is hidden, so the OK button, the close area and the back key are the ways to
        // dismiss the sheet.
        txt_cancel.setVisibility(View.GONE);
        alert_title.setText(title);
        txt_alert_description.setText(message);
        SpannableString s = new SpannableString(message);
        // Linkify marks web URLs in a spannable copy of the message. LinkMovementMethod is needed
        // so that taps on those spans open the links.
        Linkify.addLinks(s, Linkify.WEB_URLS);
        txt_alert_description.setText(s);
        txt_alert_description.setMovementMethod(LinkMovementMethod.getInstance());
        txt_cancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
            }
        });
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
            }
        });
        txt_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
            }
        });
        alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // The back key is consumed, so it only closes the sheet and does not reach the
                // activity.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert_dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        alert_dialog.show();
    }

    /**
     * Base click listener that drops taps arriving too soon after the previous one. Subclasses
     * implement onSingleClick instead of onClick, because onClick is final.
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {
        private static final long MIN_CLICK_INTERVAL=800;
        /**
         * Each listener instance keeps its own time, so each view is debounced independently. The
         * value starts at zero, so the first tap passes once the device has been up longer than
         * the interval.
         */
        private long mLastClickTime;
        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            // The time is stored for every tap, whether suppressed or not, so steady tapping
            // faster than the interval keeps being ignored. For example, after a tap passes at 200
            // ms uptime, a tap at 1000 (800 elapsed) is suppressed, a tap at 1500 (500 elapsed) is
            // suppressed, and a tap at 2400 (900 elapsed) passes.
            mLastClickTime = currentClickTime;

            if(elapsedTime <= MIN_CLICK_INTERVAL)
                return;

            onSingleClick(v);
        }

    }
} // class
