package com.meltevel.adroitauto.camera2;

import android.app.Activity;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.meltevel.adroitauto.activities.MeltevelApplication;
import com.meltevel.adroitauto.camera2.dimension.AspectRatio;
import com.meltevel.adroitauto.camera2.dimension.Size;
import com.meltevel.adroitauto.utils.CameraPreview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives one android.hardware.Camera for a camera fragment: opens the chosen lens into a
 * utils.CameraPreview, switches the flash and writes the JPEG of a shot to a file. Events go to the
 * host's CameraAPIClient.Callback, which may be null.
 */
@SuppressWarnings("deprecation")
public class CameraPresenter {
    private final CameraAPI.LensFacing lensFacing;
    private final int maxSizeSmallerDimPixels;
    private final CameraAPIClient.Callback callback;
    private Activity activity;
    private Camera camera;
    private CameraPreview preview;
    private int cameraOrientation;
    private boolean frontFacing;
    private boolean flashOn;

    CameraPresenter(CameraAPI.LensFacing lensFacing, int maxSizeSmallerDimPixels, CameraAPIClient.Callback callback) {
        this.lensFacing = lensFacing;
        this.maxSizeSmallerDimPixels = maxSizeSmallerDimPixels;
        this.callback = callback;
    }

    interface PhotoListener {
        /**
         * file is null when the shot could not be taken or written.
         */
        void onPhotoSaved(File file);
    }

    /**
     * Opens the first camera facing the chosen way (camera 0 if there is none) and shows it in
     * container. Returns false when the camera cannot be opened, for example while another app
     * holds it. Does nothing while a camera is open.
     */
    boolean open(Activity activity, FrameLayout container) {
        if (camera != null) {
            return true;
        }
        this.activity = activity;
        int facing = lensFacing == CameraAPI.LensFacing.FRONT
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        List<Size> sizes = new ArrayList<>();
        Camera.Size chosen;
        try {
            int id = 0;
            int count = Camera.getNumberOfCameras();
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    id = i;
                    break;
                }
            }
            if (count > 0) {
                Camera.getCameraInfo(id, info);
                cameraOrientation = info.orientation;
                frontFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
            camera = Camera.open(id);
            // CameraPreview picks the picture size as it is built; the limit below may lower it.
            preview = new CameraPreview(activity, camera, container);
            container.removeAllViews();
            container.addView(preview);
            Camera.Parameters parameters = camera.getParameters();
            limitPictureSize(parameters);
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            if (hasFlash(parameters)) {
                parameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
            }
            camera.setParameters(parameters);
            chosen = parameters.getPictureSize();
            for (Camera.Size size : parameters.getSupportedPictureSizes()) {
                sizes.add(new Size(size.width, size.height));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            close();
            return false;
        }
        if (callback != null) {
            callback.onCameraOpened();
            callback.onAspectRatioAvailable(CameraAPI.DEFAULT_ASPECT_RATIO, AspectRatio.of(chosen.width, chosen.height), sizes);
        }
        return true;
    }

    /**
     * When the smaller side of the chosen picture size is above the limit, takes the largest
     * supported size of the same ratio within it (none found: the size stays).
     */
    private void limitPictureSize(Camera.Parameters parameters) {
        Camera.Size chosen = parameters.getPictureSize();
        if (chosen == null || Math.min(chosen.width, chosen.height) <= maxSizeSmallerDimPixels) {
            return;
        }
        AspectRatio ratio = AspectRatio.of(chosen.width, chosen.height);
        Camera.Size best = null;
        for (Camera.Size size : parameters.getSupportedPictureSizes()) {
            if (Math.min(size.width, size.height) <= maxSizeSmallerDimPixels
                    && ratio.equals(AspectRatio.of(size.width, size.height))
                    && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        if (best != null) {
            parameters.setPictureSize(best.width, best.height);
        }
    }

    private static boolean hasFlash(Camera.Parameters parameters) {
        List<String> modes = parameters.getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_ON);
    }

    boolean hasFlash() {
        try {
            return camera != null && hasFlash(camera.getParameters());
        } catch (RuntimeException e) {
            return false;
        }
    }

    boolean isFlashOn() {
        return flashOn;
    }

    /**
     * Turns the flash for the next shots on or off and returns the new state.
     */
    boolean switchFlash() {
        flashOn = !flashOn;
        try {
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                if (hasFlash(parameters)) {
                    parameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                }
            }
        } catch (RuntimeException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return flashOn;
    }

    /**
     * Takes a shot, writes its JPEG to file and restarts the preview for the next one.
     * MeltevelApplication.captureFlag is set meanwhile, so CameraPreview keeps the camera if its
     * surface goes away during the shot.
     */
    void takePicture(final File file, final PhotoListener listener) {
        if (camera == null) {
            listener.onPhotoSaved(null);
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setRotation(pictureRotation());
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        MeltevelApplication.captureFlag = true;
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera taken) {
                    MeltevelApplication.captureFlag = false;
                    if (callback != null) {
                        callback.onPhotoTaken(data);
                    }
                    boolean written = write(data, file);
                    try {
                        taken.startPreview();
                    } catch (RuntimeException e) {
                        // The camera was released while the shot was being taken.
                    }
                    listener.onPhotoSaved(written ? file : null);
                }
            });
        } catch (RuntimeException e) {
            MeltevelApplication.captureFlag = false;
            FirebaseCrashlytics.getInstance().recordException(e);
            listener.onPhotoSaved(null);
        }
    }

    /**
     * JPEG rotation for the current display rotation: the camera's mounting angle minus the
     * display angle for a back lens, plus it for a front lens.
     */
    private int pictureRotation() {
        int degrees = 90 * activity.getWindowManager().getDefaultDisplay().getRotation();
        return frontFacing ? (cameraOrientation + degrees) % 360 : (cameraOrientation - degrees + 360) % 360;
    }

    private static boolean write(byte[] data, File file) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data != null ? data : new byte[0]);
            return true;
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Takes the preview off screen first: CameraPreview stops and releases the camera when its
     * surface is destroyed, and would fail on a camera released before that. Safe to call again.
     */
    void close() {
        MeltevelApplication.captureFlag = false;
        if (camera == null) {
            return;
        }
        Camera closing = camera;
        camera = null;
        if (preview != null && preview.getParent() != null) {
            ((ViewGroup) preview.getParent()).removeView(preview);
        }
        preview = null;
        try {
            closing.release();
        } catch (RuntimeException e) {
            // Already released by CameraPreview.
        }
        if (callback != null) {
            callback.onCameraClosed();
        }
    }
}
