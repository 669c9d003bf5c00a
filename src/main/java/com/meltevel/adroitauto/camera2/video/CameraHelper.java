package com.meltevel.adroitauto.camera2.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CameraHelper {

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Returns a size from videoSizes that is also in previewSizes, with height closest to h,
     * preferring sizes within 0.1 of the w/h aspect ratio. For example, w=1920 and h=1080 give a
     * target of 1.778: 1280x720 (1.778) qualifies, while 640x480 (1.333, off by 0.44) is skipped
     * in the first pass. Returns null if no video size is also a preview size.
     */
    public static Camera.Size getOptimalVideoSize(List<Camera.Size> supportedVideoSizes,
                                                  List<Camera.Size> previewSizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) w / h;

        // Supported video sizes list might be null, it means that we are allowed to use the preview
        // sizes
        List<Camera.Size> videoSizes;
        if (supportedVideoSizes != null) {
            videoSizes = supportedVideoSizes;
        } else {
            videoSizes = previewSizes;
        }
        Camera.Size optimalSize = null;

        // Start with max value and refine as we iterate over available video sizes. This is the
        // minimum difference between view and camera height.
        double minDiff = Double.MAX_VALUE;

        // Try to find a video size that match aspect ratio and the target view size.
        // Iterate over all available sizes and pick the one whose height is closest to the target
        // height while still maintaining the aspect ratio.
        for (Camera.Size size : videoSizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            // Strict less-than keeps the first of equally close heights; contains() matches
            // Camera.Size by width and height.
            if (Math.abs(size.height - h) < minDiff && previewSizes.contains(size)) {
                optimalSize = size;
                minDiff = Math.abs(size.height - h);
            }
        }

        // Cannot find video size that matches the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            // The fallback still requires the size to be a preview size and ignores only the
            // aspect ratio.
            for (Camera.Size size : videoSizes) {
                if (Math.abs(size.height - h) < minDiff && previewSizes.contains(size)) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - h);
                }
            }
        }
        return optimalSize;
    }

    /**
     * @return A safe camera instance. Otherwise returns null.
     */
    public static Camera getDefaultCameraInstance() {
        // Camera.open() with no id opens the first back-facing camera and may return null; any
        // failure is reported to Crashlytics and yields null.
        try {
            return Camera.open();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    /**
     * @return A default back-facing {@link Camera} object.
     */
    public static Camera getDefaultBackFacingCameraInstance() {
        return getDefaultCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * @return A default front-facing {@link Camera} object.
     */
    public static Camera getDefaultFrontFacingCameraInstance() {
        return getDefaultCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * @param position Physical position of the camera i.e Camera.CameraInfo.CAMERA_FACING_FRONT or
     *                 Camera.CameraInfo.CAMERA_FACING_BACK.
     * @return A default {@link Camera} object. Returning default camera for specified position.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static Camera getDefaultCamera(int position) {
        // Find the total number of cameras available
        int numberOfCameras = Camera.getNumberOfCameras();

        // Find the ID of the first camera facing the requested position
        int cameraId;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Returns the first camera with the requested facing, or null if none matches. Exceptions
        // from Camera.open(cameraId) are not caught here.
        for (cameraId = 0; cameraId < numberOfCameras; cameraId++) {
            Camera.getCameraInfo(cameraId, cameraInfo);
            if (cameraInfo.facing == position) {
                return Camera.open(cameraId);
            }
        }

        return null;
    }

    /**
     * Create a File for saving a video; returns null for any other media type.
     */
    public static File getOutputMediaFile(String case_id, Context context, int type) {
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.US).format(new Date());
        File mediaFile = null;
        if (type == MEDIA_TYPE_VIDEO) {
            File folder = new File(context.getFilesDir().getAbsolutePath() +
                    File.separator + "VideoCompressor/Temp/");

            if (!folder.exists()) {
                folder.mkdirs();
            }

            File videoFileTemp = new File(context.getFilesDir().getAbsolutePath() +
                    File.separator + "VideoCompressor/Temp/" + "VID_" + (case_id).replace("/", "-") + ".mp4");

            if (videoFileTemp.exists()) {
                videoFileTemp.delete();
            }

            mediaFile = new File(context.getFilesDir().getAbsolutePath() +
                    File.separator + "VideoCompressor/Temp/" + "VID_"
                    + (case_id).replace("/", "-") + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }
}
