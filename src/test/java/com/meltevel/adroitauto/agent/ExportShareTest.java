package com.meltevel.adroitauto.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.utils.AppPerm;
import com.meltevel.adroitauto.utils.ImageExport;
import com.meltevel.adroitauto.utils.ImageShareToWhatsapp;
import com.meltevel.adroitauto.utils.ProgressDialog_Loader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

/**
 * Job 52: a captured folder exported as a ZIP into Downloads and shared to WhatsApp, as the gallery screen calls them
 * (files staged under files/export|share/<folder>, the ZIP written beside them); picking a storage folder.
 */
public class ExportShareTest extends JobTest {

    private String[] stage(Activity activity, String dir) throws Exception {
        File folder = new File(activity.getFilesDir(), dir + "/KA01AB1234");
        folder.mkdirs();
        File photo = new File(folder, "front.jpg");
        File video = new File(folder, "walkaround.mp4");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        Files.write(video.toPath(), new byte[]{4, 5});
        return new String[]{photo.getPath(), video.getPath()};
    }

    @Test
    public void exportShareAndPickFolder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        String[] files = stage(activity, "export");
        new ImageExport().zip(activity, files, new File(files[0]).getParent() + "/KA01AB1234.zip", new ProgressDialog_Loader(activity, 0), "KA01AB1234");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(activity.getString(R.string.downloaded_to_download_folder)));
        ContentValues saved = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(Environment.DIRECTORY_DOWNLOADS, saved.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(saved.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("KA01AB1234_\\d{8}_\\d{7}\\.zip"));
        assertFalse(new File(activity.getFilesDir(), "export/KA01AB1234").exists());

        files = stage(activity, "share");
        String zip = new File(files[0]).getParent() + "/KA01AB1234.zip";
        new ImageShareToWhatsapp().zip(activity, files, zip, new ProgressDialog_Loader(activity, 0), "KA01AB1234");
        Intent[] share = new Intent[1];
        waitFor(() -> (share[0] = shadowOf(activity).getNextStartedActivity()) != null, 10000);
        assertEquals(Intent.ACTION_SEND, share[0].getAction());
        assertEquals("com.whatsapp", share[0].getPackage());
        assertEquals("application/zip", share[0].getType());
        try (ZipFile z = new ZipFile(zip)) {
            assertEquals(2, z.size());
        }

        assertFalse(new AppPerm(activity).openDocumentTree());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true, 100);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        assertEquals(12123, pick.requestCode);
    }
}
