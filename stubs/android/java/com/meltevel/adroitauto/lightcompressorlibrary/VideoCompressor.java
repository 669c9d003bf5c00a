package com.meltevel.adroitauto.lightcompressorlibrary;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.meltevel.adroitauto.lightcompressorlibrary.config.Configuration;
import com.meltevel.adroitauto.lightcompressorlibrary.config.StorageConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Stand-in for the video compressor library (MediaCodec transcoding is device work no served
 * package does here). It hands each input on unchanged: copies it to the storage configuration's
 * destination on a worker thread, then reports onSuccess(index, size, path), or onFailure after
 * deleting a partial output.
 */
public class VideoCompressor {

    private VideoCompressor() {
    }

    public static void start(final Context context, final List<Uri> uris, boolean isStreamable,
                             final StorageConfiguration storage, Configuration configuration,
                             final CompressionListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < uris.size(); i++) {
                    compress(context, i, uris.get(i), storage.destination(context), listener, main);
                }
            }
        }, "VideoCompressor").start();
    }

    private static void compress(Context context, final int index, Uri uri, final File out,
                                 final CompressionListener listener, Handler main) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(index);
            }
        });
        long total = "file".equals(uri.getScheme()) ? new File(uri.getPath()).length() : -1;
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) throw new java.io.FileNotFoundException(uri.toString());
            OutputStream os = new FileOutputStream(out);
            try {
                byte[] buffer = new byte[64 * 1024];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    os.write(buffer, 0, n);
                    done += n;
                    if (total > 0) listener.onProgress(index, done * 100f / total);
                }
            } finally {
                in.close();
                os.close();
            }
            final long size = out.length();
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(index, size, out.getAbsolutePath());
                }
            });
        } catch (final Exception e) {
            out.delete();
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(index, e.getMessage() != null ? e.getMessage() : e.toString());
                }
            });
        }
    }
}
