/*
 * Streams an image upload body to OkHttp from a File or from a DocumentFile read through the
 * ContentResolver, copying 2048-byte chunks into the sink. Each method checks documentFile first
 * and falls back to mFile only when documentFile is null. For each chunk a percentage is posted to
 * UploadCallbacks on the main thread, so the listener can touch UI while writeTo runs on whatever
 * thread OkHttp writes from.
 */
package com.meltevel.adroitauto.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {

    private File mFile;
    private String mPath;
    private DocumentFile documentFile;

    private UploadCallbacks mListener;
    long fileLength;
    Context context;
    private static final int DEFAULT_BUFFER_SIZE = 2048;
    FileInputStream in;

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);
        void onError();
        void onFinish();
    }

    public ProgressRequestBody(final File file, final  UploadCallbacks listener) {
        mFile = file;
        mListener = listener;

    }
    public ProgressRequestBody(Context context, final DocumentFile file, final  UploadCallbacks listener) {
        this.documentFile = file;
        mListener = listener;
        this.context=context;
    }

    @Override
    public MediaType contentType() {
        // A wildcard image type is declared whatever the file's actual content.
        return MediaType.parse("image/*");
    }

    @Override
    public long contentLength() throws IOException {
        // The length reported here must match the bytes writeTo sends, and both read the length of
        // the same source.
        if (documentFile!=null){
            return documentFile.length();
        }else {
            return mFile.length();
        }
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        if (documentFile!=null){
            fileLength = documentFile.length();
        }else {
            fileLength = mFile.length();
        }
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        if (documentFile!=null){
            InputStream in = context.getContentResolver(). openInputStream(documentFile.getUri());
            long uploaded = 0;

            try {

                int read;
                // A handler on the main looper makes onProgressUpdate run on the UI thread rather
                // than on the thread calling writeTo.
                Handler handler = new Handler(Looper.getMainLooper());
                while ((read = in.read(buffer)) != -1) {

                    // update progress on UI thread
                    handler.post(new ProgressUpdater(uploaded, fileLength));

                    // Progress is posted before this chunk is counted, so updates lag one chunk
                    // behind: a 5000-byte file read in full 2048-byte buffers posts 0, 40 and 81.
                    uploaded += read;
                    sink.write(buffer, 0, read);
                }
            } finally {
                // The stream is closed in finally, so a failed sink write still releases the
                // content resolver stream.
                in.close();
            }
        }else {
            in = new FileInputStream(mFile);
            long uploaded = 0;

            try {

                int read;
                Handler handler = new Handler(Looper.getMainLooper());
                while ((read = in.read(buffer)) != -1) {

                    // update progress on UI thread
                    handler.post(new ProgressUpdater(uploaded, fileLength));

                    uploaded += read;
                    sink.write(buffer, 0, read);
                }
            } finally {
                // The file branch keeps its stream in the field in, and it is closed in finally
                // just like the document branch.
                in.close();
            }
        }

    }

    private class ProgressUpdater implements Runnable {
        private long mUploaded;
        private long mTotal;
        public ProgressUpdater(long uploaded, long total) {
            mUploaded = uploaded;
            mTotal = total;
        }

        @Override
        public void run() {
            // Multiplies by 100 before dividing, in long arithmetic, so partial uploads give whole
            // percentages: 2048 of 5000 gives 40.
            mListener.onProgressUpdate((int)(100 * mUploaded / mTotal));
        }
    }
}
