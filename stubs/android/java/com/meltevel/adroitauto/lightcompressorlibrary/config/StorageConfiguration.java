package com.meltevel.adroitauto.lightcompressorlibrary.config;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the video compressor library's output settings: where the output goes. The file
 * wins, then the absolute path, then fileName under the app's files directory.
 */
public class StorageConfiguration {
    private final String fileName;
    private final String saveAt;
    private final File file;
    private final boolean isExternal;

    public StorageConfiguration(String fileName, String saveAt, File file, boolean isExternal) {
        this.fileName = fileName;
        this.saveAt = saveAt;
        this.file = file;
        this.isExternal = isExternal;
    }

    public File destination(Context context) {
        if (file != null) return file;
        if (saveAt != null && !saveAt.isEmpty()) return new File(saveAt);
        File dir = isExternal ? context.getExternalFilesDir(null) : context.getFilesDir();
        return new File(dir != null ? dir : context.getFilesDir(), fileName);
    }
}
