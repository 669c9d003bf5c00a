/*
 * Opens the PDF named by the "path" extra in an external viewer and then finishes itself
 * immediately.
 */
package com.meltevel.adroitauto.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;

public class NotificationActivity extends AppCompatActivity {
    Uri uri1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent1 = new Intent(Intent.ACTION_VIEW);
        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // On Android 10 and later the extra is parsed as a URI string. On earlier versions it is
        // treated as a file path and wrapped as a content URI from the FileProvider whose
        // authority is the package name plus ".provider".
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.Q) {
            uri1 = Uri.parse(getIntent().getExtras().getString("path"));
        }else {
            uri1 = FileProvider.getUriForFile(
                    NotificationActivity.this,
                    getApplicationContext()
                            .getPackageName() + ".provider", new File(getIntent().getExtras().getString("path")));
        }

        intent1.setDataAndType(uri1, "application/pdf");
        // Lets the receiving viewer read the content URI.
        intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
