/*
 * Helpers for a video compression flow: content behind a Uri is copied into a private temp folder,
 * and target bitrate and output dimensions are then derived from the source file's metadata and
 * first frame. The methods are static and share no state beyond the folder-name constants, so they
 * can be called in any order. Most failures come back as a return value (null, 2 or 0) rather than
 * an exception.
 */
package com.meltevel.adroitauto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.meltevel.adroitauto.lightcompressorlibrary.VideoQuality;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();
    /**
     * Together with VIDEO_COMPRESSOR_TEMP_DIR this forms the folder under getFilesDir() that
     * saveTempFile writes into, ending in "VideoCompressor/Temp/".
     */
    public static final String VIDEO_COMPRESSOR_APPLICATION_DIR_NAME = "VideoCompressor";
    public static final String VIDEO_COMPRESSOR_TEMP_DIR = "/Temp/";

    /**
     * Copies the whole stream behind uri into the temp folder under fileName and returns that
     * File, or null if opening, creating or copying fails.
     */
    public static File saveTempFile(String fileName, Context context, Uri uri) {


        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        File file = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            byte[] buffer = new byte[10240];//buffer generally used for I/O

            file = new File(context.getFilesDir().getAbsolutePath() + File.separator + VIDEO_COMPRESSOR_APPLICATION_DIR_NAME + VIDEO_COMPRESSOR_TEMP_DIR, fileName);

            File temp = new File(context.getFilesDir().getAbsolutePath() + File.separator + VIDEO_COMPRESSOR_APPLICATION_DIR_NAME + VIDEO_COMPRESSOR_TEMP_DIR);

            // The folder is created before the output stream is opened, because FileOutputStream
            // cannot create missing parent directories and would throw.
            if (!temp.exists()) {
                new File(context.getFilesDir().getAbsolutePath() + File.separator + VIDEO_COMPRESSOR_APPLICATION_DIR_NAME + VIDEO_COMPRESSOR_TEMP_DIR).mkdirs();
            }

            // Passing false truncates any earlier file with the same name, so a repeated fileName
            // is overwritten rather than appended to.
            fileOutputStream = new FileOutputStream(file, false);//output stream to write file

            int size = 0;
            // read returns how many bytes it filled, so only that many are written; a last read of
            // 300 bytes writes 300, not the whole 10240-byte buffer.
            while ((size = inputStream.read(buffer)) != -1) {//Read till size value is -1
                fileOutputStream.write(buffer, 0, size);//write the output files
            }
            fileOutputStream.flush();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            // A partial file may remain on disk, but the caller only ever receives null after a
            // failure.
            file = null;
        } finally {

            // Each stream is closed in its own try so that a failure closing one still lets the
            // other close.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }

        return file;
    }

    //Based on Bitrate
    public static int getBitRate(VideoQuality videoOutputQuality, String videoFilePath) {

        // Scales the source bitrate by a fixed factor per VideoQuality, for example 10,000,000 bps
        // at HIGH becomes 4,000,000.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(videoFilePath, Collections.<String, String>emptyMap());
            // Integer.parseInt throws NumberFormatException when the metadata entry is null or not
            // numeric, which the catch below turns into a return of 2.
            int bit_rate = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            switch (videoOutputQuality) {
                case VERY_HIGH:
                    bit_rate = (int) Math.round(bit_rate * .6);
                    break;
                case HIGH:
                    bit_rate = (int) Math.round(bit_rate * .4);
                    break;
                case MEDIUM:
                    bit_rate = (int) Math.round(bit_rate * .3);
                    break;
                case LOW:
                    bit_rate = (int) Math.round(bit_rate * .2);
                    break;
                case VERY_LOW:
                    bit_rate = (int) Math.round(bit_rate * .1);
                    break;
            }
            return bit_rate;
        } catch (NumberFormatException e) {
            return 2; // Return default value
        } finally {
            try {
                // release runs on both the normal and the error path; an IOException from it is
                // rethrown unchecked.
                retriever.release();
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    //Based on Resolution
    public static double getVideoWidth(int originalWidth) {
        // Shrinks the width by a factor chosen by band and rounds to a multiple of 16: 1920 gives
        // 60 blocks (960), 1000 gives 59.375 rounded to 59 (944), 720 gives 40.5 rounded to 41
        // (656).
        if (originalWidth >= 1920) {
            originalWidth = (int) Math.round(originalWidth * .5 / 16);
        } else if (originalWidth >= 1280 && originalWidth < 1920) {
            originalWidth = (int) Math.round(originalWidth * .75 / 16);
        } else if (originalWidth >= 960 && originalWidth < 1280) {
            originalWidth = (int) Math.round(originalWidth * .95 / 16);
        } else {
            originalWidth = (int) Math.round(originalWidth * .90 / 16);
        }
        return originalWidth * 16;
    }

    //Based on Resolution
    public static double getVideoHeight(int originalHeight) {
        // Uses the same bands and factors as getVideoWidth, so a height of 1080 falls in the 960
        // to 1279 band: 1080 times 0.95 over 16 is 64.125, which rounds to 64 and returns 1024.
        if (originalHeight >= 1920) {
            originalHeight = (int) Math.round(originalHeight * .5 / 16);
        } else if (originalHeight >= 1280 && originalHeight < 1920) {
            originalHeight = (int) Math.round(originalHeight * .75 / 16);
        } else if (originalHeight >= 960 && originalHeight < 1280) {
            originalHeight = (int) Math.round(originalHeight * .95 / 16);
        } else {
            originalHeight = (int) Math.round(originalHeight * .90 / 16);
        }
        return originalHeight * 16;
    }

    // Returns the width or height of the video's first frame, or 0 if it can't be read
    public static int getVideoWidthOrHeight(File video, String mediaMetadataRetrieverConstant) throws IOException {
        FileInputStream inputStream = null;
        MediaMetadataRetriever retriever = null;
        Bitmap b = null;
        int width = 0;
        try {
            retriever = new MediaMetadataRetriever();
            inputStream = new FileInputStream(video.getAbsolutePath());
            retriever.setDataSource(inputStream.getFD());
            b = retriever.getFrameAtTime();
            // Only the exact string "width" selects the width; any other value returns the frame
            // height.
            if (mediaMetadataRetrieverConstant.equals("width"))
                width = b.getWidth();
            else
                width = b.getHeight();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (retriever != null) {
                retriever.release();
            }
            // Closing the stream can still throw IOException, and that propagates to the caller
            // through the throws clause.
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return width;
    }

}
