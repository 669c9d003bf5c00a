/*
 * Packs a list of files into one ZIP archive at the given path, streaming each file through a 6 KB
 * buffer into its own entry.
 */
package com.meltevel.adroitauto.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipManager {


     int BUFFER_SIZE = 6*1024;

     Context context;

    /**
     * Each input is closed in its own finally and the archive in the outer one, so an error on any
     * file still closes the output, keeping the entries written before it.
     */
    public void zip(Context contextS, String[] _files, String zipFileName) throws IOException {
        context = contextS;
        BufferedInputStream origin = null;
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                new FileOutputStream(zipFileName)));
        try {
            byte data[] = new byte[BUFFER_SIZE];

            for (int i = 0; i < _files.length; i++) {
                FileInputStream fi = new FileInputStream(_files[i]);
                origin = new BufferedInputStream(fi, BUFFER_SIZE);

                try {
                    // Entries are flat: "dir/sub/photo.jpg" becomes "photo.jpg", and a name with
                    // no slash is kept whole, because lastIndexOf gives -1.
                    ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
                    // Two paths ending in the same file name give a duplicate entry, which
                    // ZipOutputStream rejects with ZipException.
                    out.putNextEntry(entry);
                    int count;

                    while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                        out.write(data, 0, count);
                    }
                }
                finally {
                    origin.close();
                }
            }
        }
        finally {
            out.close();
        }
    }

}
