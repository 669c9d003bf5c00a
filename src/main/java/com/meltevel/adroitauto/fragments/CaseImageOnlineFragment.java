/*
 * Shows a two-column grid of media folders kept under the app's files directory, and lets the user
 * open, delete, export, share or sync each one. When the fragment is both started and visible, it
 * deletes stale synced folders that have no case (cleanFolder), then scans the disk into
 * imageFolder entries whose sync code comes from the local database (callFolder, getPicturePaths).
 * Syncing an online folder either queues it for FolderSyncService or runs the payment-info call,
 * the fee dialog and CasePaymentActivity before updateOfflineCase. The fields caseID, caseFee and
 * itemPosition carry that flow across the callbacks.
 */
package com.meltevel.adroitauto.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.CasePaymentActivity;
import com.meltevel.adroitauto.activities.SaveOffline;
import com.meltevel.adroitauto.activities.offlineimages.ImageDisplay;
import com.meltevel.adroitauto.activities.offlineimages.utils.MarginDecoration;
import com.meltevel.adroitauto.activities.offlineimages.utils.PicHolder;
import com.meltevel.adroitauto.activities.offlineimages.utils.imageFolder;
import com.meltevel.adroitauto.activities.offlineimages.utils.itemClickListener;
import com.meltevel.adroitauto.activities.offlineimages.utils.pictureFacer;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CapturedImages;
import com.meltevel.adroitauto.db.models.CaseImages;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.Folder;
import com.meltevel.adroitauto.db.models.Table_Cases;
import com.meltevel.adroitauto.interfaces.UpdateDataCall;
import com.meltevel.adroitauto.interfaces.UpdateDataCallFolder;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.services.FolderSyncService;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.ImageExport;
import com.meltevel.adroitauto.utils.ImageShareToWhatsapp;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class CaseImageOnlineFragment extends Fragment implements itemClickListener, UpdateDataCall, UpdateDataCallFolder {
    /**
     * Parallel lists filled by getPicturePaths: entry i is the name of a subdirectory of the flow
     * root, and folderPathList entry i is its absolute path with a trailing "/". That slash-ended
     * form is what picPaths and each imageFolder path are compared against.
     */
    ArrayList<String> folderList = new ArrayList<>();
    ArrayList<String> folderPathList = new ArrayList<>();
    RecyclerView folderRecycler;
    PictureFolderAdapter folderAdapter;
    /**
     * The list the adapter binds, read through the outer instance. Code that replaces it with a
     * fresh getPicturePaths result only needs notifyDataSetChanged on the existing adapter
     * afterwards.
     */
    ArrayList<imageFolder> folders = new ArrayList<>();
    LinearLayout empty;
    /**
     * The pattern keeps up to six fraction digits and drops trailing zeros, with the default
     * half-even rounding. For example 12.5 prints as "12.5" and 12.34567891 prints as "12.345679".
     * It formats the lat/long line that storeInSdCard draws.
     */
    DecimalFormat twoDecimalForm = new DecimalFormat("#.######");
    /**
     * Paths of the files written to the export or share folder. They are set on the io thread
     * inside the Completable and read in onComplete on the main thread. The value stays null when
     * the source path is not a directory, which makes onComplete just dismiss the loader.
     */
    String[] images = null;
    /**
     * Read from the arguments in onCreateView and defaulting to 0. The value 0 selects the
     * "offlineflow" root; any other value selects "onlineflow". The adapter treats exactly 1 as
     * the online tile behaviour.
     */
    int from;
    /**
     * Holds the folders returned by getSyncdFolder("3"). The Temp list collects the ones to delete
     * and is cleared at the start of every refresh, so folders chosen in an earlier pass are not
     * handed to cleanFolder again.
     */
    ArrayList<Folder> folderArrayList;
    ArrayList<Folder> folderArrayListTemp = new ArrayList<>();
    /**
     * Request code for CasePaymentActivity; onActivityResult acts only on results carrying this
     * code.
     */
    int CASE_FEE_REQUEST_CODE = 1140;
    /**
     * Amount due as text, for example 250.0 becomes "250.0". It is reset to "" before each
     * payment-info call. The response dialog prefixes it only when it is neither "" nor "0".
     */
    String caseFee = "";
    /**
     * Case of the tile whose sync button went into the payment path. The fee dialog sends it as
     * both case_id and order_id, and the retry button reuses it.
     */
    String caseID = "";
    /**
     * Kept as a field so onActivityResult can dismiss the fee sheet once the payment activity
     * returns.
     */
    BottomSheetDialog fee_alert_dialog;

    /**
     * Points at this instance after onCreateView, and again whenever a refresh runs from onStart
     * or setUserVisibleHint.
     */
    public static CaseImageOnlineFragment caseImageFragment;

    /**
     * Stores the flow selector in the arguments for onCreateView to read. It also clears
     * CaseImageOfflineFragment's static reference before the new fragment exists.
     */
    public static CaseImageOnlineFragment getInstance(int from) {
      Bundle  bundle = new Bundle();
        bundle.putInt("from",from);
        CaseImageOfflineFragment.caseImageFragment = null;
        CaseImageOnlineFragment fragment = new CaseImageOnlineFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The refresh needs both flags true, so whichever of onStart or setUserVisibleHint(true) comes
     * second triggers it. onStop clears isStarted so that a visibility change while stopped does
     * nothing.
     */
    private boolean isStarted;
    private boolean isVisible;

    @Override
    public void onStop() {
        super.onStop();
        this.isStarted = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set before the check, so a fragment that was already marked visible refreshes as soon as
        // it starts.
        this.isStarted = true;
        if(isVisible)
        {
            caseImageFragment = this;
            folderArrayListTemp.clear();
            // The cast requires the DAO to hand back an ArrayList at runtime; any other List type
            // would throw ClassCastException here.
            folderArrayList = (ArrayList<Folder>) LocalDB.getInstance(getActivity()).getDb().meltevelDao().getSyncdFolder("3");
            if (folderArrayList != null) {
                if(folderArrayList.size()>0) {
                    for (int i = 0; i < folderArrayList.size(); i++) {
                        Folder folder = folderArrayList.get(i);
                        String created_at = folder.getCreated_at();

                        // A folder counts as stale only when no CreateCase carries its folder name
                        // and Utility.compare24hrtime(created_at) returns true. Folders that have
                        // a case are never deleted here.
                        CreateCase results = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getCaseByFolderName(folder.getFoldername());
                        if (results == null) {
                            if (Utility.compare24hrtime(created_at)) {
                                folderArrayListTemp.add(folder);
                            }
                        }
                    }
                    // When stale folders exist, callFolder runs later from cleanFolder's
                    // onComplete, after the deletions. Otherwise the list is built right away.
                    // Either way, a successful refresh builds the list once.
                    if(folderArrayListTemp.size()>0) {
                        cleanFolder(folderArrayListTemp);
                    }
                    else {
                        callFolder();
                    }
                } else {
                    callFolder();
                }
            } else {
                callFolder();
            }
        }
    }


    /**
     * Repeats the onStart refresh when the page becomes visible after start. Unlike onStart, it
     * also clears CaseImageOfflineFragment's static reference.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisible = isVisibleToUser;

        // Without isStarted the hint can arrive before onCreateView, when the views and adapter
        // needed by callFolder do not exist yet. onStart then performs the refresh instead.
        if (isVisibleToUser && isStarted) {
            caseImageFragment = this;
            CaseImageOfflineFragment.caseImageFragment = null;
            folderArrayListTemp.clear();
            folderArrayList = (ArrayList<Folder>) LocalDB.getInstance(getActivity()).getDb().meltevelDao().getSyncdFolder("3");
            if (folderArrayList != null) {
                if(folderArrayList.size()>0) {
                    for (int i = 0; i < folderArrayList.size(); i++) {
                        Folder folder = folderArrayList.get(i);
                        String created_at = folder.getCreated_at();

                        CreateCase results = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getCaseByFolderName(folder.getFoldername());
                        if (results == null) {
                            if (Utility.compare24hrtime(created_at)) {
                                folderArrayListTemp.add(folder);
                            }
                        }
                    }
                    if(folderArrayListTemp.size()>0) {
                        cleanFolder(folderArrayListTemp);
                    }
                    else {
                        callFolder();
                    }
                } else {
                    callFolder();
                }
            } else {
                callFolder();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        caseImageFragment = this;
        // getArguments() is only non-null when the fragment was made through getInstance; a
        // missing "from" key gives 0, the offline root.
        from = getArguments().getInt("from", 0);
        View view = inflater.inflate(R.layout.activity_offline_images, container, false);
        empty = view.findViewById(R.id.empty);
        // The add-folder button shares the layout with other screens but is hidden here, so this
        // grid never creates folders itself.
        addFolder = view.findViewById(R.id.addfolder);
        folderRecycler = view.findViewById(R.id.folderRecycler);
        folderRecycler.addItemDecoration(new MarginDecoration(getActivity()));
        // Two columns of folder tiles.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        folderRecycler.setLayoutManager(layoutManager);
        folderRecycler.hasFixedSize();
        addFolder.setVisibility(View.GONE);
        // Forces a black status bar on the host activity's window, which outlives this fragment.
        changeStatusBarColor();
        return view;
    }

    /**
     * Used by getPicturePaths.
     */
    File[] listFile;

    /**
     * Builds one imageFolder per subdirectory of the flow root that holds at least one kept file;
     * .wav, .zip and "backgroundselfie" paths are never kept. For each kept file after the first,
     * firstPic is reassigned and addpics is called again. As a result, firstPic ends as the last
     * kept file in listing order. For example, folder_12 holding a.jpg, b.jpg and rec.wav yields
     * one entry with firstPic b.jpg and two addpics calls.
     */
    private ArrayList<imageFolder> getPicturePaths() {
        ArrayList<imageFolder> picFolders = new ArrayList<>();
        ArrayList<String> picPaths = new ArrayList<>();

        String filename;
        // 0 selects files/offlineflow; anything else selects files/onlineflow.
        if (from == 0) {
            filename = "offlineflow";
        } else {
            filename = "onlineflow";
        }

        final File folder = new File(getActivity().getFilesDir(), filename);
        // The two name lists are cleared and refilled only when the root exists as a directory.
        // Plain files directly under the root are not added.
        if (folder.isDirectory()) {
            folderList.clear();
            folderPathList.clear();
            // listFile is a field, reused below for each subfolder's listing. listFiles can return
            // null for unreadable directories, and the loops index it directly.
            listFile = folder.listFiles();
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    folderList.add(listFile[i].getName());
                    folderPathList.add(listFile[i].getAbsolutePath()+"/");
                    String name = listFile[i].getAbsolutePath();
                }
            }

        }
        for (int i = 0; i < folderList.size(); i++)
        {
            File folderFile = new File(folderPathList.get(i));
            if (folderFile.isDirectory()) {
                listFile = folderFile.listFiles();

                if (listFile.length > 0) {
                    for (int j = 0; j < listFile.length; j++) {
                        // All filters are substring tests on the full absolute path, not on the
                        // file name alone. A directory path containing "backgroundselfie", ".wav"
                        // or ".zip" would therefore exclude every file in it.
                        if (listFile[j].getAbsolutePath().contains("backgroundselfie")) {
                            continue;
                        }

                        if (listFile[j].getAbsolutePath().contains(".wav")) {

                        }else if(listFile[j].getAbsolutePath().contains(".zip")) {

                        }

                        else {
                            imageFolder folds = new imageFolder();
                            // The first kept file of a folder creates its entry; later files reach
                            // the else branch and are merged into the existing entry by matching
                            // the path.
                            if (!picPaths.contains(folderPathList.get(i)))
                            {
                                picPaths.add(folderPathList.get(i));
                                folds.setPath(folderPathList.get(i));
                                folds.setFolderName(folderList.get(i));
                                folds.setFirstPic(listFile[j].getAbsolutePath());
                                // Row ids come from the folder name minus "folder_", for example
                                // "folder_42" gives "42". No Table_Cases row plus a CreateCase at
                                // step "4" gives code "1" with the case id. With no CreateCase at
                                // all, the code is "5" when no Folder row exists, "2" when the
                                // Folder row's sync_completed is "n", else "". A CreateCase in any
                                // other state gives "" with its case id.
                                Table_Cases case_ = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getCaseFromSyncTableByRowID(folderList.get(i).replace("folder_", ""), Pref.getIn().getEmp_id());
                                CreateCase createCase = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getCaseByRowid(folderList.get(i).replace("folder_", ""), Pref.getIn().getEmp_id());
                                // getSteps() is dereferenced directly, so a CreateCase row with
                                // null steps would throw here and the whole scan would fail.
                                if (case_ == null && createCase != null && createCase.getSteps().equalsIgnoreCase("4")) {
                                    folds.setSync_completed("n");
                                    folds.setIs_sync("1");
                                    folds.setCaseid(createCase.getCase_id());
                                } else {
                                    if (createCase == null) {
                                        Folder folder1 = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getFolder(folderList.get(i));
                                        if (folder1 == null) {
                                            folds.setIs_sync("5");
                                        } else {
                                            if (folder1.getSync_completed().equalsIgnoreCase("n")) {
                                                folds.setIs_sync("2");
                                            } else {
                                                folds.setIs_sync("");
                                            }
                                        }
                                    } else {
                                        folds.setIs_sync("");
                                        folds.setCaseid(createCase.getCase_id());
                                    }
                                    // Every entry leaves with sync_completed "n"; only the is_sync
                                    // code differs between the cases.
                                    folds.setSync_completed("n");
                                }

                                folds.addpics();
                                picFolders.add(folds);
                            } else {

                                // Finds the entry created for this folder earlier in the scan by
                                // comparing the slash-ended path.
                                for (int p = 0; p < picFolders.size(); p++) {

                                    if (picFolders.get(p).getPath().equals(folderPathList.get(i))) {
                                        if (listFile[j].getAbsolutePath().contains("backgroundselfie")) {

                                        } else {
                                            picFolders.get(p).setFirstPic(listFile[j].getAbsolutePath());
                                            picFolders.get(p).addpics();
                                        }

                                    }
                                }
                            }

                        }

                    }
                }

            }
        }
        return picFolders;
    }

    /**
     * Opens the folder viewer with its path, name, the flow selector and the current sync code.
     * The viewer can then decide what it allows for that folder.
     */
    @Override
    public void onPicClicked(String folder, String name, String is_sync) {
        Intent displayInt = new Intent(getActivity(), ImageDisplay.class);
        displayInt.putExtra("folderPath", folder);
        displayInt.putExtra("folderName", name);
        displayInt.putExtra("from", from);
        displayInt.putExtra("is_sync", is_sync);
        startActivity(displayInt);
    }

    /**
     * The holder-based click variant from itemClickListener is not used by this grid.
     */
    @Override
    public void onPicClicked(PicHolder holder, int position, ArrayList<pictureFacer> pictureFacerArrayList) {

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void changeStatusBarColor() {
        Window window = getActivity().getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.black));
    }

    /**
     * Restyles one row as queued. If the list has never been built, folderAdapter is null, and the
     * NullPointerException is caught and printed.
     */
    @Override
    public void updateData(String foldername) {
        try {
            folderAdapter.foldersyncUpdate(foldername);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rescans the disk and rebinds the existing adapter. A new adapter is not created here, so a
     * list that was empty when first shown stays unbound until callFolder runs again.
     */
    @Override
    public void updateData() {
        try {
            folders = getPicturePaths();
            folderAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter shadows the field and is not used; the rescan keeps the fragment's own flow
     * selector.
     */
    @Override
    public void updateData(int from) {
        try {
            folders = getPicturePaths();
            folderAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same row restyle as updateData(String), but it checks for a missing adapter instead of
     * relying on the catch.
     */
    @Override
    public void updateData(String foldername, int from) {
        try {
            if(folderAdapter!=null) {
                folderAdapter.foldersyncUpdate(foldername);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards upload progress to the row named foldername; rowid is not used here.
     */
    @Override
    public void updateProgress(int total_count, int progress, String foldername, String message_type, int rowid) {
        try {
            folderAdapter.foldersyncUpdate(total_count, progress, foldername, message_type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the five-argument variant, with a null check on the adapter; rowid and from are not
     * used.
     */
    @Override
    public void updateProgress(int total_count, int progress, String foldername, String message_type, int rowid, int from) {
        try {
            if(folderAdapter!=null) {
                folderAdapter.foldersyncUpdate(total_count, progress, foldername, message_type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the outer folders list into grid tiles. Each bind reassigns the sync button's id to
     * position+10000 and the progress bar's id to position+8000. This lets foldersyncUpdate find a
     * row later through folderRecycler.findViewById without holding view references.
     */
    private class PictureFolderAdapter extends RecyclerView.Adapter<FolderHolder> {

        private Context folderContx;
        /**
         * Holds the row view most recently inflated by onCreateViewHolder. The lookups in
         * foldersyncUpdate search the whole recycler, and when an id is not found there the
         * update is skipped.
         */
        View cell;
        private itemClickListener listenToClick;
        /**
         * Media counts for the export or share that is running. They are reset on the main thread,
         * incremented on the io thread, then sent to exportUpdateLogApi from onComplete.
         */
        int video_count = 0;
        int image_count = 0;
        int audio_count = 0;
        /**
         * Destination folder of the most recent export or share. onComplete reads it to build the
         * zip path "<folder>/<name>.zip".
         */
        File documentsFolder = null;

        public PictureFolderAdapter(Context folderContx, itemClickListener listener, int from) {
            this.folderContx = folderContx;
            this.listenToClick = listener;
            // This adapter keeps its own copy of the flow selector; it is set once when the
            // adapter is created, so callFolder builds a new adapter to pick up a change.
            this.from = from;
        }

        int from;

        @NonNull
        @Override
        public FolderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            this.cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_grid, parent, false);
            return new FolderHolder(this.cell);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull FolderHolder holder, @SuppressLint("RecyclerView") final int position) {
            // For example, position 3 gets ids 10003 and 8003. The two ranges stay apart while
            // there are fewer than 2000 rows. The bar is hidden on every bind and only
            // foldersyncUpdate(total, progress, ...) shows it again.
            holder.sync.setId(position + 10000);
            holder.progressbar.setId(position + 8000);
            holder.progressbar.setVisibility(View.GONE);
            // An empty firstPic shows the app logo fitted inside the tile; otherwise the file is
            // center-cropped. Memory and disk caching are off, so each bind decodes the file again
            // and changed contents at the same path show up.
            if (folders.get(position).getFirstPic().equalsIgnoreCase("")) {
                Glide.with(this.folderContx)
                        .load(this.folderContx.getResources().getDrawable(R.mipmap.meltevel_applogo_white)).apply(new RequestOptions().fitCenter()).
                        diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(holder.folderPic);
            } else {
                Glide.with(this.folderContx)
                        .load((folders.get(position).getFirstPic())).apply(new RequestOptions().centerCrop()).
                        diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(holder.folderPic);
            }

            // With no first picture the label reads 0 whatever addpics was called for. Otherwise
            // it shows getNumberOfPics followed by the media label.
            String folderNumbers;
            if (folders.get(position).getFirstPic().equalsIgnoreCase("")) {
                folderNumbers = "0 " + getString(R.string.offline_media);
            } else {
                folderNumbers = folders.get(position).getNumberOfPics() + " " + getString(R.string.offline_media);
            }
            String folderSize = "" + folders.get(position).getFolderName();
            holder.folderSize.setText(folderNumbers);
            holder.folderSize.setVisibility(View.VISIBLE);
            holder.folderName.setText(folderSize);
            // Online tiles hide trash. They show the sync row for code "1" with a non-empty case
            // id, or for codes "2" and "5", and in each case only when the folder has a first
            // picture. Offline tiles show trash and never show sync.
            if (from == 1) {
                holder.trash.setVisibility(View.GONE);
                if (folders.get(position).getIs_sync().equalsIgnoreCase("1") && !folders.get(position).getCaseid().equalsIgnoreCase("")) {
                    if (folders.get(position).getFirstPic().equalsIgnoreCase("")) {
                        holder.syncLL.setVisibility(View.GONE);
                    } else {
                        holder.syncLL.setVisibility(View.VISIBLE);
                    }

                } else if (folders.get(position).getIs_sync().equalsIgnoreCase("2") || folders.get(position).getIs_sync().equalsIgnoreCase("5")) {
                    if (folders.get(position).getFirstPic().equalsIgnoreCase("")) {
                        holder.syncLL.setVisibility(View.GONE);
                    } else {
                        holder.syncLL.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.syncLL.setVisibility(View.GONE);
                }

            } else {
                holder.trash.setVisibility(View.VISIBLE);
                holder.syncLL.setVisibility(View.GONE);
            }

            // Codes "1" and "n" read as sync, "2" as pending queue, and "3" as done with a blue
            // tint. Codes "" and "5" set no text here, so the text comes from the layout or an
            // earlier bind of the recycled view.
            if (folders.get(position).getIs_sync().equalsIgnoreCase("1") || folders.get(position).getIs_sync().equalsIgnoreCase("n")) {

                holder.sync.setText(getString(R.string.offline_sync));

            } else if (folders.get(position).getIs_sync().equalsIgnoreCase("2")) {
                holder.sync.setText(getString(R.string.offline_pending_queue));
            } else if (folders.get(position).getIs_sync().equalsIgnoreCase("3")) {
                holder.sync.setText(getString(R.string.offline_sync_done));
                DrawableCompat.setTint(
                        holder.sync.getBackground(),
                        ContextCompat.getColor(this.folderContx, R.color.folder_bg_blue)
                );
            }
            // Export appears only when the export preference is "y" and the folder has more than
            // five media: 6 shows it, 5 hides it.
            if (Pref.getIn().getExport_offline_gallery().equalsIgnoreCase("y")) {
                if (folders.get(position).getNumberOfPics() > 5) {
                    holder.export.setVisibility(View.VISIBLE);
                } else {
                    holder.export.setVisibility(View.GONE);
                }
            } else {
                holder.export.setVisibility(View.GONE);
            }

            // From Android 10 the export dialog opens directly. Below that, getPermisionForStorage
            // must report the permission as already granted. If it is missing, it starts a request
            // and returns false, so the user taps export again after granting.
            holder.export.setOnClickListener(new CaseImageOnlineFragment.OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Utility.eventTrack(getActivity(), "Online Images Screen| Automobile", folders.get(position).getFolderName() + " Export Button", folders.get(position).getFolderName() + " Export Button  Click");
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                        alertMessageDialog(getOuterFragment().folders.get(position), position, 3);
                    } else {
                        if (getPermisionForStorage()) {
                            alertMessageDialog(getOuterFragment().folders.get(position), position, 3);
                        }
                    }

                }
            });

            // position is the value captured at bind time, so the listener uses the index the row
            // had when it was last bound.
            holder.folderPic.setOnClickListener(new CaseImageOnlineFragment.OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (folders.size() > 0) {
                        listenToClick.onPicClicked(folders.get(position).getPath(), folders.get(position).getFolderName(), folders.get(position).getIs_sync());
                    }
                }
            });

            // Mode 0 makes alertMessageDialog show the delete prompt and, on confirm, remove the
            // folder from disk, list and database.
            holder.trash.setOnClickListener(new CaseImageOnlineFragment.OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (folders.size() > 0) {
                        alertMessageDialog(getOuterFragment().folders.get(position), position, 0);
                    }

                }
            });
            // Mode 4 is share; it follows the same permission rule as export.
            holder.share.setOnClickListener(new CaseImageOnlineFragment.OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Utility.eventTrack(getActivity(), "Offline Images Screen| Automobile", folders.get(position).getFolderName() + " Share Button", folders.get(position).getFolderName() + " Share Button  Click");
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                        alertMessageDialog(getOuterFragment().folders.get(position), position, 4);
                    } else {
                        if (getPermisionForStorage()) {
                            alertMessageDialog(getOuterFragment().folders.get(position), position, 4);
                        }
                    }

                }
            });

            // Does nothing except show a toast without a connection. For online folders, code "5"
            // registers a new Folder row and, as code "2" (a row still queued), starts the sync
            // service. Other codes go through the payment check (or straight to the case update
            // when the payment flow is off). Offline folders are only marked pending and re-dated.
            holder.sync.setOnClickListener(new CaseImageOnlineFragment.OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // With no connection the tap only calls serviceParams and shows a toast; no
                    // state changes.
                    if (Utility.checkInternetConnection(folderContx)) {
                        try {
                            if (from == 1) {//ONLINE
                                // Codes "5" and "2" go to the sync service. Code "5" first inserts
                                // a Folder row through createFolder; the tile is then set to "2"
                                // and rebound, so it reads as pending before the service starts.
                                if (getOuterFragment().folders.get(position).getIs_sync().equalsIgnoreCase("5") || getOuterFragment().folders.get(position).getIs_sync().equalsIgnoreCase("2")) {
                                    if (folders.get(position).getIs_sync().equalsIgnoreCase("5"))
                                        createFolder(folders.get(position).getFolderName(), folders.get(position).getPath());
                                    folders.get(position).setIs_sync("2");
                                    notifyDataSetChanged();
                                    // The service is started when its static flag is false or the
                                    // system does not list it as running. From Android O it must
                                    // start as a foreground service.
                                    if (Utility.checkInternetConnection(getActivity())) {
                                        if (!FolderSyncService.isFolderServiceRunning || !Utility.isMyServiceRunning(getActivity(), FolderSyncService.class)) {
                                            Intent intent = new Intent(getActivity(), FolderSyncService.class);
                                            intent.setAction("start");
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                ContextCompat.startForegroundService(getActivity(), intent);
                                            } else {
                                                getActivity().startService(intent);
                                            }
                                        }

                                    } else {
                                        // When connectivity has gone since the first check, the
                                        // service is stopped instead.
                                        Utility.serviceParams(getActivity());
                                        Intent intent = new Intent(getActivity(), FolderSyncService.class);
                                        intent.setAction("stop");
                                        getActivity().stopService(intent);
                                    }
                                } else {
                                    // caseID and itemPosition are stored before the network call
                                    // because the payment callbacks and onActivityResult read them
                                    // later, not the local position.
                                    caseID = folders.get(position).getCaseid();
                                    itemPosition = position;

                                    // With the payment flow turned off, the case is updated at
                                    // once without any payment check.
                                    if(Pref.getIn().getShow_payment_flow().equalsIgnoreCase("y")) {
                                        callPaymentInfoApi(folders.get(position).getCaseid(), position);
                                    } else{
                                        updateOfflineCase(itemPosition);
                                    }
                                }


                            } else {
                                // Offline folders are marked pending locally and
                                // SaveOffline.updateFolder is given the current date; no service
                                // is started from here.
                                getOuterFragment().folders.get(position).setIs_sync("2");
                                notifyDataSetChanged();
                                SaveOffline.updateFolder(folderContx, folders.get(position).getFolderName(), Utility.getCurrentDate());

                            }
                        } catch (Exception e) {
                            // Any failure in the sync path is reported to Crashlytics and not
                            // shown to the user.
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }

                    } else {
                        Utility.serviceParams(getActivity());
                        Toast.makeText(folderContx, getString(R.string.toast_nointernetconnection), Toast.LENGTH_SHORT).show();
                    }

                }
            });

        }

        /**
         * Looks the row up by name. Both ids use the same position, so when the button is found
         * the bar is expected to be in the same row. Rows that are not attached to the recycler
         * are skipped.
         */
        public void foldersyncUpdate(String foldername) {
            MaterialButton sync = (MaterialButton) folderRecycler.findViewById(getItemPosition(foldername) + 10000);
            ProgressBar progressBar = folderRecycler.findViewById(getItemPosition(foldername) + 8000);
            if (sync != null) {
                sync.setText(getString(R.string.offline_pending_queue));
                DrawableCompat.setTint(
                        sync.getBackground(),
                        ContextCompat.getColor(folderContx, R.color.folder_bg_red)
                );
                progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * An empty message becomes the uploading label with a count: progress 3 of total 10 gives
         * "... (3/10)". Any other message is shown as given. The bar is made visible until the
         * next bind hides it.
         */
        public void foldersyncUpdate(int total_count, int progress, String foldername, String messagetype) {
            MaterialButton sync = (MaterialButton) folderRecycler.findViewById(getItemPosition(foldername) + 10000);
            ProgressBar progressBar = folderRecycler.findViewById(getItemPosition(foldername) + 8000);
            if (sync != null) {
                if (messagetype.equalsIgnoreCase("")) {
                    messagetype = getString(R.string.offline_uploading_media) + " (" + progress + "/" + total_count + ")";
                }
                sync.setText(messagetype);
                DrawableCompat.setTint(
                        sync.getBackground(),
                        ContextCompat.getColor(folderContx, R.color.folder_bg_red)
                );
                progressBar.setVisibility(View.VISIBLE);
            }
        }


        @Override
        public int getItemCount() {
            return folders.size();
        }

        /**
         * Returns the first case-insensitive match. A name that matches nothing, or an empty list,
         * gives 0, which then targets the ids of row 0.
         */
        public int getItemPosition(String foldername) {
            int position = 0;
            for (int i = 0; i < getItemCount(); i++) {
                if (foldername.equalsIgnoreCase(folders.get(i).getFolderName())) {
                    position = i;
                    break;
                }
            }

            return position;
        }

        /**
         * Gives listener classes nested in the adapter a plain handle on the fragment, whose
         * folders list they read and update.
         */
        final CaseImageOnlineFragment getOuterFragment() {
            return CaseImageOnlineFragment.this;
        }

        /**
         * The mode parameter shadows the adapter's from field: 3 is export, 4 is share, and any
         * other value is delete. The cancel button only dismisses the dialog, plus an analytics
         * event for export. The OK button runs the chosen action.
         */
        public void alertMessageDialog(final imageFolder imageFolder, final int pos, int from) {
            Utility.eventTrack(getActivity(), "Online Images Screen| Automobile", "Export Popup", "Export Button Popup");
            Bt_Dialog alert_dialog = new Bt_Dialog(getActivity());
            alert_dialog.tv_title.setTextColor(folderContx.getResources().getColor(R.color.txt_red));
            DrawableCompat.setTint(
                    alert_dialog.btn_ok.getBackground(),
                    ContextCompat.getColor(folderContx, R.color.txt_red)
            );
            alert_dialog.btn_close.setOnClickListener(new CaseImageOnlineFragment.OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    alert_dialog.dismiss();
                    if (from == 3) {
                        Utility.eventTrack(getActivity(), "Online Images Screen| Automobile", imageFolder.getFolderName() + " Export Button Popup", imageFolder.getFolderName() + " Export Button Popup Cancel Click");
                    }
                }
            });

            // The dialog text and the two button labels depend on the mode; share uses no/yes, the
            // others cancel plus ok or delete.
            if (from == 4) {
                alert_dialog.setdata(true, getString(R.string.offline_share_title), getString(R.string.offline_share_text), getResources().getString(R.string.no), getResources().getString(R.string.yes));
                Utility.eventTrack(getActivity(), "Offline Images Screen| Automobile", imageFolder.getFolderName() + " Share Button Popup", imageFolder.getFolderName() + " Share Button Popup Cancel Click");
            } else if (from == 3) {
                alert_dialog.setdata(true, getString(R.string.offline_export_title), getString(R.string.offline_export_text), getResources().getString(R.string.cancel), getResources().getString(R.string.ok));
            } else {
                alert_dialog.setdata(true, getString(R.string.offline_delete_title), getString(R.string.offline_delete_folder_text), getResources().getString(R.string.cancel), getResources().getString(R.string.offline_delete));
            }
            alert_dialog.btn_ok.setOnClickListener(new CaseImageOnlineFragment.OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    alert_dialog.dismiss();
                    if (from == 3) {
                        Utility.eventTrack(getActivity(), "Online Images Screen| Automobile", imageFolder.getFolderName() + " Export Button Popup", imageFolder.getFolderName() + " Export Button Popup Ok Click");
                        // The loader is shown and the counters are reset on the main thread.
                        // subscribeOn(io) then runs the copying off the main thread, and
                        // observeOn(main) brings the result back for the UI steps.
                        showProgressDialogSubmit(getString(R.string.offline_exporting_data));
                        video_count = 0;
                        image_count = 0;
                        audio_count = 0;

                        Completable.fromAction(new Action() {
                            @Override
                            public void run() throws Exception {

                                // Counts match on substrings of the full path: "mp4" counts as
                                // video, "wav" as audio, and "jpg" as image unless the path
                                // contains "background". A file fits at most one count because the
                                // tests are chained.
                                images = null;
                                File folder = null;
                                folder = new File(imageFolder.getPath());

                                if (folder.isDirectory()) {
                                    File[] listFile = folder.listFiles();
                                    for (int i = 0; i < listFile.length; i++) {
                                        if (listFile[i].getAbsolutePath().contains("mp4")) {
                                            video_count++;
                                        } else if (listFile[i].getAbsolutePath().contains("jpg")) {
                                            if (!listFile[i].getAbsolutePath().contains("background")) {
                                                image_count++;
                                            }
                                        } else if (listFile[i].getAbsolutePath().contains("wav")) {
                                            audio_count++;
                                        }
                                    }

                                    // Targets files/export/<folder name>. Existing files in it are
                                    // deleted one level deep so stale copies do not end up in the
                                    // new zip, and the directory is created if needed.
                                    documentsFolder = new File(getActivity().getFilesDir(), "export/" + imageFolder.getFolderName());

                                    if (documentsFolder.isDirectory()) {
                                        String[] children = documentsFolder.list();
                                        for (int i = 0; i < children.length; i++) {
                                            new File(documentsFolder, children[i]).delete();
                                        }
                                    }

                                    if (!documentsFolder.exists()) {
                                        documentsFolder.mkdirs();
                                    }

                                    // The loop walks the local listing of the source folder taken
                                    // just above, so a refresh on the main thread cannot change it.
                                    for (int i = 0; i < listFile.length; i++) {
                                        // Prefers the CaseImages row for the file when it exists
                                        // and its stored path exists. In that case the stored path
                                        // is copied and stamped with the stored latitude,
                                        // longitude and capture time. Otherwise the file itself is
                                        // used, stamped with the current LocationUpdates position
                                        // and the current date.
                                        CaseImages caseImages = LocalDB.getInstance(getOuterFragment().getActivity()).getDb().meltevelDao().getCaseImagesDataByPath(listFile[i].getAbsolutePath());

                                        if (caseImages != null && new File(caseImages.getImage_path()).exists()) {
                                            File source = new File(caseImages.getImage_path());
                                            File destination = new File(documentsFolder, source.getName());

                                            if (destination.exists()) {
                                                destination.delete();
                                            }
                                            // .wav and "background" files are not copied. .jpg
                                            // files are re-encoded with the watermark, and
                                            // anything else, such as video, is copied byte for
                                            // byte.
                                            if (caseImages.getImage_path().contains(".wav")) {
                                            } else if (caseImages.getImage_path().contains("background")) {
                                            } else {
                                                if (caseImages.getImage_path().contains(".jpg")) {
                                                    // decodeFile returns null for an unreadable image.
                                                    // storeInSdCard then throws, the Completable fails
                                                    // and onError shows the failure toast.
                                                    Bitmap mBitmap = BitmapFactory.decodeFile(caseImages.getImage_path());
                                                    storeInSdCard(mBitmap, caseImages.getLatitude(), caseImages.getLongitude(),caseImages.getCaptured_time(),destination);
                                                } else {
                                                    copyFile(source, destination);
                                                }
                                            }

                                        } else {
                                            File source = new File(listFile[i].getAbsolutePath());
                                            File destination = new File(documentsFolder, source.getName());

                                            if (destination.exists()) {
                                                destination.delete();
                                            }
                                            if (listFile[i].getAbsolutePath().contains(".wav")) {
                                            } else if (listFile[i].getAbsolutePath().contains("background")) {
                                            } else {
                                                if (listFile[i].getAbsolutePath().contains(".jpg")) {
                                                    Bitmap mBitmap = BitmapFactory.decodeFile(listFile[i].getAbsolutePath());
                                                    storeInSdCard(mBitmap, LocationUpdates.lat+"", LocationUpdates.lng+"",Utility.getCurrentDate(),destination);
                                                } else {
                                                    copyFile(source, destination);

                                                }
                                            }

                                        }
                                    }

                                    // images lists everything in the destination folder after
                                    // copying, including files left there by an earlier run that
                                    // the clearing step did not remove.
                                    if (documentsFolder.exists() && documentsFolder.isDirectory()) {
                                        listFile = documentsFolder.listFiles();
                                        images = new String[listFile.length];
                                        for (int i = 0; i < listFile.length; i++) {
                                            images[i] = listFile[i].getAbsolutePath();
                                        }

                                    }
                                }

                            }
                        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onComplete() {


                                // Sends the usage log, then zips the copied files to
                                // "<dest>/<name>.zip" through ImageExport along with the shared
                                // loader. If no file was produced, the loader is just dismissed.
                                if (images != null && images.length > 0) {
                                    try {
                                        exportUpdateLogApi(imageFolder.getFolderName(), video_count, image_count, audio_count);
                                        ImageExport imageExport = new ImageExport();
                                        imageExport.zip(getActivity(),
                                                images,
                                                documentsFolder.getAbsolutePath() + "/" +  imageFolder.getFolderName() + ".zip",
                                                Utility.progressDialog_loader,imageFolder.getFolderName());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        dismissDialogSubmit();
                                    }
                                } else {
                                    dismissDialogSubmit();
                                }


                            }

                            @Override
                            public void onError(Throwable e) {
                                // Runs only while attached, so a failure after leaving the screen
                                // shows nothing; the loader is then left to Utility.
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), getString(R.string.offline_exporting_data_failed) + " " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    dismissDialogSubmit();
                                }
                            }
                        });

                    } else if (from == 4) {
                        // Share follows the export pipeline but writes into files/share/<folder
                        // name>, looks up CapturedImages rows instead of CaseImages, and hands the
                        // zip off to ImageShareToWhatsapp.
                        Utility.eventTrack(getActivity(), "Offline Images Screen| Automobile", imageFolder.getFolderName() + " Share Button Popup", imageFolder.getFolderName() + " Share Button Popup Ok Click");
                        showProgressDialogSubmit(getString(R.string.loading));
                        video_count = 0;
                        image_count = 0;
                        audio_count = 0;

                        Completable.fromAction(new Action() {
                            @Override
                            public void run() throws Exception {

                                images = null;
                                File folder = null;
                                folder = new File(imageFolder.getPath());

                                if (folder.isDirectory()) {
                                    File[] listFile = folder.listFiles();
                                    for (int i = 0; i < listFile.length; i++) {
                                        if (listFile[i].getAbsolutePath().contains("mp4")) {
                                            video_count++;
                                        } else if (listFile[i].getAbsolutePath().contains("jpg")) {
                                            if (!listFile[i].getAbsolutePath().contains("background")) {
                                                image_count++;
                                            }
                                        } else if (listFile[i].getAbsolutePath().contains("wav")) {
                                            audio_count++;
                                        }
                                    }

                                    // A separate share directory keeps a share from clearing files
                                    // an export of the same folder is using.
                                    documentsFolder = new File(getActivity().getFilesDir(), "share/" + imageFolder.getFolderName());

                                    if (documentsFolder.isDirectory()) {
                                        String[] children = documentsFolder.list();
                                        for (int i = 0; i < children.length; i++) {
                                            new File(documentsFolder, children[i]).delete();
                                        }
                                    }

                                    if (!documentsFolder.exists()) {
                                        documentsFolder.mkdirs();
                                    }

                                    // Same choice as export: a stored record with an existing file
                                    // gives the stored location and time; otherwise the current
                                    // position and date are used.
                                    for (int i = 0; i < listFile.length; i++) {
                                        CapturedImages caseImages = LocalDB.getInstance(getOuterFragment().getActivity()).getDb().meltevelDao().getCapturedImagesDataByPath(listFile[i].getAbsolutePath());

                                        if (caseImages != null && new File(caseImages.getImage_path()).exists()) {
                                            File source = new File(caseImages.getImage_path());
                                            File destination = new File(documentsFolder, source.getName());

                                            if (destination.exists()) {
                                                destination.delete();
                                            }
                                            if (caseImages.getImage_path().contains(".wav")) {
                                            } else if (caseImages.getImage_path().contains("background")) {
                                            } else {
                                                if (caseImages.getImage_path().contains(".jpg")) {
                                                    Bitmap mBitmap = BitmapFactory.decodeFile(caseImages.getImage_path());
                                                    storeInSdCard(mBitmap, caseImages.getLatitude(), caseImages.getLongitude(),caseImages.getCaptured_time(),destination);
                                                } else {
                                                    copyFile(source, destination);
                                                }
                                            }

                                        } else {
                                            File source = new File(listFile[i].getAbsolutePath());
                                            File destination = new File(documentsFolder, source.getName());

                                            if (destination.exists()) {
                                                destination.delete();
                                            }
                                            if (listFile[i].getAbsolutePath().contains(".wav")) {
                                            } else if (listFile[i].getAbsolutePath().contains("background")) {
                                            } else {
                                                if (listFile[i].getAbsolutePath().contains(".jpg")) {
                                                    Bitmap mBitmap = BitmapFactory.decodeFile(listFile[i].getAbsolutePath());
                                                    storeInSdCard(mBitmap, LocationUpdates.lat+"", LocationUpdates.lng+"",Utility.getCurrentDate(),destination);
                                                } else {
                                                    copyFile(source, destination);
                                                }
                                            }

                                        }
                                    }

                                    if (documentsFolder.exists() && documentsFolder.isDirectory()) {
                                        listFile = documentsFolder.listFiles();
                                        images = new String[listFile.length];
                                        for (int i = 0; i < listFile.length; i++) {
                                            images[i] = listFile[i].getAbsolutePath();
                                        }

                                    }
                                }

                            }
                        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onComplete() {


                                // The same usage log is sent for shares as for exports.
                                if (images != null && images.length > 0) {
                                    try {
                                        exportUpdateLogApi(imageFolder.getFolderName(), video_count, image_count, audio_count);
                                        ImageShareToWhatsapp imageShare = new ImageShareToWhatsapp();
                                        imageShare.zip(getActivity(),
                                                images,
                                                documentsFolder.getAbsolutePath() + "/" +  imageFolder.getFolderName() + ".zip",
                                                Utility.progressDialog_loader,imageFolder.getFolderName());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        dismissDialogSubmit();
                                    }
                                } else {
                                    dismissDialogSubmit();
                                }


                            }

                            @Override
                            public void onError(Throwable e) {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), getString(R.string.offline_folder_data_failed) + " " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    dismissDialogSubmit();
                                }
                            }
                        });

                    } else {

                        // Deletes the folder's files one level deep, then the directory itself;
                        // File.delete leaves a directory in place when it still has children. The
                        // entry at pos is removed from the list and its Folder row is deleted by
                        // name, then the grid rebinds.
                        try {
                            File folder = null;
                            folder = new File(imageFolder.getPath());

                            if (folder.isDirectory()) {
                                String[] children = folder.list();
                                for (int i = 0; i < children.length; i++) {
                                    new File(folder, children[i]).delete();
                                }
                            }

                            folder.delete();
                            // pos is the bind-time position captured by the trash listener.
                            folders.remove(pos);
                            LocalDB.getInstance(folderContx).getDb().meltevelDao().delFolder(imageFolder.getFolderName());
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // The dialog is shown only while the activity is alive, which avoids showing a window
            // for a finishing activity.
            if (getActivity() != null && !getActivity().isFinishing()) {
                alert_dialog.show();
            }
        }
    }

    /**
     * Caches the row's views once per inflated row, so onBindViewHolder only changes content, ids
     * and listeners.
     */
    public class FolderHolder extends RecyclerView.ViewHolder {
        ImageView folderPic;
        TextView folderName, folderSize;
        ImageView trash, export;
        MaterialButton sync;
        LinearLayout syncLL;
        ImageView share;
        ProgressBar progressbar;

        public FolderHolder(@NonNull View itemView) {
            super(itemView);
            folderPic = itemView.findViewById(R.id.folderPic);
            folderName = itemView.findViewById(R.id.folderName);
            folderSize = itemView.findViewById(R.id.folderSize);
            trash = itemView.findViewById(R.id.trash);
            sync = itemView.findViewById(R.id.sync);
            share = itemView.findViewById(R.id.share);
            syncLL = itemView.findViewById(R.id.syncLL);
            progressbar = itemView.findViewById(R.id.progressbar);
            export = itemView.findViewById(R.id.export);
        }
    }

    /**
     * From Android 13 it asks for READ_MEDIA_IMAGES; below that, WRITE_EXTERNAL_STORAGE. Both use
     * request code 6. It returns true only when the permission is already granted; otherwise it
     * starts the request and returns false.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean getPermisionForStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_MEDIA_IMAGES)
                    != PackageManager.PERMISSION_GRANTED) {
                // The rationale result is not read; the request is made either way.
                shouldShowRequestPermissionRationale(
                        Manifest.permission.READ_MEDIA_IMAGES);
                requestPermissions(new String[]{
                                Manifest.permission.READ_MEDIA_IMAGES},
                        6);
                return false;
            } else {
                return true;
            }
        } else {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                shouldShowRequestPermissionRationale(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        6);
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Loader calls are skipped once detached, because Utility needs a live activity.
     */
    void showProgressDialogSubmit(String message) {
        if (getActivity() != null) {
            Utility.showProgressDialog_Loader(getActivity(), message, "");
        }
    }

    void dismissDialogSubmit() {
        if (getActivity() != null) {
            Utility.dismissDialog_Loader(getActivity());
        }
    }


    /**
     * Draws the watermark logo and a time plus lat/long block onto a mutable ARGB_8888 copy, then
     * writes it as a JPEG at quality 90 to root, the destination file. Paths containing
     * "signature" or "background" get 9 sp text, a logo scaled to 150x100 120 px from the bottom,
     * and text at one third of the width. Other images get 18 sp text, the full logo 300 px from
     * the bottom, and text at half the width, 180 px from the bottom.
     */
    public void storeInSdCard(Bitmap bitmap, String latitude, String longitude, String timestamp,File root) {
        // The decoded bitmap is immutable by default, so drawing needs this mutable copy; the
        // source bitmap is left unchanged.
        Bitmap myBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvasText = new Canvas(myBitmap);
        Canvas canvasIMG = new Canvas(myBitmap);

        canvasText.drawARGB(0, 0, 0, 0);
        String height_width = bitmap.getWidth()+":::"+bitmap.getHeight();

        Bitmap bmpLogo = BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.meltevel_watermark);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.timestamp_layout, null);

        TextView tvText = (TextView) layout.findViewById(R.id.time);
        TextView tvLatLong = (TextView) layout.findViewById(R.id.latitude);

        tvText.setText(timestamp);
        if(root.getAbsolutePath().contains("signature") ||root.getAbsolutePath().contains("background")) {
            tvText.setTextSize(9);
            tvLatLong.setTextSize(9);
            Bitmap bitmap1 = Bitmap.createScaledBitmap(bmpLogo,150, 100, false);
            // For a 1080x1920 photo in the normal branch the logo's top-left lands at y=1620; in
            // the small branch at y=1800.
            canvasIMG.translate(0, bitmap.getHeight() - 120);
            canvasIMG.drawBitmap(bitmap1, 0.0f, 0.0f, null);

        } else {
            tvText.setTextSize(18);
            tvLatLong.setTextSize(18);
            canvasIMG.translate(0, bitmap.getHeight() - 300);
            canvasIMG.drawBitmap(bmpLogo, 0.0f, 0.0f, null);
        }
        tvLatLong.setVisibility(View.GONE);
        tvLatLong.setVisibility(View.VISIBLE);
        // Double.parseDouble throws on text that is not a number. Nothing here catches it, so
        // inside the export Completable it ends in onError and the whole export fails.
        tvLatLong.setText("Lat: "+ twoDecimalForm.format(Double.parseDouble(latitude))+" Long: "+ twoDecimalForm.format(Double.parseDouble(longitude)));
        layout.measure(bitmap.getWidth(), bitmap.getHeight());
        layout.layout(0, 0, 50, 0);
        String size = bitmap.getWidth()+"size"+bitmap.getHeight();
        if(root.getAbsolutePath().contains("signature") ||root.getAbsolutePath().contains("background")) {
            canvasText.translate(bitmap.getWidth()/3, bitmap.getHeight() - 120);
        } else {
            // For a 1080x1920 image the text block starts at (540, 1740); in the
            // signature/background branch at (360, 1800).
            canvasText.translate(bitmap.getWidth()/2, bitmap.getHeight() - 180);
        }
        layout.draw(canvasText);

        try {
            // Write errors are printed and not thrown, so one failed file does not stop the export
            // loop.
            FileOutputStream fos = new FileOutputStream(root);
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the whole file through channels in one transferFrom call. A missing source returns
     * quietly. Stream errors propagate to the caller, which in the export path fails the
     * Completable.
     */
    private void copyFile(File source, File destination) throws IOException {

        if (!source.exists()) {
            return;
        }

        FileChannel src = new FileInputStream(source).getChannel();
        FileChannel dst = new FileOutputStream(destination).getChannel();

        if (dst != null && src != null) {
            dst.transferFrom(src, 0, src.size());
        }

        if (src != null) {
            src.close();
        }

        if (dst != null) {
            dst.close();
        }

    }

    MaterialButton addFolder;


    /**
     * Registers an online folder as pending, with is_sync "2" and sync_completed "n".
     * foldernametime is the folder name followed by the current time in yyyyMMdd_HHmmss form.
     * After this insert, getPicturePaths finds the Folder row and stops reporting code "5" for
     * that folder.
     */
    public void createFolder(String folderName, String folderpath) {

        /******************** Local Db Save ****************/

        Folder folder = new Folder();
        folder.setFoldername(folderName);
        folder.setFoldernametime(folderName + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()));
        folder.setFolderpath(folderpath);
        folder.setImage_captured("N");
        folder.setCreated_at(Utility.getCurrentDate());
        folder.setSync_completed("n");
        folder.setFolder_type("online");
        folder.setIs_sync("2");
        LocalDB.getInstance(getActivity()).getDb().meltevelDao().insertFolder(folder);

    }

    /**
     * Sends the export or share counts to the server; reg_no carries the folder name. Both
     * callbacks are empty, so a failed log does not affect the user.
     */
    public void exportUpdateLogApi(String folderName, int videocount, int imagecount, int audiocount) {


        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("employee_id", Pref.getIn().getEmp_id());
        postParams.put("folder_name", folderName);
        postParams.put("reg_no", folderName);
        postParams.put("image_count", "" + imagecount);
        postParams.put("video_count", "" + videocount);
        postParams.put("audio_count", "" + audiocount);
        postParams.put("action", getResources().getString(R.string.export_gallery_logs));

        RetrofitClient.getInstance().apiCall(getActivity(), postParams, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });

    }

    /**
     * Each listener instance keeps its own last tap time. A tap within 600 ms of the previous tap
     * is dropped, and the time is updated even for dropped taps. Taps at 0, 500 and 1000 ms run
     * the first only, because each later gap is 500 ms.
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {

        private static final long MIN_CLICK_INTERVAL = 600;

        private long mLastClickTime;

        @Override
        public final void onClick(View v) {
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            // Updating before the check means a steady stream of quick taps keeps being dropped,
            // not just one.
            mLastClickTime = currentClickTime;

            if (elapsedTime <= MIN_CLICK_INTERVAL)
                return;

            onSingleClick(v);
        }

        public abstract void onSingleClick(View v);

    }

    /**
     * Deletes each stale folder's files, then its directory and its Folder row, on the io thread.
     * On success it shows a toast, hides the loader and rebuilds the grid. On error it shows the
     * message but does not rebuild the list. The parameter shadows the folderList field.
     */
    public void cleanFolder(ArrayList<Folder> folderList) {
        showProgressDialogSubmit(getActivity().getString(R.string.loading));
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

                // The fragment can detach while the io work is queued; in that case nothing is
                // deleted and onComplete skips the UI too.
                if (getActivity() != null) {

                    for (int j = 0; j < folderList.size(); j++) {
                        Folder folder = folderList.get(j);
                        File folder_ = new File(folder.getFolderpath());
                        if (folder_.isDirectory()) {
                            String[] children = folder_.list();
                            for (int i = 0; i < children.length; i++) {
                                new File(folder_, children[i]).delete();
                            }
                        }

                        folder_.delete();
                        LocalDB.getInstance(getActivity()).getDb().meltevelDao().delFolder(folder.getFoldername());

                    }
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                if (getActivity() != null) {

                    Toast.makeText(getActivity(), getString(R.string.offline_folder_cleaned), Toast.LENGTH_SHORT).show();
                    dismissDialogSubmit();
                    callFolder();

                }
            }

            @Override
            public void onError(Throwable e) {
                if (getActivity() != null) {

                    Toast.makeText(getActivity(), getString(R.string.offline_folder_cleaned_failed) + " " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    dismissDialogSubmit();
                }
            }
        });
    }

    /**
     * Rebuilds the list from disk. An empty result only shows the empty view and leaves any
     * earlier adapter attached. A non-empty result installs a new adapter each time, which drops
     * per-adapter state such as the media counts.
     */
    public void callFolder() {
        if (getActivity() != null) {
            folders = getPicturePaths();
            if (folders.isEmpty()) {
                empty.setVisibility(View.VISIBLE);
            } else {
                empty.setVisibility(View.GONE);
                folderAdapter = new PictureFolderAdapter(getActivity(), this, from );
                folderRecycler.setAdapter(folderAdapter);
            }
        }
    }

    /**
     * Bottom sheet that collects phone, email and payment mode for the fee in caseFee. Continue
     * starts CasePaymentActivity for a result only when the online option is chosen, the phone has
     * 10 characters and the email is valid. The gateway link is passed through and the case id
     * doubles as the order id.
     */
    private void openCasePaymentDialog(String link, JSONObject data) {

        Utility.eventTrack(getActivity(), "Android|Screen3", "Screen3|ExpressCase|Next button Click|Case Payment Dialog open", "caseID" + caseID + "|" + Utility.getCurrentDate());
        LocaleManager.setLocale(getActivity());

        fee_alert_dialog = new BottomSheetDialog(getActivity(), R.style.CloseBottomSheetDialogTheme);
        fee_alert_dialog.setContentView(R.layout.bt_case_fee_dialog);
        fee_alert_dialog.setCancelable(true);
        fee_alert_dialog.getBehavior().setDraggable(false);
        fee_alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        Button btn_continue = fee_alert_dialog.findViewById(R.id.btn_continue);
        TextView edittexterror = fee_alert_dialog.findViewById(R.id.edittexterror);
        TextView tvAmount = fee_alert_dialog.findViewById(R.id.tvAmount);
        tvAmount.setText(getResources().getString(R.string.Rs) + " " + caseFee);
        TextInputLayout error_mobile_no = fee_alert_dialog.findViewById(R.id.tl_mobile_no);
        TextInputEditText mobile_no = fee_alert_dialog.findViewById(R.id.mobile_no);
        TextInputLayout error_email = fee_alert_dialog.findViewById(R.id.tl_email);
        TextInputEditText email = fee_alert_dialog.findViewById(R.id.email);
        TextView remarks = fee_alert_dialog.findViewById(R.id.remarks);
        TextInputLayout tl_remark = fee_alert_dialog.findViewById(R.id.tl_remark);

        // Cleared so values typed in a previous sheet do not pass validation in this one.
        userEmail = "";
        userPhone = "";

        LinearLayout ll_close = fee_alert_dialog.findViewById(R.id.ll_close);
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                fee_alert_dialog.dismiss();
            }
        });

        RadioGroup radioGroup = fee_alert_dialog.findViewById(R.id.radioGroup);
        // Customers do not get the cash option.
        if (Pref.getIn().isCustomer()) {
            RadioButton radio_fee_cash = radioGroup.findViewById(R.id.radio_fee_cash);
            radio_fee_cash.setVisibility(View.GONE);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Picking any mode hides the "select a mode" error; cash shows the remarks field
                // and online hides it.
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remarks are flagged as mandatory while empty; the continue button does not check
                // them.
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
                // userPhone takes the text only when it is exactly 10 characters. Otherwise the
                // error shows and userPhone keeps its last accepted value.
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
                // userEmail is updated only when the text passes validateEmail, in the same way as
                // the phone field.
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

        btn_continue.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                // The phone check sets isAllGood; the email check can only clear it, so both must
                // pass.
                if (userPhone.length() != 10) {
                    error_mobile_no.setError(getString(R.string.err_mobile));
                    isAllGood = false;
                } else {
                    isAllGood = true;
                }

                if (!validateEmail(userEmail)) {
                    error_email.setError(getString(R.string.screen1_pls_enter_valid_email));
                    isAllGood = false;
                }

                int selectedId = radioGroup.getCheckedRadioButtonId();
                // -1 means no radio button is checked.
                if (selectedId == -1) {
                    edittexterror.setVisibility(View.VISIBLE);
                } else {
                    edittexterror.setVisibility(View.INVISIBLE);
                    if (selectedId == R.id.radio_fee_online && isAllGood) {
                        Intent iCasePayment = new Intent(getActivity(), CasePaymentActivity.class);
                        iCasePayment.putExtra("case_fee", caseFee);
                        iCasePayment.putExtra("case_id", caseID);
                        iCasePayment.putExtra("order_id", caseID);
                        iCasePayment.putExtra("gateway_url", link);
                        startActivityForResult(iCasePayment, CASE_FEE_REQUEST_CODE);
                    }
                }
            }
        });
        fee_alert_dialog.show();
    }

    /**
     * Empty input is invalid; anything else must match Android's EMAIL_ADDRESS pattern.
     */
    public boolean validateEmail(String email) {
        if (email.length() > 0) {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        } else {
            return false;
        }
    }

    /**
     * Asks the server whether the case needs payment, flagging customer requests with customer_req
     * 1. Status 1 reads paid, payment_amount and link, defaulting to 0, 0 and "". Unpaid with an
     * amount opens the fee sheet, and paid goes to updateOfflineCase. Status 34 also proceeds, 33
     * shows the failure dialog, 90 forces a logout alert, and other statuses go to the generic
     * error handler.
     */
    public void callPaymentInfoApi(String caseID, int pos) {
        showProgressDialogSubmit(getString(R.string.pls_wait));

        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("case_id", caseID);
        postParams.put("employee_id", Pref.getIn().getEmp_id());
        postParams.put("action", getResources().getString(R.string.get_payment_info));
        if (Pref.getIn().isCustomer()) {
            postParams.put("customer_req","1");
        } else {
            postParams.put("customer_req","0");
        }
        Utility.eventTrack(getActivity(), "Android|Get payment Info", "CaseImageOnlineFragement|Offline CaseCase id|", caseID + "");
        // Cleared first so an earlier amount is not shown if this call does not return one.
        caseFee = "";
        RetrofitClient.getInstance().apiCall(getActivity(), postParams, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject objResponse = new JSONObject(response);
                    int status = objResponse.getInt("status");
                    if (status == 1) {
                        JSONObject data = objResponse.getJSONObject("data");
                        int paid = 0;
                        double payment_amount = 0;
                        String link = "";
                        if(data.has("paid")){
                            paid = data.getInt("paid");
                        }
                        if(data.has("payment_amount")){
                            payment_amount = data.getDouble("payment_amount");
                        }
                        if(data.has("link")){
                            link = data.getString("link");
                        }
                        // Unpaid with an amount due opens the payment dialog; already paid proceeds with the case
                        if (paid == 0 && payment_amount > 0){
                            // The double is turned into text as Java prints it, for example 250
                            // gives "250.0".
                            caseFee = payment_amount + "";
                            openCasePaymentDialog(link, data);
                        } else if (paid == 1){
                            updateOfflineCase(pos);

                        } else {
                            Utility.apiErrorStatusRes(getActivity(), status, objResponse);
                        }
                    }
                    else if (status == 34){
                        updateOfflineCase(pos);
                    }
                    else if (status == 33){
                        // The server's details text becomes the message of the failure dialog,
                        // whose retry button calls this method again.
                        dialogCasePaymentResponse("failed", objResponse.getString("details"));
                    } else if(status == 90){
                        Utility.forceLogoutAlert(getActivity(), objResponse.getString("popup_header"), objResponse.getString("popup_description"));
                    }    else {
                        Utility.apiErrorStatusRes(getActivity(), status, objResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The loader is dismissed whatever the outcome, including JSON parse errors,
                    // which are only printed.
                    dismissDialogSubmit();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // Network or server failures hide the loader and show an error alert; no state
                // changes.
                dismissDialogSubmit();
                new Validation().showErrorAlert(getString(R.string.case_img_info), errorMsg, getActivity(), null, null);
            }
        });
    }

    /**
     * Marks the case's camera type as "normal_gallery_flow" and passes the case id and row id to
     * SaveOffline.callTable_Cases. It then rescans the disk so the tile reflects the new database
     * state. The row id is the folder name minus "folder_", for example "folder_42" gives 42. A
     * name that is not numeric throws NumberFormatException before the try.
     */
    private void updateOfflineCase(int pos) {
        LocalDB.getInstance(getActivity()).getDb().meltevelDao().updateCamType("normal_gallery_flow", Integer.parseInt(folders.get(pos).getFolderName().replace("folder_", "")), Pref.getIn().getEmp_id());
        SaveOffline.callTable_Cases(getActivity(), folders.get(pos).getCaseid(), folders.get(pos).getFolderName().replace("folder_", ""));

        try {
            folders = getPicturePaths();
            folderAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    int folderPosition;

    /**
     * Handles only an OK result for the fee request that carries data. The fee sheet is dismissed
     * first. Status "success" (any case) updates the case for the stored itemPosition and toasts
     * the info text; any other status opens the response dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        if (resultCode == Activity.RESULT_OK && requestCode == CASE_FEE_REQUEST_CODE && data != null) {
            String paymentStatus = data.getExtras().getString("status");
            String msg = data.getExtras().getString("info");
            if (fee_alert_dialog != null) fee_alert_dialog.dismiss();
            if (!paymentStatus.equalsIgnoreCase("") && paymentStatus.equalsIgnoreCase("success")) {
                updateOfflineCase(itemPosition);
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            } else {
                dialogCasePaymentResponse(paymentStatus, msg);
            }
        }
    }

    /**
     * -1 until a sync tap records a row; the retry button checks for a non-negative value before
     * calling the payment API again.
     */
    int itemPosition = -1;

    /**
     * Non-cancelable result sheet. The message is prefixed with the amount when caseFee is neither
     * "" nor "0". "success" shows the success icon, a done button and hides the close row; any
     * other status shows the failure icon, a try-again button and the close row.
     */
    public void dialogCasePaymentResponse(String status, String statusMessage) {
        Activity activity = getActivity();
        LocaleManager.setLocale(activity);
        BottomSheetDialog dialogResponse = new BottomSheetDialog(activity, R.style.CloseBottomSheetDialogTheme);
        dialogResponse.setContentView(R.layout.dialog_payment_response);
        dialogResponse.setCancelable(false);
        dialogResponse.setDismissWithAnimation(true);
        dialogResponse.getBehavior().setDraggable(false);
        dialogResponse.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        TextView txt_response = dialogResponse.findViewById(R.id.txt_response);
        TextView btn_close = dialogResponse.findViewById(R.id.btn_close);
        ImageView iv_payment_icon = dialogResponse.findViewById(R.id.iv_payment_icon);
        LinearLayout ll_close = dialogResponse.findViewById(R.id.ll_close);
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dialogResponse.dismiss();
            }
        });

        if (!caseFee.equalsIgnoreCase("") && !caseFee.equalsIgnoreCase("0")) {
            txt_response.setText(getResources().getString(R.string.Rs) + " " + caseFee + "\n\n" + statusMessage);
        } else {
            txt_response.setText(statusMessage);
        }

        if (!status.equalsIgnoreCase("") && status.equalsIgnoreCase("success")) {
            iv_payment_icon.setImageResource(R.drawable.ic_success);
            btn_close.setText(getString(R.string.done));
            ll_close.setVisibility(View.GONE);
            DrawableCompat.setTint(btn_close.getBackground(), ContextCompat.getColor(activity, R.color.blue));
        } else {
            iv_payment_icon.setImageResource(R.drawable.ic_failure);
            btn_close.setText(getString(R.string.try_again));
            ll_close.setVisibility(View.VISIBLE);
            DrawableCompat.setTint(btn_close.getBackground(), ContextCompat.getColor(activity, R.color.txt_red));
        }

        // Retry calls the payment API again only for status "failed", with a recorded row, a
        // connection and a non-empty caseID. The sheet is dismissed in every case.
        btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (itemPosition >= 0 && status.equalsIgnoreCase("failed")) {
                    if (Utility.checkInternetConnection(getActivity())) {
                        if (!caseID.equalsIgnoreCase("")) {
                            callPaymentInfoApi(caseID, itemPosition);
                        }
                    }
                }
                dialogResponse.dismiss();
            }
        });

        // The sheet is not shown for a finishing activity.
        if (!activity.isFinishing()) {
            dialogResponse.show();
        }
    }

    /**
     * Last accepted values from the fee sheet's phone and email fields; they are reset each time
     * the sheet opens.
     */
    String userEmail = "", userPhone = "";
    boolean isAllGood = true;

}
