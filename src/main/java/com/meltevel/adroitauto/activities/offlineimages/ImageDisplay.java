package com.meltevel.adroitauto.activities.offlineimages;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.offlineimages.fragments.pictureBrowserFragment;
import com.meltevel.adroitauto.activities.offlineimages.utils.MarginDecoration;
import com.meltevel.adroitauto.activities.offlineimages.utils.PicHolder;
import com.meltevel.adroitauto.activities.offlineimages.utils.itemClickListener;
import com.meltevel.adroitauto.activities.offlineimages.utils.pictureFacer;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.utils.OnSingleClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Shows the media of one offline folder (extras folderPath, folderName) as a grid, newest first.
 * The files the gallery counts are listed (not backgroundselfie, .wav, .zip or .tmp). A photo
 * opens the full-screen browser; a video opens in the device's player. Link hands the folder, with
 * a case of the user picked here, to ImageLinkingActivity.
 */
public class ImageDisplay extends AppCompatActivity implements itemClickListener {

    private final ArrayList<pictureFacer> pictures = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_display);
        String folderPath = getIntent().getStringExtra("folderPath");
        ((TextView) findViewById(R.id.foldername)).setText(getIntent().getStringExtra("folderName"));

        File[] files = folderPath == null ? null : new File(folderPath).listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                String path = file.getAbsolutePath();
                if (file.isDirectory() || path.contains("backgroundselfie") || path.contains(".wav") || path.contains(".zip") || path.contains(".tmp")) {
                    continue;
                }
                pictureFacer picture = new pictureFacer();
                picture.setPicturName(file.getName());
                picture.setPicturePath(path);
                pictures.add(picture);
            }
        }
        if (pictures.isEmpty()) {
            Toast.makeText(this, getString(R.string.no_images), Toast.LENGTH_SHORT).show();
        }

        RecyclerView recycler = findViewById(R.id.recycler);
        recycler.addItemDecoration(new MarginDecoration(this));
        recycler.setLayoutManager(new GridLayoutManager(this, 3));
        recycler.setAdapter(new PictureAdapter());
        findViewById(R.id.btn_link).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                pickCase();
            }
        });
    }

    /**
     * Cases on the device with a case id and a screen_3 template; the one picked gets the folder
     * through ImageLinkingActivity, with the extras the gallery gave this screen.
     */
    void pickCase() {
        final ArrayList<CreateCase> cases = new ArrayList<>();
        for (CreateCase c : LocalDB.getInstance(this).getDb().meltevelDao().getAllCases(Pref.getIn().getEmp_id())) {
            if (c.getCase_id() != null && !c.getCase_id().equals("") && c.getTemplate_data() != null && c.getTemplate_data().contains("screen_3")) {
                cases.add(c);
            }
        }
        if (cases.isEmpty()) {
            Toast.makeText(this, getString(R.string.no_cases), Toast.LENGTH_SHORT).show();
            return;
        }
        String[] names = new String[cases.size()];
        for (int i = 0; i < cases.size(); i++) {
            names[i] = cases.get(i).getCase_id() + " " + cases.get(i).getReg_num();
        }
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getIntent()).setClass(ImageDisplay.this, ImageLinkingActivity.class);
                intent.putExtra("case_id", cases.get(which).getCase_id());
                intent.putExtra("rowid", cases.get(which).getRowid());
                intent.putExtra("caseimageinfo", ImageLinkingActivity.caseImageInfo(cases.get(which).getTemplate_data()));
                startActivity(intent);
                finish();
            }
        }).show();
    }

    @Override
    public void onPicClicked(PicHolder holder, int position, ArrayList<pictureFacer> pics) {
        String path = pics.get(position).getPicturePath();
        if (path.contains(".mp4")) {
            try {
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(path));
                startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .addSharedElement(holder.picture, position + "picture")
                .add(R.id.displayContainer, pictureBrowserFragment.newInstance(pics, position, this))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onPicClicked(String pictureFolderPath, String folderName, String is_sync) {
        // Folder taps come from the folder list, not from this grid.
    }

    private class PictureAdapter extends RecyclerView.Adapter<PicHolder> {

        @NonNull
        @Override
        public PicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PicHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pic_holder_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final PicHolder holder, int position) {
            final pictureFacer picture = pictures.get(position);
            boolean video = picture.getPicturePath().contains(".mp4");
            holder.folderName.setVisibility(video ? View.VISIBLE : View.GONE);
            holder.folderName.setText(picture.getPicturName());
            // Glide draws a frame of a local video as its thumbnail.
            Glide.with(ImageDisplay.this).load(picture.getPicturePath()).apply(new RequestOptions().centerCrop()).into(holder.picture);
            ViewCompat.setTransitionName(holder.picture, position + "picture");
            holder.picture.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    onPicClicked(holder, holder.getAdapterPosition(), pictures);
                }
            });
        }

        @Override
        public int getItemCount() {
            return pictures.size();
        }
    }
}
