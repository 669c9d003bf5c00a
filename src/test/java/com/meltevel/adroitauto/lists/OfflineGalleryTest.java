package com.meltevel.adroitauto.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.meltevel.adroitauto.lists.AssignedCasesTest.dialogWith;
import static com.meltevel.adroitauto.lists.AssignedCasesTest.tap;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.EditText;
import android.content.Intent;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.JsonArray;
import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.ImagesActivity;
import com.meltevel.adroitauto.activities.SaveOffline;
import com.meltevel.adroitauto.activities.offlineimages.ImageDisplay;
import com.meltevel.adroitauto.activities.offlineimages.ImageLinkingActivity;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.services.AssignedCaseBGService;
import com.meltevel.adroitauto.activities.offlineimages.CameraActivityOffline;
import com.meltevel.adroitauto.activities.offlineimages.video.OfflineVideoActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.MeltevelDao;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CapturedImages;
import com.meltevel.adroitauto.db.models.Folder;
import com.meltevel.adroitauto.services.FolderSyncService;
import com.meltevel.adroitauto.workers.FolderSyncWorker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

/** The offline gallery of an executive (a folder of six photos taken offline for MH02CD5678). */
public class OfflineGalleryTest extends JobTest {

    MeltevelDao dao;
    File dir;

    @Before
    public void folderTakenOffline() throws Exception {
        Login.asExecutive("FE1", "pass123");
        dao = LocalDB.getInstance(context).getDb().meltevelDao();
        dir = new File(context.getFilesDir(), "offlineflow/MH02CD5678");
        dir.mkdirs();
        Folder folder = new Folder();
        folder.setFoldername("MH02CD5678");
        folder.setFoldernametime("MH02CD5678_20261216_100000");
        folder.setFolderpath(dir.getAbsolutePath());
        folder.setCreated_at("16-12-2026 10:00:00");
        folder.setImage_captured("Y");
        dao.insertFolder(folder);
        for (int i = 1; i <= 6; i++) {
            photo("IMG_2026121610000" + i + ".jpg");
        }
    }

    @Test
    public void galleryListsTheFolderAndDeletesIt() throws Exception {
        ImagesActivity activity = Robolectric.buildActivity(ImagesActivity.class).setup().get();
        RecyclerView folders = activity.findViewById(R.id.images_pager).findViewById(R.id.folderRecycler);
        waitFor(() -> folders.getChildCount() == 1, 10000);
        View row = folders.getChildAt(0);
        assertEquals("MH02CD5678", ((TextView) row.findViewById(R.id.folderName)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.folderSize)).getText().toString().startsWith("6 "));
        // Export and Share of the row: ExportShareTest

        tap(row.findViewById(R.id.trash));
        tap(dialogWith(R.id.btn_ok).findViewById(R.id.btn_ok));
        waitFor(() -> !dir.exists() && folders.getChildCount() == 0, 10000);
    }

    @Test
    @Config(qualifiers = "h2400dp") // the linking grid shows all eight files at once
    public void folderLinkedToACaseFromItsScreenSyncsUnderTheCase() throws Exception {
        // the executive's assigned case AC1002 (MH02CD5678) on the device, as the assigned-case copy leaves it
        Robolectric.buildService(AssignedCaseBGService.class, new Intent().putExtra("case_id", "AC1002")).create().startCommand(0, 1);
        waitFor(() -> dao.getCaseByCaseid("AC1002", "102") != null, 20000);
        video("VID_20261216100010.mp4");
        photo("signature_20261216100020.jpg");

        ImagesActivity gallery = Robolectric.buildActivity(ImagesActivity.class).setup().get();
        RecyclerView folders = gallery.findViewById(R.id.images_pager).findViewById(R.id.folderRecycler);
        waitFor(() -> folders.getChildCount() == 1, 10000);
        tap(folders.getChildAt(0).findViewById(R.id.folderPic));
        ImageDisplay screen = Robolectric.buildActivity(ImageDisplay.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
        tap(screen.findViewById(R.id.btn_link));
        AlertDialog cases = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(cases.getListView()).performItemClick(0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImageLinkingActivity.class.getName(), open.getComponent().getClassName());
        ImageLinkingActivity linking = Robolectric.buildActivity(ImageLinkingActivity.class, open).setup().get();
        RecyclerView files = linking.findViewById(R.id.recycler);
        waitFor(() -> files.getChildCount() == 8, 10000);
        // the video, the signature and five photos come preset to their entries; the user gives the sixth photo
        // the entry of another one
        MaterialSpinner free = null, taken = null;
        for (int i = 0; i < 8; i++) {
            MaterialSpinner spinner = files.getChildAt(i).findViewById(R.id.spinner);
            if (spinner.getSelection() == 0) {
                free = spinner;
            } else if (spinner.getSelection() == 2) {
                taken = spinner;
            }
        }
        taken.setSelection(0);
        free.setSelection(2);
        tap(linking.findViewById(R.id.btnSubmit));

        waitFor(() -> shadowOf((Application) context).peekNextStartedService() != null, 10000);
        Intent start = shadowOf((Application) context).getNextStartedService();
        assertEquals(FolderSyncService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(FolderSyncService.class, start).create().startCommand(0, 1);
        waitFor(() -> server.records("received").stream().anyMatch(r -> r.get("action").getAsString().equals("offline_gallery_caselinking_sync")), 30000);
        JsonArray media = server.caseById("AC1002").getAsJsonArray("media");
        assertEquals(7, media.size());
        assertTrue(media.toString().contains("\"image_type\":\"signature\""));
        assertTrue(media.toString().contains("\"image_id\":\"211\""));
    }

    @Test
    public void folderWithoutASignatureStaysUnsynced() throws Exception {
        video("VID_20261216100010.mp4");
        SaveOffline.updateFolder(context, "MH02CD5678", "16-12-2026 10:05:00");
        waitFor(() -> shadowOf((Application) context).peekNextStartedService() != null, 10000);
        Robolectric.buildService(FolderSyncService.class, shadowOf((Application) context).getNextStartedService()).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(n -> String.valueOf(shadowOf(n).getContentText())
                .contains(context.getString(R.string.folder_sync_sign_img_missed))), 20000);
        assertTrue(server.records("gallery").isEmpty());
        assertEquals("1", dao.getFolder("MH02CD5678").getIs_sync());
    }

    @Test
    public void syncOfAnOfflineFolderUploadsEachFileOnce() throws Exception {
        video("VID_20261216100010.mp4");
        photo("signature_20261216100020.jpg");
        // a photo put into the folder without its captured-image row
        Files.copy(new File(dir, "IMG_20261216100001.jpg").toPath(), new File(dir, "IMG_20261216100030.jpg").toPath());
        SaveOffline.updateFolder(context, "MH02CD5678", "16-12-2026 10:05:00");
        waitFor(() -> shadowOf((Application) context).peekNextStartedService() != null, 10000);
        Robolectric.buildService(FolderSyncService.class, shadowOf((Application) context).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> !server.records("gallery_folders").isEmpty(), 20000);
        assertEquals(9, server.records("gallery").size());
        assertEquals(9, server.records("gallery_folders").get(0).get("count").getAsInt());
    }

    @Test
    public void syncOfACaseMediaFolderUploadsEachFileAndClosesTheFolder() throws Exception {
        // the media of an online case (tab "case images"): filesDir/onlineflow/folder_<rowid>, no folder row yet
        dir = new File(context.getFilesDir(), "onlineflow/folder_7");
        dir.mkdirs();
        photo("IMG_20261216100101.jpg");
        photo("IMG_20261216100102.jpg");
        ImagesActivity activity = Robolectric.buildActivity(ImagesActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.images_pager)).setCurrentItem(1);
        RecyclerView folders = list(activity, 1);
        waitFor(() -> folders.getChildCount() == 1, 10000);
        tap(folders.getChildAt(0).findViewById(10000)); // Sync (the row renumbers it: 10000 + position)
        waitFor(() -> shadowOf((Application) context).peekNextStartedService() != null, 5000);
        Intent start = shadowOf((Application) context).getNextStartedService();
        assertEquals(FolderSyncService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(FolderSyncService.class, start).create().startCommand(0, 1);
        waitFor(() -> !server.records("gallery_folders").isEmpty(), 20000);
        assertEquals(2, server.records("gallery").size());
        assertTrue(server.records("gallery_folders").get(0).get("folder_name").getAsString().startsWith("folder_7"));
    }

    @Test
    public void caseMediaFolderStillQueuedSyncsFromItsButton() throws Exception {
        // its sync was asked for before, and the folder row waits in the queue
        dir = new File(context.getFilesDir(), "onlineflow/folder_6");
        dir.mkdirs();
        photo("IMG_20261216100151.jpg");
        queued("folder_6", "folder_6_20261216_100200");
        ImagesActivity activity = Robolectric.buildActivity(ImagesActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.images_pager)).setCurrentItem(1);
        RecyclerView folders = list(activity, 1);
        waitFor(() -> folders.getChildCount() == 1, 10000);
        tap(folders.getChildAt(0).findViewById(10000));
        waitFor(() -> shadowOf((Application) context).peekNextStartedService() != null, 5000);
        Robolectric.buildService(FolderSyncService.class, shadowOf((Application) context).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> !server.records("gallery_folders").isEmpty(), 20000);
        assertEquals("folder_6_20261216_100200", server.records("gallery_folders").get(0).get("folder_name").getAsString());
    }

    @Test
    public void folderSyncWorkerUploadsAFolderQueuedWhileTheServiceWasNotRunning() throws Exception {
        dir = new File(context.getFilesDir(), "onlineflow/folder_8");
        dir.mkdirs();
        photo("IMG_20261216100201.jpg");
        photo("IMG_20261216100202.jpg");
        queued("folder_8", "folder_8_20261216_100300");
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(FolderSyncWorker.class));
        waitFor(() -> !server.records("gallery_folders").isEmpty(), 20000);
        assertEquals(2, server.records("gallery").size());
        assertEquals("folder_8_20261216_100300", server.records("gallery_folders").get(0).get("folder_name").getAsString());
    }

    @Test
    public void folderSyncWorkerTakingOverFromALongIdleServiceUploadsEachFileOnce() throws Exception {
        dir = new File(context.getFilesDir(), "onlineflow/folder_9");
        dir.mkdirs();
        photo("IMG_20261216100401.jpg");
        photo("IMG_20261216100402.jpg");
        queued("folder_9", "folder_9_20261216_100500");
        // FolderSyncService still runs, and the app was last opened 20 minutes ago
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, FolderSyncService.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        Pref.getIn().setLastAppOpenTime(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - 20 * 60000)));
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(FolderSyncWorker.class));
        waitFor(() -> !server.records("gallery_folders").isEmpty(), 20000);
        long settled = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > settled, 5000);
        assertEquals(2, server.records("gallery").size());
        assertEquals(1, server.records("gallery_folders").size());
    }

    @Test
    @Config(shadows = JpegCamera.class)
    public void newFolderFromTheGalleryTakesPhotosAndTheSignatureOffline() throws Exception {
        ImagesActivity gallery = Robolectric.buildActivity(ImagesActivity.class).setup().get();
        tap(gallery.findViewById(R.id.images_add_folder));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(ask.getWindow().getDecorView()).setText("KA05EF9012");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent video = shadowOf(gallery).getNextStartedActivity();
        assertEquals(OfflineVideoActivity.class.getName(), video.getComponent().getClassName());
        assertNotNull(dao.getFolder("KA05EF9012"));

        // the video screen records the walk-around and hands on to the photos, as here (its recording needs a real camera)
        Intent photos = new Intent(context, CameraActivityOffline.class).putExtra("folderpath", video.getStringExtra("folderpath"))
                .putExtra("folder", "KA05EF9012").putExtra("count", 0).putExtra("secs", 120);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        CameraActivityOffline camera = Robolectric.buildActivity(CameraActivityOffline.class, photos).setup().get();
        TextView count = camera.findViewById(R.id.tv_count);
        tap(camera.findViewById(R.id.button_capture));
        waitFor(() -> count.getText().toString().equals("1"), 5000);
        tap(camera.findViewById(R.id.button_capture));
        waitFor(() -> count.getText().toString().equals("2"), 5000);
        tap(camera.findViewById(R.id.btn_signature));
        waitFor(() -> count.getText().toString().equals("3"), 5000);
        tap(camera.findViewById(R.id.btn_done));
        assertTrue(camera.isFinishing());
        File[] taken = new File(video.getStringExtra("folderpath")).listFiles();
        assertEquals(3, taken.length);
        assertEquals(1, java.util.Arrays.stream(taken).filter(f -> f.getName().matches("signature_.*\\.jpg")).count());
        assertEquals(3, dao.getCapturedImagesData("KA05EF9012").size());
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The camera device: a shot gives a small JPEG (Robolectric's own camera gives empty pictures). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @RealObject
        Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    private static RecyclerView list(ImagesActivity activity, int tab) throws InterruptedException {
        Fragment[] found = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f.getView() != null && f.getArguments() != null && f.getArguments().getInt("from", 0) == tab) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        }, 5000);
        return found[0].getView().findViewById(R.id.folderRecycler);
    }

    /** The folder row of a case media folder whose sync was asked for and waits in the queue. */
    private void queued(String name, String nameTime) {
        Folder queued = new Folder();
        queued.setFoldername(name);
        queued.setFoldernametime(nameTime);
        queued.setFolderpath(dir.getAbsolutePath());
        queued.setFolder_type("online");
        queued.setIs_sync("2");
        dao.insertFolder(queued);
    }

    /** A photo as CameraActivityOffline leaves it: the JPEG in the folder and its table_captured_images row. */
    private void photo(String name) throws Exception {
        File file = new File(dir, name);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
        java.util.Random noise = new java.util.Random(name.hashCode());
        for (int i = 0; i < 64 * 64; i++) {
            bitmap.setPixel(i % 64, i / 64, 0xFF000000 | noise.nextInt(0xFFFFFF));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertTrue(file.length() > 1000); // ImageLinkingActivity drops files of 1000 bytes or less
        row(file);
    }

    /** The walk-around as OfflineVideoActivity leaves it, with the length the device's retriever reads. */
    private void video(String name) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[4096]);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, Uri.fromFile(file)), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        row(file);
    }

    private void row(File file) {
        CapturedImages row = new CapturedImages();
        row.setCaptured_time("16-12-2026 10:00:01");
        row.setLatitude("12.97");
        row.setLongitude("77.59");
        row.setReg_no("MH02CD5678");
        row.setFolder_path(dir.getAbsolutePath());
        row.setImage_path(file.getAbsolutePath());
        row.setUploaded("n");
        row.setSegment_image_name("");
        dao.insertCapturedImage(row);
    }
}
