package com.meltevel.adroitauto.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.ImagesActivity;
import com.meltevel.adroitauto.utils.AppPerm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipFile;

/**
 * An offline gallery folder (five photos and the video) exported as a ZIP into Downloads and shared to
 * WhatsApp through the Export and Share buttons of its row; picking a storage folder.
 */
public class ExportShareTest extends JobTest {

    @Test
    public void exportShareAndPickFolder() throws Exception {
        Login.asExecutive("FE1", "pass123");
        File folder = new File(context.getFilesDir(), "offlineflow/KA01AB1234");
        folder.mkdirs();
        for (int i = 1; i <= 5; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, "IMG_2026121610000" + i + ".jpg"))) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
        }
        Files.write(new File(folder, "walkaround.mp4").toPath(), new byte[]{4, 5});
        ImagesActivity activity = Robolectric.buildActivity(ImagesActivity.class).setup().get();
        RecyclerView folders = activity.findViewById(R.id.images_pager).findViewById(R.id.folderRecycler);
        waitFor(() -> folders.getChildCount() == 1, 10000);
        View row = folders.getChildAt(0);

        confirm(row.findViewById(R.id.export));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(activity.getString(R.string.downloaded_to_download_folder)));
        ContentValues saved = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(Environment.DIRECTORY_DOWNLOADS, saved.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(saved.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("KA01AB1234_\\d{8}_\\d{7}\\.zip"));
        assertFalse(new File(context.getFilesDir(), "export/KA01AB1234").exists());
        waitFor(() -> !server.records("gallery_exports").isEmpty(), 10000);
        assertEquals("5", server.records("gallery_exports").get(0).get("image_count").getAsString());

        confirm(row.findViewById(R.id.share));
        Intent[] share = new Intent[1];
        waitFor(() -> (share[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000);
        assertEquals(Intent.ACTION_SEND, share[0].getAction());
        assertEquals("com.whatsapp", share[0].getPackage());
        assertEquals("application/zip", share[0].getType());
        try (ZipFile z = new ZipFile(new File(context.getFilesDir(), "share/KA01AB1234/KA01AB1234.zip"))) {
            assertEquals(6, z.size());
        }

        assertFalse(new AppPerm(activity).openDocumentTree());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true, 100);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        assertEquals(12123, pick.requestCode);
    }

    /** A tap on the row's button a second after the last (the row drops quicker taps), then OK on its question. */
    private static void confirm(View button) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(button.performClick());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }
}
