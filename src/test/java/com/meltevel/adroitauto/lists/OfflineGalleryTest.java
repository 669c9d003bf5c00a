package com.meltevel.adroitauto.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.meltevel.adroitauto.lists.AssignedCasesTest.dialogWith;
import static com.meltevel.adroitauto.lists.AssignedCasesTest.tap;

import android.app.Application;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.EditText;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.JsonObject;
import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.ImagesActivity;
import com.meltevel.adroitauto.activities.offlineimages.CameraActivityOffline;
import com.meltevel.adroitauto.activities.offlineimages.video.OfflineVideoActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.MeltevelDao;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** Job 38: the offline gallery of an executive (a folder of six photos taken offline for MH02CD5678). */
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
    public void galleryListsTheFolderExportsItWithALogAndDeletesIt() throws Exception {
        ImagesActivity activity = Robolectric.buildActivity(ImagesActivity.class).setup().get();
        RecyclerView folders = activity.findViewById(R.id.images_pager).findViewById(R.id.folderRecycler);
        waitFor(() -> folders.getChildCount() == 1, 10000);
        View row = folders.getChildAt(0);
        assertEquals("MH02CD5678", ((TextView) row.findViewById(R.id.folderName)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.folderSize)).getText().toString().startsWith("6 "));

        tap(row.findViewById(R.id.export));
        tap(dialogWith(R.id.btn_ok).findViewById(R.id.btn_ok));
        waitFor(() -> !server.records("gallery_exports").isEmpty(), 10000);
        JsonObject log = server.records("gallery_exports").get(0);
        assertEquals("MH02CD5678", log.get("folder_name").getAsString());
        assertEquals("6", log.get("image_count").getAsString());
        // the ZIP of the watermarked copies then goes to Downloads (job 52); its outcome is toasted
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);

        tap(row.findViewById(R.id.trash));
        tap(dialogWith(R.id.btn_ok).findViewById(R.id.btn_ok));
        waitFor(() -> !dir.exists() && folders.getChildCount() == 0, 10000);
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
    public void folderSyncWorkerUploadsAFolderQueuedWhileTheServiceWasNotRunning() throws Exception {
        dir = new File(context.getFilesDir(), "onlineflow/folder_8");
        dir.mkdirs();
        photo("IMG_20261216100201.jpg");
        photo("IMG_20261216100202.jpg");
        Folder queued = new Folder();
        queued.setFoldername("folder_8");
        queued.setFoldernametime("folder_8_20261216_100300");
        queued.setFolderpath(dir.getAbsolutePath());
        queued.setFolder_type("online");
        queued.setIs_sync("2");
        dao.insertFolder(queued);
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(FolderSyncWorker.class));
        waitFor(() -> !server.records("gallery_folders").isEmpty(), 20000);
        assertEquals(2, server.records("gallery").size());
        assertEquals("folder_8_20261216_100300", server.records("gallery_folders").get(0).get("folder_name").getAsString());
    }

    @Test
    @Config(shadows = JpegCamera.class)
    public void newFolderFromTheGalleryTakesPhotosOffline() throws Exception {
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
        tap(camera.findViewById(R.id.btn_done));
        assertTrue(camera.isFinishing());
        assertEquals(2, new File(video.getStringExtra("folderpath")).listFiles().length);
        assertEquals(2, dao.getCapturedImagesData("KA05EF9012").size());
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

    /** A photo as CameraActivityOffline leaves it: the JPEG in the folder and its table_captured_images row. */
    private void photo(String name) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
        }
        assertTrue(file.length() > 0);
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
